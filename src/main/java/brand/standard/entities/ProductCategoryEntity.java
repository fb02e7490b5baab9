/*
 * Tree node of product categories, where parentId points up, subCategories holds child categories
 * and products holds the products filed under it.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;
import java.util.List;

public class ProductCategoryEntity {
	public Guid id;

	public Guid parentId;

	public Guid productFamilyId;

	public Guid logo;

	public String name;

	public Date createdDate;

	public boolean enabled;

	public int position;

	public List<ProductCategoryEntity> subCategories;

	public List<ProductEntity> products;
}
