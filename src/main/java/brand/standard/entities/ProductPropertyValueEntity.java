/*
 * One property value of a product, with int64, string and binary-length value fields.
 */
package brand.standard.entities;

import android.common.Guid;

public class ProductPropertyValueEntity {
	public Guid id;

	public Guid propertyId;

	public Guid productId;

	public long int64Value;

	public String stringValue;

	public int binaryValueLength;
}
