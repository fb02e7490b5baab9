/*
 * Record of an account's favorite mark on a comment, with the account, comment and comment family
 * ids and fields to hold the comment and account entities.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class AccountCommentFavoriteEntity {
	/**
	 * Unlike AccountEntity, these Guid fields start null, not Guid.empty.
	 */
	public Guid id;

	public Guid commentFavoriteFamilyId;

	public Guid accountId;

	public Guid commentFamilyId;

	public Guid commentId;

	public long count;

	public long status;

	public String description;

	public Date createdDate;

	public String metadata;

	public CommentEntity comment;

	public AccountEntity account;
}
