// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves;
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * The app's handle to WeChat.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; true when WeChat accepted it. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; true when WeChat took it. */
	boolean sendReq(BaseReq req);
}
