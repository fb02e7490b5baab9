/*
 * Plain record of one feedback entry, where account can carry the full AccountEntity beside
 * accountId.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class FeedbackEntity {
	public Guid id;

	public Guid feedbackFamilyId;

	public Guid accountId;

	public String content;

	public long state;

	public String comments;

	public String metadata;

	public Date createdDate;

	public Date lastModifiedDate;

	public Date deletedDate;

	public AccountEntity account;
}
