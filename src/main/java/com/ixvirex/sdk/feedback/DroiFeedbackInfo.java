/*
 * Immutable value that DroiFeedback.getReplyList builds from one item of the server's data array
 * and the reply list only reads; the package-private constructor means only SDK code creates it.
 */
package com.ixvirex.sdk.feedback;

/**
 * One feedback the user sent, with the reply to it; reply and replyTime are empty while there is
 * no reply.
 */
public class DroiFeedbackInfo {
    private String content;
    private String createTime;
    private String reply;
    private String replyTime;

    DroiFeedbackInfo(String content, String createTime, String reply, String replyTime) {
        this.content = content;
        this.createTime = createTime;
        this.reply = reply;
        this.replyTime = replyTime;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReply() {
        return reply;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
