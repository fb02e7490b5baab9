/*
 * Uploads a file to a reflection as a multipart/form-data POST and reports the attachment id
 * assigned by the server to a listener on the main thread. The constructor checks the size limit,
 * builds the endpoint URL and starts a background AsyncTask. Files of 10 MiB or more are rejected
 * with a toast and get no callback. The task writes the multipart body by hand, parses the
 * response JSON on HTTP 200, and onPostExecute passes the stored id and failure flag to the
 * listener.
 */
package com.obrevan.leadersgene.coachee.invokeitem;

import android.common.Guid;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.Urls;
import com.obrevan.leadersgene.coachee.callback.OnAttachedListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskLogAttachment {
	Context _context;
	OnAttachedListener _onAttachedListener;

	public UploadTaskLogAttachment(Guid reflectionId, String mimeType,
			String fileName, byte[] fileData, Context context,
			OnAttachedListener onAttachedListener) {
		// 10 * 1024 * 1024 = 10,485,760 bytes, and only files strictly smaller than that are sent.
		if (fileData.length < 10 * 1024 * 1024) {

			_context = context;
			_onAttachedListener = onAttachedListener;

			// {0} and {1} are filled in order with the reflection id and the mime type, and the
			// result is then joined onto the leader root URL.
			String url = "Reflections/{0}/Attachment/Add?mimeType={1}";
			url = UrlUtility.format(url, reflectionId, mimeType);
			url = UrlUtility.combine(
					Urls.LEADER_ROOT_URL, url);

			// execute() returns at once. The listener must already be stored above, because
			// onPostExecute reads it later.
			new FileUploadTask(url, fileName, fileData, mimeType).execute();
		} else {
			Toast.makeText(context, R.string.attachment_size_too_large,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the network upload off the UI thread. The result fields are written in doInBackground
	 * and read in onPostExecute, which AsyncTask runs afterwards.
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
		String _url;
		String _fileName;
		byte[] _fileData;
		String mimeType;
		Guid _resultId;
		boolean isFailed;

		public FileUploadTask(String url, String fileName, byte[] fileData,
				String mime) {
			_url = url;
			_fileName = fileName;
			_fileData = fileData;
			mimeType = mime;
		}

		@Override
		protected Void doInBackground(Object... params) {
			HttpURLConnection conn = null;
			try {
				// The random UUID makes it unlikely that the boundary text occurs inside the file
				// bytes.
				String boundaryString = "--------------------------"
						+ UUID.randomUUID().toString();

				URL uri = new URL(_url);
				Log.d("-->>", _url);

				conn = (HttpURLConnection) uri.openConnection();

				// Chunked streaming in 10 KiB chunks sends the body without knowing its length up
				// front. The 20 second timeout applies to connecting only.
				conn.setChunkedStreamingMode(10 * 1024);
				conn.setConnectTimeout(20 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundaryString);

				OutputStream dos = conn.getOutputStream();

				// The part opens with CRLF and then dashes plus the boundary. Each header line
				// ends in CRLF, and an empty line separates the headers from the file bytes.
				dos.write(("\r\n--" + boundaryString + "\r\n").getBytes());
				dos.write(("Content-Disposition: form-data; name=\"attachmentFile\"; filename=\""
						+ _fileName + "\"").getBytes());
				dos.write("\r\n".getBytes());
				// The part is always labelled application/octet-stream. The real mime type travels
				// in the query string instead.
				dos.write("Content-Type: application/octet-stream".getBytes());
				dos.write("\r\n".getBytes());
				dos.write("\r\n".getBytes());

				InputStream is = new ByteArrayInputStream(_fileData);

				long totalCount = 0;
				byte[] tmp = new byte[1024];
				int readLen = 0;
				// Copies 1 KiB at a time and reports the percentage done. For example, after 3072
				// of 10240 bytes it reports 3072 * 100 / 10240 = 30. For an empty file the body
				// never runs, so the division is never reached.
				while ((readLen = is.read(tmp)) != -1) {
					totalCount += readLen;
					publishProgress((int) (totalCount * 100 / _fileData.length));
					dos.write(tmp, 0, readLen);
				}

				is.close();

				// The closing delimiter is CRLF, then dashes, the boundary and a trailing "--",
				// which ends the multipart body.
				dos.write("\r\n".getBytes());
				dos.write(("--" + boundaryString + "--\r\n").getBytes());
				dos.flush();
				dos.close();

				// getResponseCode completes the request. Only exactly 200 counts as success, and
				// any other code is reported as a failure with an empty id.
				int statusCode = conn.getResponseCode();
				if (statusCode == 200) {
					isFailed = false;

					InputStream responseStream = conn.getInputStream();
					String result = StreamUtility.readStream(responseStream);
					responseStream.close();
					JSONObject json = new JSONObject(result);
					_resultId = JsonUtility.optGuid(json, "AttachmentId");
				} else {
					isFailed = true;
					Logger.error(
							"HttpInvokeEngine",
							"Upload image failed. The http response status code is "
									+ statusCode + ". The request url is "
									+ _url);
					_resultId = Guid.empty;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				isFailed = true;
				_resultId = Guid.empty;
				e.printStackTrace();
			} catch (IOException e) {
				isFailed = true;
				_resultId = Guid.empty;
				Logger.error("UploadTaskLogAttachment",
						"Upload attachment failed", e);
			} finally {
				// Disconnects on every path, after success or after any caught exception.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground. The listener is called without a null check,
		 * so it must have been supplied.
		 */
		@Override
		protected void onPostExecute(Void result) {
			_onAttachedListener.onAttached(_resultId, isFailed);
		}
	}
}
