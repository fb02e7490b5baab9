/*
 * Record of a brand's comment family with position and metadata.
 */
package brand.standard.entities;

import android.common.Guid;

public class CommentFamilyEntity {
	public Guid id;

	public Guid brandId;

	public int position;

	public String metadata;
}
