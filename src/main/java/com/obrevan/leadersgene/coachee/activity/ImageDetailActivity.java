/*
 * Shows one image attachment full screen in a GestureImageView and closes when the image is
 * tapped. onCreate records the display size. When the "attachmentId" extra holds a non-empty Guid,
 * it starts LoadImage, which downloads the JPEG over HTTP GET into a local file off the main
 * thread. LoadImage's onPostExecute then loads that file, scaled to the display size, into a new
 * gesture view. LoadAvatar instead fetches a bitmap through the app's avatar image service and
 * shows it directly.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.UrlUtility;
import android.common.log.Logger;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.polites.android.GestureImageView;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.Urls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageDetailActivity extends Activity {
	/**
	 * Display size in pixels, used to bound the size of the decoded image.
	 */
	int width;
	LinearLayout viewGroup;
	Guid imageId;
	int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		setContentView(R.layout.full_screen_image);
		viewGroup = (LinearLayout) findViewById(R.id.full_image_view);

		imageId = (Guid) getIntent().getSerializableExtra("attachmentId");
		// With no id nothing is loaded and the layout stays as inflated.
		if (!Guid.isNullOrEmpty(imageId)) {
			new LoadImage(imageId).execute();
		}
	}

	private void setImage(Bitmap Bitmap) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		GestureImageView gestureImageView = new GestureImageView(this);
		gestureImageView.setLayoutParams(params);

		gestureImageView.setVisibility(View.VISIBLE);
		gestureImageView.setImageBitmap(Bitmap);

		// Clearing the container first keeps only one image view in it when an image is set more
		// than once.
		viewGroup.removeAllViews();
		viewGroup.addView(gestureImageView);

		gestureImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setImage(String imagePath) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		GestureImageView GestureImageView = new GestureImageView(this);
		GestureImageView.setLayoutParams(params);

		GestureImageView.setVisibility(View.VISIBLE);
		// An empty path still swaps in a gesture view, which then stays blank.
		if (!TextUtils.isEmpty(imagePath)) {
			GestureImageView.setImageBitmap(ImageUtility.getImageWithFilePathAndSize(imagePath, width, height));
		}

		viewGroup.removeAllViews();
		viewGroup.addView(GestureImageView);

		GestureImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class LoadAvatar extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// If the service is null, bitmap stays null and onPostExecute shows an empty view.
				if (CoacheeApp.avatarImageService != null) {
					bitmap = CoacheeApp.avatarImageService.getBitmap(imageId, ImageScaleType.MAXSIZE, 1, 1, "jpg");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setImage(bitmap);
			super.onPostExecute(result);
		}

	}

	class LoadImage extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		Guid _attachmentId;

		LoadImage(Guid attachmentId) {
			_attachmentId = attachmentId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Errors are logged rather than thrown, so onPostExecute still runs and tries the
				// local file.
				downloadByHttpGet(_attachmentId);
			} catch (IOException e) {
				Logger.error("ImageDetailActivity", "Loading image detail failed", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The file path is read whether or not the download succeeded, so a copy saved earlier
			// at the same path is shown after a download that fails before writing starts.
			setImage(LeadersFolderUtility.getFilePath(_attachmentId, "image/jpeg"));
			super.onPostExecute(result);
		}

	}

	private void downloadByHttpGet(Guid attachmentId) throws IOException {
		// Builds the URL from the image root, the image service id, and the attachment id followed
		// by a fixed "_5_1_1.jpg" suffix.
		String fileName = UrlUtility.combine(Urls.getImageRootUrl(this), Guids.imageServiceId + "/" + attachmentId + "_5_1_1.jpg");
		HttpGet httpGet = new HttpGet(fileName);
		// Sets a connection timeout of 20 seconds (20 * 1000 ms) on this request.
		HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 20 * 1000);

		HttpClient httpClient = new DefaultHttpClient();
		try {
		HttpResponse httpResp = httpClient.execute(httpGet);
		// Any status other than 200 returns without writing or throwing, so the viewer shows
		// whatever file already exists at the path.
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();

			InputStream input = new BufferedInputStream(entity.getContent());
			try {

			String filePath = LeadersFolderUtility.getFilePath(attachmentId, "image/jpeg");

			OutputStream output = new FileOutputStream(filePath);
			boolean written = false;
			try {
			byte data[] = new byte[1024];

			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			// Set only after the whole body has been written and flushed; if reading or writing
			// throws, the finally block deletes the partial file so it is never shown as a
			// complete image.
			written = true;
			} finally {
				output.close();
				if (!written) {
					new File(filePath).delete();
				}
			}
			} finally {
				// The input stream closes after the output handling, even when writing fails.
				input.close();
			}
		}
		} finally {
			// Shutting down the connection manager here releases the connection in every case,
			// including errors and non-200 replies.
			httpClient.getConnectionManager().shutdown();
		}

	}
}
