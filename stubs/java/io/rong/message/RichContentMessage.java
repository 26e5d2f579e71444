/*
 * Holds only the content text, without the title, image URL and link URL of the SDK's class.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's rich content message (the SDK is not available); only read by the
 * code, never sent.
 */
public class RichContentMessage extends MessageContent {

    private String mContent;

    public RichContentMessage(String content) {
        super("RC:ImgTextMsg");
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
