/*
 * Result of creating a reflection: the new id (Guid.empty by default), a code and the creation
 * time.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

public class CreateReflectionResult {

	public Guid reflectionId = Guid.empty;
	public int code;	
	public String createTime;

}
