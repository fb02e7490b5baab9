/*
 * Requests a page of products for a product family and parses the response with ProductsSerializer
 * into a list of ProductEntity, read back through getOutput. Paging, detail level and the
 * disabled-content switch all travel in the query string. Only when a filter collection with
 * content is supplied does the constructor switch the request to POST and put the serialized
 * filters in the body; otherwise it sets neither method nor body.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductEntity;
import brand.standard.entities.ProductFilterCollection;
import brand.standard.serializers.ProductsSerializer;

import java.text.ParseException;
import java.util.ArrayList;

public class GetProductsInvokeItem extends HttpInvokeItem {

    public ArrayList<ProductEntity> getOutput() {
        return (ArrayList<ProductEntity>) this.getResultObject();
    }

    public GetProductsInvokeItem(Guid productFamilyId, int maxDetailLevel, int start, int count, boolean includingDisabledContent, ProductFilterCollection productFilterCollection) {
        // For example, start=20, count=10 and includingDisabledContent=false end the URL with
        // "&start=20&count=10&includingDisabledContent=false". Every number is turned into a
        // string before formatting.
        String url = UrlUtility.format("ProductFamilies/{0}/Products?maxDetailLevel={1}&start={2}&count={3}&includingDisabledContent={4}", productFamilyId, String.valueOf(maxDetailLevel), String.valueOf(start), String.valueOf(count), String.valueOf(includingDisabledContent));

        this.setRelativeUrl(url);

        // Null and empty filter collections are treated alike, so no body is attached for either
        // of them.
        if (!ProductFilterCollection.isNullOrEmpty(productFilterCollection)) {
            this.setMethod("POST");
            this.setRequestBody(ProductsSerializer.serializeProductFilterCollection(productFilterCollection));
        }
    }

    @Override
    protected Object deserializeResult(String resultData) throws ParseException {
        return ProductsSerializer.deserializeProducts(resultData);
    }
}
