/*
 * Pairs a product id with a count, as public fields with no logic.
 */
package brand.standard.entities;

import android.common.Guid;

public class ProductFavoriteCountsEntity {
	public Guid productId;

	public int count;
}
