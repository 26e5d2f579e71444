/*
 * Keeps the list of live rooms for the latest page, built from the JSON string that DataManager
 * holds. initData, or reloadDatas, parses that string into a fresh list and sets the next page
 * offset to its size. loadDatas asks DataManager for more from that offset; its callback reparses
 * the string on the main thread and appends any new rooms. mLiveRoomDataMap, keyed by room id, is
 * shared by both paths, so a room already listed is skipped. Results go to the registered
 * ILoadDataCallback: refreshDataFinish after refreshDatas and loadDataFinish after loadDatas.
 */
package com.solrorel.live.yese.Latest.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ILoadDataCallback;
import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.LiveRoomData;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestDataManager {
    public static final int INIT_LOAD_DATA_NUM = 100;

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_LIVE_ROOM = 1;
    public static final int TYPE_NUM = 2;

    /**
     * Held weakly so this singleton does not keep the listener alive; once the listener is
     * collected, results are dropped without notice.
     */
    private WeakReference<ILoadDataCallback> mILoadDataCb;
    /**
     * Null until initData runs. getLoadedDatas hands out this same list, and the load callback
     * later appends to it.
     */
    private LinkedList<ISerialityData> mLiveDatas ;
    /**
     * Scratch list filled by initDataFromMemory and set to null once its contents are taken.
     */
    private LinkedList<ISerialityData> mTmpLiveDatas ;


    /**
     * Offset for the next loadDatas request. It counts rooms kept, not entries received, so
     * skipped repeats do not move it. With 100 rooms listed, the next request starts at 100.
     */
    private int mLiveLoadStartIndex = 0;

    private static LatestDataManager mSelf;
    /**
     * Maps room id as text to its room. Entries without roomId all share the key "0", so only the
     * first of them is kept.
     */
    private HashMap<String, LiveRoomData> mLiveRoomDataMap;
    private DataManager mDataManager;


    /**
     * Only reports the outcome; it neither reparses nor changes the lists, and it runs on
     * whichever thread DataManager calls it on.
     */
    private DataManager.IHttpConnectResCallback mLatestDataRefreshCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean succ) {
            if(null != mILoadDataCb && null != mILoadDataCb.get() ) {
                mILoadDataCb.get().refreshDataFinish(succ);
            }
        }
    };


    private DataManager.IHttpConnectResCallback mLatestDataLoadCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(final boolean succ) {
            // The shown list is appended to on the main thread, where the grid reads it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
            boolean getdata = false;
            if(succ) {
                // Needs initData to have run first, because mLiveDatas is null before that.
                initDataFromMemory(mDataManager.getLatestDataString());
                mLiveDatas.addAll(mTmpLiveDatas);
                // True only if the page added at least one room not already listed; a page made
                // only of repeats reports no data.
                getdata = mTmpLiveDatas.size() > 0;

                mTmpLiveDatas = null;
                mLiveLoadStartIndex =  mLiveDatas.size();
            }
            if(null != mILoadDataCb && null != mILoadDataCb.get() ) {
                mILoadDataCb.get().loadDataFinish(getdata);
            }
                }
            });
        }
    };

    /**
     * Static shortcut that starts a fetch from offset 0 with the caller's callback and returns
     * DataManager's result, without touching this manager's lists.
     */
    public static boolean initDataWithHttp(Context context, DataManager.IHttpConnectResCallback httpConnectResCallback)
    {
        return DataManager.getInstance(context).initLatestDataWithHttp(httpConnectResCallback,0);
    }

    private LatestDataManager(Context context){
        mDataManager = DataManager.getInstance(context);
        mLiveRoomDataMap = new HashMap<String, LiveRoomData>();
    }

    public static LatestDataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LatestDataManager.class) {
                if (mSelf == null) {
                    // The application context is kept instead of the one passed in, so the
                    // singleton does not hold on to an activity.
                    mSelf = new LatestDataManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }



    //外部数据回调
    public void setILoadDataCallback(ILoadDataCallback iLoadDataCb)
    {
        mILoadDataCb = new WeakReference<ILoadDataCallback>(iLoadDataCb);
    }


    public void initData()
    {
        String latestDataStr = mDataManager.getLatestDataString();
        // Clearing the map first lets every room in the stored string be listed again.
        mLiveRoomDataMap.clear();
        initDataFromMemory(latestDataStr);
        mLiveDatas = mTmpLiveDatas;
        mTmpLiveDatas = null ;
        // Paging resumes after the rooms just parsed.
        mLiveLoadStartIndex = mLiveDatas.size();
    }

    public List<ISerialityData> getLoadedDatas() {
        return mLiveDatas;
    }

    public void refreshDatas() {
        mDataManager.initLatestDataWithHttp(mLatestDataRefreshCallback,0);
    }

    /**
     * Rebuilds the list from DataManager's current string; initData also clears the map itself.
     */
    public void reloadDatas(){
        mLiveRoomDataMap.clear();
        initData();
    }

    public void loadDatas(){
        // The offset is read at call time, so a second call made before the first finishes asks
        // for the same offset.
        mDataManager.initLatestDataWithHttp(mLatestDataLoadCallback,mLiveLoadStartIndex);
    }

    private void initDataFromMemory(String DataStr)
    {
        // A new list on each call, so its output never mixes with an earlier call's.
        mTmpLiveDatas = new LinkedList<ISerialityData>();
        // Any failure, such as a missing latestDatas or list key, stops parsing. Rooms added
        // before the failure stay in the list, and a failure at the start leaves it empty.
        try {
            JSONObject jo = new JSONObject(DataStr);
            String LatestDataStr = jo.getString("latestDatas");
            // latestDatas holds a JSON object encoded as a string, so it is parsed a second time.
            JSONObject latestDataAllJo =  new JSONObject(LatestDataStr);
            // Times are read in the device's default time zone.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONArray latestDataJas = latestDataAllJo.getJSONArray("list");
            for (int i=0; i < latestDataJas.length(); ++i) {
                JSONObject latestDataJo = latestDataJas.getJSONObject(i);

                String birthDay;
                // Absent optional fields take defaults: empty text for birthday, names, liveUrl
                // and liveCode; null for image URLs, showerPic and start time; 0 for numbers; and
                // 1 for status.
                if(latestDataJo.has("birthday"))
                {
                    birthDay = latestDataJo.getString("birthday");
                }
                else
                    birthDay = "";

                String country ;
                if(latestDataJo.has("country"))
                {
                    country = latestDataJo.getString("country");
                }

                String imageMaxUrl;
                if(latestDataJo.has("imgMax"))
                {
                    imageMaxUrl = latestDataJo.getString("imgMax");
                }
                else
                    imageMaxUrl = null;

                String imageMidUrl;
                if(latestDataJo.has("imgMid"))
                {
                    imageMidUrl = latestDataJo.getString("imgMid");
                }
                else
                    imageMidUrl = null;



                String imageMinUrl;
                if(latestDataJo.has("imgMin"))
                {
                    imageMinUrl = latestDataJo.getString("imgMin");
                }
                else
                    imageMinUrl = null;

                String liveStartTimeStr;
                if(latestDataJo.has("liveTime"))
                {
                    liveStartTimeStr = latestDataJo.getString("liveTime");
                }
                else
                    liveStartTimeStr = null;


                int popNumber ;
                if(latestDataJo.has("popNumber"))
                {
                    popNumber = latestDataJo.getInt("popNumber");
                }
                else
                    popNumber = 0;

                int roomId ;
                if (latestDataJo.has("roomId")) {
                    roomId = latestDataJo.getInt("roomId");
                } else
                    roomId = 0;

                String roomName ;
                if(latestDataJo.has("roomName"))
                {
                    roomName = latestDataJo.getString("roomName");
                }
                else
                    roomName = "";

                int showerLevel ;
                if(latestDataJo.has("showerLevel"))
                {
                    showerLevel = latestDataJo.getInt("showerLevel");
                }
                else
                    showerLevel = 0;

                String showerIconUrl;
                if(latestDataJo.has("showerPic"))
                {
                    showerIconUrl = latestDataJo.getString("showerPic");
                }
                else
                    showerIconUrl = null;

                String showerName;
                if(latestDataJo.has("showerName"))
                {
                    showerName = latestDataJo.getString("showerName");
                }
                else
                    showerName = "";

                int liveStatus;
                if(latestDataJo.has("status"))
                {
                    liveStatus= latestDataJo.getInt("status");
                }
                else
                    liveStatus = 1;

                int optionalPushNumber;
                if(latestDataJo.has("virtualPopNumber"))
                {
                    optionalPushNumber = latestDataJo.getInt("virtualPopNumber");
                }
                else
                    optionalPushNumber= 0;



                int vShowID;
                if(latestDataJo.has("vsId"))
                {
                    vShowID = latestDataJo.getInt("vsId");
                }
                else
                    vShowID = 0;

                int videoType;
                if(latestDataJo.has("videoType"))
                {
                    videoType = latestDataJo.getInt("videoType");
                }
                else
                    videoType = 0;

                String liveUrl;
                if(latestDataJo.has("liveUrl"))
                {
                    liveUrl = latestDataJo.getString("liveUrl");
                }
                else
                    liveUrl = "";

                String liveCode;
                if(latestDataJo.has("liveCode"))
                {
                    liveCode = latestDataJo.getString("liveCode");
                }
                else
                    liveCode = "";

                // A missing part adds nothing, so with neither field present the address is empty.
                String liveRtmp = liveUrl + liveCode;

                // size type 2 or a missing large image falls back to the mid image, then the small one
                String imageUrl = imageMaxUrl;
                // With size type 1 and imgMax present, the large image is kept. With type 3 and
                // imgMax present, imgMin is taken directly, without checking that it is non-empty.
                if (Utils.getRoomImageSizeType() != 2 && !TextUtils.isEmpty(imageUrl))
                {
                    if (Utils.getRoomImageSizeType() == 3 || TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageMinUrl;
                    }
                }
                else {
                    imageUrl = imageMidUrl;
                    if(TextUtils.isEmpty(imageUrl))
                    {
                        imageUrl = imageMinUrl;
                    }
                }

                long liveStartTimet = 0;
                // An absent start time counts as now, but a present value that fails to parse
                // leaves 0.
                if (liveStartTimeStr != null)
                {
                    try {
                        Date liveStartTime = dataFormat.parse(liveStartTimeStr);
                        liveStartTimet = liveStartTime.getTime();
                    }
                    catch (Exception e) {

                    }
                }
                else
                    liveStartTimet = System.currentTimeMillis();


                // Repeated room ids are skipped, whether within one page or across pages: ids 5,
                // 7, 5 give two rooms.
                if (false == mLiveRoomDataMap.containsKey(Integer.toString(roomId))) {

                    LiveRoomData liveRoomData = new LiveRoomData(liveStatus, imageUrl,
                            roomId, roomName, vShowID, null, popNumber, liveStartTimet, showerName, showerLevel, videoType, liveRtmp, showerIconUrl,
                            birthDay,null);
                    mLiveRoomDataMap.put(Integer.toString(roomId), liveRoomData);
                    mTmpLiveDatas.add(liveRoomData);

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
