/*
 * Plain record of one brand configuration entry with a key, a position and a type, holding int64,
 * string and binary-length value fields side by side.
 */
package brand.standard.entities;

import android.common.Guid;

public class ConfigurationEntity {
	public Guid id;

	public Guid brandId;

	public String name;

	public String description;

	public boolean appClientVisible;

	public Guid appClientId;

	public String key;

	public long position;

	public ProductPropertyType type;

	public boolean isCrossCulture;

	public String metadata;

	public long int64Value;

	public String stringValue;

	public int binaryValueLength;
}
