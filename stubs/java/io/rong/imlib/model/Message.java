/*
 * Fixed at construction; the SDK's Message also has a message id, a direction and sent and
 * received status, none of which exist here.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's message (the SDK is not available): one message the in-process IM
 * service (stubserver.ImService) delivers to the members of a chat room.
 */
public class Message {

    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;
    private final String mSenderUserId;
    private final MessageContent mContent;
    private final long mSentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, long sentTime) {
        mConversationType = conversationType;
        mTargetId = targetId;
        mSenderUserId = senderUserId;
        mContent = content;
        mSentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public String getObjectName() {
        return mContent.objectName();
    }

    public MessageContent getContent() {
        return mContent;
    }

    public long getSentTime() {
        return mSentTime;
    }
}
