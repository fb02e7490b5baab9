/*
 * Holds one action tied to a competency through competencyId; Competency keeps a list of these.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class Action implements Serializable
{
	public Guid id;
	public Guid competencyId;
	public String action;
	public String mixture;
	public String when;
	public String comment;
}
