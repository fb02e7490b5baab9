/*
 * Record of one brand: category, keywords, dates, enabled flag, rank and base favorite and
 * subscription counts.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class BrandEntity {
	public Guid id;

	public Guid brandCategoryId;

	public String keywords;

	public String metadata;

	public Date createdDate;

	public Date publishedDate;

	public boolean enabled;

	public long rank;

	public int baseFavoritesCount;

	public int baseSubscriptionCount;

	/**
	 * Alias, app id, capability and portal layout; null until set.
	 */
	public BrandExtensionEntity extension;
}
