/*
 * Fetches one competency's detail by GET on Competency/{id}/{lang} and parses the single JSON
 * object reply, nested Behaviors array included, into a Competency through
 * JsonParser.optCompetency.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.Locale;

import org.json.JSONObject;

public class CompetencyGetDetail extends HttpInvokeItem {
	public Competency getOutput() {
		return (Competency)this.getResultObject();
	}
	
	public CompetencyGetDetail(Guid competencyId, Locale locale) {
		// Same locale rule as the other competency requests: 2052 only when locale equals
		// SIMPLIFIED_CHINESE, otherwise 1033.
		int lang = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			lang = 2052;
		}
		String func = "Competency/{0}/{1}";
		this.setRelativeUrl(UrlUtility.format(func, competencyId, lang));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		/*{ "Description":null,"CompetencyId":"12abd8a2-860a-4a79-830c-26d963a2a86a","Id":"12abd8a2-860a-4a79-830c-26d963a2a86a",
		  "Behaviors":[{ "Description":null,"CompetencyId":"00000000-0000-0000-0000-000000000000","Id":"00000000-0000-0000-0000-000000000000","Name":"Bebonema, or the 'limp' feature for B" }],
		  "Name":"Business Insight"}*/
		JSONObject jsonobject = new JSONObject(result);
		// A reply that is not a JSON object makes the JSONObject constructor throw, and the
		// exception leaves through the throws clause.
		return JsonParser.optCompetency(jsonobject);
	}
}
