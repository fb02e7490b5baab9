/*
 * Plain record of a portal account with contact details, a login name and a password as strings,
 * and a check state, where gender is a boolean.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class PortalAccountEntity {
	public Guid id;

	public String name;

	public boolean gender;

	public String telephone;

	public String address;

	public String email;

	public String userName;

	public String password;

	public Date createdDate;

	public Guid brandId;

	public boolean isExistedBrand;

	public boolean isChecked;

	public Date checkedDate;
}
