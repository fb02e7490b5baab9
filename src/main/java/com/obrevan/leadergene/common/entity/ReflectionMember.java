/*
 * Serializable reflection participant with status, name and role. reflectionId and userId start as
 * Guid.empty, and portraitId starts null.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class ReflectionMember implements Serializable {
	public Guid reflectionId = Guid.empty;
	public Guid userId = Guid.empty;
	public int status;
	public String name;
	public int role;
	public Guid portraitId;
}
