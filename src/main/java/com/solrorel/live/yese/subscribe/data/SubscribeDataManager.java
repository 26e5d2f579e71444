/*
 * Holds the subscribe page's data in a process-wide singleton. A JSON string, fetched through
 * DataManager or taken from its cache, is parsed into a list of recommended rooms and into rows of
 * two subscribed rooms each. initDataFromMemory builds fresh lists and then swaps all three
 * volatile fields, so the getters return whatever the last parse produced. paserFromHttpData turns
 * one room object into a LiveRoomData with labels and badges, while fan and subscription lists are
 * fetched separately and handed back through FanDataCallback.
 */
package com.solrorel.live.yese.subscribe.data;

import android.content.Context;
import android.text.TextUtils;

import com.solrorel.live.yese.common.GsonUtils;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.LiveRoomData;
import com.solrorel.live.yese.dataManager.RoomLabelData;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.data.MyFansBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeDataManager {

    /**
     * Type codes: RecommendData passes TYPE_RECOMMEND_LIVE's value to its superclass, and
     * SubscribeRoomLineData returns TYPE_SUBSCRIBE_LIVE's value from getDataType.
     */
    public static final int TYPE_SUBSCRIBE_LIVE = 0;  // 订阅直播间
    public static final int TYPE_RECOMMEND_LIVE = 1;  // 推荐直播间
    public static final int TYPE_NUM = 2;

    private static SubscribeDataManager mSelf = null;

    /**
     * Holds at most the first two rows (four rooms) of subscribed rooms, while
     * mAllSubscribeLineList holds every row; initDataFromMemory replaces each field rather than
     * editing it.
     */
    private volatile ArrayList<SubscribeRoomLineData> mSubscribeLineList;

    private volatile ArrayList<RecommendData> mRecommendList;

    private volatile ArrayList<SubscribeRoomLineData> mAllSubscribeLineList;

    private Context mContext;


    /**
     * Double-checked creation; the instance keeps the application context rather than the
     * caller's, so an Activity passed in is not retained.
     */
    public static SubscribeDataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (SubscribeDataManager.class) {
                if (mSelf == null) {
                    mSelf = new SubscribeDataManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    /**
     * Delegates the network load to DataManager and returns its boolean result; this method itself
     * touches none of the lists.
     */
    public static boolean initDataWithHttp(Context context, DataManager.IHttpConnectResCallback httpCallback) {
        DataManager dm = DataManager.getInstance(context);
        return dm.initSubscribeDataWithHttp(httpCallback);
    }

    private SubscribeDataManager(Context context) {
        mContext = context;
        mSubscribeLineList = new ArrayList<>();
        mRecommendList = new ArrayList<>();
        mAllSubscribeLineList = new ArrayList<>();
    }

    /**
     * Getters return the live list objects, so a caller holding one keeps seeing the old list
     * after a later parse, because the fields are reassigned rather than cleared.
     */
    public ArrayList<SubscribeRoomLineData> getSubscribeList() {
        return mSubscribeLineList;
    }

    public ArrayList<RecommendData> getRecommendList() {
        return mRecommendList;
    }

    public ArrayList<SubscribeRoomLineData> getAllSubscribeLineList(){
        return mAllSubscribeLineList;
    }

    /**
     * Parses the subscribe JSON string that DataManager holds; a null or malformed string leaves
     * all three lists empty.
     */
    public void initData(Context context) {
        DataManager dm = DataManager.getInstance(context);
        initDataFromMemory(dm.getSubscribeDataStr());
    }


    public void initSUbscribeData() {

    }

    /**
     * Reads each optional userInfo field with a default when absent (status 1, other numbers 0,
     * text empty or null), then adds labels from lblList and badges from ubList. An exception
     * before the LiveRoomData is built returns null; one thrown later, such as a missing lblList,
     * returns the room with the labels and badges added so far.
     */
    private LiveRoomData paserFromHttpData(JSONObject jo){
        // A per-call formatter avoids sharing SimpleDateFormat, which is not thread-safe; it
        // parses in the device's default time zone.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LiveRoomData liveRoomData = null;
        try{
            JSONObject userInfoJo = jo.getJSONObject("userInfo");

            String liveTimeStr = null;
            if (userInfoJo.has("liveTime")) {
                liveTimeStr = userInfoJo.getString("liveTime");
            }

            String nickName = "";
            if (userInfoJo.has("nickName")) {
                nickName = userInfoJo.getString("nickName");
            }

            String notes = "";
            if (userInfoJo.has("notes")) {
                notes = userInfoJo.getString("notes");
            }

            String showerIconUrl = null;
            if (userInfoJo.has("picSrc")) {
                showerIconUrl = userInfoJo.getString("picSrc");
            }

            String roomMinIconUrl = null;
            if (userInfoJo.has("picSrcRoom")){
                roomMinIconUrl = userInfoJo.getString("picSrcRoom");
            }

            String roomMaxIconUrl = null;
            if (userInfoJo.has("picSrcRoomMax")){
                roomMaxIconUrl = userInfoJo.getString("picSrcRoomMax");
            }

            String roomMidIconUrl = null;
            if (userInfoJo.has("picSrcRoomMid")){
                roomMidIconUrl = userInfoJo.getString("picSrcRoomMid");
            }

            int popNumber = 0;
            if (userInfoJo.has("popNumber")) {
                popNumber = userInfoJo.getInt("popNumber");
            }

            String roomPush = "";
            if (userInfoJo.has("pushMsg")){
                roomPush = userInfoJo.getString("pushMsg");
            }

            int roomId = 0;
            if (userInfoJo.has("roomId")) {
                roomId = userInfoJo.getInt("roomId");
            }

            String roomName = null;
            if (userInfoJo.has("roomName")){
                roomName = userInfoJo.getString("roomName");
            }

            int showerLevel = 0;
            if (userInfoJo.has("showerLevel")) {
                showerLevel = userInfoJo.getInt("showerLevel");
            }

            int status = 1;
            if (userInfoJo.has("status")) {
                status = userInfoJo.getInt("status");
            }

            int showerVsId = 0;
            if (userInfoJo.has("vsId")) {
                showerVsId = userInfoJo.getInt("vsId");
            }

            int videoType = 0;
            if (userInfoJo.has("videoType")){
                videoType = userInfoJo.getInt("videoType");
            }

            String liveUrl = "";
            if (userInfoJo.has("liveUrl")) {
                liveUrl = userInfoJo.getString("liveUrl");
            }

            String liveCode = "";
            if (userInfoJo.has("liveCode")) {
                liveCode = userInfoJo.getString("liveCode");
            }

            // The stream address is the two parts concatenated; a missing part contributes an
            // empty string.
            String liveRtmp = liveUrl + liveCode;

            // Picks the cover. With a size type other than 2 and a non-empty max URL, type 3 takes
            // the min URL and other types keep max; otherwise (type 2, or no max URL) it takes
            // mid, falling back to min if mid is empty. E.g. type 1 with max set keeps max, and
            // type 1 with max empty takes mid.
            String roomIconUrl = roomMaxIconUrl;
            if ((Utils.getRoomImageSizeType() != 2) && !TextUtils.isEmpty(roomIconUrl)){
                if (Utils.getRoomImageSizeType() == 3 || TextUtils.isEmpty(roomIconUrl)) {
                    roomIconUrl = roomMinIconUrl;
                }
            } else {
                roomIconUrl = roomMidIconUrl;
                if (TextUtils.isEmpty(roomIconUrl)){
                    roomIconUrl = roomMinIconUrl;
                }
            }

            long startPlayTime;
            // Without liveTime the current time is used as the start.
            if (liveTimeStr == null) {
                startPlayTime = System.currentTimeMillis();
            } else {
                startPlayTime = dataFormat.parse(liveTimeStr).getTime();
            }

            liveRoomData = new LiveRoomData(status,roomIconUrl, roomId, roomName,
                    showerVsId, notes, popNumber, startPlayTime,
                    nickName, showerLevel, videoType, liveRtmp, showerIconUrl, null, null);
            JSONArray labelListJa = jo.getJSONArray("lblList");
            for(int i = 0; i < labelListJa.length(); i++){
                JSONObject labelJo = labelListJa.getJSONObject(i);

                String labelName = "";
                if (labelJo.has("name")){
                    labelName = labelJo.getString("name");
                }

                int labelType = 0;
                if (labelJo.has("type")) {
                    labelType = labelJo.getInt("type");
                }

                RoomLabelData roomLabelData = new RoomLabelData(labelName, labelType);
                liveRoomData.addRoomLabel(roomLabelData);
            }

            JSONArray badgeListJa = jo.getJSONArray("ubList");
            // Each badge is parsed in its own try, so one bad badge is skipped while the rest are
            // still added.
            for(int i = 0; i < badgeListJa.length(); i++){
                JSONObject jsonObject = badgeListJa.getJSONObject(i);
                try{
                    BadgeData badgeData = BadgeData.paserData(jsonObject);
                    liveRoomData.addActorBadge(badgeData);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        return liveRoomData;
    }

    /**
     * Fills local lists and assigns them to the fields only at the end, so readers see either the
     * previous list or a finished new one; on an exception each list keeps what was added before
     * it. subscribeRecommendDatas is required, and without it all three lists end up empty.
     * subscribeLiveDatas is optional and holds a string whose object has the rooms in its list
     * array.
     */
    public void initDataFromMemory(String dataStr) {
        ArrayList<SubscribeRoomLineData> subscribeLineList = new ArrayList<>();
        ArrayList<RecommendData> recommendList = new ArrayList<>();
        ArrayList<SubscribeRoomLineData> allSubscribeLineList = new ArrayList<>();

        try{
            JSONObject dataStrJo = new JSONObject(dataStr);
            String subscribeJaStr = null;
            if (dataStrJo.has("subscribeLiveDatas")){
                subscribeJaStr = dataStrJo.getString("subscribeLiveDatas");
            }
            String recommendJaStr = dataStrJo.getString("subscribeRecommendDatas");

            // A room that parses to null is skipped, so recommendList may be shorter than the
            // array.
            JSONArray recommendJa = new JSONArray(recommendJaStr);
            for(int i = 0; i < recommendJa.length(); i++){
                LiveRoomData liveRoomData = paserFromHttpData(recommendJa.getJSONObject(i));
                if (liveRoomData != null) {
                    RecommendData recommendData = new RecommendData(liveRoomData);
                    recommendList.add(recommendData);
                }
            }

            if (subscribeJaStr != null) {
                // Pairs valid rooms into rows, left then right, skipping null rooms so they leave
                // no gaps. E.g. five valid rooms give rows 0 (1,2), 1 (3,4) and 2 (5, none); all
                // three rows go to allSubscribeLineList, but only rows 0 and 1 go to
                // subscribeLineList.
                int subscribeIndex = 0;
                JSONObject subscribeJo = new JSONObject(subscribeJaStr);
                JSONArray subscribeJa = subscribeJo.getJSONArray("list");
                LiveRoomData leftData = null;
                for (int i = 0; i < subscribeJa.length(); i++) {
                    LiveRoomData liveRoomData = paserFromHttpData(subscribeJa.getJSONObject(i));
                    if (liveRoomData == null) {
                        continue;
                    }
                    if (leftData == null) {
                        leftData = liveRoomData;
                        continue;
                    }
                    LiveRoomData rightData = liveRoomData;
                    SubscribeRoomLineData subscribeRoomLineData = new SubscribeRoomLineData(subscribeIndex, leftData, rightData);
                    if (subscribeIndex < 2) {
                        subscribeLineList.add(subscribeRoomLineData);
                    }
                    allSubscribeLineList.add(subscribeRoomLineData);
                    subscribeIndex++;
                    leftData = null;
                }
                // An odd room count leaves one room unpaired; it becomes a final row with a null
                // right side, and it goes into the short list only if it is row 0 or 1.
                if (leftData != null) {
                    SubscribeRoomLineData subscribeRoomLineData = new SubscribeRoomLineData(subscribeIndex, leftData, null);
                    if (subscribeIndex < 2) {
                        subscribeLineList.add(subscribeRoomLineData);
                    }
                    allSubscribeLineList.add(subscribeRoomLineData);
                }
            }

        } catch (Exception e) {

        }

        mSubscribeLineList = subscribeLineList;
        mRecommendList = recommendList;
        mAllSubscribeLineList = allSubscribeLineList;
    }

    /**
     * Requests the fans of roomId. On success the response is parsed with Gson into MyFansBean and
     * its list is passed on; on connection failure the callback gets null.
     */
    public void getFansList(String roomId, String mineVsId, final SubscribeDataManager.FanDataCallback callback) {
        DataManager.getInstance(mContext).getMyFansCallback(roomId, mineVsId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    MyFansBean myFansBeen = GsonUtils.GsonToBean(respStr, MyFansBean.class);
                    callback.getMyFansData(myFansBeen.getList());
                } else {
                    callback.getMyFansData(null);
                }
            }
        });

    }

    /**
     * Follows the same flow as getFansList for the subscription list, which is also parsed as
     * MyFansBean, so both share FanDataCallback.
     */
    public void getMySubscribeList(String mineVsId, final SubscribeDataManager.FanDataCallback callback) {
        DataManager.getInstance(mContext).getMySubscribeListCallback(mineVsId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    MyFansBean myFansBeen = GsonUtils.GsonToBean(respStr, MyFansBean.class);
                    callback.getMyFansData(myFansBeen.getList());
                } else {
                    callback.getMyFansData(null);
                }
            }
        });

    }
    /**
     * Receives the parsed list, or null when the request failed.
     */
    public interface FanDataCallback{
        void getMyFansData(List<MyFansBean.MyFansListBean> mMyFansList);
    }

}
