/*
 * Uploads image bytes to the image service on a background thread, as one multipart/form-data POST
 * under a newly generated image id. It then reports that id and a failure flag to the listener on
 * the UI thread. Success needs both HTTP 200 and a JSON body whose Code field is 0. Any other
 * status, any other code, or any exception leaves the failure flag set.
 */
package com.obrevan.leadersgene.coachee.task;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.content.Context;
import android.os.AsyncTask;

import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.Urls;
import com.obrevan.leadersgene.coachee.callback.OnAttachedListener;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadImage extends AsyncTask<Void, Void, Void> {

	private Context context;
	private OnAttachedListener listener;
	private Guid imageId;
	/**
	 * Starts as true, so every path that does not reach the Code check reports failure.
	 */
	private boolean isFaild = true;
	private byte[] toUploadData = null;

	public UploadImage(Context context, byte[] value,
			OnAttachedListener _listener) {
		this.context = context;
		toUploadData = value;
		listener = _listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection con = null;
		try {
			String end = "\r\n";
			// Each delimiter line in the body is this boundary with two extra leading dashes, and
			// the closing delimiter also adds two trailing dashes, as multipart/form-data
			// requires.
			String Tag = "multipart/form-data; boundary=--------------------------7d03135102b8";

			// The client creates the id and puts it in the URL path before any network work, so
			// the listener receives it whether or not the upload succeeds.
			imageId = Guid.newGuid();

			URL url = new URL(UrlUtility.combine(Urls.getImageRootUrl(context),
					Guids.imageServiceId + "/Management/" + imageId + "/Add"));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", Tag);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes("----------------------------7d03135102b8" + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\"abc.jpg\""
					+ end);
			ds.writeBytes("Content-Type: application/octet-stream" + end);
			ds.writeBytes(end);

			ds.write(toUploadData);
			ds.writeBytes(end);

			ds.writeBytes("----------------------------7d03135102b8--" + end);
			ds.flush();
			ds.close();

			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				StringBuilder sb = new StringBuilder();
				InputStream is = con.getInputStream();

				BufferedInputStream bis = new BufferedInputStream(is);
				// Reads the whole response body, one byte at a time, into the string that is then
				// parsed as JSON.
				while (true) {
					int ch = bis.read();
					if (ch == -1) {
						break;
					}
					sb.append((char) ch);
				}
				bis.close();
				code = JsonUtility.parseToJsonObject(sb.toString()).optInt("Code");
				if (code == 0) {
					isFaild = false;
				}
			}
		} catch (Exception ex) {
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread and passes the generated id together with whether the upload
		// failed.
		listener.onAttached(imageId, isFaild);
	}
}
