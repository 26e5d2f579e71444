/*
 * Holds four values fixed by the constructor, with no setters, and joins them with commas in
 * toString.
 */
package com.ixvirex.sdk.analytics;

/**
 * The header sent with each analytics message: protocol version, encryption (0 none), priority
 * and message type ("m05" event, "m06" crash log, "m07" error). toString gives the form the
 * server reads, e.g. "1,0,3,m05".
 */
class MessageHeader {
    private int version;
    private int encryption;
    private int priority;
    private String messageType;

    MessageHeader(int version, int encryption, int priority, String messageType) {
        this.version = version;
        this.encryption = encryption;
        this.priority = priority;
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        return version + "," + encryption + "," + priority + "," + messageType;
    }
}
