/*
 * One relation definition of a product family, where type is ProductRelationType, Single (1) or
 * Multiple (2).
 */
package brand.standard.entities;

import android.common.Guid;

public class ProductRelationEntity {
	public Guid id;

	public Guid productFamilyId;

	public int position;

	public ProductRelationType type;

	public boolean isOptional;

	public int detailLevel;

	public String metadata;
}
