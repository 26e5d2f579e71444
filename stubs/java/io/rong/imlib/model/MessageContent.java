/*
 * There is no encode step here; the SDK's content classes turn themselves into JSON bytes through
 * encode() for sending.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's message content base type (the SDK is not available): each content
 * class names the object name the service sends it under ("RC:TxtMsg", "RC:CmdNtf", ...).
 */
public abstract class MessageContent {

    private final String mObjectName;

    protected MessageContent(String objectName) {
        mObjectName = objectName;
    }

    String objectName() {
        return mObjectName;
    }
}
