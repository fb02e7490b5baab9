/*
 * Callback that delivers the id and Comment produced by sending a task log, plus a failure flag.
 */
package com.obrevan.leadersgene.coachee.callback;

import android.common.Guid;

import com.obrevan.leadergene.common.entity.Comment;

public interface OnTaskLogSendCompleted {
	public void onSendCompleted(Guid resultId, Comment result, boolean isFailed);
}
