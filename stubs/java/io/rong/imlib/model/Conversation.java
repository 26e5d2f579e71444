/*
 * The SDK's ConversationType also has private, group and other kinds; only CHATROOM exists here.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's conversation types (the SDK is not available). Only chat rooms are
 * served by the in-process IM service (stubserver.ImService).
 */
public class Conversation {

    public enum ConversationType {
        CHATROOM
    }
}
