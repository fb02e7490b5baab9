// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves;
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat; transaction names it uniquely.
 */
public abstract class BaseReq {
	public String transaction;
}
