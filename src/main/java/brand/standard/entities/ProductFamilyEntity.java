/*
 * Plain record of a product family, where ProductProperties and ProductRelations start as empty
 * lists, so they are not null unless reassigned.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.ArrayList;
import java.util.List;

public class ProductFamilyEntity {
	public Guid id;

	public Guid brandId;

	public int position;

	public String metadata;

	public List<ProductPropertyEntity> ProductProperties = new ArrayList<ProductPropertyEntity>();

	public List<ProductRelationEntity> ProductRelations = new ArrayList<ProductRelationEntity>();
}
