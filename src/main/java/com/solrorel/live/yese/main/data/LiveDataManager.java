/*
 * Singleton holding the home list data in two shapes: rows of two rooms for one display style, and
 * one room per entry for the other. initData parses the cached main data string, with banners,
 * into temporary lists and then moves them into the shown lists. loadDatas fetches a further batch
 * starting at mLiveLoadStartIndex; on the main thread it parses that batch without banners and
 * appends it. refreshDatas only fetches and reports the result. mLiveRoomDataMap is shared by
 * every parse, so a room id seen before is skipped until initData clears it.
 */
package com.solrorel.live.yese.main.data;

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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据管理类。
 */
public class LiveDataManager {
    /**
     * At most this many rooms per parse; on the first load the banner entry counts on top.
     */
    public static final int INIT_LOAD_DATA_NUM = 30;

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_LIVE_ROOM = 1;
    public static final int TYPE_NUM = 2;

    /**
     * Style values choose which list getLoadedDatas returns.
     */
    public static final int SHOW_STYLE_TWO_ROOM = 0;
    public static final int SHOW_STYLE_ONE_LARGE = 1;

    public static final int SHOW_STYLE_DEFAULT = SHOW_STYLE_ONE_LARGE;
    private static LiveDataManager mSelf;

    private DataManager mDataManager;
    /**
     * Held weakly so the singleton does not keep the listener alive; once it is collected, results
     * are dropped.
     */
    private WeakReference<ILoadDataCallback> mILoadDataCb;
    /**
     * Room id as a string mapped to the parsed room; it filters out repeats across loadDatas
     * batches.
     */
    private HashMap<String, LiveRoomData> mLiveRoomDataMap;
    /**
     * Built by initDataFromMemory, then moved into the shown lists and set to null.
     */
    private LinkedList<ISerialityData> mTmpLiveDatas;
    private LinkedList<ISerialityData> mTmpLargeLiveDatas;

    /**
     * Two-per-row list: an optional banner entry followed by LiveRoomLineData rows.
     */
    private LinkedList<ISerialityData> mLiveDatas;
    /**
     * One-room-per-entry list: an optional banner entry followed by each room.
     */
    private LinkedList<ISerialityData> mLargeLiveDatas;

    private int mLiveDataStyle = SHOW_STYLE_DEFAULT;
    /**
     * Size of the large list minus one, passed as the start of the next HTTP load.
     */
    private int mLiveLoadStartIndex = 0;

    private LiveDataManager(Context ctx) {
        mDataManager = DataManager.getInstance(ctx);
        mLiveRoomDataMap = new HashMap<>();
    }

    /**
     * Starts the first fetch at offset 0 and can be called before any instance exists.
     */
    public static boolean initDataWithHttp(Context ctx, DataManager.IHttpConnectResCallback callback) {
        return DataManager.getInstance(ctx).initMainDataWithHttp(callback, 0);
    }

    public static LiveDataManager getInstance(Context ctx) {
        if (mSelf == null) {
            synchronized (LiveDataManager.class) {
                if (mSelf == null) {
                    // Keeps the application context, so no activity is held by the singleton.
                    mSelf = new LiveDataManager(ctx.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    public int getLiveDataStyle() {
        return mLiveDataStyle;
    }

    public void setLiveShowStyle(int style) {
        mLiveDataStyle = style;
    }

    public void setILoadDataCallback(ILoadDataCallback cb) {
        mILoadDataCb = new WeakReference<>(cb);
    }

    public void initData() {
        mLiveRoomDataMap.clear();
        initDataFromMemory(mDataManager.getMainDataString(), true);
        mLiveDatas = mTmpLiveDatas;
        mTmpLiveDatas = null;
        mLargeLiveDatas = mTmpLargeLiveDatas;
        mTmpLargeLiveDatas = null;
        // With a banner and 30 rooms the large list has 31 entries, so the index is 30. If parsing
        // failed before anything was added, it is -1.
        mLiveLoadStartIndex = mLargeLiveDatas.size() - 1;
    }

    public void clearDatas() {

    }

    public List<ISerialityData> getLoadedDatas() {
        return mLiveDataStyle == SHOW_STYLE_ONE_LARGE ? mLargeLiveDatas : mLiveDatas;
    }

    public void refreshDatas() {
        // Fetches from offset 0. The lists stay as they are; only the listener learns the result.
        mDataManager.initMainDataWithHttp(mMainDataRefreshCallback, 0);
    }

    public void reloadDatas() {
        mLiveRoomDataMap.clear();
        initData();
    }

    public void loadDatas() {
        // initData must have run first, because the load callback appends to the lists it creates.
        mDataManager.initMainDataWithHttp(mMainDataLoadCallback, mLiveLoadStartIndex);
    }

    private DataManager.IHttpConnectResCallback mMainDataRefreshCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean ret) {
            if (mILoadDataCb != null && mILoadDataCb.get() != null) {
                mILoadDataCb.get().refreshDataFinish(ret);
            }
        }
    };

    private DataManager.IHttpConnectResCallback mMainDataLoadCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(final boolean ret) {
            // The shown lists are appended to on the main thread, where the list view reads them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
            boolean updateDatas = false;
            if (ret) {
                // A parse without banners; room ids already in the map are skipped.
                initDataFromMemory(mDataManager.getMainDataString(), false);
                mLiveDatas.addAll(mTmpLiveDatas);
                mTmpLiveDatas = null;
                // True only if the batch held at least one room not seen before; a failed fetch or
                // a batch made only of repeats reports false.
                if (mTmpLargeLiveDatas.size() > 0) {
                    updateDatas = true;
                }
                mLargeLiveDatas.addAll(mTmpLargeLiveDatas);
                mTmpLargeLiveDatas = null;
                mLiveLoadStartIndex = mLargeLiveDatas.size() - 1;
            }
            if (mILoadDataCb != null && mILoadDataCb.get() != null) {
                mILoadDataCb.get().loadDataFinish(updateDatas);
            }
                }
            });
        }
    };

    /**
     * Fills mTmpLiveDatas and mTmpLargeLiveDatas from jString; the caller moves them into the
     * shown lists.
     */
    private void initDataFromMemory(String jString, boolean includeLoopBanner) {
        mTmpLiveDatas = new LinkedList<>();
        mTmpLargeLiveDatas = new LinkedList<>();
        try {
            // "bannerDatas" and "liveDatas" are read as strings holding JSON and are parsed a
            // second time.
            JSONObject jo = new JSONObject(jString);
            int dataIndex = 0;
            String bannerString = jo.getString("bannerDatas");
            String liveString = jo.getString("liveDatas");
            if (includeLoopBanner) {
                JSONArray bannerArray = new JSONArray(bannerString);
                // The banner group takes index 0, and rows are numbered after it.
                LoopBannerData loopBannerData = new LoopBannerData(dataIndex);
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerJo = bannerArray.getJSONObject(i);
                    String imgUrl = null;
                    String name = "";
                    String toUrl = "";
                    int type = 0;
                    if(bannerJo.has("imageUrl")) {
                        imgUrl = bannerJo.getString("imageUrl");
                    }
                    if(bannerJo.has("title")) {
                        name = bannerJo.getString("title");
                    }
                    if(bannerJo.has("toUrl")) {
                        toUrl = bannerJo.getString("toUrl");
                    }
                    if(bannerJo.has("type")) {
                        type = bannerJo.getInt("type");
                    }
                    // A banner without an image URL is dropped.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        loopBannerData.addBannerData(new BannerData(imgUrl, name, toUrl, type));
                    }
                }
                // The banner group is added only if it holds at least one banner; otherwise the
                // room rows start at index 0.
                if (loopBannerData.getBannerNum() > 0) {
                    mTmpLiveDatas.add(loopBannerData);
                    mTmpLargeLiveDatas.add(loopBannerData);
                    dataIndex++;
                }
            }
            LiveRoomData leftData = null, rightData = null;
            JSONObject livaDataAllJo = new JSONObject(liveString);
            // Parses times such as "2000-01-01 12:00:00" in the default time zone.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONArray liveDataJas = livaDataAllJo.getJSONArray("list");
            for(int i = 0; i < liveDataJas.length(); i++) {
                JSONObject liveDataJo = liveDataJas.getJSONObject(i);
                String birthday = "";
                String country;
                String imgMaxUrl = null;
                String imgMidUrl = null;
                String imgMinUrl = null;
                String liveTime = null;
                int popularVal = 0;
                int roomId = 0;
                String roomName = "";
                int showerId = 0;
                int showerLevel = 0;
                String showerUrl = null;
                String showerName = "";
                // Status defaults to 1 when the field is absent.
                int status = 1;
                int virtualPop;
                int videoType = 0;
                String videoUrl = "";
                String videoCode = "";
                if(liveDataJo.has("birthday")) {
                    birthday = liveDataJo.getString("birthday");
                }
                if(liveDataJo.has("country")) {
                    country = liveDataJo.getString("country");
                }
                if(liveDataJo.has("imgMax")) {
                    imgMaxUrl = liveDataJo.getString("imgMax");
                }
                if(liveDataJo.has("imgMid")) {
                    imgMidUrl = liveDataJo.getString("imgMid");
                }
                if(liveDataJo.has("imgMin")) {
                    imgMinUrl = liveDataJo.getString("imgMin");
                }
                if(liveDataJo.has("liveTime")) {
                    liveTime = liveDataJo.getString("liveTime");
                }
                if(liveDataJo.has("popNumber")) {
                    popularVal = liveDataJo.getInt("popNumber");
                }
                if(liveDataJo.has("roomId")) {
                    roomId = liveDataJo.getInt("roomId");
                }
                if(liveDataJo.has("roomName")) {
                    roomName = liveDataJo.getString("roomName");
                }
                if(liveDataJo.has("showerLevel")) {
                    showerLevel = liveDataJo.getInt("showerLevel");
                }
                if(liveDataJo.has("showerPic")) {
                    showerUrl = liveDataJo.getString("showerPic");
                }
                if(liveDataJo.has("showerName")) {
                    showerName = liveDataJo.getString("showerName");
                }
                if(liveDataJo.has("status")) {
                    status = liveDataJo.getInt("status");
                }
                if(liveDataJo.has("virtualPopNumber")) {
                    virtualPop = liveDataJo.getInt("virtualPopNumber");
                }
                if(liveDataJo.has("vsId")) {
                    showerId = liveDataJo.getInt("vsId");
                }
                if(liveDataJo.has("videoType")) {
                    videoType = liveDataJo.getInt("videoType");
                }
                if(liveDataJo.has("liveUrl")) {
                    videoUrl = liveDataJo.getString("liveUrl");
                }
                if(liveDataJo.has("liveCode")) {
                    videoCode = liveDataJo.getString("liveCode");
                }
                // The stream address is liveUrl and liveCode joined with nothing between them.
                String videoUrlRtmp = videoUrl + videoCode;
                String imgUrl = imgMaxUrl;
                // Size type 2, or a missing large image, picks the middle image and falls back to
                // the small one; size type 3 picks the small one.
                if(Utils.getRoomImageSizeType() == 2 || TextUtils.isEmpty(imgUrl)) {
                    imgUrl = imgMidUrl;
                    if(TextUtils.isEmpty(imgUrl)) {
                        imgUrl = imgMinUrl;
                    }
                } else if(Utils.getRoomImageSizeType() == 3 || TextUtils.isEmpty(imgUrl)) {
                    imgUrl = imgMinUrl;
                }
                // A liveTime that fails to parse leaves 0; a missing liveTime uses the current
                // time.
                long time = 0;
                if(liveTime != null) {
                    try {
                        time = dataFormat.parse(liveTime).getTime();
                    } catch (Exception e) {
                    }
                } else {
                    time = System.currentTimeMillis();
                }
                // The check runs before the current room is added. The banner counts toward the 31
                // on a first load, so with no banner group 31 rooms fit.
                if ((includeLoopBanner && mTmpLargeLiveDatas.size() == (INIT_LOAD_DATA_NUM + 1))
                        || (!includeLoopBanner && mTmpLargeLiveDatas.size() == INIT_LOAD_DATA_NUM)) {
                    break;
                }
                // Skips any room id already parsed, including repeats within the same batch.
                if (!mLiveRoomDataMap.containsKey(Integer.toString(roomId))) {
                    // The first room of a pair enters the large list at once; the second closes a
                    // row. With a banner and 5 rooms the rows are (r1,r2) index 1, (r3,r4) index 2
                    // and (r5,null) index 3.
                    if (leftData == null) {
                        leftData = new LiveRoomData(status, imgUrl, roomId, roomName, showerId, null, popularVal, time, showerName,
                                showerLevel, videoType, videoUrlRtmp, showerUrl, birthday, null);
                        mTmpLargeLiveDatas.add(leftData);
                        mLiveRoomDataMap.put(Integer.toString(roomId), leftData);
                    } else {
                        rightData = new LiveRoomData(status, imgUrl, roomId, roomName, showerId, null, popularVal,
                                time, showerName, showerLevel, videoType, videoUrlRtmp, showerUrl, birthday, null);
                        LiveRoomLineData lineData = new LiveRoomLineData(dataIndex, leftData, rightData);
                        mTmpLiveDatas.add(lineData);
                        mTmpLargeLiveDatas.add(rightData);
                        mLiveRoomDataMap.put(Integer.toString(roomId), rightData);
                        leftData = null;
                        rightData = null;
                        dataIndex++;
                    }
                }
            }
            // A room left without a partner gets a row of its own, with a null right side.
            if (leftData != null) {
                LiveRoomLineData liveRoomLineData = new LiveRoomLineData(dataIndex, leftData, null);
                mTmpLiveDatas.add(liveRoomLineData);
                dataIndex++;
            }
        } catch (Exception e) {
            // The error is only printed; whatever was added before the failure stays in the
            // temporary lists.
            e.printStackTrace();
        }
    }
}
