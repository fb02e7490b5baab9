/*
 * Queues attachment downloads for a task on a fixed-size thread pool, each handled by a
 * WorkerThread. The constructor creates the download folder first, so workers can write into it.
 */
package com.obrevan.leadersgene.coachee.task;

import android.app.Activity;
import android.common.Guid;

import com.obrevan.leadergene.common.entity.Attachment;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPool {

	private ExecutorService executor;
	private Activity _activity;

	public DownloadPool(Activity activity, int threadCount) {
		File file = new File(LeadersFolderUtility.iTaskPath);
		if (!file.exists()) {
			file.mkdir();
		}
		// At most threadCount downloads run at once, and further tasks wait in the executor's
		// queue.
		executor = Executors.newFixedThreadPool(threadCount);
		_activity = activity;
	}

	public void addTask(Guid taskId, Attachment attachment) {
		Runnable worker = new WorkerThread(_activity, taskId, attachment);
		executor.execute(worker);
	}
}
