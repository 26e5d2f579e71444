/*
 * Keeps one connection to the RongCloud IM service and routes chat-room traffic through it. init
 * registers the connection-status and receive listeners, then startToConnectRongCloud finds an IM
 * id and token and hands the token to connectRongCloud. The id and token come from the logged-in
 * profile or from stored guest info, and are fetched from the app server when missing. The
 * connection result goes to every queued ImConnectCallback. After connecting, callers enter or
 * quit a room, which sets the room id the receive listener filters on, and send text, join or
 * status messages with up to two retries. Listeners are held through weak references, so one no
 * longer referenced elsewhere is skipped.
 */
package com.solrorel.live.yese.dataManager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.sensitive.KWSeekerManage;
import com.solrorel.sensitive.SimpleKWSeekerProcessor;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 融云数据管理
 */
public class ImDataManager {
    private final static String TAG = "ImDataManager";
    /**
     * Created lazily by getInstance.
     */
    private static ImDataManager mSelf;

    /**
     * Retry limit for room and send operations. Each callback's connectCount starts at 1, and a
     * retry happens only while it is below this value: 1 → 2 → 3, then failure is reported. That
     * makes three attempts in all.
     */
    private static final int CONNECT_REPEAT_COUNT = 3;

    /**
     * Always the application context, because getInstance passes getApplicationContext(), so the
     * singleton does not hold on to an Activity.
     */
    private Context mContext;
    /**
     * The room whose incoming messages are delivered. entryChatRoom sets it, quitChatRoom clears
     * it, and ImReceiveMessageListener compares it with each message's target id.
     */
    private String mCurrChatRoomId;
    private ImReceiveMessageListener mImReceiveMessageListener;
    private WeakReference<ImNewMsgListener> mViewerNewMsgListener;
    private WeakReference<ImNewMsgListener> mChatNewMsgListener;
    /**
     * Every callback waiting for a connection result. Entries stay after they are notified, so a
     * live callback also hears later results. notifyRongCloudConResult removes only cleared
     * references.
     */
    private LinkedList<WeakReference<ImConnectCallback>> mImConCallbackList;

    /**
     * Receives the viewer count parsed from "online" command messages for the current room.
     */
    private WeakReference<ViewerNumListener> mViewerNumListenerWeakReference;

    /* 融云消息连接监听 */
    private RongIMClient.ConnectionStatusListener mRongConnStatusListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            Log.d("unregisterApp", connectionStatus.getMessage());
            // When another client logs in with the same account, the app is unregistered through
            // MineDataManager and a toast is shown. The DISCONNECTED and SERVER_INVALID branches
            // take no action.
            if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                MineDataManager kickLogin = MineDataManager.getInstance(mContext);
                kickLogin.unregisterApp(mContext);
                Log.d("unregisterApp", "通知下线");
                // The toast is shown on the main thread, so this SDK thread returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                mContext.getApplicationContext().getString(R.string.kick_login_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {

            } else if (connectionStatus == ConnectionStatus.SERVER_INVALID) {

            }
        }
    };

    private int mHistoryUnreadNum = -1;

    /**
     * Double-checked locking. The outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from creating two instances. Only the
     * first caller's context is used; later arguments are ignored.
     */
    public static ImDataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (ImDataManager.class) {
                if (mSelf == null) {
                    mSelf = new ImDataManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    private ImDataManager(Context context) {
        mContext = context;
        mImConCallbackList = new LinkedList<>();
    }

    /**
     * 初始化融云消息连接
     * @param imConnectCallback 与融云消息服务器连接结果回调
     */
    public void init(ImConnectCallback imConnectCallback) {
        // 只有程序本身和RongPush 才可以连
        if (mContext.getApplicationInfo().packageName.equals(getCurProcessName(mContext)) ||
                "io.rong.push".equals(getCurProcessName(mContext))) {
            // Runs only in the main app process or the "io.rong.push" process. In any other
            // process, or when getCurProcessName returns null, init does nothing and the callback
            // is never queued.
            RongIMClient.init(mContext);

            /* 监听连接状态变化 */
            Log.d("unregisterApp","init");
            // Both listeners are set before startToConnectRongCloud is called, so they are in
            // place for the first connection.
            RongIMClient.setConnectionStatusListener(mRongConnStatusListener);
            /* 注册接收消息监听器 */
            mImReceiveMessageListener = new ImReceiveMessageListener();
            RongIMClient.setOnReceiveMessageListener(mImReceiveMessageListener);
            // The callback is queued before connecting. connectRongCloud proceeds only in the main
            // process, so in the push process a path that reaches it reports no result.
            mImConCallbackList.add(new WeakReference<ImConnectCallback>(imConnectCallback));
            startToConnectRongCloud();
        }
    }

    /**
     * 设置新消息的监听器，一个页面同时最多只能有一个监听器，相当于一个观察者，
     * 退出页面要取消设置或者设置新的监听器
     * @param imNewMsgListener 新消息的监听器
     */
    public void setChatNewMsgListener(ImNewMsgListener imNewMsgListener) {
        // Replaces any earlier chat listener. Passing null clears it, because the receive path
        // skips a reference whose get() is null.
        mChatNewMsgListener = new WeakReference<>(imNewMsgListener);
    }



    /**
     * 取当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Scans the running processes for this pid and returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * 是否连接上  融云
     */
    public boolean isConnectedYet() {
        // Any status other than CONNECTED, including one still connecting, gives false.
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
        return connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }


    /**
     * 重新连接与融云服务器连接
     * @param imConnectCallback 连接结果的回调
     */
    public void reConnectToRongCloud(ImConnectCallback imConnectCallback) {
        // Adds the callback to the shared list rather than replacing it. Callbacks from init and
        // earlier reconnects are therefore also told this attempt's result.
        mImConCallbackList.add(new WeakReference<ImConnectCallback>(imConnectCallback));
        startToConnectRongCloud();
    }

    /**
     * 首先应用服务器获取token，然后连接融云
     */
    private void startToConnectRongCloud() {
        // A logged-in user's credentials come from the profile; guests use the IM id and token
        // saved in ConfigureStorage.
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        String imId, imToken;
        if (mineData.isLogin()) {
            imId = mineData.getImId();
            imToken = mineData.getImToken();
        } else {
            imId = ConfigureStorage.getImTokenInfo(mContext).getImUserId();
            imToken = ConfigureStorage.getImTokenInfo(mContext).getImToken();
        }
        // No IM id. For a logged-in user the profile is reloaded first. If it still has no id, or
        // any request fails, the waiting callbacks are told the connection failed.
        if (imId == null) {
            if (mineData.isLogin()) {
                MineDataManager.getInstance(mContext)
                        .refreshMineDataFromHttp(mContext, new DataManager.IHttpConnectResCallback() {
                    @Override
                    public void getDataRes(boolean isSucceed) {
                        if (isSucceed) {
                            // The profile is read again after the refresh rather than reusing
                            // mineData, so the id comes from the refreshed data.
                            MineData nowMineData = MineDataManager.getInstance(mContext).getMineData();
                            if (TextUtils.isEmpty(nowMineData.getImId())) {
                                // The server has no IM id for this user either.
                                notifyRongCloudConResult(false);
                            } else {
                                // 从cv服务器上获取融云token，然后连接融云服务器
                                getRongCloudTokenFromServer(nowMineData.getImId(),
                                        new DataManager.IHttpConnectResCallback() {
                                            @Override
                                            public void getDataRes(boolean isSucceed) {
                                                if (isSucceed) {
                                                    MineData newMineData = MineDataManager.
                                                            getInstance(mContext).getMineData();
                                                    // After the token request succeeds, the token is
                                                    // read back from the profile and passed to
                                                    // connectRongCloud.
                                                    connectRongCloud(newMineData.getImToken());
                                                } else {
                                                    notifyRongCloudConResult(false);
                                                }
                                            }
                                        });
                            }
                        } else {
                            notifyRongCloudConResult(false);
                        }
                    }
                });
            } else {
                // Guests request a token with an empty id.
                getRongCloudTokenFromServer("", new DataManager.IHttpConnectResCallback() {
                    @Override
                    public void getDataRes(boolean isSucceed) {
                        if (isSucceed) {
                            // For a guest, the new token is read back from ConfigureStorage.
                            String newToken = ConfigureStorage.getImTokenInfo(mContext).getImToken();
                            connectRongCloud(newToken);
                        } else {
                            notifyRongCloudConResult(false);
                        }
                    }
                });
            }
        } else if (imToken == null) {
            // The id is known but there is no token, so one is fetched for this id. When the
            // response arrives, login state is checked again rather than reusing the earlier
            // check, and that decides where the token is read from.
            getRongCloudTokenFromServer(imId, new DataManager.IHttpConnectResCallback() {
                @Override
                public void getDataRes(boolean isSucceed) {
                    if (isSucceed) {
                        MineData nowMineData = MineDataManager.getInstance(mContext).getMineData();
                        String token;
                        if (nowMineData.isLogin()) {
                            token = nowMineData.getImToken();
                        } else {
                            token = ConfigureStorage.getImTokenInfo(mContext).getImToken();
                        }
                        connectRongCloud(token);
                    } else {
                        notifyRongCloudConResult(false);
                    }
                }
            });
        } else {
            // With both id and token present, the client connects without a server round-trip. A
            // token the server rejects is handled in onTokenIncorrect.
            connectRongCloud(imToken);
        }
    }

    /**
     * 从cv服务器上获取融云token
     * @param iRes 从cv服务器上获取token 的结果回调
     */
    private void getRongCloudTokenFromServer(String imId, DataManager.IHttpConnectResCallback iRes) {
        // Delegates to DataManager.getUserToken; the outcome arrives only through iRes.
        DataManager dataManager = DataManager.getInstance(mContext);
        dataManager.getUserToken(imId, iRes);
    }

    /**
     * 退出融云服务器
     */
    private void disConnectRongCloud() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * 连接融云服务器
     * @param imToken 用户的融云token
     */
    private void connectRongCloud(String imToken) {
        // Connects only in the main app process. Elsewhere the method returns without notifying
        // any callback.
        if (mContext.getApplicationInfo().packageName.equals(
                getCurProcessName(mContext))) {
            // Any existing connection is dropped first, so each connect starts from a disconnected
            // client.
            disConnectRongCloud();
            RongIMClient.connect(imToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // On a rejected token, the id is chosen by login state as in
                    // startToConnectRongCloud and a new token is requested. On success,
                    // connectRongCloud runs again with that token.
                    MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                    String imId;
                    if (mineData.isLogin()) {
                        imId = mineData.getImId();
                    } else {
                        imId = ConfigureStorage.getImTokenInfo(mContext).getImUserId();
                    }
                    getRongCloudTokenFromServer(imId, new DataManager.IHttpConnectResCallback() {
                        @Override
                        public void getDataRes(boolean isSucceed) {
                            if (isSucceed) {
                                MineData nowMineData = MineDataManager.getInstance(mContext).getMineData();
                                String token;
                                if (nowMineData.isLogin()) {
                                    token = nowMineData.getImToken();
                                } else {
                                    token = ConfigureStorage.getImTokenInfo(mContext).getImToken();
                                }
                                connectRongCloud(token);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(String userid) {
                    // Every queued callback hears true.
                    notifyRongCloudConResult(true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    errorCode.getValue();
                    // Failure is reported first. Error code 31009 also shows the gagGM_tips toast.
                    notifyRongCloudConResult(false);
                    if (errorCode.getValue() == 31009) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.gagGM_tips), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 将连接到融云服务器的结果通知等待连接的UI
     * @param isSucceed 通知的结果
     */
    private void notifyRongCloudConResult(boolean isSucceed) {
        // References whose callback has been collected are removed during the walk, and i-- makes
        // the next pass read the element that slid into index i. Example: for [A, cleared, B], A
        // is called at 0, the cleared entry at 1 is removed, i returns to 1, and B is called.
        for(int i = 0; i < mImConCallbackList.size(); i++) {
            WeakReference<ImConnectCallback> wk = mImConCallbackList.get(i);
            if (wk != null && wk.get() != null) {
                wk.get().connectFinish(isSucceed);
            } else {
                mImConCallbackList.remove(i);
                i--;
            }
        }
    }

    /**
     * 进入融云的聊天室
     * @param chatRoomId 聊天室的id
     * @param imConnectCallback 聊天室连接结果的回调
     */
    public void entryChatRoom(final String chatRoomId, final ImConnectCallback imConnectCallback) {
        // The room id is set before the join completes, so messages for that room are delivered
        // during the join, and also if it fails.
        mCurrChatRoomId = chatRoomId;
        RongIMClient.getInstance().joinChatRoom(chatRoomId, -1, new ImOperationCallback() {
            @Override
            public void onSuccess() {
                imConnectCallback.connectFinish(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Retries reuse this same callback object, so connectCount counts attempts across
                // retries. There are at most three joins before false is reported. The caller's
                // callback is held directly here, not weakly.
                if (connectCount < CONNECT_REPEAT_COUNT) {
                    connectCount++;
                    RongIMClient.getInstance().joinChatRoom(chatRoomId, -1, this);
                } else {
                    imConnectCallback.connectFinish(false);
                }
            }
        });
    }

    /**
     * 退出融云聊天室
     * @param chatRoomId 聊天室的id
     * @param imConnectCallback 退出聊天室的结果回调
     */
    public void quitChatRoom(final String chatRoomId, final ImConnectCallback imConnectCallback) {
        // The room id is cleared at once, so the receive listener drops that room's messages even
        // before the quit finishes.
        mCurrChatRoomId = null;
        final WeakReference<ImConnectCallback> callback = new WeakReference<>(imConnectCallback);
        RongIMClient.getInstance().quitChatRoom(chatRoomId, new ImOperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null && callback.get() != null) {
                    callback.get().connectFinish(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Same retry rule as entryChatRoom. After the third failed attempt, failure is
                // reported only if the caller is still reachable.
                if (connectCount < CONNECT_REPEAT_COUNT) {
                    connectCount++;
                    RongIMClient.getInstance().quitChatRoom(chatRoomId, this);
                } else {
                    if (callback != null && callback.get() != null) {
                        callback.get().connectFinish(false);
                    }
                }
            }
        });
    }

    /**
     * Filters the text for sensitive words and sends it as a TextMessage carrying msgExtra. The
     * message object is returned at once, before the send result is known. The outcome reaches the
     * caller through sendResult or hasBeenForbid.
     */
    public TextMessage sendMsgToRoom(Conversation.ConversationType conversationType,
                            final String targetId, String insertMsg, String msgExtra,
                            final ImChatMsgSendCallback imConnectCallback) {

        KWSeekerManage kwSeeker = SimpleKWSeekerProcessor.newInstance(mContext);
        // A three-character suffix is appended before filtering and cut off by length afterwards.
        // Example: "hi" becomes "hipre"; if nothing is replaced, the substring keeps 5 - 3 = 2
        // characters and gives back "hi".
        String target = insertMsg + "pre";
        // Without a "comment-sensitive-word" seeker, the text is sent unfiltered.
        String source = kwSeeker.getKWSeeker("comment-sensitive-word") == null ? target
                : kwSeeker.getKWSeeker("comment-sensitive-word").replaceWords(target);

        insertMsg = source.substring(0, source.length() - "pre".length());

        // Held weakly, so a caller that is no longer referenced elsewhere is not notified.
        final WeakReference<ImChatMsgSendCallback> callback = new WeakReference<>(imConnectCallback);
        final TextMessage textMessage = TextMessage.obtain(insertMsg);
        textMessage.setContent(insertMsg);
        textMessage.setExtra(msgExtra);

        Utils.log(TAG, "chatText", "sendMsgToRoom, TextMessage content:" +
                textMessage.getContent() + ", extra:" + textMessage.getExtra());

        RongIMClient.getInstance().sendMessage(conversationType, targetId, textMessage, null, null, new ImSendMsgCallback() {
            @Override
            public void onSuccess(Integer integerResult) {
                Utils.log(TAG, "chatText", "sendMsgToRoom, send message success, content:" +
                        textMessage.getContent());
                if (callback != null && callback.get() != null) {
                    callback.get().sendResult(textMessage, true);
                }
            }

            @Override
            public void onError(Integer integerResult, RongIMClient.ErrorCode errorCode) {
                Utils.log(TAG, "chatText", "sendMsgToRoom, send message error, errorCode:" +
                        errorCode.getValue() + ", content:" + textMessage.getContent());
                // Error code 23408 calls hasBeenForbid with no retry. Other errors retry under the
                // CONNECT_REPEAT_COUNT rule, then report sendResult false.
                if (errorCode.getValue() == 23408) {
                    if (callback != null && callback.get() != null) {
                        callback.get().hasBeenForbid(textMessage);
                    }
                } else {
                    if (connectCount < CONNECT_REPEAT_COUNT) {
                        connectCount++;
                        // Resends the same TextMessage with this callback, so the attempt counter
                        // carries over.
                        RongIMClient.getInstance().sendMessage(conversationType, targetId, textMessage, null, null, this, null);
                    } else {
                        if (callback != null && callback.get() != null) {
                            callback.get().sendResult(textMessage, false);
                        }
                    }
                }
            }
        }, null);
        return textMessage;
    }

    /**
     * Sends a "status" command to the chat room with the user id as a number. The code is 0 when
     * isBack is true and 1 otherwise. No result callback is passed.
     */
    public void sendAFKMsg(String targetId, String vsUserId, boolean isBack) {
        JSONObject dataJo = new JSONObject();
        try {
            // If vsUserId is not an integer, parseInt throws before any field is added, the
            // exception is swallowed, and "{}" is sent.
            dataJo.put("id", Integer.parseInt(vsUserId));
            if (isBack) {
                dataJo.put("code", 0);
            } else {
                dataJo.put("code", 1);
            }
        } catch (Exception e) {

        }
        CommandNotificationMessage cnm = CommandNotificationMessage.obtain("status", dataJo.toString());
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, targetId, cnm, null, null, null, null);
    }


    /**
     * 发送加入聊天室消息
     * @param vsUserId    视频直播的用户ID
     * @param userType    用户类型
     * @param userLevel   用户级别
     * @param levelCode   财富等级代码
     * @param vehicleId   座驾ID
     * @param affectTime  有效期
     * @param imConnectCallback 消息发送结果的回调
     */
    public void sendJoinRoomMsg(String targetId, String nickName, String vsUserId,
                                int userType, int userLevel, int levelCode, String vehicleId,
                                String affectTime, ImConnectCallback imConnectCallback) {

        // The result path uses only this weak reference, so the result is dropped if the caller is
        // gone.
        WeakReference<ImConnectCallback> callback = new WeakReference<>(imConnectCallback);

        JSONObject dataJo = new JSONObject();
        try {
            dataJo.put("nickName", nickName);
            dataJo.put("vsUserId", vsUserId);
            dataJo.put("userType", userType);
            dataJo.put("userLevel", userLevel);
            dataJo.put("levelCode", levelCode);
            dataJo.put("vehicleId", vehicleId);
            dataJo.put("affectTime", affectTime);
        } catch (Exception e) {

        }
        // The payload fields travel as a JSON string in the data of a "joinChat" command.
        CommandNotificationMessage cnm = CommandNotificationMessage.obtain("joinChat", dataJo.toString());
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, targetId, cnm, null, null, new ImSendMsgCallback() {
            @Override
            public void onSuccess(Integer integerResult) {
                if (callback != null && callback.get() != null) {
                    callback.get().connectFinish(true);
                }
            }

            @Override
            public void onError(Integer integerResult, RongIMClient.ErrorCode errorCode) {
                // Resends the same command until three attempts have failed, then reports
                // connectFinish(false).
                if (connectCount < CONNECT_REPEAT_COUNT) {
                    connectCount++;
                    RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, targetId,
                            cnm, null, null, this, null);
                } else {
                    if (callback != null && callback.get() != null) {
                        callback.get().connectFinish(false);
                    }
                }
            }
        }, null);
    }

    /**
     * 接收融云消息的监听器
     */
    private class ImReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int i) {
            Utils.log(TAG, "RongImClient.OnReceiveMessageListener.onReceived", "left=" + i);
            Utils.log(TAG, "RongImClient.OnReceiveMessageListener.onReceived", "message targetId=" + message.getTargetId() +
                    ", current roomId=" + mCurrChatRoomId);
            // Messages for any target other than the current room are ignored. While no room is
            // set, equals(null) is false, so nothing matches. true is returned for every message.
            String targetID = message.getTargetId();
            if (targetID.equals(mCurrChatRoomId)) {
                // A command notification named "online" carries the viewer count in "num". The
                // count goes to the viewer-count listener, and the message never reaches the chat
                // listeners, even when parsing fails.
                if (message.getObjectName().equals("RC:CmdNtf")) {
                    targetID = message.getTargetId();
                    CommandNotificationMessage cnm = (CommandNotificationMessage) message.getContent();
                    if (cnm.getName().equals("online")) {

                        JSONObject dataJo = null;
                        try {
                            dataJo = new JSONObject(cnm.getData());
                            int viewNumber = dataJo.getInt("num");
                            Log.d("viewNumber",String.valueOf(viewNumber));
                            if(mViewerNumListenerWeakReference!=null&&mViewerNumListenerWeakReference.get()!=null){
                                mViewerNumListenerWeakReference.get().ViewerNumReceived(viewNumber);

                            }


                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }
                // Every other message for the room goes to the chat listener, then the viewer
                // listener, each only if its reference is still live.
                if (mChatNewMsgListener != null && mChatNewMsgListener.get() != null) {
                    mChatNewMsgListener.get().newMsgReceived(message);
                }

                if (mViewerNewMsgListener != null && mViewerNewMsgListener.get() != null) {
                    mViewerNewMsgListener.get().newMsgReceived(message);
                }

            }
            return true;
        }
    }

    /**
     * 新消息的回调
     */
    public interface ImNewMsgListener {
        /**
         * Receives each current-room message except "online" viewer-count commands.
         */
        void newMsgReceived(Message message);
    }

    /**
     * 观众数量更新回调
     */

    public void setViewerNumListener(ViewerNumListener listener){
        // Replaces any earlier listener and holds it weakly.
        mViewerNumListenerWeakReference =new  WeakReference<>(listener);

    }
    public interface ViewerNumListener {
        /**
         * Called with the "num" value of each "online" command for the current room.
         */
        void ViewerNumReceived(int num);
    }

    /**
     * 消息发送结果的回调
     */
    public interface ImConnectCallback {
        /**
         * Reports the success or failure of connecting, joining, quitting, or sending the join
         * message.
         */
        void connectFinish(boolean isSucceed);
        void hasBeenForbid();
    }

    public interface ImChatMsgSendCallback {
        /**
         * Receives the same TextMessage instance that sendMsgToRoom returned.
         */
        void sendResult(TextMessage textMessage, boolean isSucceed);
        void hasBeenForbid(TextMessage textMessage);
    }

    abstract class ImSendMsgCallback extends RongIMClient.SendMessageCallback {
        /**
         * Attempt counter private to one callback object. It starts at 1 for the first attempt, so
         * with CONNECT_REPEAT_COUNT at 3 there are at most two retries.
         */
        protected int connectCount = 1;
    }

    abstract class ImOperationCallback extends RongIMClient.OperationCallback {
        /**
         * Same attempt counting as ImSendMsgCallback, used for joining and quitting rooms.
         */
        protected int connectCount = 1;
    }
}
