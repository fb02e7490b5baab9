/*
 * Callback that receives an uploaded attachment's id and whether the upload failed.
 */
package com.obrevan.leadersgene.coachee.callback;

import android.common.Guid;

public interface OnAttachedListener {
	public void onAttached(Guid resultId, boolean isFailed);
}
