package brand.standard.entities;

import android.common.Guid;

import java.util.List;

/**
 * Filters products on the targets of one relation. A null target list is left out of the request.
 */
public class ProductRelationFilter {
	public Guid relationId;

	public List<Guid> targetProductIds;
}
