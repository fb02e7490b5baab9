/*
 * Builds a POST request for the product categories of one product family, limited by a maximum
 * category level and narrowed to a set of product ids sent as a JSON body. The family id and level
 * go into the relative URL, and the ids are written by requestBody during construction. getOutput
 * casts the result object to String, and deserializeResult adds nothing to the base class
 * handling.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import java.util.Set;

public class GetProductsCategoriesInvokeItem extends HttpInvokeItem {

    public String getOutput() {
        return (String) this.getResultObject();
    }

    public GetProductsCategoriesInvokeItem(Guid productFamilyId, int maxCategoryLevel, Set<Guid> productIds) {
        String url = UrlUtility.format("ProductFamilies/{0}/ProductsCategories?maxCategoryLevel={1}", productFamilyId, String.valueOf(maxCategoryLevel));

        this.setRelativeUrl(url);

        this.setMethod("POST");

        this.setRequestBody(this.requestBody(productIds));
    }

    /**
     * Produces {"ProductIds":[...]} with one entry per id, in the set's iteration order. An empty
     * set gives an empty array; a null set throws when the loop starts.
     */
    private String requestBody(Set<Guid> productIds) {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();

        writer.name("ProductIds").beginArray();
        for (Guid productId : productIds) {
            writer.value(productId);
        }
        writer.endArray();

        writer.endObject();
        return writer.close();
    }

    @Override
    protected Object deserializeResult(String resultData) throws Exception {
        return super.deserializeResult(resultData);
    }
}
