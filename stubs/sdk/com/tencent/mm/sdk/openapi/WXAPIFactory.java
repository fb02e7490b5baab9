// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves;
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * This device has no WeChat app, so the api sends nothing: registerApp and sendReq answer
	 * false.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
