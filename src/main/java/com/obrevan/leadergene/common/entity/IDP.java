/*
 * Serializable plan for a coachee with dates, a status code and its competencies. getStatusStr
 * returns a string resource id, not text. Codes 1, 2 and 3 give finished, pending and rejected,
 * and any other code, for example 0, gives active.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import com.obrevan.leadersgene.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class IDP implements Serializable
{
	public Guid id;
	public String name;
	public Guid coacheeUserId;
	public Date createdTime;
	public Date beginTime;
	public Date endTime;
	public int status;
	public ArrayList<Competency> competencies;
	
	public int getStatusStr(){
		switch (this.status) {
		case 1:
			return R.string.finished;	
		case 2:
			return R.string.pending;
		case 3:
			return R.string.rejected;
		}
		return R.string.active;
	}
}
