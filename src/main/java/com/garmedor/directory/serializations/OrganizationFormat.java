/*
 * Holds one flag per organization field; OrganizationSerializer writes a field only when its flag
 * is true.
 */
package com.garmedor.directory.serializations;

public class OrganizationFormat {

	public boolean id;
	public boolean corporationId;
	public boolean parentId;
	public boolean fixedPhone;
	public boolean email;
	public boolean address;
	public boolean isLeaf;
	public boolean name;

	public OrganizationFormat() {
	}
}
