/*
 * Walks the product catalogue items: families with their property and relation definitions, paged
 * product lists, and property and relation filters. It also covers a category listing that takes
 * in sub-categories, text search, and detail at two levels. The filter cases check the HTTP method
 * each item chose, read from the returned item after the call. The ids helper reduces product
 * lists to ids, so order and content are compared in one assertion.
 */
package brand.standard.invokeitems.product;

import static org.junit.Assert.assertEquals;

import android.common.Guid;

import brand.standard.entities.ProductEntity;
import brand.standard.entities.ProductFamilyEntity;
import brand.standard.entities.ProductFilterCollection;
import brand.standard.entities.ProductPropertyFilter;
import brand.standard.entities.ProductRelationFilter;
import brand.standard.entities.ProductRelationType;
import brand.standard.entities.ProductRelationValueEntity;
import brand.standard.invokeitems.BrandJobSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The product catalogue job: families, pages of products with and without a filter, search and detail. */
public class ProductJobsTest extends BrandJobSupport {
	/**
	 * Property, relation, family and product ids from the seed data, used by the filters and the
	 * detail checks.
	 */
	private static final Guid ORIGIN = Guid.parse("e1000000000000000000000000000004");
	private static final Guid ROAST_LEVEL = Guid.parse("e1000000000000000000000000000005");
	private static final Guid DESCRIPTION = Guid.parse("e1000000000000000000000000000003");
	private static final Guid BREW_WITH = Guid.parse("e2000000000000000000000000000001");
	private static final Guid BREWING_GEAR = Guid.parse("f1000000000000000000000000000002");
	private static final Guid DRIPPER = Guid.parse("d2000000000000000000000000000002");

	@Test
	public void familiesProductsWithAFilterSearchAndDetail() throws Exception {
		List<ProductFamilyEntity> families = call(new GetProductFamiliesInvokeItem()).getOutput();
		assertEquals(Arrays.asList(COFFEE_AND_TEA, BREWING_GEAR), Arrays.asList(families.get(0).id, families.get(1).id));
		// The first family defines five properties, matching the five values the full detail
		// returns below.
		assertEquals(5, families.get(0).ProductProperties.size());
		assertEquals(ProductRelationType.Multiple, families.get(0).ProductRelations.get(0).type);

		// Pages of the enabled products, in position order; no filter (or an empty one) stays a GET.
		List<Guid> all = new ArrayList<Guid>();
		// Start 0, 2 and 4 with size 2: the fifth product is alone on the third page, so five ids
		// are collected across three calls.
		for (int start = 0; start < 6; start += 2) {
			GetProductsInvokeItem page = call(new GetProductsInvokeItem(COFFEE_AND_TEA, 0, start, 2, false,
					start == 0 ? null : new ProductFilterCollection()));
			assertEquals("GET", page.getMethod());
			all.addAll(ids(page.getOutput()));
		}
		assertEquals(Arrays.asList(ETHIOPIA, COLOMBIA, ESPRESSO, Guid.parse("d1000000000000000000000000000004"),
				Guid.parse("d1000000000000000000000000000005")), all);

		// A property filter, then a relation filter as well: the request becomes a POST carrying them.
		ProductPropertyFilter origin = new ProductPropertyFilter();
		origin.propertyId = ORIGIN;
		// Several string values in one property filter match any of them, so both origins pass.
		origin.stringValues = Arrays.asList("Ethiopia", "Colombia");
		ProductFilterCollection filter = new ProductFilterCollection();
		filter.propertyFilters.add(origin);
		GetProductsInvokeItem filtered = call(new GetProductsInvokeItem(COFFEE_AND_TEA, 0, 0, 10, false, filter));
		assertEquals("POST", filtered.getMethod());
		assertEquals(Arrays.asList(ETHIOPIA, COLOMBIA), ids(filtered.getOutput()));
		ProductRelationFilter brewWith = new ProductRelationFilter();
		brewWith.relationId = BREW_WITH;
		brewWith.targetProductIds = Arrays.asList(DRIPPER);
		// The relation filter joins the same collection, so both filters apply together and only
		// products meeting both remain.
		filter.relationFilters.add(brewWith);
		assertEquals(Arrays.asList(ETHIOPIA),
				ids(call(new GetProductsInvokeItem(COFFEE_AND_TEA, 0, 0, 10, false, filter)).getOutput()));

		// A category's products include those of its sub-categories; an Int64 filter narrows them.
		ProductPropertyFilter darkest = new ProductPropertyFilter();
		darkest.propertyId = ROAST_LEVEL;
		// int64Values matches the property value itself: only products whose roast level is 5
		// pass.
		darkest.int64Values = Arrays.asList(5L);
		ProductFilterCollection roast = new ProductFilterCollection();
		roast.propertyFilters.add(darkest);
		// With a null filter, all three coffees come back in Position order.
		assertEquals(Arrays.asList(ETHIOPIA, COLOMBIA, ESPRESSO), ids(call(new GetCategoryProductsInvokeItem(
				COFFEE_AND_TEA, COFFEE_CATEGORY, 0, 0, 10, "Position", false, null)).getOutput()));
		GetCategoryProductsInvokeItem darkCoffee = call(new GetCategoryProductsInvokeItem(COFFEE_AND_TEA,
				COFFEE_CATEGORY, 0, 0, 10, "Position", false, roast));
		assertEquals("POST", darkCoffee.getMethod());
		assertEquals(Arrays.asList(ESPRESSO), ids(darkCoffee.getOutput()));

		// Search in every property, or only in the given ones.
		assertEquals(Arrays.asList(ETHIOPIA),
				ids(call(new SearchProductsInvokeItem(COFFEE_AND_TEA, "lemon", 0, null)).getOutput()));
		// Mode 1 with a property set limits the search to those properties. DESCRIPTION holds the
		// word and ORIGIN does not, so the next call returns nothing.
		assertEquals(Arrays.asList(ETHIOPIA), ids(call(new SearchProductsInvokeItem(COFFEE_AND_TEA, "lemon", 1,
				new HashSet<Guid>(Arrays.asList(DESCRIPTION)))).getOutput()));
		assertEquals(Collections.emptyList(), ids(call(new SearchProductsInvokeItem(COFFEE_AND_TEA, "lemon", 1,
				new HashSet<Guid>(Arrays.asList(ORIGIN)))).getOutput()));

		// Detail: values and relations up to the detail level asked for.
		ProductEntity brief = call(new GetProductDetailInvokeItem(ETHIOPIA, 0)).getOutput();
		// Detail level 0 returns two property values and no relations; level 2 returns all five
		// values and the relations.
		assertEquals(2, brief.properties.size());
		assertEquals(0, brief.relations.size());
		ProductEntity detail = call(new GetProductDetailInvokeItem(ETHIOPIA, 2)).getOutput();
		assertEquals(5, detail.properties.size());
		// propertieMap keys the values by property id; stringValue and int64Value carry the typed
		// value.
		assertEquals("Ethiopia", detail.propertieMap.get(ORIGIN).stringValue);
		assertEquals(2, detail.propertieMap.get(ROAST_LEVEL).int64Value);
		ProductRelationValueEntity relation = detail.relations.get(0);
		// The relation value links this product to a target product in the brewing-gear family,
		// with free text in information.
		assertEquals(Arrays.asList(BREW_WITH, ETHIOPIA, BREWING_GEAR, DRIPPER), Arrays.asList(relation.relationId,
				relation.productId, relation.targetProductFamilyId, relation.targetProductId));
		assertEquals("Best as pour-over", relation.information);
	}

	private static List<Guid> ids(List<ProductEntity> products) {
		List<Guid> ids = new ArrayList<Guid>();
		for (ProductEntity p : products) {
			ids.add(p.id);
		}
		return ids;
	}
}
