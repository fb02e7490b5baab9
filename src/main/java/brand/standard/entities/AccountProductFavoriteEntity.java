/*
 * Record of an account's favorite mark on a product: the favorite family, product family, category
 * and product ids, plus fields for the product, category and account entities.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class AccountProductFavoriteEntity {
	public Guid id;

	public Guid productFavoriteFamilyId;

	public Guid accountId;

	public Guid productFamilyId;

	public Guid productCategoryId;

	public Guid productId;

	public long count;

	public long status;

	public String description;

	public Date createdDate;

	public String metadata;

	public ProductEntity product;

	public ProductCategoryEntity productCategory;

	public AccountEntity account;
}
