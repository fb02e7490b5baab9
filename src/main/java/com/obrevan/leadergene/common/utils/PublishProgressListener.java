/*
 * Callbacks that drive a ProgressBar and its TextView for one attachment, keyed by its Guid:
 * initProgressBar gets a long total, onPublishProgress an int percent, and completed gets no
 * amount.
 */
package com.obrevan.leadergene.common.utils;

import android.common.Guid;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface PublishProgressListener {
	public abstract void onPublishProgress(ProgressBar progressBar, TextView progressTextView, int percent, Guid attachmentId);
    public abstract void completed(ProgressBar progressBar, TextView progressTextView, Guid attachmentId);
    public abstract void initProgressBar(ProgressBar progressBar, TextView progressTextView, long sum, Guid attachmentId);
}
