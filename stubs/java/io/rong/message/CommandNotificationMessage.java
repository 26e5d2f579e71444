package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's command notification (the SDK is not available); sent as
 * "RC:CmdNtf" with a command name and its data.
 */
public class CommandNotificationMessage extends MessageContent {

    private final String mName;
    private final String mData;

    private CommandNotificationMessage(String name, String data) {
        super("RC:CmdNtf");
        mName = name;
        mData = data;
    }

    public static CommandNotificationMessage obtain(String name, String data) {
        return new CommandNotificationMessage(name, data);
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }
}
