// Stand-in for the WeChat SDK: a web page shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
