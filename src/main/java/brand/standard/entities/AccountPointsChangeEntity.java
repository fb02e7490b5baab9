/*
 * Record of one change to an account's points, holding the totals before and after it and a second
 * account id.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class AccountPointsChangeEntity {
	public Guid id;

	public Guid accountId;

	public long changeType;

	public String changeReason;

	public Guid otherAccountId;

	public long pointsBeforeChange;

	public long pointsAfterChange;

	public Date createdDate;

	public String metadata;
}
