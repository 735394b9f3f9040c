// Stand-in for the WeChat SDK: the content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Typed as WXWebpageObject here. In the WeChat SDK it is the IMediaObject interface, so other
	 * media kinds fit too.
	 */
	public WXWebpageObject mediaObject;
}
