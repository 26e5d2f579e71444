// Stand-in for the legacy WeChat Open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a shared
// web link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
