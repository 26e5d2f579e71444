/*
 * A client is identified by its user id together with its Client object. connect stores that pair,
 * and join, quit and send act only when the stored Client is the one passed in; otherwise they
 * return NOT_CONNECTED, and disconnect simply returns. So a client replaced by a later connect can
 * no longer act. Blocked users are refused at connect, and a muted member is refused at send,
 * after the membership check. The maps are guarded by the instance lock. Rules calls, message
 * delivery and membersChanged notices run outside that lock, and the last two run on one daemon
 * thread in the order they were queued.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Replacement for the app's IM (chat room) service, run in the same JVM as the app: it keeps the
 * tokens the HTTP server (StubServer, im!getImToken) issued, the connected clients and the members
 * of each chat room, and delivers a message sent into a room to the room's other members. The
 * HTTP server pushes its notices into rooms through push(). The client side is
 * io.rong.imlib.RongIMClient (stubs/java).
 */
public class ImService {

    public static final int OK = 0;
    public static final int NOT_IN_CHATROOM = 23406;
    public static final int FORBIDDEN_IN_CHATROOM = 23408;
    public static final int NOT_CONNECTED = 30001;
    public static final int USER_BLOCKED = 31009;

    /** A connected client. Messages come on the service's delivery thread. */
    public interface Client {
        void onMessage(Message message);

        /** Another client connected with the same user id; called on a thread of its own. */
        void onKicked();
    }

    /** What the service asks the HTTP server's state. */
    public interface Rules {
        boolean isBlocked(String userId);

        boolean isMuted(String roomId, String userId);

        boolean roomExists(String roomId);

        void membersChanged(String roomId);
    }

    private static volatile ImService sService;

    private final Rules mRules;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Client> mOnline = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> mRooms = new HashMap<>();
    private final ExecutorService mDelivery = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-delivery");
        t.setDaemon(true);
        return t;
    });

    private ImService(Rules rules) {
        mRules = rules;
    }

    static synchronized ImService start(Rules rules) {
        if (sService == null) {
            sService = new ImService(rules);
        }
        return sService;
    }

    /** The running service, or null before StubServer.start(). */
    public static ImService get() {
        return sService;
    }

    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, userId);
        return token;
    }

    /** The user the token was issued to, or null. */
    public synchronized String userOf(String token) {
        return token == null ? null : mTokens.get(token);
    }

    public int connect(String userId, Client client) {
        if (mRules.isBlocked(userId)) {
            return USER_BLOCKED;
        }
        final Client old;
        synchronized (this) {
            old = mOnline.put(userId, client);
        }
        if (old != null && old != client) {
            Thread kick = new Thread(old::onKicked, "im-kick");
            kick.setDaemon(true);
            kick.start();
        }
        return OK;
    }

    public void disconnect(String userId, Client client) {
        List<String> left = new ArrayList<>();
        synchronized (this) {
            if (mOnline.get(userId) != client) {
                return;
            }
            mOnline.remove(userId);
            for (Map.Entry<String, LinkedHashSet<String>> room : mRooms.entrySet()) {
                if (room.getValue().remove(userId)) {
                    left.add(room.getKey());
                }
            }
        }
        for (String roomId : left) {
            changed(roomId);
        }
    }

    public int join(String roomId, String userId, Client client, boolean mustExist) {
        if (mustExist && !mRules.roomExists(roomId)) {
            return NOT_IN_CHATROOM;
        }
        synchronized (this) {
            if (mOnline.get(userId) != client) {
                return NOT_CONNECTED;
            }
            mRooms.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(userId);
        }
        changed(roomId);
        return OK;
    }

    public int quit(String roomId, String userId, Client client) {
        synchronized (this) {
            if (mOnline.get(userId) != client) {
                return NOT_CONNECTED;
            }
            Set<String> members = mRooms.get(roomId);
            if (members == null || !members.remove(userId)) {
                return NOT_IN_CHATROOM;
            }
        }
        changed(roomId);
        return OK;
    }

    /** Sends a client's message to the room's other members. */
    public int send(String roomId, String userId, Client client, MessageContent content) {
        boolean muted = mRules.isMuted(roomId, userId);
        List<Client> to = new ArrayList<>();
        synchronized (this) {
            if (mOnline.get(userId) != client) {
                return NOT_CONNECTED;
            }
            Set<String> members = mRooms.get(roomId);
            if (members == null || !members.contains(userId)) {
                return NOT_IN_CHATROOM;
            }
            if (muted) {
                return FORBIDDEN_IN_CHATROOM;
            }
            for (String member : members) {
                if (!member.equals(userId)) {
                    to.add(mOnline.get(member));
                }
            }
        }
        deliver(to, new Message(Conversation.ConversationType.CHATROOM, roomId, userId, content,
                System.currentTimeMillis()));
        return OK;
    }

    /** A notice of the server, delivered to every member of the room. */
    public void push(String roomId, String senderId, MessageContent content) {
        List<Client> to = new ArrayList<>();
        synchronized (this) {
            for (String member : members(roomId)) {
                to.add(mOnline.get(member));
            }
        }
        deliver(to, new Message(Conversation.ConversationType.CHATROOM, roomId, senderId, content,
                System.currentTimeMillis()));
    }

    public synchronized List<String> members(String roomId) {
        Set<String> members = mRooms.get(roomId);
        return members == null ? new ArrayList<String>() : new ArrayList<>(members);
    }

    public synchronized List<String> roomsOf(String userId) {
        List<String> rooms = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> room : mRooms.entrySet()) {
            if (room.getValue().contains(userId)) {
                rooms.add(room.getKey());
            }
        }
        return rooms;
    }

    private void changed(String roomId) {
        mDelivery.execute(() -> mRules.membersChanged(roomId));
    }

    private void deliver(List<Client> to, Message message) {
        mDelivery.execute(() -> {
            for (Client client : to) {
                try {
                    client.onMessage(message);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
