/*
 * Pages through an account's comment favorites within one family, using start and count query
 * parameters. When a set of comment ids is given, the request becomes a POST whose body lists
 * those ids; otherwise no method or body is set. The JSON array reply is turned into
 * AccountCommentFavoriteEntity objects by AccountSerializer.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import brand.standard.entities.AccountCommentFavoriteEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

public class GetAccountCommentFavoritesInvokeItem extends HttpInvokeItem {
    public ArrayList<AccountCommentFavoriteEntity> getOutput() {
        return (ArrayList<AccountCommentFavoriteEntity>)getResultObject();
    }

    public GetAccountCommentFavoritesInvokeItem(Guid accountId, Guid commentFavoriteFamilyId, int start, int count, Set<Guid> commentIds) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/CommentFavoriteFamilies/{1}/Favorites?start={2}&count={3}",
                accountId,
                commentFavoriteFamilyId,
                String.valueOf(start),
                String.valueOf(count));

        // A null or empty set leaves the request without a body, so an empty CommentIds array is
        // never sent.
        if (commentIds != null && commentIds.size() > 0) {
            setMethod("POST");
            setRequestBody(requestBody(commentIds));
        }

        setRelativeUrl(relativeUrl);
    }

    /**
     * Writes {"CommentIds":[...]} with one entry per id. The ids follow the set's own iteration
     * order, which this code does not fix.
     */
    private String requestBody(Set<Guid> commentIds){
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("CommentIds").beginArray();
        for (Guid commentId : commentIds) {
            jsonWriter.value(commentId);
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
        return jsonWriter.close();
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        return AccountSerializer.deserializeAccountCommentFavorites(jsonArray);
    }
}
