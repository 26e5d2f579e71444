/*
 * Drives the chat pane of a live room. Chat texts and command notifications arrive through
 * PlayerDataManager's listener and are posted to mChatHandler. There each becomes either a
 * ChatMessageData row in the shared list that ChatRecyclerAdapter reads, or a gift, car, firework,
 * entry or viewer-count effect handed to the activity and fragment callbacks. Most insertions
 * follow one pattern: trim to MSG_MAX_NUM, notify the adapter, then auto-scroll or show the
 * new-message button according to isLastChatMsgShow, which the scroll listener keeps current.
 * Tapping a name opens a reusable user-card dialog; its data arrives through a request callback
 * and the `handler` field, and its buttons depend on the viewer's and the target's user types.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.MyLayoutManager;
import com.solrorel.live.yese.common.QueueUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.common.textShow.SmileyParser;
import com.solrorel.live.yese.common.textShow.WeekBadgeDefine;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.live.data.ViewerInfoData;
import com.solrorel.live.yese.live.imData.ChatImData;
import com.solrorel.live.yese.live.imData.EntryRoomImData;
import com.solrorel.live.yese.live.imData.GiftImData;
import com.solrorel.live.yese.live.imData.ImBaseData;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.UserWeekBadge;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.ChatEditLayoutWrapper;
import com.solrorel.live.yese.player.animDataWrapper.CarAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.FireworkAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.FrameAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.NumAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.ScrollScreenAnimDataWrapper;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.ClickNameUserData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.gift.GiftData;
import com.solrorel.live.yese.player.gift.GiftDefine;
import com.solrorel.livev2.vsim.VSIMClient;
import com.solrorel.livev2.vsim.VSIMGift;
import com.solrorel.livev2.vsim.VSIMUsrData;

import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChatMsgSentListener so the chat edit layout can report each sent text through
 * onSentSuccess, which takes the same path as a successful send from sendMsgToRoom.
 */
public class ChatViewWrapper implements ChatEditLayoutWrapper.ChatMsgSentListener {

    private static final String TAG = "ChatViewWrapper";

    /**
     * Upper bound on rows kept in the chat list. Once the list has reached it, each add path drops
     * index 0 and notifies its removal before appending, so a 101st message evicts the oldest and
     * the count stays at 100.
     */
    private static final int MSG_MAX_NUM = 100;
    /**
     * The what codes 0 to 6 below belong to mChatHandler only. They must stay distinct within that
     * handler, but they share values with the IM_MSG_ codes of mImMsgHandler and the card codes of
     * `handler`.
     */
    private static final int MSG_ADDED_ONE_CHAT_MSG = 0;
    private static final int MSG_ADDED_ONE_CMD_MSG = 1;
    private static final int MSG_SEND_CHAT_MSG_SUCCESS = 2;
    private static final int MSG_SEND_CHAT_HAS_BEEN_FORBID = 3;
    private static final int MSG_LOGIN_USER_ENTRY_ROOM = 4;
    private static final int MSG_VISITOR_ENTRY_ROOM = 5;
    private static final int MSG_EMPTY_ENTRY_MSG = 6;
    /**
     * Static counter of messages this client sent successfully. The send-success case increments
     * it, and UmengSendChatAmount reports it and zeroes it; being static, it is shared by every
     * ChatViewWrapper instance.
     */
    private static int ChatMsgNum = 0;

    /**
     * True while the list rests on its last row. New rows then scroll into view; otherwise the
     * new-message button is shown instead. Starting true lets the first messages of a room scroll
     * in without any user action.
     */
    private boolean isLastChatMsgShow = true;

    //图片的高
    private static final int IMAGE_SPAN_HEIGHT = 16;

    //头像显示所需
    private static final int OPERATE_PERMISSION = 10000;
    /**
     * What codes for the card-dialog `handler`. SUCCESS carries a ClickNameUserData, PARSE_FAILED
     * shows the request-failed toast, and OPERATE_PERMISSION carries a toast string and closes the
     * dialog.
     */
    private static final int SUCCESS = 1;
    private static final int PARSE_FAILED = 2;
    private TextView mNickNameTv;
    private ImageView mShowerPic;
    private ImageView mUbUserLevel;
    private ImageView mUbUserTitle;
    private RecyclerView mUbBadgeListRv;
    private TextView mVsIdTv;
    private ImageView mAvatarImg;
    private Dialog mDialog;
    private LinearLayout operateTypeLl;
    private LinearLayout gagLl;
    private LinearLayout gagGMLl;
    private LinearLayout playerCardPermissionLl;
    private TextView operateGagTv;
    /**
     * Hold the callback of the latest gag or global-gag request (first field) and of the latest
     * admin or VIP request (second field); each button press replaces the matching field with a
     * new callback.
     */
    private PlayerDataManager.OperateClickNameCallback mOperateClickNameCallback;
    private PlayerDataManager.OperateClickNameCallback mOperateClickNameCallback1;
    private TextView operateGagGMTv;
    private Button operateAdminBtn;
    private Button operateVipBtn;
    /**
     * The room actor's vsId as text. showPlayerCardDialog fills it lazily from room info and
     * reuses it afterwards; while it is empty, each card request looks it up again.
     */
    private String mActorId;
    private LinearLayout mTipOffLl;
    private LinearLayout mCardDialogContent;      // 个人卡片父容器 布局

    //处理列表接收的数据
    private LiveActivity.LiveActivityCallback mLiveActivityCallback;
    //处理主播等级  用户等级  观众人数
    private LiveFragment.LiveFragCallback mLiveFragCallback;
    /**
     * Receives every effect built here: number, frame, scroll-screen, firework and car wrappers,
     * roll-word and roll-car calls, and entry animations taken from the queue.
     */
    private LiveFragment.AnimDataCallback mAnimDataCallback;
    private Context mContext;
    /**
     * Adapter over PlayerDataManager's ChatMessageData list; every add and remove in mChatHandler
     * notifies it by position.
     */
    private ChatRecyclerAdapter mRecyclerAdapter;
    private NewChatRecyclerAdapter mNewRecyclerAdapter;
    private PlayerDataManager mPlayerDataManager;
    private LayoutInflater mInflater;
    private Button mNewMsgBtn;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mRecyclerLayoutManager;

    private SmileyParser mSmileyParser;
    /**
     * Pixel height for smiley image spans. It is computed once from IMAGE_SPAN_HEIGHT dp through
     * Utils.dipToPx and passed to every SmileyParser.replace call.
     */
    private int mImageSpanHeight;
    /**
     * One-line banner for room entries. bindEntryText sets it and MSG_EMPTY_ENTRY_MSG blanks it.
     */
    private TextView mUserEntryTv;
    private MineData mMineData;
    /**
     * Queue of joinChat entries from high-level senders that wait for the entry animation. The
     * caller supplies it; this class does not create it.
     */
    private QueueUtil.QueueLinked queueLinked;

    /**
     * Wires the chat list, registers the login, entry and chat listeners, and builds the card
     * dialog once. It then asks PlayerDataManager to initialise the room returned by
     * mLiveActivityCallback.getRoomId(); every view and callback argument is dereferenced here, so
     * none may be null.
     */
    public ChatViewWrapper(Context context, RecyclerView chatRecyclerView, TextView userEntryTv, Button newMsgBtn,
                           LiveActivity.LiveActivityCallback callback, LiveFragment.LiveFragCallback liveFragCallback, LiveFragment.AnimDataCallback animDataCallback, QueueUtil.QueueLinked mQueueLinked) {

        // The card dialog reads login state, user types and the user's own id from this object;
        // mListener replaces it on login.
        this.mMineData = MineDataManager.getInstance(context).getMineData();

        mLiveActivityCallback = callback;
        mLiveFragCallback = liveFragCallback;
        mAnimDataCallback = animDataCallback;
        mContext = context;
        queueLinked = mQueueLinked;

        mNewMsgBtn = newMsgBtn;
        mUserEntryTv = userEntryTv;

        // Chat colours are initialised before any ChatMessageData is built by the handlers below.
        ChatMessageData.initChatColor(mContext);

        mSmileyParser = SmileyParser.getInstance(mContext);

        mImageSpanHeight = Utils.dipToPx(mContext, IMAGE_SPAN_HEIGHT);

        mInflater = LayoutInflater.from(mContext);

        mRecyclerView = chatRecyclerView;

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The scroll listener below depends on this being a LinearLayoutManager, since only then
        // does it track the bottom position.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Returning false leaves every touch unconsumed, so the RecyclerView's own drag and fling
        // handling still runs.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                event.getAction();
                return false;
            }
        });

        mNewMsgBtn.setOnClickListener(mNewMsgBtnClickListener);
        mPlayerDataManager = PlayerDataManager.getInstance(mContext);

        // Registered with the application-context manager, so login changes reach mListener for as
        // long as that registration lasts.
        LoginListenerManager.getInstance(mContext.getApplicationContext()).addLoginListener(mListener);
        // Builds the card dialog and caches its views now, so showPlayerCardDialog and `handler`
        // can use them on the first name tap.
        preShowCardDialog();
        mPlayerDataManager.setUserEntryRoomListener(mUserEntryRoomListener);

        // The adapter is attached before the chat listener is registered and before initData
        // starts the room, so an adapter already exists when rows begin to arrive.
        mRecyclerAdapter = new ChatRecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mPlayerDataManager.setChatListener(mChatNewMsgListener);
        mPlayerDataManager.initData(mLiveActivityCallback.getRoomId());

        // Kept for the scroll listener's findLastVisibleItemPosition call; it is the
        // LinearLayoutManager set above.
        mRecyclerLayoutManager = mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The list counts as at the bottom only when scrolling comes to rest with the
                // final row visible. For example, with 40 rows and last visible position 39, 39 +
                // 1 equals 40, so auto-scroll resumes and the button hides. Any drag or fling
                // clears the flag, so rows that arrive mid-scroll raise the button instead of
                // moving the view.
                if (mRecyclerLayoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) mRecyclerLayoutManager;
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    RecyclerView.Adapter adapter = mRecyclerAdapter;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (lastItemPosition + 1 == adapter.getItemCount()) {
                            isLastChatMsgShow = true;
                            mNewMsgBtn.setVisibility(View.INVISIBLE);
                        } else {
                            isLastChatMsgShow = false;
                        }
                    } else {
                        isLastChatMsgShow = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Leaves the chat room for the current room id; the owner calls this when the activity is
     * destroyed.
     */
    public void onActivityDestory() {
        mPlayerDataManager.quitChatRoom(mLiveActivityCallback.getRoomId());
    }

    /**
     * Scrolls smoothly to the last entry of the chat list. The new-message button and every send
     * use it.
     */
    public void backToBottomChatItem() {
        CopyOnWriteArrayList<ChatMessageData> chatMessageDatas = mPlayerDataManager.getChatMsgDatas();
        // For a list of n rows the target is n - 1, the index of the newest row.
        int lastPosition = chatMessageDatas.size() - 1;
        mRecyclerView.smoothScrollToPosition(lastPosition);
    }

    private View.OnClickListener mNewMsgBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToBottomChatItem();
        }
    };

    /**
     * Refreshes mMineData only when a login happens; a logout leaves the earlier object in place.
     */
    private LoginListener mListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            if (isLoginNow) {
                mMineData = MineDataManager.getInstance(mContext).getMineData();
            }
        }
    };

    /**
     * Listener for VSIM client events. Room entries become EntryRoomImData posted to
     * mImMsgHandler; no other event posts anything from here.
     */
    private VSIMClient.OnEventListener mChatEventListener = new VSIMClient.OnEventListener()
    {
        @Override
        public void onEnterRoom(VSIMUsrData vsimUsrData) {

            // vsID is an int in VSIMUsrData, so it is turned into text for EntryRoomImData.
            EntryRoomImData imData = new EntryRoomImData(mContext, vsimUsrData.name, Integer.toString(vsimUsrData.vsID), vsimUsrData.isSuperManager);
            Message msg = new Message();
            // MSG_ADDED_ONE_CMD_MSG has value 1, which mImMsgHandler matches as
            // IM_MSG_ENTRY_ROOM_SUCCESS.
            msg.what = MSG_ADDED_ONE_CMD_MSG;
            msg.obj = imData;
            mImMsgHandler.sendMessage(msg);
        }

        @Override
        public void onExitRoom(VSIMUsrData vsimUsrData) {

        }

        @Override
        public void onSubscribe(VSIMUsrData vsimUsrData, boolean subscribe) {

        }

        @Override
        public void onThumbup(VSIMUsrData vsimUsrData) {

        }

        @Override
        public void onChatMessage(VSIMUsrData vsimUsrData, String text) {

            ChatImData chatImData = new ChatImData(mContext, text, Integer.toString(vsimUsrData.vsID), vsimUsrData.name, mLiveFragCallback.getShowerVsId(), vsimUsrData.badgeList, vsimUsrData.isSuperManager, vsimUsrData.powerType);
        }

        @Override
        public void onGift(VSIMUsrData vsimUsrData, VSIMGift vsimGift) {

        }

        @Override
        public void onError(VSIMClient.VSIMMessageType vsimMessageType, Integer integer, RongIMClient.ErrorCode errorCode) {

        }
    };

    /**
     * What codes for mImMsgHandler. Only 1, 4 and 5 have cases there; any other code falls through
     * the switch and does nothing.
     */
    private static final int IM_MSG_ENTRY_ROOM_SUCCESS = 1;
    private static final int IM_MSG_SUBSCRIBE_STATUS_CHANGE = 2;
    private static final int IM_MSG_THUMBUP = 3;
    private static final int IM_MSG_CHAT_RECEIVED = 4;
    private static final int IM_MSG_GIFT_RECEIVED = 5;
    private static final int IM_MSG_ERROR_HAPPEN = 6;

    private static int TEXTMESSAGE_ERROR_FLAG = 0;

    /**
     * Passes entry, chat and gift ImBaseData to addChatImData on the thread that owns this
     * handler's looper.
     */
    private Handler mImMsgHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case IM_MSG_ENTRY_ROOM_SUCCESS:
                    {
                        EntryRoomImData entryRoomImData = (EntryRoomImData)msg.obj;
                        addChatImData(entryRoomImData);
                    }
                    break;
                case IM_MSG_CHAT_RECEIVED:
                    {
                        ChatImData chatImData = (ChatImData)msg.obj;
                        addChatImData(chatImData);
                    }
                    break;
                case IM_MSG_GIFT_RECEIVED:
                    {
                        GiftImData giftImData = (GiftImData)msg.obj;
                        addChatImData(giftImData);
                    }
                    break;
            }
        }
    };

    private void addChatImData(ImBaseData imBaseData) {
        CopyOnWriteArrayList<ImBaseData> imDatas = mPlayerDataManager.getChatImDatas();

        if(imDatas.size() >= MSG_MAX_NUM)
        {
            imDatas.remove(0);
            mNewRecyclerAdapter.notifyItemRemoved(0);
        }

        // An unavailable item is still stored in the list; only the notify and scroll step is
        // skipped for it.
        imDatas.add(imBaseData);

        int lastPosition = imDatas.size() - 1;
        if (imBaseData.isAvailable()) {
            mRecyclerAdapter.notifyItemInserted(lastPosition);

            // Same bottom rule as the chat list: follow the new item when at the bottom, otherwise
            // show the new-message button.
            if(isLastChatMsgShow) {
                mRecyclerView.smoothScrollToPosition(lastPosition);
            } else {
                mNewMsgBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes Rong messages by object name: plain text goes to MSG_ADDED_ONE_CHAT_MSG and command
     * notifications to MSG_ADDED_ONE_CMD_MSG; any other type is dropped. Posting to mChatHandler
     * keeps each list change and its adapter notify on that handler's looper thread.
     */
    private ImDataManager.ImNewMsgListener mChatNewMsgListener = new ImDataManager.ImNewMsgListener() {
        @Override
        public void newMsgReceived(io.rong.imlib.model.Message message) {


            if (message.getObjectName().equals("RC:TxtMsg"))
            {
                Message msg = new Message();
                msg.what = MSG_ADDED_ONE_CHAT_MSG;
                msg.obj = message;
                // The Rong message object itself travels in msg.obj; the handler casts its content
                // to TextMessage or CommandNotificationMessage according to the code.
                ChatViewWrapper.this.mChatHandler.sendMessage(msg);
            }
            else if (message.getObjectName().equals("RC:CmdNtf"))
            {
                Message msg = new Message();
                msg.what = MSG_ADDED_ONE_CMD_MSG;
                msg.obj = message;
                ChatViewWrapper.this.mChatHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Room-entry notices from PlayerDataManager become a login or visitor welcome row through
     * mChatHandler.
     */
    private PlayerDataManager.UserEntryRoomListener mUserEntryRoomListener = new PlayerDataManager.UserEntryRoomListener() {
        @Override
        public void loginUserEntried()
        {
            mChatHandler.sendEmptyMessage(MSG_LOGIN_USER_ENTRY_ROOM);
        }

        @Override
        public void visitorEntried(String actorName)
        {
            Message msg = new Message();
            msg.what = MSG_VISITOR_ENTRY_ROOM;
            msg.obj = actorName;
            // The actor name rides along in msg.obj, but the visitor case builds its row from a
            // flag alone.
            mChatHandler.sendMessage(msg);
        }
    };

    /**
     * Result of sendMsgToRoom. On success the sent text is posted so it is appended locally as the
     * user's own row; a failed send that is not a ban posts nothing; a ban posts the forbid toast.
     */
    private ImDataManager.ImChatMsgSendCallback mImSendChatMsgCallback = new ImDataManager.ImChatMsgSendCallback() {
        @Override
        public void sendResult(TextMessage textMessage, boolean isSucceeded) {

            if(isSucceeded) {
                Message msg = new Message();
                msg.what = MSG_SEND_CHAT_MSG_SUCCESS;
                msg.obj = textMessage;
                mChatHandler.sendMessage(msg);
            }
        }

        @Override
        public void hasBeenForbid(TextMessage textMessage) {
            Message msg = new Message();
            msg.what = MSG_SEND_CHAT_HAS_BEEN_FORBID;
            msg.obj = textMessage;
            mChatHandler.sendMessage(msg);
        }
    };

    /**
     * The only place the chat list changes. Every case runs on this handler's looper, so each list
     * mutation and the adapter notify after it stay together. lastPosition is recomputed after
     * each add: 100 rows trimmed to 99 and then appended give size 100 and position 99.
     */
    private Handler mChatHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int lastPosition;
            // Starts true. Each branch that builds nothing, or builds a rejected row, clears it so
            // the notify step is skipped.
            boolean hasAddChatMsg = true;

            CopyOnWriteArrayList<ChatMessageData> chatMessageDatas = mPlayerDataManager.getChatMsgDatas();

            switch(msg.what)
            {
                case MSG_ADDED_ONE_CHAT_MSG:
                    {
                        io.rong.imlib.model.Message message = (io.rong.imlib.model.Message)msg.obj;

                        // Evict the oldest row and tell the adapter first, so positions stay in
                        // step before the new row goes to the end.
                        if(chatMessageDatas.size() >= MSG_MAX_NUM)
                        {
                            chatMessageDatas.remove(0);
                            mRecyclerAdapter.notifyItemRemoved(0);
                        }

                        message.getSenderUserId();
                        TextMessage textMessage = (TextMessage) message.getContent();
                        Utils.log(TAG, "chatText", "content:" + textMessage.getContent() + ", extra:" + textMessage.getExtra());
                        // The row is built from the text and its extra JSON; isChatDataAvalible
                        // then decides whether it is shown at all.
                        ChatMessageData chatMessageData = new ChatMessageData(mContext, textMessage);

                        if (chatMessageData.isChatDataAvalible()) {
                            chatMessageDatas.add(chatMessageData);
                        } else {
                            hasAddChatMsg = false;
                        }

                        // When nothing was added this points at the previous last row, but it is
                        // only used when hasAddChatMsg is true.
                        lastPosition = chatMessageDatas.size() - 1;
                        if (hasAddChatMsg) {
                            mRecyclerAdapter.notifyItemInserted(lastPosition);

                            if(isLastChatMsgShow) {
                                mRecyclerView.smoothScrollToPosition(lastPosition);
                            } else {
                                mNewMsgBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case MSG_ADDED_ONE_CMD_MSG:
                    {
                        io.rong.imlib.model.Message message = (io.rong.imlib.model.Message)msg.obj;          // 赋值为数据对象
                        // The sender id is used by the gift rows and by the prize fireworks below.
                        String senderId = message.getSenderUserId();
                        CommandNotificationMessage cnMessage = (CommandNotificationMessage)message.getContent();
                        Utils.log(TAG, "ChatHandler.handleMessage", "one CMD msg, name:" + cnMessage.getName() + ", data:" + cnMessage.getData());

                        String cnmName = cnMessage.getName();
                        // close_room and status are handled first and leave through break, so they
                        // never trim the list or reach the shared notify step at the end of the
                        // case.
                        if("close_room".equals(cnmName))
                        {
                            ChatViewWrapper.this.mLiveActivityCallback.onCloseRoomMsgReceive();
                            break;
                        }
                        else if("status".equals(cnmName))
                        {
                            try {
                                JSONObject startRoomJo = new JSONObject(cnMessage.getData());
                                //当code=0是主播不在  =1表示再线
                                if(!startRoomJo.isNull("code")) {
                                    int code = startRoomJo.getInt("code");
                                    // Following the comment above, 1 means the actor is present.
                                    // Any other code, 0 included, reports the actor as away; a
                                    // missing or null code reports nothing.
                                    if (code == 1) {
                                        ChatViewWrapper.this.mLiveActivityCallback.onAFKMsgReceive(false);
                                    } else {
                                        ChatViewWrapper.this.mLiveActivityCallback.onAFKMsgReceive(true);
                                    }
                                }
                            } catch(Exception e) {
                                // A malformed status payload is only logged, and the away state
                                // stays as it was.
                                e.printStackTrace();
                            }
                            break;
                        }
                        else if("gift".equals(cnmName) || "joinChat".equals(cnmName) || "shower_msg".equals(cnmName) || "scrollTitle".equals(cnmName) || "receiveGift".equals(cnmName) || "gagNtf".equals(cnmName) || "gagRollback".equals(cnmName) || "prizeReceive".equals(cnmName) || "online".equals(cnmName) || "rtr_room".equals(cnmName) || "buy_car".equals(cnmName))
                        {
                            // This trim runs once for every listed command name, before the branch
                            // for that name, including names that add no row.
                            if(chatMessageDatas.size() >= MSG_MAX_NUM)
                            {
                                chatMessageDatas.remove(0);
                                mRecyclerAdapter.notifyItemRemoved(0);
                            }

                            // The gift data is a JSON array whose first object holds showType,
                            // isAllRoom and showerRoomId. Absent keys keep 0, 0 and null, and a
                            // parse error keeps whatever was read before it.
                            if("gift".equals(cnmName)) {
                                int showType = 0;
                                int isAllRoom = 0;      // 是否全站
                                String showerRoomId = null;
                                try {
                                    JSONArray giftJa = new JSONArray(cnMessage.getData());
                                    JSONObject giftJo = giftJa.getJSONObject(0);
                                    if(giftJo.has("showType")){
                                        showType = giftJo.getInt("showType");
                                    }
                                    if(giftJo.has("isAllRoom")){
                                        isAllRoom = giftJo.getInt("isAllRoom");
                                    }
                                    if(giftJo.has("showerRoomId")){
                                        showerRoomId = giftJo.getString("showerRoomId");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // showType 0 is a plain gift: it gets a chat row when valid, plus
                                // a number animation when the row asks for one, with no room
                                // check.
                                if(showType == 0)
                                {
                                    ChatMessageData chatMessageData = new ChatMessageData(mContext, senderId, mLiveActivityCallback.getActorName(), cnMessage);

                                    if (chatMessageData.isChatDataAvalible()) {
                                        chatMessageDatas.add(chatMessageData);
                                    } else {
                                        hasAddChatMsg = false;
                                    }

                                    if (chatMessageData.isNeedGiftAnim()) {
                                        addGiftNumAnim(chatMessageData.getSenderName(), chatMessageData.getSenderId(), chatMessageData.getShowerName(),
                                                chatMessageData.getGiftNum(), chatMessageData.getSenderUrl(), chatMessageData.getGiftId(), chatMessageData.getGiftUrl());
                                    }
                                } else {
                                    // For gifts with effect bits, a chat row is kept only when
                                    // showerRoomId equals this room's id. A null showerRoomId
                                    // never matches, so such a gift adds no row here.
                                    ChatMessageData chatMessageData = new ChatMessageData(mContext, senderId, mLiveActivityCallback.getActorName(), cnMessage);


                                    //显示的时候，比较是否是当前页面主播房间如果是就显示数据，如果不是当前页面主播房间就不显示数据
                                    if(mLiveActivityCallback.getRoomId().equals(showerRoomId)){
                                        if (chatMessageData.isChatDataAvalible()) {
                                            chatMessageDatas.add(chatMessageData);
                                        } else {
                                            hasAddChatMsg = false;
                                        }
                                    } else {
                                        hasAddChatMsg = false;
                                    }

                                    // &为位与运算符 使用到的集中礼物效果

                                    // 在礼物数量方式显示
                                    if((showType & 1) > 0 && ((isAllRoom & 1) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                        // Each effect checks its own bit twice: in showType to
                                        // want the effect, and in isAllRoom to allow it outside
                                        // the gift's room. For example, showType 6 and isAllRoom 2
                                        // in another room: bit 2 passes both checks, so the
                                        // roll-word animation plays, while bit 4 fails both
                                        // isAllRoom and the room check, so no frame animation
                                        // plays.
                                        addGiftNumAnim(chatMessageData.getSenderName(), chatMessageData.getSenderId(), chatMessageData.getShowerName(),
                                                chatMessageData.getGiftNum(), chatMessageData.getSenderUrl(), chatMessageData.getGiftId(), chatMessageData.getGiftUrl());
                                    }
                                    //在天际显示
                                    if((showType & 2) > 0 && ((isAllRoom & 2) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                        // The first argument 1 selects the gift form of the
                                        // roll-word animation; prizeReceive passes 2.
                                        mAnimDataCallback.showRollWordAnim(1, chatMessageData.getGiftNum(), chatMessageData.getGiftUrl(), chatMessageData.getShowerName(), chatMessageData.getSenderName());
                                    }
                                    // 在主播周围显示全站礼物
                                    if((showType & 4) > 0 && ((isAllRoom & 4) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                        // The frame wrapper takes giftId before giftNum, unlike
                                        // addGiftNumAnim.
                                        addGiftFrameAnim(chatMessageData.getSenderName(), chatMessageData.getSenderId(),
                                                chatMessageData.getShowerName(), chatMessageData.getGiftId(), chatMessageData.getGiftNum(), chatMessageData.getSenderUrl());
                                    }
                                    // 在跑道上显示送礼
                                    if((showType & 8) > 0 && ((isAllRoom & 8) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                        // The scroll-screen wrapper also shows the message text
                                        // taken from the row.
                                        addGiftScrollScreenAnim(chatMessageData.getShowerName(),
                                                chatMessageData.getSenderName(), chatMessageData.getMsgContext(), chatMessageData.getGiftId(), chatMessageData.getGiftNum(), chatMessageData.getSenderUrl());
                                    }

                                }
                            } else if("buy_car".equals(cnmName)) {

                                 // The first object of the data array supplies nickName, levelCode
                                 // and productName for the rolling car animation, each null when
                                 // absent. A purchase never makes a chat row.
                                 try {
                                    JSONArray carJsonArray = new JSONArray(cnMessage.getData());
                                    JSONObject carJson = carJsonArray.getJSONObject(0);
                                    System.out.println("zfz"+carJson.toString());
                                     String userName = null;
                                     if(carJson.has("nickName")){
                                         userName = carJson.getString("nickName");
                                     }
                                     String carLevel = null;
                                     if(carJson.has("levelCode")){
                                         carLevel = carJson.getString("levelCode");
                                     }
                                     String carImg = null;
                                     if(carJson.has("productName")){
                                         carImg = carJson.getString("productName");
                                     }
                                     // Called even when some keys were missing, so the callback
                                     // must accept null values.
                                     mAnimDataCallback.showRollCarAnim(carLevel,userName,carImg);
                                } catch (JSONException e) {
                                     e.printStackTrace();
                                }

                                hasAddChatMsg = false;
                            }else if("joinChat".equals(cnmName))
                            {
                                //需進一步確定是否為接收到的時間
                                String sendTime = Utils.longToString(message.getSentTime());

                                // The entry is parsed from the raw data string. sendTime is the
                                // Rong send time as text and is compared below with the car's
                                // affect time.
                                String data = cnMessage.getData();
                                ChatMessageData chatMessageData = new ChatMessageData(mContext, data);

                                //抓取使用者資訊中的等級判斷判斷是否為高等級使用者
                                if (chatMessageData.getSenderLevel() >= 17) {
                                    //如果佇列為空，直接把資訊放到佇列後，直接顯示該動畫，替換資訊為下一筆資訊
                                    if (queueLinked.isNull()) {
                                        // Only senders at level 17 or above reach the queue. An
                                        // empty queue means no entry animation is waiting, so this
                                        // entry is queued and taken straight back out to play.
                                        // Otherwise it only joins the queue behind earlier
                                        // entries, and this method takes nothing more from it.
                                        queueLinked.enqueue(chatMessageData);
                                        mAnimDataCallback.showEnterAnim((ChatMessageData) queueLinked.dequeue());
                                        //佇列不為空，直接放到佇列中
                                    } else {
                                        queueLinked.enqueue(chatMessageData);
                                    }
                                }

                                // The car animation needs both a vehicle id and an affect time,
                                // and plays only when Utils.TimeCompareForSend returns true for
                                // the send time against that affect time.
                                if(!TextUtils.isEmpty(chatMessageData.getVehicleId()) && !TextUtils.isEmpty(chatMessageData.getAffectTime())){
                                    if(Utils.TimeCompareForSend(sendTime,chatMessageData.getAffectTime())){
                                        mAnimDataCallback.showAnimData(new CarAnimDataWrapper(chatMessageData.getVehicleId(), chatMessageData.getSenderName()));
                                    }
                                }

                                // Entries never become chat rows; they show in the entry banner
                                // instead, which clears itself two seconds later.
                                hasAddChatMsg = false;
                                bindEntryText(chatMessageData, mUserEntryTv);
                            }
                            else if("shower_msg".equals(cnmName))
                            {
                                // The int argument picks the ChatMessageData form from the data
                                // string: 0 for shower_msg, 1 for gagNtf, 2 for gagRollback.
                                ChatMessageData chatMessageData = new ChatMessageData(0, mContext, cnMessage.getData());
                                if (chatMessageData.isChatDataAvalible()) {
                                    chatMessageDatas.add(chatMessageData);
                                } else {
                                    hasAddChatMsg = false;
                                }

                                // A shower_msg also makes the fragment request the user's type
                                // again, whatever the row outcome.
                                mLiveFragCallback.requestUserType();
                            }
                            else if("receiveGift".equals(cnmName))
                            {
                                // receiveGift rows are built from the whole notification, like
                                // plain gifts, but with no sender id, actor name or room check.
                                ChatMessageData chatMessageData = new ChatMessageData(mContext, cnMessage);
                                if (chatMessageData.isChatDataAvalible()) {
                                    chatMessageDatas.add(chatMessageData);
                                } else {
                                    hasAddChatMsg = false;
                                }
                            }
                            else if("gagNtf".equals(cnmName))
                            {
                                ChatMessageData chatMessageData = new ChatMessageData(1, mContext, cnMessage.getData());
                                if (chatMessageData.isChatDataAvalible()) {
                                    chatMessageDatas.add(chatMessageData);
                                } else {
                                    hasAddChatMsg = false;
                                }
                            }
                            else if("gagRollback".equals(cnmName))
                            {
                                ChatMessageData chatMessageData = new ChatMessageData(2, mContext, cnMessage.getData());
                                if (chatMessageData.isChatDataAvalible()) {
                                    chatMessageDatas.add(chatMessageData);
                                } else {
                                    hasAddChatMsg = false;
                                }
                            }else if("prizeReceive".equals(cnmName))
                            {
                                // Reads the first object of the data array; missing keys keep
                                // their defaults. prizeCount starts at 1, so one firework plays
                                // when the key is absent.
                                try {
                                    JSONArray giftJa = new JSONArray(cnMessage.getData());
                                    JSONObject giftJo = giftJa.getJSONObject(0);
                                    int showType = 0;
                                    int isAllRoom = 0;      // 是否全站
                                    String userName = null;
                                    String showerName = null;
                                    String showerRoomId = null;
                                    String senderIconRL = null;
                                    int prizeNum = 0;
                                    int prizeCount = 1;
                                    int giftId = 0;
                                    if(giftJo.has("showType")){
                                        showType = giftJo.getInt("showType");
                                    }
                                    if(giftJo.has("isAllRoom")){
                                        isAllRoom = giftJo.getInt("isAllRoom");
                                    }
                                    if(giftJo.has("userName")){
                                        userName = giftJo.getString("userName");
                                    }
                                    if(giftJo.has("showerName")){
                                        showerName = giftJo.getString("showerName");
                                    }
                                    if(giftJo.has("showerRoomId")){
                                        showerRoomId = giftJo.getString("showerRoomId");
                                    }
                                    if(giftJo.has("userIcon")){
                                        senderIconRL = giftJo.getString("userIcon");
                                    }
                                    if(giftJo.has("prizeNum")){
                                        prizeNum = giftJo.getInt("prizeNum");
                                    }
                                    if(giftJo.has("prizeCount")){
                                        prizeCount = giftJo.getInt("prizeCount");
                                    }

                                    if(giftJo.has("giftId")){
                                        giftId = giftJo.getInt("giftId");
                                    }

                                    // An unknown giftId yields no GiftData, and then nothing at
                                    // all happens for this prize.
                                    GiftData gitData = GiftDefine.getInstance(mContext).getGiftData(giftId);
                                    if (gitData != null) {
                                        String name = gitData.getGiftName();
                                        ChatMessageData chatMessageData = new ChatMessageData(mContext, userName, name, prizeNum, cnMessage.getData());

                                        // A prize row needs both valid data and a showerRoomId
                                        // equal to this room's id.
                                        if(chatMessageData.isChatDataAvalible() && mLiveActivityCallback.getRoomId().equals(showerRoomId))
                                        {
                                            chatMessageDatas.add(chatMessageData);
                                        } else {
                                            hasAddChatMsg = false;
                                        }


                                        // 消息块显示
                                        lastPosition = chatMessageDatas.size() - 1;
                                        // This branch notifies the adapter itself and clears
                                        // hasAddChatMsg at the end, so the shared step after the
                                        // name branches does not insert the same row a second
                                        // time.
                                        if (hasAddChatMsg) {
                                            mRecyclerAdapter.notifyItemInserted(lastPosition);
                                            if(isLastChatMsgShow) {
                                                mRecyclerView.smoothScrollToPosition(lastPosition);
                                            } else {
                                                mNewMsgBtn.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        if((showType & 2) > 0 && ((isAllRoom & 2) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                            // The second roll-word form carries the prize number
                                            // and no gift image.
                                            mAnimDataCallback.showRollWordAnim(2, prizeNum, "", showerName, userName);
                                        }


                                        if((showType & 4) > 0 && ((isAllRoom & 4) > 0 || mLiveActivityCallback.getRoomId().equals(showerRoomId))) {
                                            // One firework per prizeCount, each showing prizeNum.
                                            // For example, prizeCount 3 with prizeNum 50 sends
                                            // three firework wrappers of 50.
                                            for(int i = 0; i < prizeCount; i++) {
                                                addFireworkAnim(userName, senderId, prizeNum, senderIconRL);
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Always cleared here: either the row was already notified above,
                                // or none was added.
                                hasAddChatMsg = false;
                            } else if("online".equals(cnmName)) {
                                // The data object's num becomes the viewer count. A missing num
                                // throws and is only logged, so the count stays unchanged.
                                hasAddChatMsg = false;
                                try {
                                    JSONObject onlineJo = new JSONObject(cnMessage.getData());
                                    int viewerNum = onlineJo.getInt("num");
                                    mLiveFragCallback.updateViewerNum(viewerNum);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }  else if("rtr_room".equals(cnmName)) {
                                // Rebuilds the whole viewer list from userListAllJson.list. Any
                                // malformed entry aborts the refresh, so a partial list is never
                                // passed on.
                                hasAddChatMsg = false;
                                try {
                                    JSONObject rtrRoomJo = new JSONObject(cnMessage.getData());
                                    JSONObject userListJo = rtrRoomJo.getJSONObject("userListAllJson");
                                    JSONArray userListJa = userListJo.getJSONArray("list");

                                    LinkedList<ViewerInfoData> infoDatas = new LinkedList<>();

                                    for(int i = 0; i < userListJa.length(); i++) {
                                        JSONObject userJo =userListJa.getJSONObject(i);
                                        ViewerInfoData viewerInfoData = new ViewerInfoData(userJo);
                                        infoDatas.add(viewerInfoData);
                                    }

                                    // The new list replaces the fragment's viewer list in one
                                    // call.
                                    mLiveFragCallback.viewerListRefresh(infoDatas);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            // Unknown command names end the case here, without trimming or
                            // notifying.
                            break;
                        }
                        // Shared tail for the listed names that added a row: notify the insert at
                        // the end, then scroll or raise the button.
                        lastPosition = chatMessageDatas.size()-1;
                        if(hasAddChatMsg) {
                            mRecyclerAdapter.notifyItemInserted(lastPosition);
                            if(isLastChatMsgShow) {
                                mRecyclerView.smoothScrollToPosition(lastPosition);
                            } else {
                                mNewMsgBtn.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    break;
                // The user's own sent text is appended like a received one; the oldest row is
                // dropped only when the list holds exactly MSG_MAX_NUM rows.
                case MSG_SEND_CHAT_MSG_SUCCESS:
                    {
                        TextMessage chatTextMessage = (TextMessage)msg.obj;

                        if(chatMessageDatas.size() == MSG_MAX_NUM) {
                            chatMessageDatas.remove(0);
                            mRecyclerAdapter.notifyItemRemoved(0);
                        }

                        ChatMessageData chatMessageData = new ChatMessageData(mContext, chatTextMessage);
                        if (chatMessageData.isChatDataAvalible()) {
                            chatMessageDatas.add(chatMessageData);
                        } else {
                            hasAddChatMsg = false;
                        }

                        lastPosition = chatMessageDatas.size() - 1;
                        if (hasAddChatMsg) {
                            mRecyclerAdapter.notifyItemInserted(lastPosition);
                            if(isLastChatMsgShow) {
                                mRecyclerView.smoothScrollToPosition(lastPosition);
                            } else {
                                mNewMsgBtn.setVisibility(View.VISIBLE);
                            }
                        }

                        // Counted for UmengSendChatAmount whether or not the row was valid.
                        ChatMsgNum++;
                    }
                    break;
                case MSG_SEND_CHAT_HAS_BEEN_FORBID:
                    {
                        // Only a toast: the blocked text is not appended.
                        Toast.makeText(mContext, R.string.player_send_msg_forbid_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOGIN_USER_ENTRY_ROOM:
                    {
                        // Welcome rows are built from a flag alone, true for a logged-in user and
                        // false for a visitor. They are added with no trim and no validity check.
                        chatMessageDatas.add(new ChatMessageData(mContext, true));
                        lastPosition = chatMessageDatas.size()-1;
                        mRecyclerAdapter.notifyItemInserted(lastPosition);

                        if(isLastChatMsgShow){
                            mRecyclerView.smoothScrollToPosition(lastPosition);
                        } else {
                            mNewMsgBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_VISITOR_ENTRY_ROOM:
                    {
                        chatMessageDatas.add(new ChatMessageData(mContext, false));
                        lastPosition = chatMessageDatas.size()-1;
                        mRecyclerAdapter.notifyItemInserted(lastPosition);

                        if(isLastChatMsgShow) {
                            mRecyclerView.smoothScrollToPosition(lastPosition);
                        } else {
                            mNewMsgBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_EMPTY_ENTRY_MSG:
                    // Blanks the entry banner; bindEntryText posts this code with a delay.
                    mUserEntryTv.setText("");
            }
        }
    };

    /**
     * Binds one chat row. Smileys become image spans of mImageSpanHeight, LinkMovementMethod lets
     * the name spans receive taps, and a tap on any id except "0" opens the card dialog.
     */
    private void bindTextView(ChatMessageData chatMessageData, TextView textView){
        textView.setText(mSmileyParser.replace(chatMessageData.getChatSpanStrBuilder(), mImageSpanHeight));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener is set on the data object at each bind, so a recycled view always opens the
        // card for the row it now shows.
        chatMessageData.setNameOnClickListener(new ChatMessageData.NameClickListener() {
            @Override
            public void onClick(String clickNameId, boolean clickNameIssuperMananger) {
                if(!TextUtils.equals("0", clickNameId)){
                    showPlayerCardDialog(clickNameId, clickNameIssuperMananger);
                }
            }
        });
    }

    /**
     * Same binding as bindTextView, but for the single entry banner, followed by a delayed clear.
     */
    private void bindEntryText(ChatMessageData chatMessageData, TextView textView){
        textView.setText(mSmileyParser.replace(chatMessageData.getChatSpanStrBuilder(), mImageSpanHeight));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        chatMessageData.setNameOnClickListener(new ChatMessageData.NameClickListener() {
            @Override
            public void onClick(String clickNameId, boolean clickNameIssuperMananger) {
                if(!TextUtils.equals("0", clickNameId)){
                    showPlayerCardDialog(clickNameId, clickNameIssuperMananger);
                }
            }
        });
        // Cancelling the pending clear first restarts the two-second timer. For example, entries
        // at 0 s and 1.5 s keep the banner up until 3.5 s.
        mChatHandler.removeMessages(MSG_EMPTY_ENTRY_MSG);
        Message message = new Message();
        message.what = MSG_EMPTY_ENTRY_MSG;
        mChatHandler.sendMessageDelayed(message, 2000);
    }

    /**
     * Reports how many messages were sent since the last report as the value of a live_chat event,
     * with room, artist and uid attributes, then zeroes the counter.
     */
    private void UmengSendChatAmount(){

        Map<String, String> map = new HashMap<String, String>();
        String roomId = mLiveActivityCallback.getRoomId();
        String artist_Id = null;
        map.put("room", roomId);
        // artist is added only when room info and its shower data both exist; otherwise the event
        // goes out without it.
        if(mPlayerDataManager != null && mPlayerDataManager.getRoomInfo(roomId) != null && mPlayerDataManager.getRoomInfo(roomId).getShowerInfoData() != null){

            artist_Id = String.valueOf(mPlayerDataManager.getRoomInfo(roomId).getShowerInfoData().getVsId());
            map.put("artist", artist_Id);
        }
        String imId = MineDataManager.getInstance(mContext).getMineData().getImId();
        map.put("uid", imId);
        MobclickAgent.onEventValue(mContext, "live_chat", map, ChatMsgNum);
        ChatMsgNum = 0;
    }

    @Override
    public void onSentSuccess(TextMessage textMessage) {
        Message msg = new Message();
        msg.what = MSG_SEND_CHAT_MSG_SUCCESS;
        msg.obj = textMessage;
        mChatHandler.sendMessage(msg);
    }

    public void sendMsgToRoom(Editable editable) {
        MineDataManager.getInstance(mContext).getMineBadgeDatas();
        String mineDataStr = MineDataManager.getInstance(mContext).getMineData().getImExtraStr();
        // Writes the current room power type into userInfo.powerType of the user's IM extra JSON.
        // If the string is not valid JSON or has no userInfo, the exception is swallowed and the
        // string is sent unchanged.
        try {
            // 附带当前房间内的身份
            JSONObject jo = new JSONObject(mineDataStr);
            JSONObject userInfoJo = jo.getJSONObject("userInfo");
            userInfoJo.put("powerType", mLiveFragCallback.getUserType());
            mineDataStr = jo.toString();
        } catch (Exception e) {
        }
        String content = editable.toString();
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setContent(content);
        textMessage.setExtra(mineDataStr);
        // The outcome arrives on mImSendChatMsgCallback, which appends the text only on success.
        mPlayerDataManager.sendMsgToRoom(mLiveActivityCallback.getRoomId(), content, mineDataStr, mImSendChatMsgCallback);
        // Returns to the bottom right away, so the user's own row is in view when it arrives.
        backToBottomChatItem();
    }

    /**
     * Keeps no list of its own: each count and each bind reads PlayerDataManager's chat list. That
     * list must therefore change only on the thread that also sends the matching notify.
     */
    class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = mInflater.inflate(R.layout.chat_msg_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(rootView);

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The row is read at bind time, so it reflects any trim already notified by
            // mChatHandler.
            ChatMessageData chatMsgData = PlayerDataManager.getInstance(mContext).getChatMsgDatas().get(position);

            bindTextView(chatMsgData, holder.msgTextView);
        }

        @Override
        public int getItemCount() {
            return PlayerDataManager.getInstance(mContext).getChatMsgDatas().size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView msgTextView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                msgTextView = (TextView) itemView.findViewById(R.id.chat_msg_text_view);
            }
        }
    }

    /**
     * Same layout and tap handling as ChatRecyclerAdapter, but over the ImBaseData list and its
     * spans.
     */
    class NewChatRecyclerAdapter extends RecyclerView.Adapter<NewChatRecyclerAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = mInflater.inflate(R.layout.chat_msg_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(rootView);

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ImBaseData chatMsgData = PlayerDataManager.getInstance(mContext).getChatImDatas().get(position);

            holder.msgTextView.setText(mSmileyParser.replace(chatMsgData.getSpanStrBuilder(), mImageSpanHeight));
            holder.msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // As in bindTextView, a tap on id "0" is ignored and any other id opens the card.
            chatMsgData.setNameOnClickListener(new ImBaseData.NameClickListener() {
                @Override
                public void onClick(String clickNameId, boolean clickNameIssuperMananger) {
                    if(!TextUtils.equals("0", clickNameId)){
                        showPlayerCardDialog(clickNameId, clickNameIssuperMananger);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return PlayerDataManager.getInstance(mContext).getChatImDatas().size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView msgTextView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                msgTextView = (TextView) itemView.findViewById(R.id.chat_msg_text_view);
            }
        }
    }

    /**
     * Each add...Anim method wraps its arguments in an animation data object and hands it to
     * mAnimDataCallback.showAnimData. The number wrapper takes giftNum before giftId.
     */
    private void addGiftNumAnim(String senderName, String senderId, String showerName, int giftNum, String senderUrl, int giftId, String icon){

        NumAnimDataWrapper numAnimDataWrapper = new NumAnimDataWrapper(senderName, senderId, showerName, giftNum, senderUrl, giftId, icon);
        mAnimDataCallback.showAnimData(numAnimDataWrapper);
    }

    /**
     * The frame wrapper takes giftId before giftNum; the callers above pass them in that order.
     */
    private void addGiftFrameAnim(String senderName, String senderId, String showerName, int giftId, int giftNum, String senderIconUrl) {

        FrameAnimDataWrapper frameAnimDataWrapper = new FrameAnimDataWrapper(senderName, senderId, showerName, giftId, giftNum, senderIconUrl);
        mAnimDataCallback.showAnimData(frameAnimDataWrapper);
    }

    /**
     * The scroll-screen wrapper puts the actor name first and carries the words to display.
     */
    private void addGiftScrollScreenAnim(String showerName, String senderName, String speakWords, int giftId, int giftNum, String senderIconUrl) {

        ScrollScreenAnimDataWrapper scrollScreenAnimDataWrapper = new ScrollScreenAnimDataWrapper(showerName, senderName, speakWords, giftId, giftNum, senderIconUrl);
        mAnimDataCallback.showAnimData(scrollScreenAnimDataWrapper);
    }

    /**
     * One call makes one firework; the prize branch repeats it prizeCount times.
     */
    private void addFireworkAnim(String senderName, String senderId, int number, String senderIconUrl){

        FireworkAnimDataWrapper fireworkAnimDataWrapper = new FireworkAnimDataWrapper(senderName, senderId, number, senderIconUrl);
        mAnimDataCallback.showAnimData(fireworkAnimDataWrapper);
    }

    /**
     * Opens the card at once, with the default avatar and the content hidden, then requests the
     * clicked user's data. The content appears only when the callback posts SUCCESS to `handler`.
     */
    private void showPlayerCardDialog(String clickNameId, boolean clickNameIssuperMananger) {
        mAvatarImg.setImageResource(R.mipmap.sys_info_logo);

        mCardDialogContent.setVisibility(View.INVISIBLE);
        // Showing the dialog before the reply gives immediate feedback, and hiding the content
        // keeps the previous user's details out of view meanwhile.
        mDialog.show();

        // mActorId is looked up from room info the first time and cached. If none is found,
        // PARSE_FAILED shows the failure toast while the dialog stays open with its content
        // hidden.
        if (TextUtils.isEmpty(mActorId)) {
            RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mLiveActivityCallback.getRoomId());
            if (roomInfo != null) {
                mActorId = String.valueOf(roomInfo.getShowerInfoData().getVsId());
            }
            if (mActorId != null && !TextUtils.isEmpty(mActorId)) {
                mPlayerDataManager.requestClickNameInfoWithHttp(clickNameId, clickNameIssuperMananger, mActorId, mClickNameInfoCallback);
            } else {
                handler.sendEmptyMessage(PARSE_FAILED);
            }
        } else {
            mPlayerDataManager.requestClickNameInfoWithHttp(clickNameId, clickNameIssuperMananger, mActorId, mClickNameInfoCallback);
        }
    }

    /**
     * Posts the parsed user data to `handler`, even when it is null; `handler` turns a null into
     * PARSE_FAILED.
     */
    private PlayerDataManager.ClickNameInfoCallback mClickNameInfoCallback = new PlayerDataManager.ClickNameInfoCallback() {
        @Override
        public void parseCliclNameUSerData(ClickNameUserData clickNameUserData) {
            Message message = new Message();
            message.obj = clickNameUserData;
            message.what = SUCCESS;
            handler.sendMessage(message);
        }
    };

    /**
     * Runs the card dialog on its looper: SUCCESS fills the card, PARSE_FAILED shows a toast, and
     * OPERATE_PERMISSION closes the card and shows the given text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS: {
                    final ClickNameUserData clickNameUserData = (ClickNameUserData) msg.obj;
                    if (clickNameUserData == null) {
                        handler.sendEmptyMessage(PARSE_FAILED);
                    } else {
                        mCardDialogContent.setVisibility(View.VISIBLE);

                        // 初始为不显示
                        mUbUserTitle.setVisibility(View.GONE);
                        // The dialog views are reused for every tap, so each optional part is
                        // reset here before this user's data decides what to show. Without the
                        // reset, the previous target's buttons would remain.
                        mShowerPic.setVisibility(View.GONE);
                        operateTypeLl.setVisibility(View.GONE);
                        gagLl.setVisibility(View.GONE);
                        gagGMLl.setVisibility(View.GONE);
                        mTipOffLl.setVisibility(View.VISIBLE);
                        playerCardPermissionLl.setVisibility(View.GONE);
                        operateAdminBtn.setVisibility(View.GONE);
                        operateVipBtn.setVisibility(View.GONE);

                        String ubUserLevelPic = clickNameUserData.getUbUserLevelPic();
                        String ubUserTitlePic = clickNameUserData.getUbUserTitlePic();
                        String avatar = clickNameUserData.getAvatar();
                        String nickName = clickNameUserData.getNickName();
                        String vsId = clickNameUserData.getVsId();
                        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mLiveActivityCallback.getRoomId());
                        // For the room's own actor, the actor marker is shown and the level icon
                        // comes from a local badge resource chosen by the actor's code. Everyone
                        // else gets the level picture loaded from its URL.
                        if (roomInfo != null) {
                            if(TextUtils.equals(clickNameUserData.getVsId(), String.valueOf(roomInfo.getShowerInfoData().getVsId()))){
                                mShowerPic.setVisibility(View.VISIBLE);

                                BadgeDefine badgeDefine = new BadgeDefine(mContext);
                                int resIdByText = badgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(roomInfo.getShowerInfoData().getCode()));
                                mUbUserLevel.setImageResource(resIdByText);
                            }else{
                                Picasso.with(mContext).load(ubUserLevelPic).into(mUbUserLevel);
                            }
                        } else {
                            Picasso.with(mContext).load(ubUserLevelPic).into(mUbUserLevel);
                        }

                        // Badge row: the user's badges first, then grey copies of the week badges
                        // they lack, on a new horizontal layout manager.
                        ArrayList<UserWeekBadge> playerCardWeekBadge = getPlayerCardWeekBadge(clickNameUserData.getUbBadgeList());
                        PlayCardWeekBadgeRecyclerAdapter playCardWeekBadgeRecyclerAdapter = new PlayCardWeekBadgeRecyclerAdapter();
                        playCardWeekBadgeRecyclerAdapter.setBitMapListData(playerCardWeekBadge);
                        mUbBadgeListRv.setAdapter(playCardWeekBadgeRecyclerAdapter);
                        MyLayoutManager linearLayoutManagerHorizontal = new MyLayoutManager(mContext);//横向滑动
                        linearLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mUbBadgeListRv.setLayoutManager(linearLayoutManagerHorizontal);
                        mUbBadgeListRv.setVisibility(View.VISIBLE);

                        // The title picture is shown only when a URL is given; it was hidden by
                        // the reset above.
                        if (!TextUtils.isEmpty(ubUserTitlePic)) {
                            mUbUserTitle.setVisibility(View.VISIBLE);
                            new ImageData(ubUserTitlePic).showImageToView(mContext, mUbUserTitle);
                        }
                        // With no avatar URL, the default logo set in showPlayerCardDialog stays.
                        if(!TextUtils.isEmpty(avatar)) {
                            Picasso.with(mContext).load(avatar).placeholder(R.mipmap.sys_info_logo).into(mAvatarImg);
                        }
                        mNickNameTv.setText(nickName);
                        mVsIdTv.setText("ID:" + vsId);

                        // Management controls appear only for a logged-in viewer; a visitor sees
                        // only the user info and the tip-off entry.
                        if (mMineData.isLogin()) {
                            int userType = 0;
                            if(mMineData.getUserType() == 11){
                                //当我们自己是超管时，我们用自己的身份
                                userType = 11;
                            } else {
                                //当自己不是超管时，使用房间内的身份
                                userType = mMineData.getCurrentRoomUserType();
                            }

                            // Viewer type 11: a target that is also type 11 gets no controls and
                            // no tip-off. Any other target gets both gag toggles, each labelled
                            // set or unset according to the target's current state.
                            if (userType == 11) {
                                if (clickNameUserData.isClickNameIssuperMananger()) {
                                    // Overwrites the target's type on the data object, so the
                                    // checks below treat this card as type 11.
                                    clickNameUserData.setUserType("11");
                                    mTipOffLl.setVisibility(View.GONE);
                                } else {
                                    operateTypeLl.setVisibility(View.VISIBLE);
                                    mTipOffLl.setVisibility(View.GONE);

                                    if (clickNameUserData.isGagUser()) {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                                    } else {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                                    }

                                    if (clickNameUserData.isGagGMUser()) {
                                        gagGMLl.setVisibility(View.VISIBLE);
                                        operateGagGMTv.setText(mContext.getResources().getString(R.string.unset_gagGM));
                                    } else {
                                        gagGMLl.setVisibility(View.VISIBLE);
                                        operateGagGMTv.setText(mContext.getResources().getString(R.string.set_gagGM));
                                    }
                                }
                            } else if (userType == 2) {
                                // Viewer type 2 can only gag targets of type 3; other targets show
                                // no controls.
                                if (Integer.valueOf(clickNameUserData.getUserType()) == 3) {
                                    operateTypeLl.setVisibility(View.VISIBLE);
                                    mTipOffLl.setVisibility(View.VISIBLE);

                                    if (clickNameUserData.isGagUser()) {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                                    } else {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                                    }
                                }
                            } else if (userType == 1) {
                                // Viewer types 1 and 3 get the operate panel and tip-off, but no
                                // gag toggle.
                                operateTypeLl.setVisibility(View.VISIBLE);
                                mTipOffLl.setVisibility(View.VISIBLE);
                            }else if(userType == 3){
                                operateTypeLl.setVisibility(View.VISIBLE);
                                mTipOffLl.setVisibility(View.VISIBLE);
                            }

                            // When the viewer is the room's actor and taps someone else, extra
                            // buttons follow the target's type: 1 offers add-admin and cancel-VIP,
                            // 2 offers cancel-admin, and 3 offers the gag toggle plus add-admin
                            // and add-VIP.
                            if (mMineData.getMineId() == Integer.valueOf(mActorId) && mMineData.getMineId() !=Integer.valueOf(clickNameUserData.getVsId())) {
                                switch (Integer.valueOf(clickNameUserData.getUserType())) {
                                    case 1:
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_add_admin);
                                        operateVipBtn.setVisibility(View.VISIBLE);
                                        operateVipBtn.setText(mContext.getResources().getString(R.string.player_card_cancel_vip));
                                        break;
                                    case 2:
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_cancel_admin);
                                        break;
                                    case 3:
                                        operateTypeLl.setVisibility(View.VISIBLE);
                                        if (clickNameUserData.isGagUser()) {
                                            gagLl.setVisibility(View.VISIBLE);
                                            operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                                        } else {
                                            gagLl.setVisibility(View.VISIBLE);
                                            operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                                        }
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_add_admin);
                                        operateVipBtn.setVisibility(View.VISIBLE);
                                        operateVipBtn.setText(mContext.getResources().getString(R.string.player_card_add_vip));
                                        break;
                                }
                            }

                            // The listeners are reinstalled on every fill and capture this
                            // clickNameUserData, replacing those of the previous target. Tip-off
                            // sends no request; it closes the dialog with the success toast.
                            mTipOffLl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Message message = new Message();
                                    message.what = OPERATE_PERMISSION;
                                    message.obj = mContext.getResources().getString(R.string.tip_off_success);
                                    handler.sendMessage(message);
                                }
                            });

                            gagLl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Gag toggle: the target's current state picks unset or set.
                                    // Both send operation type "2" with the actor id, target id
                                    // and name, the viewer's id and the room id. Code 200 shows
                                    // the local success text; any other code shows the server's
                                    // errorMsg.
                                    String type = String.valueOf(2);
                                    if (clickNameUserData.isGagUser()) {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.unset_gag_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestUnsetGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), type, mLiveActivityCallback.getRoomId(), mOperateClickNameCallback);
                                    } else {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.set_gag_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), type, mLiveActivityCallback.getRoomId(), mOperateClickNameCallback);
                                    }
                                }
                            });

                            gagGMLl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Global gag toggle: only the viewer's id and the target's id
                                    // are sent, with no room.
                                    if (clickNameUserData.isGagGMUser()) {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.unset_gagGM_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestUnsetGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateClickNameCallback);
                                    } else {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.set_gagGM_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateClickNameCallback);
                                    }
                                }
                            });

                            operateAdminBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Target type 2 is removed from admin; any other type is
                                    // added. The result goes through the same OPERATE_PERMISSION
                                    // path.
                                    String userType = clickNameUserData.getUserType();
                                    if (Integer.valueOf(userType) == 2) {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.player_card_cancel_admin_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestCancelRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mLiveActivityCallback.getRoomId(), mOperateClickNameCallback1);
                                    } else {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.player_card_add_admin_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestAddRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mLiveActivityCallback.getRoomId(), mOperateClickNameCallback1);
                                    }
                                }
                            });

                            operateVipBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Target type 1 has VIP cancelled; any other type gets VIP
                                    // added.
                                    String userType = clickNameUserData.getUserType();
                                    if (Integer.valueOf(userType) == 1) {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.player_card_cancel_vip_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestcancelRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mLiveActivityCallback.getRoomId(), mOperateClickNameCallback1);
                                    } else {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", code + "");
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200) {
                                                    message.obj = mContext.getResources().getString(R.string.player_card_add_vip_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestAddRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mLiveActivityCallback.getRoomId(), mOperateClickNameCallback1);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case PARSE_FAILED:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    break;
                case OPERATE_PERMISSION:
                    // Every operation result, success text or error, ends here. The dialog is
                    // dismissed before the toast, so the card never stays open showing the old
                    // state.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    String errorMsg = (String) msg.obj;
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Called once from the constructor. It inflates the card layout into a transparent dialog,
     * centred horizontally and closed by a tap outside, and caches each child view that `handler`
     * later fills.
     */
    private void preShowCardDialog() {
        View view = mInflater.inflate(R.layout.player_view_user_card, null);
        mDialog = new Dialog(mContext, R.style.transparentWindowStyle);

        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);    //设置居中显示

        window.setAttributes(wl);
        mDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        mCardDialogContent = (LinearLayout) mDialog.findViewById(R.id.dialog_content);

        mUbUserLevel = (ImageView) mDialog.findViewById(R.id.user_level_pic);
        mUbUserTitle = (ImageView) mDialog.findViewById(R.id.user_title_pic);
        mShowerPic = (ImageView) mDialog.findViewById(R.id.shower_pic);
        mAvatarImg = (ImageView) mDialog.findViewById(R.id.avatar);
        mNickNameTv = (TextView) mDialog.findViewById(R.id.nickName);
        mVsIdTv = (TextView) mDialog.findViewById(R.id.vs_id);
        mUbBadgeListRv = (RecyclerView) mDialog.findViewById(R.id.player_card_badge_rv);
        operateTypeLl = (LinearLayout) mDialog.findViewById(R.id.operate_type);
        mTipOffLl = (LinearLayout) mDialog.findViewById(R.id.tip_off_ll);
        gagLl = (LinearLayout) mDialog.findViewById(R.id.gag_ll);
        operateGagTv = (TextView) mDialog.findViewById(R.id.operate_gag);
        gagGMLl = (LinearLayout) mDialog.findViewById(R.id.gagGM_ll);
        operateGagGMTv = (TextView) mDialog.findViewById(R.id.operate_gagGM);
        playerCardPermissionLl = (LinearLayout) mDialog.findViewById(R.id.player_card_permission);
        operateAdminBtn = (Button) mDialog.findViewById(R.id.operate_admin);
        operateVipBtn = (Button) mDialog.findViewById(R.id.operate_vip);
    }

    /**
     * Builds the badge row. For each of the user's badges, a known code becomes a type 2 entry
     * holding a colour bitmap of the local drawable, and an unknown code becomes a type 1 entry
     * holding its URL. For example, known codes A, B, C and user badges A and X give A in colour,
     * X by URL, then B and C in grey, in the map's iteration order.
     */
    private ArrayList<UserWeekBadge> getPlayerCardWeekBadge(ArrayList<UserWeekBadge> ubBadgeList) {
        WeekBadgeDefine weekBadgeDefine = new WeekBadgeDefine();
        HashMap<String, Integer> weekBadgeResMap = weekBadgeDefine.getWeekBadgeResMap();

        ArrayList<UserWeekBadge> weekBadgeArrayList = new ArrayList<>();

        Iterator<UserWeekBadge> iterator = ubBadgeList.iterator();
        while (iterator.hasNext()) {
            UserWeekBadge userWeekBadge = iterator.next();
            Integer existWeekBadgeResId = weekBadgeDefine.getResIdByText(userWeekBadge.getBadgeCode());
            // Each seen code is removed from the map, so only the week badges the user lacks
            // remain for the grey pass below.
            weekBadgeResMap.remove(userWeekBadge.getBadgeCode());
            if (existWeekBadgeResId == null) {
                weekBadgeArrayList.add(new UserWeekBadge(1, null, userWeekBadge.getBadgeurl()));
            } else {
                Drawable drawable = mContext.getResources().getDrawable(existWeekBadgeResId);
                Bitmap bitmap = Utils.drawableToBitamp(drawable);
                weekBadgeArrayList.add(new UserWeekBadge(2, bitmap, ""));

            }
        }

        Iterator<Map.Entry<String, Integer>> weekBadgeResMapIterator = weekBadgeResMap.entrySet().iterator();
        while (weekBadgeResMapIterator.hasNext()) {
            Map.Entry<String, Integer> next = weekBadgeResMapIterator.next();
            Integer value = next.getValue();
            Drawable drawable = mContext.getResources().getDrawable(value);
            Bitmap bitmap = Utils.drawableToBitamp(drawable);
            // Badges still in the map are appended last as black-and-white bitmaps.
            Bitmap bitmap1 = Utils.convertToBlackWhite(bitmap);

            weekBadgeArrayList.add(new UserWeekBadge(2, bitmap1, ""));
        }

        return weekBadgeArrayList;
    }

    /**
     * Shows the badge list: type 1 loads the URL with Picasso, fitted to the view, and type 2 sets
     * the prepared bitmap. setBitMapListData must be called before the adapter is attached, since
     * getItemCount reads the list.
     */
    class PlayCardWeekBadgeRecyclerAdapter extends RecyclerView.Adapter<PlayCardWeekrBadgeViewHodler> {
        private List<UserWeekBadge> mBadgeDataList;

        @Override
        public PlayCardWeekrBadgeViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            //设置自定义布局
            View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.player_card_week_badge, parent, false);
            PlayCardWeekrBadgeViewHodler playCardWeekrBadgeViewHodler = new PlayCardWeekrBadgeViewHodler(view);
            return playCardWeekrBadgeViewHodler;
        }

        @Override
        public void onBindViewHolder(PlayCardWeekrBadgeViewHodler holder, int position) {
            ImageView iv_actor_badge = holder.iv_actor_badge;
            UserWeekBadge userWeekBadge = mBadgeDataList.get(position);
            // Entries of any other type leave whatever image the recycled view already holds.
            if (userWeekBadge.getType() == 1) {
                Picasso.with(mContext).load(userWeekBadge.getBadgeurl()).fit().into(iv_actor_badge);
            } else if (userWeekBadge.getType() == 2) {
                iv_actor_badge.setImageBitmap(userWeekBadge.getBitmap());
            }
        }

        @Override
        public int getItemCount() {
            return mBadgeDataList.size();
        }

        public void setBitMapListData(List badgeDataList) {
            this.mBadgeDataList = badgeDataList;
        }
    }


    /**
     * Holds the single badge image of the player_card_week_badge layout.
     */
    class PlayCardWeekrBadgeViewHodler extends RecyclerView.ViewHolder {

        private final ImageView iv_actor_badge;

        public PlayCardWeekrBadgeViewHodler(View itemView) {

            super(itemView);
            iv_actor_badge = (ImageView) itemView.findViewById(R.id.actor_badge_iv);
        }
    }
}
