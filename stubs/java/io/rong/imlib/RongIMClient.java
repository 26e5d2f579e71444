/*
 * Unlike the SDK, which connects over the network in the background, connect and the room and send
 * calls here do their work on the caller's thread against ImService, and only their callbacks are
 * posted to the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import stubserver.ImService;

/**
 * Stand-in for the IM SDK's client (the SDK is not available): a working client of the
 * in-process IM service stubserver.ImService, which StubServer.start() runs. connect takes a
 * token the server's im!getImToken issued; results come on the main thread, received messages and
 * status changes on the service's threads.
 */
public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();
    private static volatile OnReceiveMessageListener sReceiveListener;
    private static volatile ConnectionStatusListener sStatusListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile String mUserId;
    private volatile ConnectionStatusListener.ConnectionStatus mStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private int mNextMessageId = 1;

    private final ImService.Client mClient = new ImService.Client() {
        @Override
        public void onMessage(Message message) {
            OnReceiveMessageListener listener = sReceiveListener;
            if (listener != null) {
                // left is always 0 here; the SDK passes how many messages of the same batch are
                // still to come.
                listener.onReceived(message, 0);
            }
        }

        @Override
        public void onKicked() {
            mUserId = null;
            setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    };

    /**
     * Does nothing in this stub; the SDK's init reads the app key from the manifest and prepares
     * its connection.
     */
    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = sInstance;
        ImService service = ImService.get();
        if (service == null) {
            client.post(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            return client;
        }
        final String userId = service.userOf(token);
        if (userId == null) {
            client.post(callback::onTokenIncorrect);
            return client;
        }
        int result = service.connect(userId, client.mClient);
        if (result != ImService.OK) {
            client.post(() -> callback.onError(ErrorCode.valueOf(result)));
            return client;
        }
        client.mUserId = userId;
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        client.post(() -> callback.onSuccess(userId));
        return client;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    public void disconnect() {
        String userId = mUserId;
        ImService service = ImService.get();
        if (userId != null && service != null) {
            service.disconnect(userId, mClient);
        }
        mUserId = null;
        if (mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored here; in the SDK it sets how many recent room messages are
        // fetched on joining.
        operationResult(join(chatRoomId, false), callback);
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        operationResult(join(chatRoomId, true), callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        ImService service = ImService.get();
        String userId = mUserId;
        int result = service == null || userId == null ? ImService.NOT_CONNECTED
                : service.quit(chatRoomId, userId, mClient);
        operationResult(result, callback);
    }

    /**
     * pushContent and pushData are ignored here, as no push is sent; the SDK uses them for the
     * offline push notification.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            final ResultCallback<Message> resultCallback) {
        ImService service = ImService.get();
        String userId = mUserId;
        final int result = service == null || userId == null ? ImService.NOT_CONNECTED
                : service.send(targetId, userId, mClient, content);
        final Integer messageId;
        synchronized (this) {
            messageId = mNextMessageId++;
        }
        final Message message = new Message(type, targetId, userId, content, System.currentTimeMillis());
        post(() -> {
            if (result == ImService.OK) {
                if (callback != null) {
                    callback.onSuccess(messageId);
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            } else if (callback != null) {
                callback.onError(messageId, ErrorCode.valueOf(result));
            }
        });
    }

    private int join(String chatRoomId, boolean mustExist) {
        ImService service = ImService.get();
        String userId = mUserId;
        return service == null || userId == null ? ImService.NOT_CONNECTED
                : service.join(chatRoomId, userId, mClient, mustExist);
    }

    private void operationResult(final int result, final OperationCallback callback) {
        post(() -> {
            if (result == ImService.OK) {
                callback.onSuccess();
            } else {
                callback.onError(ErrorCode.valueOf(result));
            }
        });
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        ConnectionStatusListener listener = sStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        /**
         * Only four states exist here; the SDK's enum also has connecting, network-unavailable and
         * other states, which this client never reports.
         */
        enum ConnectionStatus {
            CONNECTED("Connect Success."),
            DISCONNECTED("Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("Login on the other device, and be kicked offline."),
            SERVER_INVALID("Server invalid.");

            private final String mMessage;

            ConnectionStatus(String message) {
                mMessage = message;
            }

            public String getMessage() {
                return mMessage;
            }
        }
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        NOT_IN_CHATROOM(ImService.NOT_IN_CHATROOM, "not in chat room"),
        FORBIDDEN_IN_CHATROOM(ImService.FORBIDDEN_IN_CHATROOM, "forbidden in chat room"),
        RC_NET_UNAVAILABLE(ImService.NOT_CONNECTED, "not connected"),
        RC_CONN_USER_BLOCKED(ImService.USER_BLOCKED, "user blocked");

        private final int mValue;
        private final String mMessage;

        ErrorCode(int value, String message) {
            mValue = value;
            mMessage = message;
        }

        public int getValue() {
            return mValue;
        }

        public String getMessage() {
            return mMessage;
        }

        static ErrorCode valueOf(int value) {
            for (ErrorCode code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }
}
