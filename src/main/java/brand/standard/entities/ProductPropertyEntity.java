/*
 * Plain record of one property definition of a product family, where type is a bare int.
 */
package brand.standard.entities;

import android.common.Guid;

public class ProductPropertyEntity {
	public Guid id;

	public Guid productFamilyId;

	public int position;

	public int type;

	public boolean isOptional;

	public boolean isCrossCulture;

	public int detailLevel;

	public String metadata;
}
