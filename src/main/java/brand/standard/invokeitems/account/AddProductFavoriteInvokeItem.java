/*
 * Builds a POST that adds a product to one of an account's product favorite families. The account
 * id and the favorite family id go into the URL, and the product fields go into a JSON body
 * written in the constructor. There is no deserializeResult override here, so getOutput casts
 * whatever result the base class stored.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.text.TextUtils;

public class AddProductFavoriteInvokeItem extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput)getResultObject();
    }

    public AddProductFavoriteInvokeItem(Guid accountId,
                                        Guid productFavoriteFamilyId,
                                        Guid productFamilyId,
                                        Guid productCategoryId,
                                        Guid productId,
                                        long status,
                                        String description,
                                        String metadata,
                                        long count) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/ProductFavoriteFamilies/{1}/favorites/Add",
                accountId,
                productFavoriteFamilyId);
        setRelativeUrl(relativeUrl);
        setMethod("POST");

        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("ProductFamilyId").value(productFamilyId);
        jsonWriter.name("ProductId").value(productId);
        // ProductCategoryId is left out of the body when the id is null or empty, rather than
        // being sent blank.
        if (!Guid.isNullOrEmpty(productCategoryId))
            jsonWriter.name("ProductCategoryId").value(productCategoryId);
        jsonWriter.name("Status").value(status);
        // TextUtils.isEmpty is true for both null and "", so Metadata and Description appear only
        // when they hold text. Status and Count are always written, even when they are 0.
        if (!TextUtils.isEmpty(metadata))
            jsonWriter.name("Metadata").value(metadata);
        if (!TextUtils.isEmpty(description))
            jsonWriter.name("Description").value(description);
        jsonWriter.name("Count").value(count);
        jsonWriter.endObject();
        setRequestBody(jsonWriter.close());
    }
}
