/*
 * Comment kinds that have integer codes. value maps SYSTEM to 0 and USER to 10, and the int
 * overload of valueOf maps them back. Any unknown code, for example 5, falls back to SYSTEM.
 */
package com.obrevan.leadergene.common.entity;

public enum CommentType
{
	SYSTEM,
	USER;
	
	public int value()
	{
		int result = 0;
		switch (this)
		{
			case SYSTEM:
				result = 0;
				break;
			case USER:
				result = 10;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}
	
	public static CommentType valueOf(int value)
	{
		CommentType type = CommentType.SYSTEM;
		switch (value)
		{
			case 0:
				type = CommentType.SYSTEM;
				break;
			case 10:
				type = CommentType.USER;
				break;
			default:
				type = CommentType.SYSTEM;
				break;
		}
		return type;
	}
}
