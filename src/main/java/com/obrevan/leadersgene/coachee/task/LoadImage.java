/*
 * Loads a bitmap from one of two app image services on a background thread and shows it in an
 * ImageView. Chained setters set the size, scale type, extension, corner rounding and fallbacks
 * before execute. The constructor tags the view with the image id. On completion the result is
 * applied only if the view's tag still matches, so a view that was retagged for another image
 * keeps that image. A loading view, if given, is shown at construction and hidden when the task
 * ends.
 */
package com.obrevan.leadersgene.coachee.task;

import android.common.Guid;
import android.common.ImageUtility;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

public class LoadImage extends AsyncTask<Void, Void, Void>{

	private ImageView _imageView;
	private Bitmap _bitmap;
	private Guid _imageId;
	private int type = ImageScaleType.MAXSIZE;
	private int _width = 1;
	private int _height = 1;
	private String extension = "jpg";
	private View loading = null;
	/**
	 * -1 means no rounding, 0 means a radius of half the bitmap width, and any other value is the
	 * corner radius passed to ImageUtility.
	 */
	private int conner = -1;
	private int imageFailedId = 0;
	private boolean isAvatar = false;
	private Bitmap imageFailedBitmap;
	private boolean needTag = true;

	public LoadImage(ImageView imageView, Guid imageId, View loading) {
		init(imageView, imageId, loading);
	}
	
	/**
	 * A string that fails to parse leaves the id as Guid.empty, so construction does not throw.
	 */
	public LoadImage(ImageView imageView, String imageId, View loading) {
		Guid imageGuid = Guid.empty;
		try{
			imageGuid = Guid.parse(imageId);
		}catch(Exception ex){
			
		}
		init(imageView, imageGuid, loading);
	}
	
	public LoadImage setNeedTag(boolean need){
		needTag = need;
		return this;
	}
	
	public LoadImage setIsAvatar(boolean isAvatar){
		this.isAvatar = isAvatar;
		return this;
	}
	
	public LoadImage setImageFailedResource(int imageFailedId){
		this.imageFailedId = imageFailedId;
		return this;
	}
	
	public LoadImage setImageFailedBitmap(Bitmap bitmap){
		imageFailedBitmap = bitmap;
		return this;
	}
	
	public void init(ImageView imageView, Guid imageId, View loading){
		_imageView = imageView;
		if(Guid.isNullOrEmpty(imageId)){
			_imageId = Guid.empty;
		}else{
			_imageId = imageId;
		}
		// The tag must be set before execution, because onPostExecute compares it with _imageId to
		// decide whether this result still belongs to the view.
		_imageView.setTag(_imageId);
		this.loading = loading;
		if(loading!=null){
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	public LoadImage setFullScreenSize(){
		type = ImageScaleType.FITINSIDE;
		_width = DensityUtils.getScreenWidth(_imageView.getContext());
		_height = DensityUtils.getScreenHeight(_imageView.getContext());
		return this;
	}
	
	public LoadImage setAvaterImageSize(){
		_width = 100;
		_height = 100;
		type = ImageScaleType.FITOUTSIDE;
		return this;
	}
	
	public LoadImage setImageSize(int type, int width, int height){
		_width = width;
		_height = height;
		this.type = type;
		return this;
	}
	
	public LoadImage setExtension(String extension){
		this.extension = extension;
		return this;
	}
	
	public LoadImage setConner(int corner){
		this.conner = corner;
		return this;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			if(isAvatar){
				_bitmap = CoacheeApp.avatarImageService.getBitmap(_imageId, type, _width, _height, extension);
			}else{
				_bitmap = CoacheeApp.imageService.getBitmap(_imageId, type, _width, _height, extension);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Void result) {
		Object tag = _imageView.getTag();
		// With needTag off, the tag is replaced by the id itself, so the match check always passes
		// and the result is applied even if the view was retagged.
		if(!needTag){
			tag = _imageId;
		}
		if (_imageId.equals(tag)) {
			if(_imageView!=null){
				if (_bitmap != null) {
					// Example: a bitmap 200 pixels wide with conner 0 gets radius 100, which turns
					// a square image into a circle.
					if(conner == 0){
						conner = _bitmap.getWidth()/2;
					}
					if(conner != -1){
						_bitmap = ImageUtility.getRoundedCornerBitmap(_bitmap, conner);
					}
					_imageView.setImageBitmap(_bitmap);
				}else if(imageFailedId != 0){
					_imageView.setImageResource(imageFailedId);
				}else if(imageFailedBitmap != null){
					_imageView.setImageBitmap(imageFailedBitmap);
				}
			}
		}
		// The loading view is hidden even when the tag no longer matches, so it does not stay
		// visible after a stale load.
		if(loading != null){
			loading.setVisibility(View.GONE);
		}
		super.onPostExecute(result);
	}

}
