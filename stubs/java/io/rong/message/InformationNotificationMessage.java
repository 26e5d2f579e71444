package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's information notification (the SDK is not available); sent as
 * "RC:InfoNtf".
 */
public class InformationNotificationMessage extends MessageContent {

    private final String mMessage;
    private String mExtra;

    private InformationNotificationMessage(String message) {
        super("RC:InfoNtf");
        mMessage = message;
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public String getMessage() {
        return mMessage;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
