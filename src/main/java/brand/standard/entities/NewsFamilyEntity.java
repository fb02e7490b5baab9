/*
 * Plain record of a news family of a brand, with a position and metadata.
 */
package brand.standard.entities;

import android.common.Guid;

public class NewsFamilyEntity {
	public Guid id;

	public Guid brandId;

	public int position;

	public String metadata;
}
