package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's text message (the SDK is not available); sent as "RC:TxtMsg".
 */
public class TextMessage extends MessageContent {

    private String mContent;
    private String mExtra;

    private TextMessage(String content) {
        super("RC:TxtMsg");
        mContent = content;
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
