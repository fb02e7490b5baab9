/*
 * Loads the behaviors of one competency by GET, with the competency id and a locale-derived number
 * as path segments, and parses the JSON array reply into an ArrayList of Behavior through
 * JsonParser.optBehaviors.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Behavior;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class CompetencyGetBehaviors extends HttpInvokeItem {
	public ArrayList<Behavior> getOutput() {
		return (ArrayList<Behavior>)this.getResultObject();
	}
	
	public CompetencyGetBehaviors(Guid competencyId, Locale locale) {
		int lang = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			lang = 2052;
		}
		String func = "Competency/{0}/Behaviors/{1}";
		// With a locale equal to SIMPLIFIED_CHINESE the path becomes
		// Competency/<id>/Behaviors/2052; any other locale, null included, gives
		// Competency/<id>/Behaviors/1033.
		this.setRelativeUrl(UrlUtility.format(func, competencyId, lang));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//[{ "Description":null,"CompetencyId":"00000000-0000-0000-0000-000000000000","Id":"00000000-0000-0000-0000-000000000000","Name":"Bebonema, or the 'limp' feature for B" }]
		JSONArray array = new JSONArray(result);
		return JsonParser.optBehaviors(array);
	}
}
