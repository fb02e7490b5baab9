/*
 * Holds one comment as plain public fields: ids beside their loaded objects (parent, target,
 * owner), media ids, counters, text, location and dates, with childComments holding replies of the
 * same type. Nothing checks or syncs fields.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;
import java.util.List;

public class CommentEntity {
	public Guid id;

	public Guid parentId;

	public CommentEntity parent;

	public Guid commentTargetId;

	public CommentTargetEntity CommentTarget;

	public long number;

	public Guid ownerId;

	public AccountEntity owner;

	public Guid image;

	public Guid audio;

	public Guid video;

	public long status;

	public long childCount;

	public long descendantCount;

	public Date lastDescendantCreatedDate;

	public String text;

	public String metadata;

	public long latitude;

	public long longitude;

	public boolean locationDetected;

	public Date createdDate;

	public List<CommentEntity> childComments;
}
