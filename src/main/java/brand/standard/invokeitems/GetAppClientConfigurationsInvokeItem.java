/*
 * Requests the configuration list for one app client and turns the reply, which must be a JSON
 * array, into ConfigurationEntity objects. The constructor only builds the relative URL from the
 * id, deserializeResult parses the reply text, and getOutput returns that list cast to its type.
 */
package brand.standard.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ConfigurationEntity;
import brand.standard.serializers.ConfigurationSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAppClientConfigurationsInvokeItem extends HttpInvokeItem {
    public ArrayList<ConfigurationEntity> getOutput() {
        return (ArrayList<ConfigurationEntity>)getResultObject();
    }

    public GetAppClientConfigurationsInvokeItem(Guid appClientId) {
        String relativeUrl = UrlUtility.format("AppClients/{0}/Configurations", appClientId);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws JSONException {
        // A reply that is not a JSON array, such as an object body, makes this constructor throw
        // JSONException.
        JSONArray jsonArray = new JSONArray(json);
        return ConfigurationSerializer.deserializeConfigurations(jsonArray);
    }
}
