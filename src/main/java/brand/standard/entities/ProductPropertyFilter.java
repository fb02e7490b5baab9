package brand.standard.entities;

import android.common.Guid;

import java.util.List;

/**
 * Filters products on one property. A null value list is left out of the request; an empty one is sent empty.
 */
public class ProductPropertyFilter {
	public Guid propertyId;

	public List<Long> int64Values;

	public List<String> stringValues;

	public List<Guid> guidValues;
}
