/*
 * Pairs a comment id with a count, as public fields with no logic.
 */
package brand.standard.entities;

import android.common.Guid;

public class CommentFavoriteCountsEntity {
	public Guid commentId;

	public int count;
}
