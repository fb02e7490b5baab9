/*
 * Downloads one attachment of a task into the local attachment folder, and runs on a DownloadPool
 * thread. The download is skipped when a non-empty file for the attachment already exists.
 * Otherwise an HTTP GET against the leader service streams the body to disk, and the attachment's
 * listener is told the expected length, each percentage of progress, and completion. If an I/O
 * error occurs, the partial file is deleted so a later attempt downloads it again.
 */
package com.obrevan.leadersgene.coachee.task;

import android.app.Activity;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.log.Logger;

import com.obrevan.leadergene.common.entity.Attachment;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WorkerThread implements Runnable {

	private Activity _activity;
	private Attachment _attachment;
	private Guid _taskId;

	public WorkerThread(Activity activity, Guid taskId, Attachment attachment) {
		_attachment = attachment;
		_taskId = taskId;
		_activity = activity;
	}

	/**
	 * Connection timeout in milliseconds (20 seconds). It applies to opening the connection, not
	 * to reading the body.
	 */
	private static final int DEFAULT_TIMEOUT = 20000;

	@Override
	public void run() {
		processCommand();
	}

	private void processCommand() {
		String filePathDir = LeadersFolderUtility.iTaskPath;
		File fileDir = new File(filePathDir);
		// The folder is created here too, in case it no longer exists after DownloadPool created
		// it.
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		String filePath = LeadersFolderUtility.getFilePath(_attachment.id,
				_attachment.mimeType);
		File file = new File(filePath);
		// An empty file counts as missing, so a zero-length file left by an earlier attempt is
		// downloaded again.
		if (!file.exists() || file.length() == 0) {
			try {
				downloadByHttpGet(_taskId, _attachment);
			} catch (IOException ex) {
				// The partial file must be deleted, because the existence check above would
				// otherwise accept a partly written non-empty file as complete.
				file.delete();
				Logger.error("WorkerThread", "Download io error", ex);
			}
		}
	}

	private void downloadByHttpGet(Guid taskId, Attachment attachment)
			throws IOException {
		// Example: task T and attachment A give Reflections/T/Attachments/A, which is appended to
		// the leader root URL.
		String pattern = "Reflections/{0}/Attachments/{1}";
		String url = UrlUtility.format(pattern, taskId, attachment.id);
		HttpGet httpGet = new HttpGet(UrlUtility.combine(Urls.LEADER_ROOT_URL,
				url));
		HttpParams parmas = httpGet.getParams();
		HttpConnectionParams.setConnectionTimeout(parmas, DEFAULT_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient();
		try {
		HttpResponse httpResp = httpClient.execute(httpGet);
		// Only a 200 response is written to disk. Any other status returns without calling the
		// listener.
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			long fileLength = entity.getContentLength();
			// The listener gets the expected length before any bytes are read, so it can set up
			// its progress display.
			attachment.listener.initProgressBar(attachment.progressBar,
					attachment.progressText, fileLength, attachment.id);

			InputStream input = new BufferedInputStream(entity.getContent());
			try {

			String filePath = LeadersFolderUtility.getFilePath(_attachment.id,
					_attachment.mimeType);
			OutputStream output = new FileOutputStream(filePath);
			try {
			byte data[] = new byte[1024];
			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				total += count;
				// Example: after 1024 of 4096 bytes, this gives 100*1024/4096 = 25 percent.
				// Multiplying before dividing, with total as a long, keeps whole-percent steps
				// instead of rounding down to zero.
				int percent = (int) (100 * total / fileLength);
				attachment.listener.onPublishProgress(attachment.progressBar,
						attachment.progressText, percent, attachment.id);

				output.write(data, 0, count);
			}

			// Completion is reported before the output stream is flushed and closed.
			attachment.listener.completed(attachment.progressBar,
					attachment.progressText, attachment.id);
			output.flush();
			} finally {
				output.close();
			}
			} finally {
				input.close();
			}
		}
		} finally {
			// Shutting down the connection manager releases the client's connections whether the
			// request completed or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
