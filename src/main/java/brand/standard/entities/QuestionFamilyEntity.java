/*
 * Plain record of a question family of a brand, with metadata.
 */
package brand.standard.entities;

import android.common.Guid;

public class QuestionFamilyEntity {
	public Guid id;

	public Guid brandId;

	public String metadata;
}
