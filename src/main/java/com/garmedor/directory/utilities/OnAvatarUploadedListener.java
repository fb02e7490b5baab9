package com.garmedor.directory.utilities;

import android.common.Guid;

/**
 * Call back for upload avatar image to server.
 */
public interface OnAvatarUploadedListener {
	/**
	 * Called with the user id and the URL after the upload succeeds.
	 */
	public void uploadSucceed(Guid userId, String url);

	public void uploadFailed(String errorMessage);
}
