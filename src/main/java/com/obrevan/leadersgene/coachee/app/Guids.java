/*
 * Fixed identifiers parsed once when the class loads; CoacheeApp passes imageServiceId when it
 * builds its content image service.
 */
package com.obrevan.leadersgene.coachee.app;

import android.common.Guid;

public class Guids {

	public static final Guid appId =  Guid
			.parse("00000000-0000-0000-0000-000000000001");
	public static final Guid appClientId = Guid
	        .parse("00000000-0000-0000-0000-000000000002");
	
	public static final Guid imageServiceId = Guid
			.parse("00000000-0000-0000-0000-000000000003");
}
