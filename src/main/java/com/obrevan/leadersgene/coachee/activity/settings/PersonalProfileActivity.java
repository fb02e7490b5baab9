/*
 * Shows a user profile chosen by the UserId extra: name, phone, email, department, manager and the
 * signed-in user's coach, each filled in by its own asynchronous directory or leader request. When
 * the UserId is the signed-in user, tapping the avatar offers a camera photo or a gallery image.
 * Either image goes through a crop activity, is shrunk and rounded for display, written to a temp
 * file and uploaded, and the returned image id is saved as the user's new portrait. The capture
 * URI is kept in the saved instance state because the camera and crop steps run in other
 * activities. Every network callback checks isFinishing before touching views.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garmedor.directory.entity.OrganizationEntity;
import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetOrganization;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.garmedor.directory.invokeitems.UpdateUserDetail;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetCoach;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.CoachCommentActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnAttachedListener;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;
import com.obrevan.leadersgene.coachee.task.LoadImage;
import com.obrevan.leadersgene.coachee.task.UploadImage;
import com.obrevan.leadersgene.coachee.utils.CoacheeDirectory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalProfileActivity extends Activity
{
	/**
	 * Extras of the launching intent; the avatar click handler reads its UserId again to decide
	 * whether the viewer owns this profile.
	 */
	private Bundle bundle=null;
	
	/**
	 * One app found for the crop intent: its label, its icon and an explicit intent aimed at that
	 * app.
	 */
	public class CropOption 
	{
	    public CharSequence title;
	    public Drawable icon;
	    public Intent appIntent;
	}
	/**
	 * List adapter over crop options; getView inflates the crop_selector row when no convertView
	 * is given, reuses convertView otherwise, and returns null for a null entry.
	 */
	class CropOptionAdapter extends ArrayAdapter<CropOption> 
	{
	    private ArrayList<CropOption> mOptions;
	    private LayoutInflater mInflater;

	    public CropOptionAdapter(Context context, ArrayList<CropOption> options) 
	    {

	        super(context, R.layout.crop_selector, options);
	        mOptions = options;
	        mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup group) 
	    {
	        View view = convertView;

	        if (view == null) 
	        {
	            view = mInflater.inflate(R.layout.crop_selector, null);
	        }
	        CropOption item = mOptions.get(position);
		    if (item == null) 
		    {
		        return null;
		    }
	        return view;
	    }
	
	}
	/**
	 * Avatar choice dialog, created by the first show and reused on later taps.
	 */
	private AlertDialog dialog=null;
	private Activity activity;
	/**
	 * Image the crop step works on: the camera output file for a photo, or the picked content URI
	 * for a gallery image; saved in onSaveInstanceState and restored in onCreate.
	 */
	private Uri mImageCaptureUri;
	/**
	 * These request codes tell onActivityResult which of the three started activities has
	 * returned.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Restored first so that a crop result arriving after the activity was recreated still
        // finds the image URI.
        if (savedInstanceState != null)
        {
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        }
        setContentView(R.layout.activity_personal_profile);
        activity = this;
        HelpPageManager.check(this, R.drawable.help_coachee_score1);
        ((TextView)findViewById(R.id.score)).setOnClickListener(new OnClickStartActivityListener(CoachCommentActivity.class));
        ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
        leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        
        // Without extras no user is queried and only the coach frame is filled.
        bundle=this.getIntent().getExtras();
        if(bundle != null)
		{
        	// Comparing the extra with the signed-in user's id picks the own-profile title and
        	// shows grouplayout, or picks the other-user title and hides it.
        	if(Guid.parse(bundle.getString("UserId")).equals(UserConfiguration.getUserId(this)))
        	{
        		((TextView)findViewById(R.id.activity_title)).setText(R.string.personal_profile);
        		findViewById(R.id.grouplayout).setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		findViewById(R.id.grouplayout).setVisibility(View.GONE);
        		((TextView)findViewById(R.id.activity_title)).setText(R.string.personal_profile_other);
        	}
        	queryUserName(Guid.parse(bundle.getString("UserId")),avatar, 
        			findViewById(R.id.ManagerInfoFrame),
        			(TextView)findViewById(R.id.myNameText),
        			(TextView)findViewById(R.id.phoneText),
        			(TextView)findViewById(R.id.emailText));
        }
        // The coach is looked up for the signed-in user, whatever profile is being shown.
        queryCoach(findViewById(R.id.coachInfoFrame));
    }
    
    /**
     * Profile loaded by queryUserName; updateUser later changes its portraitId and sends it back.
     * initAvatar is called only from that load, so the avatar dialog cannot open before this field
     * is set.
     */
    private UserEntity user;
    
    private void queryUserName(Guid userId, final ImageView avatar, 
    		final View ManagerInfoFrame,
    		final TextView myNameText,
    		final TextView phoneText,
			final TextView emailText )
    {
    	GetUserDetail item = new GetUserDetail(userId);
    	CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                // Skips all updates if the activity is closing, so no view of a finishing screen
                // is touched.
                if (!isFinishing())
                {
                    user = ((GetUserDetail)invokeItem).getOutput();
                    // A corner radius of half the view width turns a square avatar into a circle.
                    new LoadImage(avatar, user.portraitId, null)
                    .setImageSize(ImageScaleType.FITOUTSIDE, 
                    		avatar.getWidth(), avatar.getHeight())
                    .setConner(avatar.getWidth()/2).execute();
                    initAvatar(avatar);
                    myNameText.setText(user.name);
                	phoneText.setText(user.mobile);
                	emailText.setText(user.email);
                	// Department and manager are follow-up requests, because they need ids from
                	// this user record.
                	queryOrganization(user.organizationId,
                    			(TextView)findViewById(R.id.departmentText));
                	
                	// Type 1 writes the manager's name into Nam1.
                	queryUser(user.managerUserId, ManagerInfoFrame, 1);
              
                	findViewById(R.id.layout1).setOnClickListener(new 
                			View.OnClickListener() {
                		@Override
                		public void onClick(View arg0) {
                			Intent intent = new Intent(arg0.getContext()
                    				,PersonalProfileActivity.class);
                			Bundle bundle = new Bundle();
                			// The Guid is turned into text for the extra; onCreate parses it back.
                			bundle.putString("UserId", ""+user.managerUserId);
                			intent.putExtras(bundle);
                			// A user with no manager gets no navigation, so the tap is ignored.
                			if(!Guid.isNullOrEmpty(user.managerUserId))
                			{
                				startActivity(intent);
                			}
                		}
                	});
                }
            }
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) 
            {

            }
        });
    }
    
    private void queryCoach(final View coachInfoFrame )
    {
    	// Requests the coach id of the signed-in user, not of the profile shown.
    	CoacheeGetCoach item = new CoacheeGetCoach(UserConfiguration.getUserId(this));
    	CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                if (!isFinishing())
                {	
                	final Guid coachId = ((CoacheeGetCoach)invokeItem).getOutput();             
                	// Type 0 writes the coach's name into Nam.
                	queryUser(coachId, coachInfoFrame, 0);
                	findViewById(R.id.layout).setOnClickListener(new 
                			View.OnClickListener() {
                		@Override
                		public void onClick(View arg0) {
                			Intent intent = new Intent(arg0.getContext()
                    				,PersonalProfileActivity.class);
                			Bundle bundle = new Bundle();
                			bundle.putString("UserId", ""+String.valueOf(coachId));
                			intent.putExtras(bundle);
                			if(!Guid.isNullOrEmpty(coachId))
                			{
                				startActivity(intent);
                			}
                		}
                	});
                	
                }
            }
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) 
            {

            }
        });
    }
    
    /**
     * Fills a person frame. userType 0 sets the name view Nam, 1 sets Nam1, and any other value
     * sets no name. In every case the portrait is loaded into the frame's avatar at 100dp square
     * with a 50dp radius, which makes a circle.
     */
    private void queryUser(Guid userId, final View ManagerInfoFrame, final int userType)
    {
    	GetUserDetail item = new GetUserDetail(userId);
    	CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                if (!isFinishing())
                {
                    UserEntity user = ((GetUserDetail)invokeItem).getOutput();
                    if(userType == 0)
                    {
                    	((TextView)findViewById(R.id.Nam)).setText(user.name);
                    }
                    else if(userType == 1)
                    {
                    	((TextView)findViewById(R.id.Nam1)).setText(user.name);
                    }
                    
                    new LoadImage((ImageView) ManagerInfoFrame.findViewById(R.id.avatar), user.portraitId, null)
                    .setImageSize(ImageScaleType.FITOUTSIDE, DensityUtils.dp2Px(PersonalProfileActivity.this, 100), DensityUtils.dp2Px(PersonalProfileActivity.this, 100))
                    .setConner(DensityUtils.dp2Px(PersonalProfileActivity.this, 50)).execute();
                }
            }
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) 
            {
            	
            }
        });
    }
    
    /**
     * Sets the department text to the name of the organization with this id.
     */
    private void queryOrganization(Guid organizationId, final TextView departmentText)
    {
    	GetOrganization item = new GetOrganization(organizationId);
    	CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                if (!isFinishing())
                {
                    OrganizationEntity organization = ((GetOrganization)invokeItem).getOutput();
                    departmentText.setText(organization.name);
                }
            }
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) 
            {

            }
        });
    }
	
	/**
	 * Attaches the avatar click handler and builds the choice dialog. The order of data matches
	 * the switch below: 0 takes a photo, 1 picks an image, and anything else cancels.
	 */
	private void initAvatar(ImageView avatar)
	{
		final String[] data = new String[] { "拍照", "从相册中选择", "取消" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the owner of the profile may change the avatar
				if(Guid.parse(bundle.getString("UserId")).equals(UserConfiguration.getUserId(PersonalProfileActivity.this)))
				{
					if (dialog == null)
					{
						dialog = builder.show();
					}
					else
					{
						dialog.show();
					}
				}

			}
		});
		final ListAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, data);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing first closes the dialog before the camera or gallery activity starts.
				dialog.dismiss();
				switch (which)
				{
				case 0:
					takePhoto();
					dialog.dismiss();
					break;
				case 1:
					pickImage();
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * Drives the avatar flow. A gallery pick stores its URI and then crops. A photo crops the file
	 * already named in mImageCaptureUri. The crop result is resized, shown and uploaded. Any
	 * result other than OK stops the flow at once.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) 
        {
            return;
        }
        else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE)
        {
            // A gallery result carries its image as the intent data, while the camera writes to
            // the URI passed in takePhoto.
            mImageCaptureUri = data.getData();
            doCrop();
        }
        else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE)
        {
            doCrop();
        }
        else if (requestCode == CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE)
        {
            Bundle extras = data.getExtras();

            // The crop app returns the bitmap in the data extra because doCrop asked for
            // return-data.
            if (extras != null && extras.getParcelable("data") != null) 
            {
                Bitmap photo = extras.getParcelable("data");
                int imageWidth = photo.getWidth();
                int imageHeight = photo.getHeight();
                // Limit in pixels: at density 1.5, 100dp is 150.
                final int maxSide = DensityUtils.dp2Px(PersonalProfileActivity.this, 100);
                if(maxSide<photo.getWidth()
                        		||maxSide<photo.getHeight())
                {
                	// The scale factor comes from the width and is applied to both sides, keeping
                	// the aspect ratio. A 200x200 crop with maxSide 150 gives ratio 1.33 and a
                	// 150x150 result.
                	float ratio = (float) imageWidth/maxSide;
                	imageWidth = (int) (imageWidth/ratio);
                	imageHeight = (int) (imageHeight/ratio);
                }
                photo = Bitmap.createScaledBitmap(photo,imageWidth , imageHeight, true);
                ((ImageView) findViewById(R.id.avatar)).setImageBitmap(ImageUtility.getRoundedCornerBitmap(photo, imageWidth/2));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG at quality 100 is what gets stored and uploaded.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                saveAttachmentInTempAndUpload(bytes);
            }
            // Only a camera temp file, recognised by its tmp_avatar_ prefix, is deleted; a gallery
            // image is left alone.
            File f = new File(mImageCaptureUri.getPath());
            if (f.exists() && f.getName().startsWith("tmp_avatar_"))
            {
                f.delete();
            }
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}
	
	private void takePhoto() 
	{
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives each capture its own file on external storage; this URI is later
        // handed to the crop step.
        mImageCaptureUri = Uri
                .fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try 
        {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
        } 
        catch (ActivityNotFoundException e) 
        {
            // With no camera app the exception is only printed, and the flow ends there.
            e.printStackTrace();
        }
    }
	
	private void pickImage() 
	{
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick which app supplies the image.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)),
                CHOOSE_IMAGE_REQUEST_CODE);
    }
	
	/**
	 * Finds activities that answer the crop action for images. If there are none, a toast is shown
	 * and the flow ends. If there is exactly one, it is started directly. If there are several,
	 * each is wrapped in a CropOption.
	 */
	private void doCrop()
	{
	    final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setType("image/*");

	    List<ResolveInfo> list = this.getPackageManager().queryIntentActivities( intent, 0 );

	    int size = list.size();
	    if (size == 0) 
	    {
	        Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_LONG).show();
	    } 
	    else 
	    {
	        intent.setData(mImageCaptureUri);
	        // Asks for a 200x200 square crop returned as a bitmap in the result extras, which
	        // onActivityResult reads.
	        intent.putExtra("outputX", 200);
	        intent.putExtra("outputY", 200);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", true);
	        
	        if (size == 1)
	        {
	        	 // Copy of the shared intent, made explicit with that app's component.
	        	 Intent i   = new Intent(intent);
	        	 ResolveInfo res = list.get(0);
	        	 i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        	 startActivityForResult(i, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
	        }
	        else
	        {
	        	 for (ResolveInfo res : list) 
	        	 {
	        		 final CropOption co = new CropOption();
	        		 co.title  =  this.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
	        		 co.icon   =  this.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
	        		 co.appIntent= new Intent(intent);
	        		 co.appIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        		 cropOptions.add(co);
	        	 }
	        	 // With several crop apps available, the first one is used
	        	 startActivityForResult(cropOptions.get(0).appIntent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
	        }		
	    }
	}
	/**
	 * Writes the JPEG bytes to a new temp file named by a fresh Guid, then uploads the same bytes.
	 * A failed write is only logged, and the upload still runs.
	 */
	private void saveAttachmentInTempAndUpload(final byte[] bytes) 
	{
        final String tempFilePath = CoacheeDirectory.getFilePath(Guid.newGuid(), "image/jpeg");
        File tempFile = new File(tempFilePath);
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            bos.write(bytes);
            bos.flush();
            
        }
        catch (IOException e) 
        {
            Logger.error("MessageListActivity", "Save file failed", e);
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    Logger.error("MessageListActivity", "Save file failed", e);
                }
            }
        }
        new UploadImage(PersonalProfileActivity.this, bytes, new OnAttachedListener() 
        {
        	@Override
            public void onAttached(Guid id, boolean isFailed) 
        	{
            	 // The uploaded image id becomes the new portrait; a failed upload only shows a
            	 // toast and leaves the profile unchanged.
            	 if (isFailed == false) 
                 {
                 	updateUser(id);
                 }
              	else
              	{
              		Toast.makeText(PersonalProfileActivity.this, "Failed", Toast.LENGTH_SHORT).show();
              	}  
             }
        }).execute();
	}
	
	/**
	 * Sends the whole loaded user record with the new portraitId. Success needs no action because
	 * the avatar was already drawn locally.
	 */
	private void updateUser(Guid id)
	{
		user.portraitId = id;
		final UpdateUserDetail userItem = new UpdateUserDetail(user);
        CoacheeApp.getDirectoryEngine().invokeAsync(userItem, 3, true, new HttpEngineCallback()
        {
        	@Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
        	{}
        	@Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) 
            {
        		Toast.makeText(PersonalProfileActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
	}
}
