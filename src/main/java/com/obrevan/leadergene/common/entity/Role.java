/*
 * Role codes are kept as plain int constants so they can be stored in and compared with int
 * fields.
 */
package com.obrevan.leadergene.common.entity;

/**
 * coachee 0
 * coach 1
 * manager 2
 */
public class Role {

	public static final int coachee = 0;
	public static final int coach = 1;
	public static final int manager = 2;
	
}
