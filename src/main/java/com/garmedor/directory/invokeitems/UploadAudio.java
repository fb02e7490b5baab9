/*
 * Uploads audio bytes to the configured audio service as a multipart POST on a background
 * AsyncTask and reports the outcome to a listener. The constructor builds the URL from the
 * service, the alias or app id and an optional duration, then starts the task at once. The task
 * names the file by the MD5 of its bytes and fills that id into the URL placeholder. It then
 * streams the body and reads AttachmentId from a 200 reply.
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class UploadAudio
{
	/**
	 * Gets exactly one callback per upload: success with the MD5-based file id and the returned
	 * attachment id, or failure.
	 */
	public static abstract class OnFileUploadedListener
	{
		public abstract void uploadSucceed(Guid corporationResourceId, Guid subResourceId);
		public abstract void uploadFailed();
	}
		
	public UploadAudio(Context context, String aliasOrAppId, byte[] fileData, long duration, OnFileUploadedListener onFileUploadedListener)
	{
		String audioServiceUrl = DirectoryConfiguration.getDefaultAudioService(context);
		String uploadUrl = UrlUtility.combine(audioServiceUrl, aliasOrAppId);

		String requestUrlPattern = "Management/{0}/Add";
		// A duration of zero or less leaves out the query parameter.
		if(duration > 0)
			requestUrlPattern += "?durationInMilliseconds=" + duration;
		
		// The {0} placeholder survives here; FileUploadTask fills it with the file id.
		uploadUrl = UrlUtility.combine(uploadUrl, requestUrlPattern);
		
		new FileUploadTask(uploadUrl, fileData, onFileUploadedListener).execute();
	}
	
	public class FileUploadTask extends AsyncTask<Object, Integer, Void>
	{
		private OnFileUploadedListener _onFileUploadedListener;

		private String _url;
		private byte[] _fileData;
		private Guid _fileId;
		/**
		 * Starts true, so any path that never reaches a 200 reply counts as failure.
		 */
		private boolean isFailed = true;
		private Guid _attachmentId;
		
		public FileUploadTask(String url, byte[] fileData, OnFileUploadedListener onFileUploaded)
		{
			_fileData = fileData;
			// Identical bytes give the same id, so uploading identical audio again targets the
			// same URL.
			_fileId = Guid.parse(MD5.calculateMD5(fileData));
			_url = UrlUtility.format(url, _fileId);
			_onFileUploadedListener = onFileUploaded;
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			HttpURLConnection conn = null;
			try
			{
				// A random UUID makes it unlikely that the boundary matches bytes inside the
				// audio.
				String BOUNDARY = "--------------------------" + UUID.randomUUID().toString();
				String MULTIPART_FROM_DATA = "multipart/form-data";
				String FIELD_NAME = "uploadedFile";

				URL uri = new URL(_url);
				conn = (HttpURLConnection) uri.openConnection();
				conn.setChunkedStreamingMode(10240);
				conn.setConnectTimeout(20 * 1000);
				conn.setDoInput(true); // 允许输入流
				conn.setDoOutput(true); // 允许输出流
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST"); // 请求方式

				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";" + "boundary=" + BOUNDARY);

				// 头
				StringBuilder sb2 = new StringBuilder();
				// The part header opens with CRLF and the boundary, names the field with the file
				// id as filename, and ends with a blank line before the raw bytes.
				sb2.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
				sb2.append("Content-Disposition: form-data; name=\"").append(FIELD_NAME).append("\"; filename=\"").append(_fileId).append("\"");
				sb2.append("\r\n");
				sb2.append("Content-Type: application/octet-stream");
				sb2.append("\r\n");
				sb2.append("\r\n");

				OutputStream out = conn.getOutputStream();
				out.write(sb2.toString().getBytes());

				// 文件正文部分，把文件以流的方式 推入到url中
				InputStream is = new ByteArrayInputStream(_fileData);

				byte[] buffer = new byte[1024];
				int len = 0;
				long totalReadBytes = 0;
				while ((len = is.read(buffer)) != -1)
				{
					totalReadBytes += len;
					// The progress is a percentage: reading 2048 of 4096 bytes gives 50. With
					// empty data the first read returns -1, so the loop body and its division
					// never run.
					publishProgress((int)(totalReadBytes * 100 / _fileData.length));
					out.write(buffer, 0, len);
				}
				is.close();

				out.write("\r\n".getBytes());

				// 结尾部分
				byte[] foot = ("--" + BOUNDARY + "--\r\n").getBytes(); // 结尾
				out.write(foot);
				out.flush();
				out.close();

				int statusCode = conn.getResponseCode();
				if(statusCode == HttpURLConnection.HTTP_OK)
				{
					// The flag is cleared before parsing; if the reply cannot be parsed, the catch
					// below sets it back to failed.
					isFailed = false;
					InputStream inputStream = conn.getInputStream();
					
					String resultString = StreamUtility.readStream(inputStream);
					inputStream.close();
					JSONObject jsonObject = new JSONObject(resultString);
					_attachmentId = JsonUtility.optGuid(jsonObject, "AttachmentId");
				}
				else
				{
					isFailed = true;
					Logger.error("HttpInvokeEngine", "Upload image failed. The http response status code is " + statusCode + ". The request url is " + _url);
					_attachmentId = Guid.empty;
				}
			}
			catch (Exception e)
			{
				isFailed = true;
				_attachmentId = Guid.empty;
				Logger.error("UploadTaskLogAttachment", "Upload attachment failed", e);
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			// AsyncTask runs this on the UI thread, so listener callbacks may touch views.
			if (!isFailed)
				_onFileUploadedListener.uploadSucceed(_fileId, _attachmentId);
			else
				_onFileUploadedListener.uploadFailed();
		}
	}
}
