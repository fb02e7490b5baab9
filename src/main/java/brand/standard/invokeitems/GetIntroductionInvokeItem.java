/*
 * Loads the brand introduction from a fixed URL that takes no parameters. The JSON object reply is
 * parsed into a BrandEntity by BrandSerializer, and getOutput returns that entity.
 */
package brand.standard.invokeitems;

import android.common.http.HttpInvokeItem;

import brand.standard.entities.BrandEntity;
import brand.standard.serializers.BrandSerializer;

import org.json.JSONObject;

public class GetIntroductionInvokeItem extends HttpInvokeItem {
    public BrandEntity getOutput() {
        return (BrandEntity)getResultObject();
    }

    public GetIntroductionInvokeItem() {
        String relativeUrl = "Brand/Introduction";
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        return BrandSerializer.deserializeBrand(jsonObject);
    }
}
