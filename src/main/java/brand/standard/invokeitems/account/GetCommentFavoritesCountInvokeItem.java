/*
 * Gets favorite counts for comments in a comment family under one favorite family, with a single
 * comment id in the query string. If a set of comment ids is also given, the same URL is sent as a
 * POST whose body lists them. The JSON array reply becomes a list of CommentFavoriteCountsEntity
 * objects.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import brand.standard.entities.CommentFavoriteCountsEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class GetCommentFavoritesCountInvokeItem extends HttpInvokeItem {
    public List<CommentFavoriteCountsEntity> getOutput() {
        return (List<CommentFavoriteCountsEntity>)getResultObject();
    }

    public GetCommentFavoritesCountInvokeItem(Guid commentFamilyId, Guid commentFavoriteFamilyId, Guid commentId,Set<Guid> commentIds) {
        String relativeUrl = UrlUtility.format("CommentFamilies/{0}/CommentFavoriteFamilies/{1}/CommentFavoriteCounts?commentId={2}",
                commentFamilyId,
                commentFavoriteFamilyId,
                commentId);

        setRelativeUrl(relativeUrl);

        // A null or empty set leaves the method and body untouched, so only the commentId query
        // parameter goes out.
        if (commentIds != null && commentIds.size() > 0) {
            setMethod("POST");
            setRequestBody(requestBody(commentIds));
        }
    }

    /**
     * Produces {"CommentIds":[...]} with the ids in the set's iteration order. This matches the
     * body built by GetAccountCommentFavoritesInvokeItem.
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
        return AccountSerializer.deserializeCommentFavoriteCounts(jsonArray);
    }
}
