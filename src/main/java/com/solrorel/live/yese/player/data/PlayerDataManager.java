/*
 * Acts as the app-wide data hub for the live-room player: one lazily created instance sends HTTP
 * requests through HttpManager, parses their JSON, caches the results and reports back through
 * listener interfaces. Room details are cached by room id, viewer rank lists are kept in place,
 * gift and rose state goes to GiftDefine, and the balance goes to MineData. It also drives
 * chat-room membership through ImDataManager. initData sets the current room and enters it, or
 * reconnects first and enters on success. Each entry clears a join guard, so sendJoinRoomMsg
 * announces the user once per entry. getCallBack must supply the animation queue and callback
 * before a logged-in viewer joins.
 */
package com.solrorel.live.yese.player.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.QueueUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.WeekBadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.DataManager.IHttpConnectResCallback;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.dataManager.http.HttpManager.HttpRespCallback;
import com.solrorel.live.yese.live.FinishLiveFragment;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.live.data.ViewerInfoData;
import com.solrorel.live.yese.live.imData.ImBaseData;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.UserWeekBadge;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.player.animDataWrapper.CarAnimDataWrapper;
import com.solrorel.live.yese.player.gift.GiftDefine;
import com.solrorel.live.yese.storage.UserInfoStorage;
import com.solrorel.livev2.vsim.VSIMClient;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns after handing a response handler to HttpManager, and results reach
 * the caller later through the listener argument. Most methods hold that listener weakly, so a
 * pending request does not keep it reachable; if it has been collected, the result is dropped.
 */
public class PlayerDataManager {

    /**
     * Single instance, assigned once under the class lock in getInstance.
     */
    private static PlayerDataManager mSelf;
    /**
     * Listener told when the join message has been sent. It is held weakly and replaced by each
     * setUserEntryRoomListener call.
     */
    private WeakReference<UserEntryRoomListener> mLoginUserEntryRoomWeakRef;
    /**
     * Holds the day, week and all-time viewer rank lists. requestPlayerViewerRank refills them and
     * the getters at the end of the class expose them directly.
     */
    private ViewerFragmentData mViewerFragData;
    private ImDataManager mImDataManager;
    /**
     * Room details built by requestRoomInfo, keyed by the requested room id as a decimal string;
     * room 1024 is stored under "1024", and getRoomInfo(int) converts the same way, so both
     * overloads reach the same entry.
     */
    private HashMap<String, RoomInfo> mRoomInfoMap;
    /**
     * Chat buffers that initData empties on each room switch. They are copy-on-write so readers
     * can iterate while another thread appends.
     */
    private CopyOnWriteArrayList<ChatMessageData> mChatMsgDatas;
    private CopyOnWriteArrayList<ImBaseData> mChatImDatas;
    /**
     * Room the user is in or is entering. It becomes null after quitChatRoom, which stops
     * mImConnectCb from entering again after a reconnect.
     */
    private String mCurrPlayRoomId;
    /**
     * Last room a join message was sent for. sendJoinRoomMsg skips a repeat for the same id, and
     * entryChatRoom clears it so each fresh entry announces again.
     */
    private String lastJoinRoomId;
    /**
     * True when the local user is hosting. It is set by getCallBack, and sendJoinRoomMsg reads it
     * to skip the viewer entrance and car animations.
     */
    private boolean isShowerLive = false;
    //主播信息部分
    private HashMap<Integer, Boolean> mAttentionMap;
    private HashMap<Integer, Integer> mAttentionNumMap;
    /**
     * Queue of pending entrance animations shared with the live screen, supplied through
     * getCallBack.
     */
    private QueueUtil.QueueLinked mQueueLinked;
    /**
     * Page size sent with the viewer rank request.
     */
    private static final int INIT_LOAD_DATA_NUM = 10;
    /**
     * Application context kept by the singleton, taken from the first caller of getInstance.
     */
    private Context mContext;
    /**
     * Receives the entrance and car animation data produced by sendJoinRoomMsg.
     */
    private LiveFragment.AnimDataCallback mAnimDataCallback;

    public String getCurrPlayRoomId() {
        return mCurrPlayRoomId;
    }

    /**
     * Double-checked creation: the outer null test avoids the lock once the instance exists, and
     * the inner one stops two threads that both saw null from building two instances. Only the
     * first caller's application context is kept. The first creation also obtains the
     * BalanceListenerManager instance with the caller's context.
     */
    public static PlayerDataManager getInstance(Context context) {

        if (mSelf == null) {
            synchronized (PlayerDataManager.class) {
                if (mSelf == null) {
                    mSelf = new PlayerDataManager(context.getApplicationContext());
                    BalanceListenerManager.getInstance(context);
                }
            }
        }

        return mSelf;
    }

    /**
     * Creates the empty caches and the empty rank lists. No network or chat work starts until
     * initData or a request method is called.
     */
    private PlayerDataManager(Context context) {
        mContext = context;
        mImDataManager = ImDataManager.getInstance(context);

        mRoomInfoMap = new HashMap<>();

        mChatMsgDatas = new CopyOnWriteArrayList<>();
        mChatImDatas = new CopyOnWriteArrayList<>();
        mViewerFragData = new ViewerFragmentData();
        mViewerFragData.initAll();
        mAttentionMap = new HashMap<>();
        mAttentionNumMap = new HashMap<>();
    }

    /**
     * Hands in the screen's animation queue, its animation callback and whether the local user is
     * hosting. It must run before sendJoinRoomMsg handles a logged-in viewer, because that path
     * dereferences the queue and the callback. Each call replaces the earlier values.
     */
    public void getCallBack(boolean isShowerLive, QueueUtil.QueueLinked queueLinked, LiveFragment.AnimDataCallback mAnimDataCallback) {
        this.isShowerLive = isShowerLive;
        this.mQueueLinked = queueLinked;
        this.mAnimDataCallback = mAnimDataCallback;
    }

    /**
     * Starts a room by dropping the previous room's chat and recording roomid as current. If the
     * IM link is up it enters the chat room at once. Otherwise ImDataManager reconnects, and
     * mImConnectCb enters whatever mCurrPlayRoomId holds when the reconnect finishes.
     */
    public void initData(String roomid) {
        mChatMsgDatas.clear();
        mChatImDatas.clear();

        //如果当前网络连接正常，则进行聊天房间的初始化，确保聊天正常
        mCurrPlayRoomId = roomid;

        if (mImDataManager.isConnectedYet()) {
            entryChatRoom(roomid);
        } else {
            mImDataManager.reConnectToRongCloud(mImConnectCb);
        }
    }

    /**
     * Loads how many roses the user holds and stores the count in GiftDefine before reporting. The
     * listener gets true after any parseable reply, even one without a matching gift, and false on
     * a connection failure or a parse error.
     */
    public void requestUserRoseNumber(String vsId, final IHttpConnectResCallback callback) {
        final WeakReference<IHttpConnectResCallback> weakCallback = new WeakReference<IHttpConnectResCallback>(callback);
        HttpManager.getInstance().requestRoseCurrNum(vsId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        // Rose entries are found in pkGiftList by this gift id. If the list is
                        // absent or no entry matches, GiftDefine receives a null name and a count
                        // of 0.
                        int roseGiftId = 5;
                        int roseNum = 0;
                        String roseName = null;

                        if (jo.has("pkGiftList")) {
                            JSONArray pkGiftJa = jo.getJSONArray("pkGiftList");
                            for (int i = 0; i < pkGiftJa.length(); i++) {
                                JSONObject pkGiftJo = pkGiftJa.getJSONObject(i);
                                int giftId = pkGiftJo.getInt("giftId");
                                // The loop stops at the first match, so a later duplicate id is
                                // ignored. A matching entry without num or giftName throws, and
                                // the listener gets false.
                                if (giftId == roseGiftId) {
                                    roseNum = pkGiftJo.getInt("num");
                                    roseName = pkGiftJo.getString("giftName");
                                    break;
                                }
                            }
                        }

                        GiftDefine.getInstance(mContext).initRoseGiftInfo(roseGiftId, roseName, roseNum);

                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().getDataRes(true);
                        }
                    } catch (Exception e) {
                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().getDataRes(false);
                        }
                    }
                } else {
                    if (weakCallback != null && weakCallback.get() != null) {
                        weakCallback.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Result of requestCheckUserRoseStatus; every number is 0 when success is false.
     */
    public interface RoseCheckStatusCallback {
        public void checkResult(boolean success, int countdown, int reciveCount, int reciveNum);
    }

    /**
     * Asks for the user's rose collecting state in a room. countdown is optional and becomes -1
     * when missing. reciveCount and reciveNum are required, and a reply missing either ends in
     * checkResult(false, 0, 0, 0).
     */
    public void requestCheckUserRoseStatus(String vsId, String roomId, final RoseCheckStatusCallback callback) {
        final WeakReference<RoseCheckStatusCallback> weakReference = new WeakReference<RoseCheckStatusCallback>(callback);
        HttpManager.getInstance().requestRoseCheck(vsId, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        int i = -1;
                        if(jo.has("countdown")){
                            i = jo.getInt("countdown");
                        }
                        int reciveCount = jo.getInt("reciveCount");
                        int reciveNum = jo.getInt("reciveNum");
                        if(weakReference!=null&&weakReference.get()!=null){
                            // The callback receives reciveCount plus one, so a reply of 2 is
                            // reported as 3. This matches the nextLevel value built in
                            // requestUserRoseGot.
                            weakReference.get().checkResult(true,i,reciveCount+1,reciveNum);
                        }
                    }catch (Exception e){
                        if(weakReference!=null&&weakReference.get()!=null){
                            weakReference.get().checkResult(false, 0, 0, 0);
                        }
                    }
                } else {
                    if(weakReference!=null&&weakReference.get()!=null){
                        weakReference.get().checkResult(false, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Result of requestUserRoseGot; errorMessage is non-null only when the server sent an
     * errorCode.
     */
    public interface RoseGotHttpCallback {
        public void gotResult(boolean success, int gotNumber, int nextSeconds, int nextLevel, int reciveNum, String errorMessage);
    }

    /**
     * Claims roses for the given watch level. A reply carrying errorCode is reported as failure
     * and changes nothing locally. A reply without it must hold num, countdown, reciveCount and
     * reciveNum, and the claimed count goes to GiftDefine before the listener hears success.
     */
    public void requestUserRoseGot(String vsId, String roomId, int watchLevel, final RoseGotHttpCallback callback) {
        final WeakReference<RoseGotHttpCallback> weakReference = new WeakReference<RoseGotHttpCallback>(callback);
        HttpManager.getInstance().requestRoseGot(vsId, roomId, watchLevel, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        // Every errorCode reaches the callback with the server's message, so the
                        // caller's collecting state is cleared.
                        if(jo.has("errorCode")){
                            int errorCode = jo.getInt("errorCode");
                            // errorMessage must accompany errorCode. If it is missing, the catch
                            // below reports failure with a null message.
                            String errorMessage = jo.getString("errorMessage");
                            if(errorCode == 5003){
                                if(weakReference!=null&&weakReference.get()!=null){
                                    weakReference.get().gotResult(false,0,0,0,0,errorMessage);
                                }
                            }else{
                                if(weakReference!=null&&weakReference.get()!=null){
                                    weakReference.get().gotResult(false,0,0,0,0,errorMessage);
                                }
                            }
                        }else{
                            int gotNumber = jo.getInt("num");
                            int nextSeconds = jo.getInt("countdown");
                            int nextLevel = jo.getInt("reciveCount");
                            int reciveNum = jo.getInt("reciveNum");
                            // Same plus-one step as the status check: a reciveCount of 4 is passed
                            // on as nextLevel 5.
                            nextLevel = nextLevel + 1;
                            // The shared rose count is updated before the callback, so the
                            // listener already reads the new total.
                            GiftDefine.getInstance(mContext).updateRoseNumber(gotNumber);
                            if(weakReference!=null&&weakReference.get()!=null){
                                weakReference.get().gotResult(true, gotNumber, nextSeconds, nextLevel, reciveNum, null);
                            }
                        }
                    } catch (Exception e) {
                        if(weakReference!=null&&weakReference.get()!=null){
                            weakReference.get().gotResult(false, 0, 0, 0, 0, null);
                        }
                    }
                } else {
                    if(weakReference!=null&&weakReference.get()!=null){
                        weakReference.get().gotResult(false, 0, 0, 0, 0, null);
                    }
                }
            }
        });
    }

    /**
     * Receives the profile card data, or null when any stage of the lookup fails.
     */
    public interface ClickNameInfoCallback {
        public void parseCliclNameUSerData(ClickNameUserData userData);
    }

    /**
     * Builds the profile card for a tapped name with two chained requests. The first reply gives
     * the level and title images, the name, the avatar and the in-use week badges. getUserRole
     * then looks up the user's role in the host's room, using the vsId just parsed. The listener
     * is called once: from the second stage on success, or with null from whichever stage failed.
     */
    public void requestClickNameInfoWithHttp(String clickNameId, final boolean clickNameIssuperMananger,final String showerid,final ClickNameInfoCallback clickNameInfoCallback) {
        final WeakReference<ClickNameInfoCallback> weakReference = new WeakReference<ClickNameInfoCallback>(clickNameInfoCallback);
        HttpManager.getInstance().getClickNameDatas(clickNameId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        // ubUserLevel, ubUserTitle, userInfo and ubList are all required. If one
                        // is missing, JSONException gives null to the listener and the role
                        // request is never made.
                        JSONObject jsonObject = new JSONObject(respStr);

                        //获取等级
                        JSONObject ubUserLevel = jsonObject.getJSONObject("ubUserLevel");
                        String ubUserLevelPic = ubUserLevel.getString("pic_src_x3");

                        //获取头衔
                        JSONObject ubUserTitle = jsonObject.getJSONObject("ubUserTitle");
                        String ubUserTitlePic = ubUserTitle.getString("pic_src");

                        //获取用户id name vsid
                        JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                        String nickName = userInfo.getString("nickName");
                        // vsId arrives as a number and is passed on as a string, so 10086 becomes
                        // "10086" for getUserRole.
                        String vsId = String.valueOf(userInfo.getInt("vsId"));
                        String avatar = userInfo.getString("picSrc");


                        //获取周勋职
                        ArrayList<UserWeekBadge> ubBadgeList = new ArrayList<>();
                        JSONArray ubListArray = jsonObject.getJSONArray("ubList");
                        for (int i = 0; i < ubListArray.length(); i++) {
                            JSONObject jsonObject1 = ubListArray.getJSONObject(i);
                            // Only badges whose inUse equals 1 are kept. Each badge code is turned
                            // into display text by WeekBadgeDefine and paired with its image.
                            if (jsonObject1.getInt("inUse") == 1) {
                                String code = jsonObject1.getString("code");
                                String picSrc = jsonObject1.getString("pic_src");
                                WeekBadgeDefine weekBadgeDefine = new WeekBadgeDefine();
                                String textByBadgeId = WeekBadgeDefine.getTextByBadgeId(code);
                                UserWeekBadge userWeekBadge = new UserWeekBadge(textByBadgeId, picSrc);
                                ubBadgeList.add(userWeekBadge);
                            }
                        }

                        //获取 g观众类型
                        HttpRespCallback mHttpRespCallback = new HttpRespCallback() {
                            @Override
                            public void connectResponse(String respStr, boolean connectSuccess) {
                                if (connectSuccess) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(respStr);
                                        // type is kept as the raw string. gag and gagGM count as
                                        // set only when they parse to exactly 1, so "0" and "2"
                                        // both give false. A non-numeric value throws, and the
                                        // listener gets null.
                                        String UserType = jsonObject.getString("type");
                                        boolean isGagUser = false;
                                        if(Integer.valueOf(jsonObject.getString("gag")).intValue()==1){
                                            isGagUser = true;
                                        }
                                        boolean isGagGMUser = false;
                                        if(Integer.valueOf(jsonObject.getString("gagGM")).intValue()==1){
                                            isGagGMUser = true;
                                        }
                                        ClickNameUserData clickNameUserData = new ClickNameUserData(ubUserLevelPic, nickName, ubUserTitlePic, vsId, avatar, ubBadgeList, UserType,clickNameIssuperMananger,isGagUser,isGagGMUser);
                                        if (weakReference != null && weakReference.get() != null) {
                                            weakReference.get().parseCliclNameUSerData(clickNameUserData);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (weakReference != null && weakReference.get() != null) {
                                            weakReference.get().parseCliclNameUSerData(null);
                                        }
                                    }
                                } else {
                                    if (weakReference != null && weakReference.get() != null) {
                                        weakReference.get().parseCliclNameUSerData(null);
                                    }
                                }
                            }
                        };
                        // Sent only after the first reply parsed fully; showerid is passed on
                        // unchanged.
                        HttpManager.getInstance().getUserRole(showerid, vsId, mHttpRespCallback);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().parseCliclNameUSerData(null);
                        }
                    }
                } else if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().parseCliclNameUSerData(null);
                }
            }
        });
    }

    /**
     * Shorter profile lookup for a viewer whose details are already in viewerInfoData. Only the
     * role request is made, keyed by the host id and the viewer's vsId.
     */
    public void requestUserRole(final ViewerInfoData viewerInfoData, final String showerid, final ClickNameInfoCallback clickNameInfoCallback) {
        HttpManager.getInstance().getUserRole(showerid, viewerInfoData.getViewerVsId(), new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                // The weak reference is created when the reply arrives; until then the handler
                // holds the listener directly.
                WeakReference<ClickNameInfoCallback> weakReference  = new WeakReference<ClickNameInfoCallback>(clickNameInfoCallback);
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        String UserType = jsonObject.getString("type");
                        boolean isGagUser = false;
                        // Same flag rule as in requestClickNameInfoWithHttp: only a value that
                        // parses to 1 sets the flag.
                        if(Integer.valueOf(jsonObject.getString("gag")).intValue()==1){
                            isGagUser = true;
                        }
                        boolean isGagGMUser = false;
                        if(Integer.valueOf(jsonObject.getString("gagGM")).intValue()==1){
                            isGagGMUser = true;
                        }

                        ClickNameUserData clickNameUserData = new ClickNameUserData(viewerInfoData, UserType,isGagUser,isGagGMUser);
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().parseCliclNameUSerData(clickNameUserData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().parseCliclNameUSerData(null);
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().parseCliclNameUSerData(null);
                    }
                }
            }
        });
    }

    /**
     * Result of each moderation request below. It carries the server's errorCode and errorMessage,
     * or 9000 when the reply could not be parsed, or 404 when the request did not connect.
     */
    public interface OperateClickNameCallback {
        public void getDataRes(int code, String message);
    }
    /**
     * Mutes a user in a room. Like the other moderation calls, it forwards whatever errorCode the
     * server sent, success codes included, without interpreting it.
     */
    public void requestGagUser(String actorId, String vsId, String nickName, String mineId, String type, String roomId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference= new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestGagUser(actorId, vsId, nickName, mineId, type, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        // errorCode and errorMessage are both required; a reply missing either is
                        // handled as a parse failure.
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null){
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Lifts a room mute, with the same request shape and result mapping as requestGagUser.
     */
    public void requestUnsetGagUser(String actorId, String vsId, String nickName, String mineId, String type, String roomId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference= new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestUnsetGagUser(actorId, vsId, nickName, mineId, type, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null){
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Applies the gagGM mute to clickId on behalf of vsId. Reply handling matches the room mute
     * calls.
     */
    public void requestGagGMUser(String vsId, String clickId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestGagGMUser(vsId, clickId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null){
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Lifts the gagGM mute, with the same result mapping.
     */
    public void requestUnsetGagGMUser(String vsId, String clickId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestUnsetGagGMUser(vsId, clickId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Makes clickId a manager of roomId, acting as vsId. The server's errorCode is forwarded
     * unchanged.
     */
    public void requestAddRoomManager(String vsId, String clickId,String roomId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestAddRoomManager(vsId, clickId,roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null){
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Removes the manager role, with the same result mapping.
     */
    public void requestCancelRoomManager(String vsId, String clickId, String roomId, final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestCancelRoomManager(vsId, clickId, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Grants the room VIP role to clickId, with the same result mapping.
     */
    public void requestAddRoomVIP(String vsId, String clickId, String roomId,final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestAddRoomVIP(vsId, clickId, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }

    /**
     * Removes the room VIP role, with the same result mapping.
     */
    public void requestcancelRoomVIP(String vsId, String clickId,String roomId,final OperateClickNameCallback operateClickNameCallback) {
        final WeakReference<OperateClickNameCallback> weakReference = new WeakReference<OperateClickNameCallback>(operateClickNameCallback);
        HttpManager.getInstance().requestcancelRoomVIP(vsId, clickId,roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(errorCode, errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (weakReference != null && weakReference.get() != null) {
                            weakReference.get().getDataRes(9000, "解析错误");
                        }
                    }
                } else {
                    if (weakReference != null && weakReference.get() != null) {
                        weakReference.get().getDataRes(404, "网络无法访问");
                    }
                }
            }
        });
    }


    /**
     * Fetches the summary shown after a room closes, and only code 200 counts as success. playInfo
     * must then hold roomId, times and number. times and number are passed as decimal strings, so
     * 3600 and 25 become "3600" and "25". Any other code, a parse error or a connection failure
     * gives false with two empty strings.
     */
    public void requestCloseRoomInfo(String roomId, final FinishLiveFragment.CloseRoomInfoCallBack callBack) {
        final WeakReference<FinishLiveFragment.CloseRoomInfoCallBack>weakReference = new WeakReference<FinishLiveFragment.CloseRoomInfoCallBack>(callBack);

        HttpManager.getInstance().requestCloseRoomInfoHttp(roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {

                        JSONObject jsonObject = new JSONObject(respStr);
                        int code = jsonObject.getInt("code");
                        if(code==200){
                            JSONObject playInfo = jsonObject.getJSONObject("playInfo");
                            int roomid = playInfo.getInt("roomId");

                            //直播时长
                            int livetime = playInfo.getInt("times");

                            //人次
                            int watchNum = playInfo.getInt("number");
                            if(weakReference!=null&&weakReference.get()!=null){
                                weakReference.get().getDataRes(true,livetime+"",watchNum+"");
                            }

                        }else {
                            if(weakReference!=null&&weakReference.get()!=null){
                                weakReference.get().getDataRes(false,"","");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(weakReference!=null&&weakReference.get()!=null){
                            weakReference.get().getDataRes(false,"","");
                        }
                    }
                } else {
                    if(weakReference!=null&&weakReference.get()!=null){
                        weakReference.get().getDataRes(false,"","");
                    }
                }
            }
        });


    }

    /**
     * Sends text to the room as a chat-room conversation and returns the message object
     * ImDataManager built. The delivery outcome arrives later through msgSendCb.
     */
    public TextMessage sendMsgToRoom(String chatRoomId, String msgContent, String extra, ImDataManager.ImChatMsgSendCallback msgSendCb) {
        return mImDataManager.sendMsgToRoom(Conversation.ConversationType.CHATROOM,
                chatRoomId, msgContent, extra, msgSendCb);
    }

    /**
     * Told after the join message is sent: loginUserEntried for a logged-in user, otherwise
     * visitorEntried with the generated guest name.
     */
    public interface UserEntryRoomListener {
        void loginUserEntried();

        void visitorEntried(String visitorName);
    }

    /**
     * Holds one listener at a time; setting a new one drops the old one.
     */
    public void setUserEntryRoomListener(UserEntryRoomListener listener) {
        mLoginUserEntryRoomWeakRef = new WeakReference<>(listener);
    }

    /**
     * Announces the local user in roomId at most once per entry. A repeat call for the same room
     * returns at once, and entryChatRoom clears that guard. A logged-in user is announced with
     * account name, level and level code, and a viewer who is not hosting may also trigger
     * entrance and car animations. Anyone else is announced as a guest whose name comes from the
     * IM user id.
     */
    public void sendJoinRoomMsg(final String roomId, final ImDataManager.ImConnectCallback imConnectCallback) {

        MineData mineData = MineDataManager.getInstance(mContext).getMineData();

        // roomId must not be null, because equals is called on it. The guard is recorded before
        // sending, so calling again with the same room does not resend even if the first send
        // failed.
        if (roomId.equals(lastJoinRoomId)) {
            return;
        }

        lastJoinRoomId = roomId;

        if (mineData.isLogin()) {
            String vsId = Integer.toString(mineData.getMineId());
            String nickName = mineData.getMineName();
            int userLevel = mineData.getLogoLevel();
            int levelCode = UserInfoStorage.getUserCode(mContext.getApplicationContext());
            // These start empty and only the product loop below fills them. That loop runs after
            // the animation JSON is built, so the JSON carries empty vehicle fields.
            String vehicleId = "";
            String affectTime = "";

            if (!isShowerLive) {
                // Users at level 17 or above get an entrance animation; the threshold is checked
                // against getLogoLevel.
                if (userLevel >= 17) {
                    JSONObject dataJo = new JSONObject();
                    try {
                        dataJo.put("nickName", nickName);
                        dataJo.put("vsUserId", vsId);
                        dataJo.put("userLevel", userLevel);
                        dataJo.put("levelCode", levelCode);
                        dataJo.put("vehicleId", vehicleId);
                        dataJo.put("affectTime", affectTime);
                    } catch (Exception e) {

                    }
                    ChatMessageData chatMessageData = new ChatMessageData(mContext, dataJo.toString());
                    // If the queue is empty, the new entry is enqueued and taken straight back out
                    // to play now. If earlier entries are waiting, it is only appended behind
                    // them.
                    if (mQueueLinked.isNull()) {
                        mQueueLinked.enqueue(chatMessageData);
                        mAnimDataCallback.showEnterAnim((ChatMessageData) mQueueLinked.dequeue());
                    } else
                        mQueueLinked.enqueue(chatMessageData);
                }

                // Each owned product that is in use and passes Utils.TimeCompare on its affect
                // time starts a car animation. When several qualify, each one animates, but the
                // last one's code and affect time are sent with the join message.
                if (mineData.getmUserProducts().size() > 0) {
                    for (int i = 0; i < mineData.getmUserProducts().size(); i++) {
                        if (mineData.getmUserProducts().get(i).getInUse() == 1) {
                            if (Utils.TimeCompare(mineData.getmUserProducts().get(i).getAffectTime())) {
                                vehicleId = mineData.getmUserProducts().get(i).getCode();
                                affectTime = mineData.getmUserProducts().get(i).getAffectTime();
                                mAnimDataCallback.showAnimData(new CarAnimDataWrapper(vehicleId, nickName));
                            }
                        }
                    }
                }
            }

            Utils.log("PlayerDataManager", "sendJoinRoomMsg", "vsId:" + vsId + ", nickName:" + nickName + ", roomId:" + roomId);
            // Sent for hosts too; hosting only skips the animations above.
            mImDataManager.sendJoinRoomMsg(roomId, nickName, vsId, mineData.getUserType(), userLevel, levelCode, vehicleId, affectTime, imConnectCallback);

            if (mLoginUserEntryRoomWeakRef != null && mLoginUserEntryRoomWeakRef.get() != null){
                mLoginUserEntryRoomWeakRef.get().loginUserEntried();
            }
        } else {
            // Guests are sent with vsId "0", level 0 and no vehicle.
            String vsId = "0";
            String imId = RongIMClient.getInstance().getCurrentUserId();
            // Reads the last 10 characters of the IM user id as hexadecimal and keeps the
            // remainder modulo 1000000000, which leaves at most nine digits. An id ending in
            // 00000003e8 yields 1000, so the guest name is the string resource prefix followed by
            // 1000. The id needs at least 10 characters ending in hex digits, or substring or
            // parseLong throws.
            long visitorId = Long.parseLong(imId.substring(imId.length() - 10), 16) % 1000000000;
            String visitorPre = mContext.getString(R.string.chat_visitor_name_pre);
            String nickName = visitorPre + visitorId;
            int userLevel = 0;
            int levelCode = 0;
            String vehicleId = "";
            String affectTime = "";

            mImDataManager.sendJoinRoomMsg(roomId, nickName, vsId, mineData.getUserType(), userLevel, levelCode,
                    vehicleId, affectTime, imConnectCallback);

            if (mLoginUserEntryRoomWeakRef != null && mLoginUserEntryRoomWeakRef.get() != null){
                mLoginUserEntryRoomWeakRef.get().visitorEntried(nickName);
            }
        }
    }

    /**
     * Tells the room the host stepped away or, when isBack is true, came back. Nothing is sent
     * when no one is logged in.
     */
    public void sendShowerAFKMsg(String roomId, boolean isBack) {
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        if (mineData.isLogin()) {
            String vsId = Integer.toString(mineData.getMineId());
            mImDataManager.sendAFKMsg(roomId, vsId, isBack);
        }

    }

    /**
     * Registers the listener on the VSIMClient singleton, not through ImDataManager.
     */
    public void setChatMsgListener(VSIMClient.OnEventListener listener) {
        VSIMClient.INSTANCE.setOnReceiveMessageListener(listener);
    }

    /**
     * Passes the new-message listener to ImDataManager.
     */
    public void setChatListener(ImDataManager.ImNewMsgListener imNewMsgListener) {
        mImDataManager.setChatNewMsgListener(imNewMsgListener);
    }


    /**
     * Called after login to enter the current room again. Because entryChatRoom clears the join
     * guard, the room is announced again with the logged-in identity instead of the guest one.
     */
    public void reEntryChatRoomAfterLogin() {
        if (mCurrPlayRoomId != null) {
            entryChatRoom(mCurrPlayRoomId);
        }
    }

    /**
     * Records roomId as current, clears the join guard and asks ImDataManager to enter. The join
     * message is sent only when entry succeeds, and its result callback does nothing. A forbid
     * notice is ignored here.
     */
    private void entryChatRoom(final String roomId) {

        if (!roomId.equals(mCurrPlayRoomId)) {
            mCurrPlayRoomId = roomId;
        }

        // This must happen before entering. Otherwise re-entering the room that sendJoinRoomMsg
        // last announced would be skipped.
        lastJoinRoomId = null;

        mImDataManager.entryChatRoom(roomId, new ImDataManager.ImConnectCallback() {
            @Override
            public void connectFinish(boolean success) {
                if (success) {
                    sendJoinRoomMsg(roomId, new ImDataManager.ImConnectCallback() {
                        @Override
                        public void connectFinish(boolean success) {

                        }

                        @Override
                        public void hasBeenForbid() {

                        }
                    });
                }
            }

            @Override
            public void hasBeenForbid() {

            }
        });
    }

    /**
     * Clears the current room before leaving, so a reconnect finishing later through mImConnectCb
     * does not put the user back. The log line below therefore prints null.
     */
    public void quitChatRoom(String chatRoomId) {
        mCurrPlayRoomId = null;
        Log.d("RoomInfo-quitChatRoom", mCurrPlayRoomId + "");
        mImDataManager.quitChatRoom(chatRoomId, new ImDataManager.ImConnectCallback() {
            @Override
            public void connectFinish(boolean success) {

            }

            @Override
            public void hasBeenForbid() {

            }
        });
    }

    /**
     * Follows or unfollows roomId for the logged-in user. It passes the account's mine id and IM
     * id to DataManager, which reports to callback.
     */
    public void attentionRoom(Context context, int roomId, boolean attention, IHttpConnectResCallback callback) {
        DataManager dm = DataManager.getInstance(context);
        MineData mineData = MineDataManager.getInstance(context).getMineData();

        dm.attentionToRoom(mineData.getMineId(), roomId, mineData.getImId(), attention, callback);
    }

    /**
     * Receives the numeric role; it is not called when the lookup fails.
     */
    public interface gotUserTypeCallback {
        public void getType(int userType);
    }

    /**
     * Takes the host id from the RoomInfo that requestRoomInfo cached for roomId, so that request
     * must have finished first. No request is made when the cached room has no host data. The
     * reply's type must parse as an int, so "2" gives 2. Connection failures and parse errors are
     * only logged and the callback is not called. This callback is held directly, not weakly.
     */
    public void getUserType(int roomId, final gotUserTypeCallback callback) {
        String mineId = String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId());

        RoomInfo roomInfo = getRoomInfo(roomId);
        ShowerInfoData showerInfoData = roomInfo.getShowerInfoData();
        if (showerInfoData != null)
            HttpManager.getInstance().getUserRole(String.valueOf(showerInfoData.getVsId()), mineId, new HttpRespCallback() {
                @Override
                public void connectResponse(String respStr, boolean connectSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        String type = jsonObject.getString("type");
                        int userType = Integer.parseInt(type);
                        callback.getType(userType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    }


    /**
     * Outcome of a gift send: the success and hasCoin flags, with the order details echoed back
     * unchanged.
     */
    public interface SendGiftResultCallback {
        public void sendGiftResult(boolean success, boolean hasCoin, long payCoins, int showerId, int giftId, int giftNum, String giftName);
    }

    /**
     * Sends giftNum of giftId to the host and maps the reply to the callback flags. errorCode 200
     * gives (true, true) after the new balance is stored in MineData and broadcast through
     * BalanceListenerManager, and the remaining count is synced to GiftDefine. 5001 gives (true,
     * false) with nothing updated. Any other code, a parse error or a failed connection gives
     * (false, true).
     */
    public void sendGiftToActor(int roomId, int myVsId, String myImId, int showerId, int giftId, final int giftNum,
                                String word, final String giftName, final long payCoins, final SendGiftResultCallback callback) {
        final WeakReference<SendGiftResultCallback> weakCallback = new WeakReference<SendGiftResultCallback>(callback);
        HttpManager.getInstance().requestSendGift(roomId, myVsId, showerId, giftId, giftNum, myImId, word, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);

                        //赠送成功的时候的返回
                        int errorCode = jo.getInt("errorCode");
                        if (errorCode == 200) {
                            // A 200 reply must include balance and giftLeft. If either is missing,
                            // nothing is updated and the failure result below is sent.
                            int balance = jo.getInt("balance");
                            int giftLeftNum = jo.getInt("giftLeft");

                            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                            mineData.setBalanceCoin(balance);

                            BalanceListenerManager.getInstance(mContext).notifyLoginStatusChanged(balance);

                            GiftDefine.getInstance(mContext).syncGiftNumAfterSend(giftId, giftLeftNum);
                            if (weakCallback != null && weakCallback.get() != null) {
                                weakCallback.get().sendGiftResult(true, true, payCoins, showerId, giftId, giftNum, giftName);
                            }
                            // Each handled reply returns here, so the shared failure call at the
                            // end runs only after an exception or a failed connection.
                            return;
                        }else if(errorCode == 5001){
                            if(weakCallback!=null&&weakCallback.get()!=null){
                                weakCallback.get().sendGiftResult(true,false,payCoins,showerId,giftId,giftNum,giftName);
                            }
                            return;
                        }

                        if(weakCallback!=null&&weakCallback.get()!=null){
                            weakCallback.get().sendGiftResult(false,true,payCoins,showerId,giftId,giftNum,giftName);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (weakCallback != null && weakCallback.get() != null) {
                    weakCallback.get().sendGiftResult(false, true, payCoins, showerId, giftId, giftNum, giftName);
                }
            }
        });
    }

    /**
     * Fetches the three viewer rank lists and replaces the cached ones. The reply keys map
     * todayList2 to the day list, todayList to the week list and totalList to the all-time list.
     */
    public void requestPlayerViewerRank(int playRoomId, final IHttpConnectResCallback callback) {
        final WeakReference<IHttpConnectResCallback> weakCallback = new WeakReference<IHttpConnectResCallback>(callback);
        HttpManager.getInstance().requestPlayerViewerRank(playRoomId, INIT_LOAD_DATA_NUM, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        // All three arrays are read before any list is cleared. A reply missing
                        // one leaves every cached list unchanged and reports false.
                        JSONArray todayListJa = jo.getJSONArray("todayList2");
                        JSONArray weekListJa = jo.getJSONArray("todayList");
                        JSONArray totalListJa = jo.getJSONArray("totalList");

                        //今日榜单
                        mViewerFragData.dayHotDataList.clear();
                        // A missing field in an entry defaults to an empty string or 0 without
                        // failing the list. An element that is not an object throws, which leaves
                        // this list partly refilled and the later lists untouched.
                        for (int i = 0; i < todayListJa.length(); ++i) {
                            JSONObject todayJo = todayListJa.getJSONObject(i);

                            String nickName = "";
                            if (todayJo.has("nickName")) {
                                nickName = todayJo.getString("nickName");
                            }

                            String picSrc = "";
                            if (todayJo.has("picSrc")) {
                                picSrc = todayJo.getString("picSrc");
                            }

                            String levelCode = "";
                            if (todayJo.has("code")) {
                                levelCode = todayJo.getString("code");
                            }

                            int userPay = 0;
                            if (todayJo.has("userPay")) {
                                userPay = todayJo.getInt("userPay");
                            }

                            int vsId = 0;
                            if (todayJo.has("vsId")) {
                                vsId = todayJo.getInt("vsId");
                            }

                            HotViewerData hotViewerData = new HotViewerData(picSrc, nickName, userPay, vsId, levelCode);
                            mViewerFragData.dayHotDataList.add(hotViewerData);
                        }

                        //周榜
                        mViewerFragData.weekHotDataList.clear();
                        for (int i = 0; i < weekListJa.length(); ++i) {
                            JSONObject weekdayJo = weekListJa.getJSONObject(i);

                            String nickName = "";
                            if (weekdayJo.has("nickName")) {
                                nickName = weekdayJo.getString("nickName");
                            }

                            String picSrc = "";
                            if (weekdayJo.has("picSrc")) {
                                picSrc = weekdayJo.getString("picSrc");
                            }

                            String levelCode = "";
                            if (weekdayJo.has("code")) {
                                levelCode = weekdayJo.getString("code");
                            }

                            int userPay = 0;
                            if (weekdayJo.has("userPay")) {
                                userPay = weekdayJo.getInt("userPay");
                            }

                            int vsId = 0;
                            if (weekdayJo.has("vsId")) {
                                vsId = weekdayJo.getInt("vsId");
                            }

                            HotViewerData hotViewerData = new HotViewerData(picSrc, nickName, userPay, vsId, levelCode);
                            mViewerFragData.weekHotDataList.add(hotViewerData);
                        }

                        //总榜
                        mViewerFragData.allHotDataList.clear();
                        for (int i = 0; i < totalListJa.length(); ++i) {
                            JSONObject totalJo = totalListJa.getJSONObject(i);

                            String nickName = "";
                            if (totalJo.has("nickName")) {
                                nickName = totalJo.getString("nickName");
                            }

                            String picSrc = "";
                            if (totalJo.has("picSrc")) {
                                picSrc = totalJo.getString("picSrc");
                            }

                            String levelCode = "";
                            if (totalJo.has("code")) {
                                levelCode = totalJo.getString("code");
                            }

                            int userPay = 0;
                            if (totalJo.has("userPay")) {
                                userPay = totalJo.getInt("userPay");
                            }

                            int vsId = 0;
                            if (totalJo.has("vsId")) {
                                vsId = totalJo.getInt("vsId");
                            }

                            HotViewerData hotViewerData = new HotViewerData(picSrc, nickName, userPay, vsId, levelCode);
                            mViewerFragData.allHotDataList.add(hotViewerData);
                        }

                        // Success is reported only after all three lists are rebuilt, so the
                        // listener can read them through the getters.
                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().getDataRes(true);
                        }
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (weakCallback != null && weakCallback.get() != null) {
                    weakCallback.get().getDataRes(false);
                }
            }
        });
    }

    /**
     * Loads a room's details, builds a RoomInfo with its host data and badges, and caches it under
     * playRoomId as a string, replacing any earlier entry. Required fields are the roomInfo,
     * roomOnlineInfo, userInfo and ubShowerLevel objects, the ubList array, and the urlIn and
     * liveCode strings. Every other field falls back to an empty string, 0 or null.
     */
    public void requestRoomInfo(final int playRoomId, final IHttpConnectResCallback callback) {
        final WeakReference<IHttpConnectResCallback> weakCallback = new WeakReference<IHttpConnectResCallback>(callback);
        HttpManager.getInstance().requestPlayerRoomInfo(playRoomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                Utils.log("roominfo", "requestRoomInfo", respStr);
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);

                        //room info
                        JSONObject roomInfoJo = jo.getJSONObject("roomInfo");

                        String notes = "";
                        if (roomInfoJo.has("notes")) {
                            notes = roomInfoJo.getString("notes");
                        }

                        String roomTitle = "";
                        if (roomInfoJo.has("name")) {
                            roomTitle = roomInfoJo.getString("name");
                        }

                        // The cover image stays null rather than empty when imgMax is missing, and
                        // so does the host avatar below.
                        String picSrc = null;
                        if (roomInfoJo.has("imgMax")) {
                            picSrc = roomInfoJo.getString("imgMax");
                        }

                        //room online info
                        JSONObject roomOnlineInfoJo = jo.getJSONObject("roomOnlineInfo");
                        String urlIn = roomOnlineInfoJo.getString("urlIn");
                        String liveCode = roomOnlineInfoJo.getString("liveCode");

                        int popNumber = 0;
                        if (roomOnlineInfoJo.has("popNumber")) {
                            popNumber = roomOnlineInfoJo.getInt("popNumber");
                        }

                        int robotNumber = 0;
                        if (roomOnlineInfoJo.has("robotNumber")) {
                            robotNumber = roomOnlineInfoJo.getInt("robotNumber");
                        }

                        int roomId = 0;
                        if (roomOnlineInfoJo.has("roomId")) {
                            roomId = roomOnlineInfoJo.getInt("roomId");
                        }

                        int status = 0;
                        if (roomOnlineInfoJo.has("status")) {
                            status = roomOnlineInfoJo.getInt("status");
                        }

                        int videoType = 0;
                        if (roomOnlineInfoJo.has("videoType")) {
                            videoType = roomOnlineInfoJo.getInt("videoType");
                        }

                        // The play address joins the two parts with no separator, so urlIn "a/"
                        // and liveCode "b" give "a/b".
                        String rtmpUrl = urlIn + liveCode;

                        //user info
                        JSONObject userInfoJo = jo.getJSONObject("userInfo");

                        String birthday = "";
                        if (userInfoJo.has("birthday")) {
                            birthday = userInfoJo.getString("birthday");
                        }

                        String cityName = "";
                        if (userInfoJo.has("cityName")) {
                            cityName = userInfoJo.getString("cityName");
                        }

                        int hp = 0;
                        if (userInfoJo.has("hp")) {
                            hp = userInfoJo.getInt("hp");
                        }
                        int hpEnd = 0;
                        if (userInfoJo.has("hpEnd")) {
                            hpEnd = userInfoJo.getInt("hpEnd");
                        }
                        int hpStart = 0;
                        if (userInfoJo.has("hpStart")) {
                            hpStart = userInfoJo.getInt("hpStart");
                        }

                        int luckNumber = 0;
                        if (userInfoJo.has("luckNumber")) {
                            luckNumber = userInfoJo.getInt("luckNumber");
                        }

                        int mp = 0;
                        if (userInfoJo.has("mp")) {
                            mp = userInfoJo.getInt("mp");
                        }
                        int mpEnd = 0;
                        if (userInfoJo.has("mpEnd")) {
                            mpEnd = userInfoJo.getInt("mpEnd");
                        }
                        int mpStart = 0;
                        if (userInfoJo.has("mpStart")) {
                            mpStart = userInfoJo.getInt("mpStart");
                        }

                        String nickName = "";
                        if (userInfoJo.has("nickName")) {
                            nickName = userInfoJo.getString("nickName");
                        }

                        String picSrcUrl = null;
                        if (userInfoJo.has("picSrc")) {
                            picSrcUrl = userInfoJo.getString("picSrc");
                        }

                        String provinceName = "";
                        if (userInfoJo.has("provinceName")) {
                            provinceName = userInfoJo.getString("provinceName");
                        }

                        int showerLevel = 0;
                        if (userInfoJo.has("showerLevel")) {
                            showerLevel = userInfoJo.getInt("showerLevel");
                        }

                        int vsId = 0;
                        if (userInfoJo.has("vsId")) {
                            vsId = userInfoJo.getInt("vsId");
                        }

                        int type = 0;
                        if (userInfoJo.has("type")) {
                            type = userInfoJo.getInt("type");
                        }

                        JSONObject ubShowerLevel = jo.getJSONObject("ubShowerLevel");
                        String code = "";
                        if (ubShowerLevel.has("code")) {
                            code = ubShowerLevel.getString("code");
                        }

                        ShowerInfoData showerInfoData = new ShowerInfoData(birthday, cityName, hp, hpEnd, hpStart,
                                luckNumber, mp, mpEnd, mpStart, nickName, picSrcUrl, provinceName,
                                showerLevel, vsId, type, notes, code);

                        String coverImagePath = picSrc;

                        // The audience figure is popNumber plus robotNumber, so 120 and 30 give
                        // 150. notes, nickName and showerLevel appear both here and inside
                        // showerInfoData.
                        RoomInfo roomInfo = new RoomInfo(rtmpUrl, roomId, status, notes, (popNumber + robotNumber),
                                showerInfoData, coverImagePath, roomTitle, nickName, showerLevel, videoType);

                        JSONArray userBadgeJa = jo.getJSONArray("ubList");
                        // Each badge is parsed on its own, so a bad entry is logged and skipped
                        // without failing the room.
                        for (int i = 0; i < userBadgeJa.length(); ++i) {
                            JSONObject jsonObject = userBadgeJa.getJSONObject(i);
                            try {
                                BadgeData badgeData = BadgeData.paserData(jsonObject);
                                roomInfo.addBadge(badgeData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The key is the id the caller requested, not the roomId read from the
                        // reply. A lookup with the requested id therefore finds this entry.
                        mRoomInfoMap.put(Integer.toString(playRoomId), roomInfo);

                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().getDataRes(true);
                        }
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (weakCallback != null && weakCallback.get() != null) {
                    weakCallback.get().getDataRes(false);
                }
            }
        });
    }

    /**
     * Returns the cached room for roomid, or null if requestRoomInfo has not stored it yet.
     */
    public RoomInfo getRoomInfo(int roomid) {
        RoomInfo roomInfo;
        roomInfo = mRoomInfoMap.get(Integer.toString(roomid));
        return roomInfo;
    }

    public RoomInfo getRoomInfo(String roomid) {
        return mRoomInfoMap.get(roomid);
    }

    /**
     * Logs the current room id and every cached key, then returns the cached room for
     * mCurrPlayRoomId. It returns null when no room is current or its details are not loaded.
     */
    public RoomInfo getCurrRoomInfo() {
        Log.d("RoomInfo-roomid", mCurrPlayRoomId + "");
        if (!TextUtils.isEmpty(mCurrPlayRoomId) && TextUtils.equals(mCurrPlayRoomId, "null")) {
        }
        if (mRoomInfoMap != null) {
            Log.d("RoomInfo-Map", mRoomInfoMap.size() + "");

            Set<String> strings = mRoomInfoMap.keySet();
            for (String string : strings) {
                Log.d("RoomInfo-Map-key", string);
            }
        } else {
            Log.d("RoomInfo-Map", "null");
        }
        RoomInfo roomInfo;
        roomInfo = mRoomInfoMap.get(mCurrPlayRoomId);

        return roomInfo;
    }


    /**
     * Loads the gift catalogue for the logged-in user and hands it to GiftDefine. giftList and
     * hornList are required. pkGiftList is optional and passed as null when it is missing or not
     * an array.
     */
    public void requestGiftListFromHttp(final IHttpConnectResCallback callback) {
        final WeakReference<IHttpConnectResCallback> weakCallback = new WeakReference<IHttpConnectResCallback>(callback);
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        HttpManager.getInstance().requestGiftList(mineData.getMineId(), new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        JSONArray giftsJa = jo.getJSONArray("giftList");
                        JSONArray hornListJa = jo.getJSONArray("hornList");
                        JSONArray pkGiftJa = null;
                        try{
                            if (jo.has("pkGiftList")) {
                                pkGiftJa = jo.getJSONArray("pkGiftList");
                            }
                        }catch (Exception e){
                            pkGiftJa = null;
                        }

                        // GiftDefine is filled before the listener hears success, so the listener
                        // can read the lists right away.
                        GiftDefine.getInstance(mContext).initGiftListFromHttp(giftsJa, hornListJa, pkGiftJa);

                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().getDataRes(true);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (weakCallback != null && weakCallback.get() != null) {
                    weakCallback.get().getDataRes(false);
                }
            }
        });
    }

    /**
     * Called only when the follow check parsed; a failed request never calls it.
     */
    public interface CheckRoomAttentionCallback {
        public void connectSuccess(boolean attentioned);
    }

    public interface GetRoomAttentionNumCallback {
        public void connectSuccess(int attentionNum);
    }

    /**
     * Reads the room's follower count from collectionNum. The listener is called only on success,
     * so a failure delivers no result.
     */
    public void requestAttentionNum(int actorVsId, int roomId, final GetRoomAttentionNumCallback callback) {
        final WeakReference<GetRoomAttentionNumCallback> weakCallback = new WeakReference<GetRoomAttentionNumCallback>(callback);
        HttpManager.getInstance().requestRoomAttentionNum(actorVsId, roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        int attentionNum = jo.getInt("collectionNum");

                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().connectSuccess(attentionNum);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Checks whether the logged-in user follows roomId. A ret of 1 means yes, and any other value
     * or a missing ret means no. Nothing is reported when the request fails or the reply is not
     * JSON.
     */
    public void isRoomAttentioned(final int roomId, final CheckRoomAttentionCallback callback) {
        final WeakReference<CheckRoomAttentionCallback> weakCallback = new WeakReference<CheckRoomAttentionCallback>(callback);
        //是否关注
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        HttpManager.getInstance().requestCheckAttention(mineData.getMineId(), roomId, new HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                Log.d("isAttention", respStr + "|||" + connectSuccess);
                if (connectSuccess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        int i = 0;
                        if (jo.has("ret")) {
                            i = jo.getInt("ret");
                        }
                        boolean isAttentioned = false;
                        if (i == 1) {
                            isAttentioned = true;
                        }
                        if (weakCallback != null && weakCallback.get() != null) {
                            weakCallback.get().connectSuccess(isAttentioned);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reconnect handler used by initData. On success it enters the room that is current at that
     * moment, so a quitChatRoom during the reconnect cancels the entry.
     */
    private ImDataManager.ImConnectCallback mImConnectCb = new ImDataManager.ImConnectCallback() {
        @Override
        public void connectFinish(boolean success) {
            if (success) {
                if (mCurrPlayRoomId != null) {
                    entryChatRoom(mCurrPlayRoomId);
                }
            }
        }

        @Override
        public void hasBeenForbid() {
        }
    };


    /**
     * Returns the live list, not a copy; initData clears this same object on each room switch.
     */
    public CopyOnWriteArrayList<ChatMessageData> getChatMsgDatas() {
        return mChatMsgDatas;
    }

    public CopyOnWriteArrayList<ImBaseData> getChatImDatas() {
        return mChatImDatas;
    }

    /**
     * These return the cached lists themselves. requestPlayerViewerRank clears and refills these
     * same objects, so a held reference sees new data.
     */
    public ArrayList<HotViewerData> getDayHotDataList() {
        return mViewerFragData.dayHotDataList;
    }

    public ArrayList<HotViewerData> getAllHotDataList() {
        return mViewerFragData.allHotDataList;
    }

    public ArrayList<HotViewerData> getWeekHotDataList() {
        return mViewerFragData.weekHotDataList;
    }

    /**
     * Groups the three rank lists. Each list is created once and afterwards only cleared and
     * refilled, so references already handed out stay valid.
     */
    private class ViewerFragmentData {
        public ArrayList<HotViewerData> dayHotDataList;
        public ArrayList<HotViewerData> weekHotDataList;
        public ArrayList<HotViewerData> allHotDataList;

        /**
         * Creates each list on the first call and clears it on later calls, keeping the same
         * objects.
         */
        public void initAll() {
            if (dayHotDataList == null) {
                dayHotDataList = new ArrayList<>();
            } else {
                dayHotDataList.clear();
            }
            if (weekHotDataList == null) {
                weekHotDataList = new ArrayList<>();
            } else {
                weekHotDataList.clear();
            }
            if (allHotDataList == null) {
                allHotDataList = new ArrayList<>();
            } else {
                allHotDataList.clear();
            }
        }
    }
}
