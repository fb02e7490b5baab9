/*
 * Plain record of one portal account log entry, where level and actionType are bare ints with no
 * codes defined here.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class PortalAccountLogEntity {
	public Guid id;

	public Guid brandId;

	public Guid portalAccountId;

	public int level;

	public int actionType;

	public Date createdDate;

	public String objectName;

	public String description;

	public String portalAccountName;
}
