package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's command message (the SDK is not available); sent as "RC:CmdMsg".
 */
public class CommandMessage extends MessageContent {

    private final String mName;
    private final String mData;

    private CommandMessage(String name, String data) {
        super("RC:CmdMsg");
        mName = name;
        mData = data;
    }

    public static CommandMessage obtain(String name, String data) {
        return new CommandMessage(name, data);
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }
}
