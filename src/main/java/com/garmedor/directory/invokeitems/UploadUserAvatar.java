/*
 * Uploads a byte array to a configured service as a multipart POST and reports the result to an
 * OnAvatarUploadedListener. Each constructor derives an id from the bytes and picks a service root
 * by file type. It appends an alias or app-id segment and a Management/{id}/Add path, then starts
 * a FileUploadTask at once. The task writes the body on a background thread and reads the response
 * code and JSON reply. Its onPostExecute then calls uploadSucceed or uploadFailed. UploadFileType
 * also maps its values to and from the integer codes 0x0, 0x10 and 0x20.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.MD5;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.os.AsyncTask;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.garmedor.directory.utilities.OnAvatarUploadedListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class UploadUserAvatar {
	Context _context;
	/**
	 * Computed from the bytes in the constructor, this id fills the {0} URL segment, is sent as
	 * the multipart filename and is passed to uploadSucceed.
	 */
	Guid imageId;
	OnAvatarUploadedListener _onAvatarUploadedListener;

	/**
	 * The upload starts as soon as the object is built, so the listener must be ready before
	 * construction; the alias becomes the path segment after the service root.
	 */
	public UploadUserAvatar(String imageFilePath, byte[] imageData,
			Context context, String alias, UploadFileType fileType,
			OnAvatarUploadedListener onAvatarUploadedListener) {
		_context = context;
		_onAvatarUploadedListener = onAvatarUploadedListener;
		// The id comes from MD5.calculateMD5 over the raw bytes, so the same content yields the
		// same id and the same upload URL.
		this.imageId = Guid.parse(MD5.calculateMD5(imageData));

		String url = "Management/{0}/Add";
		url = UrlUtility.format(url, this.imageId);
		String rootUrl;
		// VIDEO and a null fileType both fall through to the last branch and use the image service
		// root.
		if (UploadFileType.IMAGE == fileType)
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultImageService(context),
					alias);
		else if (UploadFileType.AUDIO == fileType)
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultAudioService(context),
					alias);
		else
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultImageService(context),
					alias);

		// The final URL is combine(combine(serviceRoot, alias), "Management/<imageId>/Add").
		url = UrlUtility.combine(rootUrl, url);
		new FileUploadTask(url, imageFilePath, imageData).execute();
	}

	/**
	 * 构造函数
	 * 
	 * @param imageFilePath
	 *            图像文件名
	 * @param imageData
	 *            图像内容
	 * @param context
	 *            上下文
	 * @param appId
	 *            应用ID
	 * */
	public UploadUserAvatar(String imageFilePath, byte[] imageData,
			Context context, Guid appId, UploadFileType fileType,
			OnAvatarUploadedListener onAvatarUploadedListener) {
		// Works like the alias constructor, except the path segment is appId.toString().
		_context = context;
		_onAvatarUploadedListener = onAvatarUploadedListener;
		this.imageId = Guid.parse(MD5.calculateMD5(imageData));

		String url = "Management/{0}/Add";
		url = UrlUtility.format(url, this.imageId);
		String rootUrl;
		if (UploadFileType.IMAGE == fileType)
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultImageService(context),
					appId.toString());
		else if (UploadFileType.AUDIO == fileType)
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultAudioService(context),
					appId.toString());
		else
			rootUrl = UrlUtility.combine(
					DirectoryConfiguration.getDefaultImageService(context),
					appId.toString());

		url = UrlUtility.combine(rootUrl, url);
		new FileUploadTask(url, imageFilePath, imageData).execute();
	}

	/**
	 * Its fields carry the URL, file name and bytes in, and carry isFailed and _resultId out to
	 * onPostExecute.
	 */
	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
		String _url;

		byte[] _fileData;
		Guid _resultId;
		String _fileName;
		/**
		 * Starts true, so any path that does not reach an HTTP 200 reply, including exceptions,
		 * reports failure.
		 */
		boolean isFailed = true;

		public FileUploadTask(String url, String ImageFilePath, byte[] byteData) {
			_url = url;
			_fileName = ImageFilePath;
			_fileData = byteData;
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			HttpURLConnection conn = null;
			OutputStream dos = null;
			try {
				// A random UUID in the boundary makes it unlikely that the boundary text also
				// occurs inside the file bytes.
				String BOUNDARY = "--------------------------"
						+ UUID.randomUUID().toString();

				URL uri = new URL(_url);
				conn = (HttpURLConnection) uri
						.openConnection();
				// Chunked streaming sends the body in 10240-byte chunks without a precomputed
				// length; the connect timeout is 20 seconds.
				conn.setChunkedStreamingMode(10240);
				conn.setConnectTimeout(20000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + BOUNDARY);

				dos = conn.getOutputStream();
				StringBuilder temp = new StringBuilder();
				temp.append("\r\n");
				temp.append("--");
				temp.append(BOUNDARY);
				temp.append("\r\n");

				dos.write(temp.toString().getBytes());

				StringBuilder formData = new StringBuilder();
				formData.append("Content-Disposition: form-data; name=\"");
				formData.append("uploadedFile");
				formData.append("\"");

				formData.append("; filename=\"");
				formData.append(imageId);
				formData.append("\"");
				dos.write(formData.toString().getBytes());
				dos.write("\r\n".getBytes());
				formData = new StringBuilder();
				formData.append("Content-Type: ");
				formData.append("application/octet-stream");

				dos.write(formData.toString().getBytes());
				dos.write("\r\n".getBytes());
				// The blank line after the part headers separates them from the raw file bytes.
				dos.write("\r\n".getBytes());

				InputStream is = new ByteArrayInputStream(_fileData);
				byte[] bytes = new byte[1024];

				int len = 0;
				long sum = 0;
				while ((len = is.read(bytes)) != -1) {
					sum += len;
					// This reports the percentage written so far: a 2048-byte file reports 50,
					// then 100. Empty data returns -1 on the first read, so the loop and its
					// division never run.
					this.publishProgress((int) (100 * sum / _fileData.length));
					dos.write(bytes, 0, len);
				}
				
				is.close();

				dos.write("\r\n".getBytes());
				// The boundary followed by "--" closes the multipart body.
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				dos.write(end_data);

				dos.flush();

				int res = conn.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					isFailed = false;
					String value = StreamUtility.readStream(conn
							.getInputStream());
					JSONObject json = new JSONObject(value);
					// isFailed is already cleared here, so a reply that is not a JSON object
					// throws into the catch block, which sets it back to true.
					_resultId = JsonUtility.optGuid(json, "AttachmentId");
				} else {
					isFailed = true;
					Logger.error("HttpInvokeEngine",
							"Upload image failed. The http response status code is "
									+ res + ". The request url is " + _url);
					_resultId = Guid.empty;
				}
			} catch (Exception e) {
				isFailed = true;
				_resultId = Guid.empty;
				Logger.error("UploadTaskLogAttachment",
						"Upload attachment failed", e);
			} finally {
				// Close errors are swallowed so cleanup cannot change the result already recorded.
				if (dos != null) {
					try {
						dos.close();
					} catch (Exception e) {
					}
				}
				if (conn != null)
					conn.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; success passes the constructor's imageId and the file path,
			// and failure passes only the file path.
			if (!isFailed)
				_onAvatarUploadedListener.uploadSucceed(imageId, _fileName);
			else
				_onAvatarUploadedListener.uploadFailed(_fileName);
		}

	}

	public enum UploadFileType {
		IMAGE, AUDIO, VIDEO;

		public int toInt() {
			int value = 0;
			if (this.equals(IMAGE)) {
				value = 0x0;
			} else if (this.equals(AUDIO)) {
				value = 0x10;
			} else if (this.equals(VIDEO)) {
				value = 0x20;
			}
			return value;
		}

		/**
		 * Reverses toInt; any code other than 0x10 or 0x20 gives IMAGE, e.g. valueOf(0x30) returns
		 * IMAGE.
		 */
		public static UploadFileType valueOf(int value) {
			UploadFileType fileType = IMAGE;
			switch (value) {
			case 0x0:
				fileType = IMAGE;
				break;
			case 0x10:
				fileType = AUDIO;
				break;
			case 0x20:
				fileType = VIDEO;
				break;
			default:
				fileType = IMAGE;
				break;
			}
			return fileType;
		}
	}

}
