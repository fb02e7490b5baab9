/*
 * Holds a code and a descreption string, and has an empty constructor.
 */
package com.obrevan.leadergene.common.entity;

public class ReflectionEntity {
	
	public ReflectionEntity(){
		
	}
	
	public int code;
	public String descreption;
	
}
