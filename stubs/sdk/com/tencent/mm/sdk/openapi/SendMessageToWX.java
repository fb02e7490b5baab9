// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves;
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * Sends message to the chosen scene.
	 */
	public static class Req extends BaseReq {
		/** A chat with a friend. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
