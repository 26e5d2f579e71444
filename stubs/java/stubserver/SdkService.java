/*
 * One shared instance keeps analytics messages and feedback in lists guarded by its lock.
 * StubServer's routes call collect, sendFeedback, feedbacks and reply, while collected() and
 * feedbackIds() return copies. collect rejects a message unless the header has four
 * comma-separated fields, the last equal to the body's "mt", and the body has "mc". A feedback id
 * is its position in the list counting from 1, so reply finds id 3 at index 2.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the servers of the app's two bundled SDKs (which cannot be had), served by
 * StubServer: the analytics collection server (com.ixvirex.sdk.analytics.DataSender posts
 * "analytics/collect" with a message header and a JSON body) and the feedback server
 * (com.ixvirex.sdk.feedback.DroiFeedback: "feedback/send", "feedback/replies"; support staff
 * answer a feedback through "feedback/reply"). It keeps what it received in memory.
 */
public class SdkService {

    /** One analytics message as received: header fields and the JSON body. */
    public static class Collected {
        public final String type;
        public final String header;
        public final JsonObject body;

        Collected(String type, String header, JsonObject body) {
            this.type = type;
            this.header = header;
            this.body = body;
        }

        /** A field the SDK sends Base64-encoded ("st" of an error, "plog" of a crash log), decoded. */
        public String decoded(String key) {
            return new String(Base64.getDecoder().decode(body.getAsJsonObject("mc").get(key).getAsString()),
                    StandardCharsets.UTF_8);
        }
    }

    static class Feedback {
        int id;
        String userId;
        String content;
        String contact;
        String createTime;
        String reply = "";
        String replyTime = "";
    }

    private static final SdkService INSTANCE = new SdkService();

    private final List<Collected> mCollected = new ArrayList<>();
    private final List<Feedback> mFeedbacks = new ArrayList<>();

    public static SdkService get() {
        return INSTANCE;
    }

    /** Header "version,encryption,priority,type"; the type must match the body's "mt". */
    synchronized Object collect(String header, String body) {
        String[] fields = header.split(",");
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (fields.length != 4 || !json.has("mt") || !fields[3].equals(json.get("mt").getAsString()) || !json.has("mc")) {
            throw new StubState.Fail(400, 400, "bad message");
        }
        mCollected.add(new Collected(fields[3], header, json));
        return StubState.m("code", 0);
    }

    /** The analytics messages received so far, oldest first. */
    public synchronized List<Collected> collected() {
        return new ArrayList<>(mCollected);
    }

    synchronized Object sendFeedback(String userId, String content, String contact) {
        if (content.isEmpty()) {
            throw new StubState.Fail(400, 400, "content missing");
        }
        Feedback feedback = new Feedback();
        feedback.id = mFeedbacks.size() + 1;
        feedback.userId = userId;
        feedback.content = content;
        feedback.contact = contact;
        feedback.createTime = now();
        mFeedbacks.add(feedback);
        return StubState.m("code", 0, "id", feedback.id);
    }

    /** The user's feedback, oldest first, each with its reply. */
    synchronized Object feedbacks(String userId) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Feedback f : mFeedbacks) {
            if (f.userId.equals(userId)) {
                data.add(StubState.m("id", f.id, "content", f.content, "contact", f.contact, "createTime", f.createTime,
                        "reply", f.reply, "replyTime", f.replyTime));
            }
        }
        return StubState.m("code", 0, "data", data);
    }

    /** Support staff answer the feedback with this id. */
    public synchronized Object reply(int id, String reply) {
        if (id < 1 || id > mFeedbacks.size()) {
            throw new StubState.Fail(404, 404, "no feedback " + id);
        }
        Feedback feedback = mFeedbacks.get(id - 1);
        feedback.reply = reply;
        feedback.replyTime = now();
        return StubState.m("code", 0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Ids of the user's feedback, oldest first. */
    public synchronized List<Integer> feedbackIds(String userId) {
        List<Integer> ids = new ArrayList<>();
        for (Feedback f : mFeedbacks) {
            if (f.userId.equals(userId)) {
                ids.add(f.id);
            }
        }
        return ids;
    }
}
