/*
 * Lists the user genders and maps each one to a fixed integer code and back.
 */
package com.garmedor.directory.entity;

public enum UserGender
{
	UNKNOW,
	MALE,
	FEMALE;

	/**
	 * UNKNOW reaches the default branch and yields 0, MALE yields 1 and FEMALE yields 2.
	 */
	public int value()
	{
		int result = 0;
		switch (this)
		{
			case MALE:
				result = 1;
				break;
			case FEMALE:
				result = 2;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Overloads the enum's name-based valueOf. Any code other than 1 or 2 gives UNKNOW; for
	 * example, valueOf(7) returns UNKNOW, while valueOf(x.value()) returns x for every constant.
	 */
	public static UserGender valueOf(int value)
	{
		UserGender userSex = UNKNOW;
		switch (value)
		{
			case 0:
				userSex = UNKNOW;
				break;
			case 1:
				userSex = MALE;
				break;
			case 2:
				userSex = FEMALE;
				break;
			default:
		}
		return userSex;
	}
}
