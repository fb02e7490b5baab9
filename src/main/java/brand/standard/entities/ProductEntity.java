/*
 * Plain record of a product with six score fields and its property and relation values.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProductEntity {
	public Guid id;

	public int position;

	public Guid productFamilyId;

	public Date createdDate;

	public boolean enabled;

	public Date publishedDate;

	public long score0;

	public long score1;

	public long score2;

	public long score3;

	public long score4;

	public long score5;

	public List<ProductPropertyValueEntity> properties;

	/**
	 * Holds property values keyed by Guid beside the properties list, and nothing here keeps the
	 * two in step.
	 */
	public Map<Guid, ProductPropertyValueEntity> propertieMap;

	public List<ProductRelationValueEntity> relations;
}
