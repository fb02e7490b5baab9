/*
 * Builds a keyword search within a product family and parses the matching products with
 * ProductsSerializer into the list that getOutput returns. The keywords become a path segment. An
 * optional set of property ids narrows the search through a propertyIds query parameter. Only the
 * relative URL is set here.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.StringUtility;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductEntity;
import brand.standard.serializers.ProductsSerializer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Set;

public class SearchProductsInvokeItem extends HttpInvokeItem {

    public ArrayList<ProductEntity> getOutput() {
        return (ArrayList<ProductEntity>) this.getResultObject();
    }

    public SearchProductsInvokeItem(Guid productFamilyId, String keywords, int maxDetailLevel, Set<Guid> propertyIds /*filter*/) {
        String url;
        // A null or empty set drops the propertyIds parameter entirely rather than sending it
        // blank. Two ids, for example, are joined into one comma-separated value in the set's
        // iteration order.
        if (propertyIds != null && propertyIds.size() > 0) {
            String properties = StringUtility.join(",", propertyIds);
            url = UrlUtility.format("ProductFamilies/{0}/Search/{1}?maxDetailLevel={2}&propertyIds={3}", productFamilyId, keywords, String.valueOf(maxDetailLevel), properties);
        }
        else {
            url = UrlUtility.format("ProductFamilies/{0}/Search/{1}?maxDetailLevel={2}", productFamilyId, keywords, String.valueOf(maxDetailLevel));
        }

        this.setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String resultData) throws ParseException {
        return ProductsSerializer.deserializeProducts(resultData);
    }
}
