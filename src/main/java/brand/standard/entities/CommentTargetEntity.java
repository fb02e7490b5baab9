/*
 * Plain record of a comment target, typed by CommentTargetType as news or product.
 */
package brand.standard.entities;

import android.common.Guid;

public class CommentTargetEntity {
	public Guid id;

	public Guid commentFamilyId;

	public CommentTargetType targetType;

	public Guid targetId1;

	public Guid targetId2;

	public long commentCount;

	public String metadata;
}
