// Stand-in for the legacy WeChat Open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the card
// a share sends (title, description, thumbnail and the shared object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
