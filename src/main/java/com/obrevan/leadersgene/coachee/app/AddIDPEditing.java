/*
 * Keeps one unfinished IDP draft per user as JSON text in a private SharedPreferences file, keyed
 * by the user id from UserConfiguration. saveEditing writes the name, user id, begin and end
 * times, and each competency with its actions. getEditing parses that text back into an IDP, and
 * clear replaces it with an empty string. getEditing treats empty text as no draft, so it returns
 * null after clear or before any save.
 */
package com.obrevan.leadersgene.coachee.app;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddIDPEditing {

    /**
     * Name of the preferences file used by all three methods; the per-user key is stored inside
     * it.
     */
    private static final String SPName = "AddIDPEditing";

    /**
     * Overwrites any earlier draft for the current user. competencies is iterated directly, so it
     * must not be null, while a competency with null actions is written with an empty Actions
     * array.
     */
    public static void saveEditing(Context context, String idpName, long idpBeginTime,
                                   long idpEndTime, Collection<Competency> competencies){
        Guid userId = UserConfiguration.getUserId(context);
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();

        jsonWriter.name("Name").value(idpName);
        jsonWriter.name("CoacheeUserId").value(userId);
        jsonWriter.name("BeginTime").value(idpBeginTime);
        jsonWriter.name("EndTime").value(idpEndTime);

        // getEditing reads back exactly these keys (Name, CoacheeUserId, BeginTime, EndTime,
        // Competencies, CompetencyId, CompetencyName, Actions, Action, Comment, When), so renaming
        // one here needs the same change there.
        jsonWriter.name("Competencies");
        jsonWriter.beginArray();
        for(Competency competency : competencies){
            jsonWriter.beginObject();

            jsonWriter.name("CompetencyId").value(competency.id);
            jsonWriter.name("CompetencyName").value(competency.localizations_Name);

            jsonWriter.name("Actions");
            jsonWriter.beginArray();
            if(competency.actions != null){
                for(Action action : competency.actions){
                    jsonWriter.beginObject();

                    jsonWriter.name("Action").value(action.action);
                    jsonWriter.name("Comment").value(action.comment);
                    jsonWriter.name("When").value(action.when);

                    jsonWriter.endObject();
                }
            }
            jsonWriter.endArray();

            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.endObject();

        SharedPreferences setting = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // close() yields the finished JSON text, and commit writes it synchronously before the
        // method returns.
        editor.putString(userId.toString(), jsonWriter.close());
        editor.commit();
    }

    public static void clear(Context context){
        Guid userId = UserConfiguration.getUserId(context);

        SharedPreferences setting = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // Stores an empty string instead of removing the key; getEditing's isEmpty check reads
        // that as no draft.
        editor.putString(userId.toString(), "");
        editor.commit();
    }

    /**
     * Returns null when nothing is stored or the text does not parse to an object. Otherwise it
     * builds a new IDP, with empty lists wherever the arrays are absent.
     */
    public static IDP getEditing(Context context){
        IDP idp = null;

        SharedPreferences setting = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        Guid userId = UserConfiguration.getUserId(context);
        String content = setting.getString(userId.toString(), "");

        if(!TextUtils.isEmpty(content)){
            JSONObject root = JsonUtility.parseToJsonObject(content);
            if(root != null){
                idp = new IDP();
                idp.name = root.optString("Name");
                idp.coacheeUserId = JsonUtility.optGuid(root, "CoacheeUserId");
                // The long written by saveEditing comes back as digit text, for example
                // "1500000000000", which parseLong turns into the Date's millisecond value. A
                // missing or non-numeric value makes parseLong throw NumberFormatException.
                idp.beginTime = new Date(Long.parseLong(root.optString("BeginTime")));
                idp.endTime = new Date(Long.parseLong(root.optString("EndTime")));

                idp.competencies = new ArrayList<Competency>();
                JSONArray competenciesArray = root.optJSONArray("Competencies");
                if(competenciesArray != null){
                    for(int i=0; i<competenciesArray.length(); i++){
                        JSONObject competencyObj = competenciesArray.optJSONObject(i);
                        Competency competency = new Competency();
                        competency.id = JsonUtility.optGuid(competencyObj, "CompetencyId");
                        competency.localizations_Name = competencyObj.optString("CompetencyName");

                        // Always a fresh list, so callers get a non-null actions list even when
                        // the draft had no Actions array.
                        competency.actions = new ArrayList<Action>();
                        JSONArray actionsArray = competencyObj.optJSONArray("Actions");
                        if(actionsArray != null){
                            for(int j=0; j<actionsArray.length(); j++){
                                JSONObject actionObj = actionsArray.optJSONObject(j);
                                Action action = new Action();
                                action.action = actionObj.optString("Action");
                                action.when = actionObj.optString("When");
                                action.comment = actionObj.optString("Comment");

                                competency.actions.add(action);
                            }
                        }

                        idp.competencies.add(competency);
                    }
                }
            }
        }

        return idp;
    }
}
