// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no package registry serves;
// only the members the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * A message to share: its content object, a title and a description.
 */
public final class WXMediaMessage {

	/** The content of a message, such as WXTextObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
