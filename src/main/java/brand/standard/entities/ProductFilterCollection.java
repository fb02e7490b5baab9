package brand.standard.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Property and relation filters for a product query. A query sends them (as a POST body) only
 * when at least one filter is present.
 */
public class ProductFilterCollection {
	public List<ProductPropertyFilter> propertyFilters = new ArrayList<ProductPropertyFilter>();

	public List<ProductRelationFilter> relationFilters = new ArrayList<ProductRelationFilter>();

	/**
	 * True for null, or when neither list holds a filter.
	 */
	public static boolean isNullOrEmpty(ProductFilterCollection filters) {
		if (filters == null) {
			return true;
		}
		boolean noPropertyFilter = filters.propertyFilters == null || filters.propertyFilters.isEmpty();
		boolean noRelationFilter = filters.relationFilters == null || filters.relationFilters.isEmpty();
		return noPropertyFilter && noRelationFilter;
	}
}
