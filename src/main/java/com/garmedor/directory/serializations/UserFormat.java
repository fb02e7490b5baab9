/*
 * Holds one flag per user field; UserSerializer writes a field only when its flag is set, so a
 * default instance selects none.
 */
package com.garmedor.directory.serializations;

public class UserFormat {
	public boolean id;
	public boolean corporationId;
	public boolean name;
	public boolean englishName;
	public boolean gender;
	public boolean title;
	public boolean email;
	public boolean mobile;
	public boolean officeTel;
	public boolean homeTel;
	public boolean officeAddress;
	
	public UserFormat() {

	}
}
