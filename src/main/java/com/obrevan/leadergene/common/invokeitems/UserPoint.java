/*
 * Reports points for a user through a GET whose path carries the user id, point type and point
 * value. The reply's Code and Description are mapped into a ReflectionEntity.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.ReflectionEntity;

import org.json.JSONObject;

public class UserPoint extends HttpInvokeItem {
	public UserPoint(Guid userId, int pointType, int point) {
		String patten = "User/Point/{0}/{1}/{2}";
		// some point types use a fixed point value; others keep the given one
		switch (pointType) {
		case 0:
			point = 10;
			break;
		case 1:
			point = 50;
			break;
		case 3:
			point = 10;
			break;
		case 4:
			point = 10;
			break;
		case 5:
			point = 10;
			break;
		default:
			 break;
		}
		this.setRelativeUrl(UrlUtility.format(patten, userId, pointType, point));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	public ReflectionEntity getOutput() {
		return (ReflectionEntity)this.getResultObject();
	}
	
	@Override
	protected Object deserializeResult(String response) throws Exception {
		JSONObject jData = new JSONObject(response);
		ReflectionEntity output = new ReflectionEntity();
	    // Missing fields fall back to 0 and an empty string.
	    output.code = jData.optInt("Code");
	    output.descreption = jData.optString("Description");
	    
		return output;
	}

}
