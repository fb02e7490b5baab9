/*
 * Loads the full competency list by GET, choosing the last path segment from the locale, and
 * parses the JSON array reply into an ArrayList of Competency through JsonParser.optCompetencies.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class CompetencyGetAllCompetencies extends HttpInvokeItem {
	public ArrayList<Competency> getOutput() {
		return (ArrayList<Competency>)this.getResultObject();
	}
	
	public CompetencyGetAllCompetencies(Locale locale) {
		// lang stays 1033 for every locale except one equal to Locale.SIMPLIFIED_CHINESE, which
		// gives 2052; a null locale also keeps 1033, because equals on the constant returns false
		// for null.
		int lang = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			lang = 2052;
		}
		String func = "Competency/Competencies/{0}";
		this.setRelativeUrl(UrlUtility.format(func, lang));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		/*[{"Description":null,
			"AdvancedBehaviors":[{ "Description":null,"CompetencyId":"00000000-0000-0000-0000-000000000000","Id":"00000000-0000-0000-0000-000000000000","Name":"Bebonema, or the 'limp' feature for B" }],
			"CompetencyId":"0f8f2b44-4791-e211-881a-002655876afd",
			"Id":"0f8f2b44-4791-e211-881a-002655876afd",
			"Behaviors":[],"Name":"Coaching"}]*/
		JSONArray array = new JSONArray(result);
		return JsonParser.optCompetencies(array);
	}
}
