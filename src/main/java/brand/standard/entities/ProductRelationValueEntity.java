/*
 * One relation value of a product, naming the target product and its family, with a position,
 * information and metadata.
 */
package brand.standard.entities;

import android.common.Guid;

public class ProductRelationValueEntity {
	public Guid id;

	public Guid productId;

	public Guid relationId;

	public Guid targetProductFamilyId;

	public Guid targetProductId;

	public long position;

	public String information;

	public String metadata;
}
