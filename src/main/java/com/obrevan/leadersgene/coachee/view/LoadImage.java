/*
 * An AsyncTask that fetches one image by id from one of two application image services on a
 * background thread, then shows it in an ImageView on the main thread. Callers set options through
 * chained setters that return the task, then call execute. init writes the id into the view's tag,
 * and onPostExecute applies the result only if the tag still holds that id, so a reused view is
 * not overwritten by an older load. An optional loading view is shown at creation and hidden when
 * the task finishes, whether or not the image was applied.
 */
package com.obrevan.leadersgene.coachee.view;

import android.common.Guid;
import android.common.ImageUtility;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

/**
 * 图片加载後台队列
 * 
 */
public class LoadImage extends AsyncTask<Void, Void, Void> {

	private Guid _imageId;
	private Bitmap _bitmap;
	private int type = ImageScaleType.MAXSIZE;
	private int _width = 1;
	private int _height = 1;
	private String extension = "jpg";
	private View loading = null;
	private int conner = -1;// 圆角半径，-1 不做圆角，0 取宽度的一半
	private int imageFailedId = 0; // 图片加载失败时显示出来的默认图标id
	private Bitmap imageFailedBitmap;// 图片加载失败时显示出来的默认图标bitmap
	private boolean isAvatar = false;
	private ImageView _imageView;
	/** 是否判断相等 */
	private boolean needTag = true;

	public LoadImage(ImageView imageView, Guid imageId, View loading) {
		init(imageView, imageId, loading);
	}

	/**
	 * A string that fails to parse becomes Guid.empty and the exception is swallowed, so
	 * construction still succeeds.
	 */
	public LoadImage(ImageView imageView, String imageId, View loading) {
		Guid imageGuid = Guid.empty;
		try {
			imageGuid = Guid.parse(imageId);
		} catch (Exception ex) {
		}
		init(imageView, imageGuid, loading);
	}

	public LoadImage setNeedTag(boolean needTag) {
		this.needTag = needTag;
		return this;
	}

	/**
	 * When set, doInBackground uses avatarImageService instead of imageService.
	 */
	public LoadImage setIsAvatar(boolean can) {
		isAvatar = can;
		return this;
	}

	/**
	 * 此驱动支持错误时显示错误的图片
	 * 
	 * @param imageFailedId
	 *            显示图片资源id
	 * @return
	 */
	public LoadImage setImageFailedResource(int imageFailedId) {
		this.imageFailedId = imageFailedId;
		return this;
	}

	/**
	 * 此驱动支持错误时显示显示图片的bitmap
	 * 
	 * @param imageFailedBitmap
	 *            显示图片的bitmap
	 * @return
	 */
	public LoadImage setImageFailedBitmap(Bitmap imageFailedBitmap) {
		this.imageFailedBitmap = imageFailedBitmap;
		return this;
	}

	/**
	 * Null and empty ids are both stored as Guid.empty, so _imageId is never null when
	 * onPostExecute calls equals on it.
	 */
	public void init(ImageView imageView, Guid imageId, View loading) {
		_imageView = imageView;
		if (Guid.isNullOrEmpty(imageId)) {
			_imageId = Guid.empty;
		} else {
			_imageId = imageId;
		}
		// 用tag记录当前要显示的图片id，加载完成时据此判断是否仍需设置
		_imageView.setTag(_imageId);
		this.loading = loading;
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This reads the screen size through the image view's context, which the constructor has
	 * already set.
	 */
	public LoadImage setFullScreenSize() {
		type = ImageScaleType.FITINSIDE;
		_width = DensityUtils.getScreenWidth(_imageView
				.getContext());
		_height = DensityUtils.getScreenHeight(_imageView
				.getContext());
		return this;
	}

	/**
	 * 设置头像的尺寸，100*100
	 * 
	 * @return
	 */
	public LoadImage setAvaterImageSize() {
		// Unlike setIsAvatar, this only changes size and scale type, so the ordinary image service
		// is still used unless setIsAvatar(true) is also called.
		_width = 100;
		_height = 100;
		type = ImageScaleType.FITOUTSIDE;
		return this;
	}

	// ======public=======
	public LoadImage setImageSize(int type, int width, int height) {
		_width = width;
		_height = height;
		this.type = type;
		return this;
	}

	public LoadImage setExtension(String extension) {
		this.extension = extension;
		return this;
	}

	public LoadImage setConner(int conner) {
		this.conner = conner;
		return this;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (isAvatar) {
				// Any exception leaves _bitmap null, and onPostExecute treats that as a failed
				// load.
				_bitmap = CoacheeApp.avatarImageService.getBitmap(
						_imageId, type, _width, _height, extension);
			} else {
				_bitmap = CoacheeApp.imageService.getBitmap(_imageId, type, _width,
						_height, extension);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// 不需要判断tag时直接视为匹配
		Object imageId = _imageView.getTag();
		if (!needTag) {
			imageId = _imageId;
		}
		if (_imageId.equals(imageId) && _imageView != null) {
			if (_bitmap != null) {
				// A radius of 0 means half the loaded width, so a bitmap 120 pixels wide gets
				// radius 60. A radius of -1 skips rounding.
				if (conner == 0) {
					conner = _bitmap.getWidth() / 2;
				}
				if (conner != -1) {
					_bitmap = ImageUtility.getRoundedCornerBitmap(_bitmap,
							conner);
				}
				_imageView.setImageBitmap(_bitmap);
			} else {
				// The resource id takes precedence when both fallbacks are set. With neither set,
				// the view keeps whatever it already showed.
				if (imageFailedId != 0) {
					_imageView.setImageResource(this.imageFailedId);
				} else if (imageFailedBitmap != null) {
					_imageView.setImageBitmap(imageFailedBitmap);
				}
			}

		}
		// This runs even when the tag no longer matches, so the indicator is hidden in every case.
		if (loading != null)
			loading.setVisibility(View.GONE);

		super.onPostExecute(result);
	}
}
