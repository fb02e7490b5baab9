/*
 * Callback that receives a loaded UserEntity, invoked by UserUtility on the UI thread.
 */
package com.garmedor.directory.utilities;

import com.garmedor.directory.entity.UserEntity;

public interface OnUserDataReturned {
	public void userData(UserEntity entity);
}
