/*
 * Caches raw server responses for the live, latest, subscribe, rank, profile and badge screens,
 * and forwards other requests to HttpManager. Each init...WithHttp method reports whether cached
 * text already exists, but always sends a fresh request. The HttpManager callback stores the
 * response string in a field and then notifies the caller's IHttpConnectResCallback. Screens read
 * the cached text through getters, and some getters wrap it in a JSONObject under fixed keys. Most
 * caller callbacks are held by WeakReference, while the profile and token paths hold them
 * strongly. parseUpdateInfoToUpdateData turns the startup configuration response into UpdateData,
 * SensitiveData and FlexibleData objects and sets VshowApp.ISNEEDAUTH.
 */
package com.solrorel.live.yese.dataManager;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.dataManager.http.HttpUrlDefine;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.FlexibleData;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.live.yese.storage.UserInfoStorage;
import com.solrorel.live.yese.storage.data.QQUserInfoData;
import com.solrorel.live.yese.storage.data.WXUserInfoData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton shared by all screens; a successful response overwrites its field and nothing expires
 * the cache, so a getter returns the last good response until the next success replaces it.
 */
public class DataManager {

    /**
     * Keys the getters use to wrap cached text; each value is the raw response stored as a JSON
     * string, not a nested object, so readers must parse the value a second time.
     */
    public static final String MAIN_LIVE_JO_KEY = "liveDatas";
    public static final String MAIN_BANNER_JO_KEY = "bannerDatas";
    public static final String SUBSCRIBE_LIVE_JO_KEY = "subscribeLiveDatas";
    public static final String SUBSCRIBE_RECOMMEND_JO_KEY = "subscribeRecommendDatas";
    public static final String MINE_USER_JO_KEY = "mineDatas";
    /**
     * Name of the application meta-data entry read by Utils.getAppMetaData; its value selects the
     * per-channel block in the update response and is sent as appChannel in both login URLs.
     */
    public static final String CHANNEL = "UMENG_CHANNEL";
    /**
     * Update levels stored in flag and passed into UpdateData; parseUpdateInfoToUpdateData picks
     * one by looking up the installed version code in the forced and normal lists.
     */
    public static final int NEWESTVERSION = 0;
    public static final int FORCE_UPDATE = 1;
    public static final int ADVISE_UPDATE = 2;
    /**
     * Last computed update level; parseUpdateInfoToUpdateData rewrites it before building each
     * UpdateData, so it is only meaningful after a parse that reached the channel block.
     */
    private int flag = 0;
    public static final String LATEST_LIVE_JO_KEY = "latestDatas";

    private static DataManager mSelf;

    /**
     * getInstance passes the application context, so keeping this reference for the life of the
     * process holds no Activity.
     */
    private Context mContext;
    private HttpManager mHttpManager;

    /**
     * Main page live list and banner responses; the constructor clears them and later only
     * successful responses replace them.
     */
    private String mMainLiveDataStr;
    private String mMainBannerDataStr;
    private String mLatestLiveDataStr;

    /**
     * Subscribed-room and recommendation responses; getSubscribeDatasFromServer nulls both at the
     * start of every fetch so that its two handlers can tell which reply has arrived.
     */
    private String mSubscribeDataStr;
    private String mRecommendDataStr;

    /**
     * Rank responses; mRankMainDataStr is filled only by getRankDatasFromServer, and the other
     * four are filled either by their own init methods or as a side effect of that main fetch.
     */
    private String mRankMainDataStr;
    private String mRankRichDataStr;
    private String mRankShowerDataStr;
    private String mRankRoseDataStr;
    private String mRankGiftDataStr;

    private String mMineDataStr;
    private String mMineBadgeDataStr;

    /**
     * Assigned only in getSubscribeDatasFromServer, which is also the only writer of
     * mRecommendDataStr, so getSubscribeDataStr reaches this field only after it has been set.
     */
    private MineDataManager mMineDataManager;
    private UpdateData mUpdateData;
    private SensitiveData mSensitiveData;
    /**
     * Filled by parseUpdateInfoToUpdateData: the list when the response carries an activities
     * array, otherwise the single activity object; whichever form is absent keeps its earlier
     * value.
     */
    private FlexibleData mFlexbiblaeData = null;
    private ArrayList<FlexibleData> mFlexbiblaeDatas = null;
    /**
     * Installed version code, boxed so that List.contains compares it against the parsed Integer
     * lists by value.
     */
    private Integer mVersioncode;

    /**
     * Package-private; other code obtains the instance through getInstance, which passes the
     * application context.
     */
    DataManager(Context context) {
        mContext = context;
        mHttpManager = HttpManager.getInstance();

        clearMainDatas();
    }

    /**
     * Double-checked creation under the class lock; the context argument matters only on the first
     * call, and later callers get the same instance whatever context they pass.
     */
    public static DataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (DataManager.class) {
                if (mSelf == null) {
                    mSelf = new DataManager(context.getApplicationContext());
                }
            }
        }

        return mSelf;
    }

    @SuppressWarnings("unused")
    public interface IHttpConnectEditNameCallback {
        void getDataRes(int responseCode, String responseMsg);
    }

    /**
     * Completion callback used by most requests here: true after the response was cached, false
     * when the connection failed.
     */
    @SuppressWarnings("unused")
    public interface IHttpConnectResCallback {
        void getDataRes(boolean isSucess);
    }

    @SuppressWarnings("unused")
    public interface ISysInfoCallback {
        void getSysInfoCallback(String str);
    }

    @SuppressWarnings("unused")
    private void clearLatestDatas() {
        mLatestLiveDataStr = null;
    }

    public void initEntryAdDataWithHttp() {
    }

    private void clearMainDatas() {
        mMainLiveDataStr = null;
        mMainBannerDataStr = null;
    }

    /**
     * Returns true when either the banner or the live text is missing, meaning the caller has
     * nothing to show yet. The request is sent in every case, so cached data is refreshed and the
     * callback fires again later.
     */
    public boolean initMainDataWithHttp(IHttpConnectResCallback httpCallback, int startLiveIndex) {
        boolean isNeedConn = true;

        if (!TextUtils.isEmpty(mMainBannerDataStr)
                && !TextUtils.isEmpty(mMainLiveDataStr)) {
            isNeedConn = false;
        }
        getMainDatasFromServer(httpCallback, startLiveIndex);

        return isNeedConn;
    }

    public boolean initLatestDataWithHttp(IHttpConnectResCallback httpCallback, int startLiveIndex) {
        boolean isNeedConn = true;

        if (!TextUtils.isEmpty(mLatestLiveDataStr)
                && !TextUtils.isEmpty(mLatestLiveDataStr)) {
            isNeedConn = false;
        }
        getLatestDatasFromServer(httpCallback, startLiveIndex);

        return isNeedConn;
    }

    /**
     * Derives the second bound passed to getMainDatas from the start index: 0 gives 30, and 30
     * gives 30 + 60 = 90. Success is reported only after the list, and for the first page also the
     * banners, has been stored.
     */
    private void getMainDatasFromServer(IHttpConnectResCallback httpCallback, final int startLiveIndex) {
        // The weak reference lets a screen that was closed while the request was pending be
        // collected; its callback is then skipped silently.
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);


        int offsetIndex;
        if (startLiveIndex == 0) {
            offsetIndex = 30;
        } else {
            offsetIndex = startLiveIndex + 60;
        }

        mHttpManager.getMainDatas(startLiveIndex, offsetIndex, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    // Replaces rather than appends, so after a request with startLiveIndex above 0
                    // the cache holds only that page, and getMainDataString returns only that
                    // page.
                    mMainLiveDataStr = respStr;
                    // Only the first page chains a banner request. A banner failure reports false
                    // even though the live list was already cached in the step above.
                    if (startLiveIndex == 0) {
                        mHttpManager.getBannerDatas(new HttpManager.HttpRespCallback() {
                            @Override
                            public void connectResponse(String respStr, boolean connectSuccess) {
                                if (connectSuccess) {
                                    mMainBannerDataStr = respStr;
                                    if (httpCb != null && httpCb.get() != null) {
                                        httpCb.get().getDataRes(true);
                                    }
                                } else {
                                    if (httpCb != null && httpCb.get() != null) {
                                        httpCb.get().getDataRes(false);
                                    }
                                }
                            }
                        });
                    } else {
                        if (httpCb != null && httpCb.get() != null) {
                            httpCb.get().getDataRes(true);
                        }
                    }

                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Same bound rule with a larger page: start 0 gives 100, and start 100 gives 100 + 200 = 300.
     */
    private void getLatestDatasFromServer(IHttpConnectResCallback httpCallback, final int startLiveIndex) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);

        int offsetIndex;
        if (startLiveIndex == 0) {
            offsetIndex = 100;
        } else {
            offsetIndex = startLiveIndex + 200;
        }

        mHttpManager.getLatestDatas(startLiveIndex, offsetIndex, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mLatestLiveDataStr = respStr;
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Returns null until a live list has been cached. If the banner has not arrived, putting its
     * null value makes org.json drop the key, so the result is {"liveDatas":"..."} with no
     * bannerDatas entry.
     */
    public String getMainDataString() {
        String result = null;
        if (!TextUtils.isEmpty(mMainLiveDataStr)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put(MAIN_LIVE_JO_KEY, mMainLiveDataStr);
                jo.put(MAIN_BANNER_JO_KEY, mMainBannerDataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = jo.toString();
        }
        return result;
    }

    /**
     * Returns null until the latest list has been cached; otherwise it returns the raw text
     * wrapped under the latestDatas key.
     */
    public String getLatestDataString() {
        String result = null;
        if (!TextUtils.isEmpty(mLatestLiveDataStr)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put(LATEST_LIVE_JO_KEY, mLatestLiveDataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = jo.toString();
        }
        return result;
    }

    private void clearSubscribeDatas() {
        mSubscribeDataStr = null;
    }

    /**
     * Returns true only when both the subscribe and the recommendation caches are empty. The fetch
     * that follows nulls both at once, so getSubscribeDataStr returns null until the new
     * recommendation arrives.
     */
    public boolean initSubscribeDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mSubscribeDataStr) || !TextUtils.isEmpty(mRecommendDataStr)) {
            isDataAvailable = false;
        }
        getSubscribeDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    private void getSubscribeDatasFromServer(IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);


        // Clearing both before sending makes the null checks in the two handlers below mean "not
        // yet received in this round" rather than "stale from an earlier round".
        mSubscribeDataStr = null;
        mRecommendDataStr = null;
        mMineDataManager = MineDataManager.getInstance(mContext);
        MineData mineData = mMineDataManager.getMineData();
        // A missing profile or a logged-out user keeps id 0, which is sent as "0" to the
        // recommendation request and also tells the handlers that no subscribe reply will come.
        int mineId = 0;
        if (mineData != null && mineData.isLogin()) {
            mineId = mineData.getMineId();
        }
        final String vshowId = Integer.toString(mineId);
        // A new lock object for each fetch, shared only by this fetch's two handlers, so whichever
        // reply arrives second sees the other's field set and reports success exactly once.
        final Object syncKey = new Object();
        if (mineId != 0) {
            mHttpManager.getSubscribeDatas(new HttpManager.HttpRespCallback() {
                @Override
                public void connectResponse(String respStr, boolean connectSuccess) {
                    if (connectSuccess) {
                        synchronized (syncKey) {
                            mSubscribeDataStr = respStr;
                            // When the recommendation is still missing, nothing is reported here;
                            // the recommendation handler reports once both are present.
                            if (mRecommendDataStr != null) {
                                if (httpCb != null && httpCb.get() != null) {
                                    httpCb.get().getDataRes(true);
                                }
                            }
                        }
                    } else {
                        // A failure reports false at once. The other handler then finds this field
                        // still null and stays silent, so the caller gets a single false; if both
                        // requests fail, it gets false twice.
                        if (httpCb != null && httpCb.get() != null) {
                            httpCb.get().getDataRes(false);
                        }
                    }
                }
            }, vshowId);
        }

        mHttpManager.getSubscribeRecommendDatas(vshowId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    synchronized (syncKey) {
                        mRecommendDataStr = respStr;
                        // For a visitor ("0") the recommendation alone completes the fetch.
                        // Example: mineId 0 means no subscribe request, so mSubscribeDataStr stays
                        // null and this branch still reports true.
                        if (mSubscribeDataStr != null || "0".equals(vshowId)) {
                            if (httpCb != null && httpCb.get() != null) {
                                httpCb.get().getDataRes(true);
                            }
                        }
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Returns null until a recommendation is cached. The subscribed list is added only if it is
     * non-empty and the current profile is logged in, so after logout a cached list is left out of
     * the result.
     */
    public String getSubscribeDataStr() {
        String result = null;
        if (!TextUtils.isEmpty(mRecommendDataStr)) {
            JSONObject jo = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mSubscribeDataStr) && mMineDataManager.getMineData().isLogin()) {
                    jo.put(SUBSCRIBE_LIVE_JO_KEY, mSubscribeDataStr);
                }
                jo.put(SUBSCRIBE_RECOMMEND_JO_KEY, mRecommendDataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = jo.toString();
        }
        return result;
    }

    /**
     * Clears the four sub-rank caches but leaves mRankMainDataStr in place.
     */
    private void clearRankDatas() {
        mRankRichDataStr = null;
        mRankShowerDataStr = null;
        mRankRoseDataStr = null;
        mRankGiftDataStr = null;
    }

    /**
     * Returns true when the main rank cache is empty; the main rank is refetched in every case.
     */
    public boolean initRankDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mRankMainDataStr)) {
            isDataAvailable = false;
        }
        getRankDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    /**
     * Sends the main rank request with the caller's callback, then warms the cache for each
     * sub-rank that is still empty by fetching it with no callback. Sub-ranks that are already
     * cached are not refetched by this path.
     */
    private void getRankDatasFromServer(IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);

        mHttpManager.getRankMainDatas(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mRankMainDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
        // These checks read the cache at send time, so a sub-rank whose earlier request is still
        // pending may be requested twice.
        if (TextUtils.isEmpty(mRankRichDataStr)) {
            getRankRichDatasFromServer(null);
        }
        if (TextUtils.isEmpty(mRankShowerDataStr)) {
            getRankShowerDatasFromServer(null);
        }
        if (TextUtils.isEmpty(mRankRoseDataStr)) {
            getRankRoseDatasFromServer(null);
        }
        if (TextUtils.isEmpty(mRankGiftDataStr)) {
            getRankGiftStarDatasFromServer(null);
        }
    }

    /**
     * Returns true when no rich rank is cached; the fetch always runs.
     */
    public boolean initRankRichDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mRankRichDataStr)) {
            isDataAvailable = false;
        }
        getRankRichDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    private void getRankRichDatasFromServer(IHttpConnectResCallback httpCallback) {
        // A null callback gives a null reference, and the handler's null check then turns the
        // fetch into a silent cache fill, which getRankDatasFromServer relies on.
        final WeakReference<IHttpConnectResCallback> httpCb = null == httpCallback ? null : new WeakReference<>(httpCallback);


        mHttpManager.getRankRichDatas(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mRankRichDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Returns true when no shower rank is cached, and always refetches.
     */
    public boolean initRankShowerDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mRankShowerDataStr)) {
            isDataAvailable = false;
        }
        getRankShowerDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    private void getRankShowerDatasFromServer(IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = null == httpCallback ? null : new WeakReference<>(httpCallback);


        mHttpManager.getRankShowerDatas(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mRankShowerDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Returns true when no rose rank is cached, and always refetches.
     */
    public boolean initRankRoseDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mRankRoseDataStr)) {
            isDataAvailable = false;
        }
        getRankRoseDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    private void getRankRoseDatasFromServer(IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = null == httpCallback ? null : new WeakReference<>(httpCallback);

        mHttpManager.getRankRoseDatas(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mRankRoseDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * Returns true when no gift rank is cached, and always refetches.
     */
    public boolean initRankGiftStarDataWithHttp(IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = true;
        if (!TextUtils.isEmpty(mRankGiftDataStr)) {
            isDataAvailable = false;
        }
        getRankGiftStarDatasFromServer(httpCallback);

        return isDataAvailable;
    }

    /**
     * Also called with null from getRankDatasFromServer to fill the gift rank cache without
     * notifying anyone.
     */
    public void getRankGiftStarDatasFromServer(IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = null == httpCallback ? null : new WeakReference<>(httpCallback);


        mHttpManager.getRankGiftDatas(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mRankGiftDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * The rank getters return the raw response text unwrapped, or null until the first successful
     * fetch of that ranking.
     */
    public String getRankMainDataStr() {
        return mRankMainDataStr;
    }

    public String getRankRichDataStr() {
        return mRankRichDataStr;
    }

    public String getRankShowerDataStr() {
        return mRankShowerDataStr;
    }

    public String getRankRoseDataStr() {
        return mRankRoseDataStr;
    }

    public String getRankGiftDataStr() {
        return mRankGiftDataStr;
    }

    //----------------------------------------------个人界面信息-----------------------------------------------------//
    private void clearMineDatas() {
        // Clears only the cached profile text; the login flags in ConfigureStorage are left
        // unchanged.
        mMineDataStr = null;
    }

    /**
     * Keeps QQ_LOGIN_URL up to its first '?', dropping any query it carried, and appends the
     * stored QQ identity and profile fields. Each value goes through Uri.encode so that spaces,
     * '&' or non-ASCII nicknames stay inside their own parameter. registerType is fixed at 3 for
     * this path.
     */
    public String getQQLoginUrl() {
        QQUserInfoData qqUserInfo = UserInfoStorage.getQQUserInfo(mContext);
        String url = HttpUrlDefine.QQ_LOGIN_URL.split("\\?")[0] + "?openId=" + Uri.encode(UserInfoStorage.getQQOpenid(mContext))
                + "&sign=" + Uri.encode(UserInfoStorage.getSign(mContext))
                + "&time=" + Uri.encode(UserInfoStorage.getRegisterTime(mContext))
                + "&nickName=" + Uri.encode(qqUserInfo.getQQNickname())
                + "&headimgurl=" + Uri.encode(qqUserInfo.getQQCicon())
                + "&sex=" + Uri.encode(qqUserInfo.getQQGender())
                + "&registerType=3"
                + "&province=" + Uri.encode(qqUserInfo.getQQProvince())
                + "&city=" + Uri.encode(qqUserInfo.getQQCity())
                + "&appChannel=" + Uri.encode(Utils.getAppMetaData(mContext, CHANNEL));
        return url;
    }

    /**
     * Builds the WeChat login URL the same way as getQQLoginUrl: the stored union id is sent as
     * the imsi parameter and registerType is fixed at 6.
     */
    public String getWXLoginUrl() {
        WXUserInfoData wxUserInfoData = UserInfoStorage.getWXUserInfo(mContext);
        String url = HttpUrlDefine.WX_LOGIN_URL.split("\\?")[0] + "?imsi=" + Uri.encode(UserInfoStorage.getWXUnionId(mContext))
                + "&nickName=" + Uri.encode(wxUserInfoData.getWXNickname())
                + "&headimgurl=" + Uri.encode(wxUserInfoData.getWXCicon())
                + "&sex=" + Uri.encode(wxUserInfoData.getWXSex())
                + "&registerType=6"
                + "&province=" + Uri.encode(wxUserInfoData.getProvince())
                + "&city=" + Uri.encode(wxUserInfoData.getCity())
                + "&appChannel=" + Uri.encode(Utils.getAppMetaData(mContext, CHANNEL));
        return url;
    }

    /**
     * Always returns false. With neither the QQ nor the WX login flag set, it reports false right
     * away through visitorLogin; otherwise it refreshes the profile by the stored vs id.
     */
    public boolean initMineDataWithHttp(final IHttpConnectResCallback httpCallback) {
        boolean isDataAvailable = false;
        Log.d("datastr", "每次点击都要走一次访问网络获取用户信息" + "wxlogin=" + ConfigureStorage.getIsWXlogin(mContext));
        Log.d("dataStr", "每次点击都要走一次访问网络获取用户信息" + "qqlogin=" + ConfigureStorage.getIsQQlogin(mContext));
        if (!ConfigureStorage.getIsQQlogin(mContext) && !ConfigureStorage.getIsWXlogin(mContext)) {
            visitorLogin(httpCallback);
        }else{
            getMineDatasFromServer(httpCallback);
        }
        return isDataAvailable;
    }

    /**
     * Clears the cache first, so a failed request leaves getMineDataStr empty instead of showing
     * the previous user. The callback is held strongly and must not be null, because it is called
     * on both paths.
     */
    public void getMineDatasFromServer(final IHttpConnectResCallback httpCallback) {
        mMineDataStr = null;

        mHttpManager.requestUserInfoWithHttp(String.valueOf(UserInfoStorage.getvsId(mContext)), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mMineDataStr = respStr;
                    httpCallback.getDataRes(true);
                } else {
                    httpCallback.getDataRes(false);
                }
            }
        });
    }

    /**
     * Logs in through the WX login URL and caches the returned profile; the callback must not be
     * null.
     */
    public void getMineDatasFromWXServer(final IHttpConnectResCallback httpCallback) {
        mMineDataStr = null;

        mHttpManager.getMineDatas(getWXLoginUrl(), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mMineDataStr = respStr;
                    httpCallback.getDataRes(true);
                } else {
                    httpCallback.getDataRes(false);
                }
            }
        });
    }

    /**
     * Visitors have no server profile: the cache is cleared and false is reported on the calling
     * thread, before initMineDataWithHttp returns.
     */
    private void visitorLogin(final IHttpConnectResCallback httpCallback) {
        mMineDataStr = null;
        httpCallback.getDataRes(false);
    }

    /**
     * Logs in through the QQ login URL and caches the returned profile; the callback must not be
     * null.
     */
    public void getMineDatasFromQQServer(final IHttpConnectResCallback httpCallback) {
        mMineDataStr = null;

        mHttpManager.getMineDatas(getQQLoginUrl(), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mMineDataStr = respStr;
                    httpCallback.getDataRes(true);
                } else {
                    httpCallback.getDataRes(false);
                }
            }
        });
    }

    /**
     * Never returns null. With no cached profile, putting the null value drops the key, so the
     * result is "{}".
     */
    public String getMineDataStr() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(MINE_USER_JO_KEY, mMineDataStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Reports true only when the response parses, is not errorCode 500, and has both userId and
     * token. Example: {"errorCode":500} gives false; {"userId":"u","token":"t"} with no errorCode
     * counts as code 0 and gives true. A missing key throws inside the try and leaves false.
     */
    public void getUserToken(String imId, final IHttpConnectResCallback httpCallback) {
        mHttpManager.getUserToken(imId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                boolean getRespSuccess = false;
                if (connectSuccess) {
                    try {
                        JSONObject resJo = new JSONObject(respStr);
                        int errorCode = resJo.has("errorCode") ? resJo.getInt("errorCode") : 0;
                        if (errorCode == 500) {
                            getRespSuccess = false;
                        } else {
                            String userId = resJo.getString("userId");
                            String token = resJo.getString("token");

                            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                            // A logged-in user keeps the token in both the in-memory profile and
                            // UserInfoStorage. A visitor's token is stored in ConfigureStorage
                            // together with the returned userId, because no profile exists to hold
                            // it.
                            if (mineData.isLogin()) {
                                mineData.setImToken(token);
                                UserInfoStorage.setImToken(mContext,token);
                            } else {
                                ConfigureStorage.setImTokenInfo(mContext, token, userId);
                            }


                            getRespSuccess = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every response, so the callback fires exactly once per request,
                // including when the connection failed or the body could not be parsed.
                httpCallback.getDataRes(getRespSuccess);
            }
        });
    }

    //-------------------------------------------徽章墙-------------------------------------------------------------//
    public boolean initMineBadgeDataWithHttp(int vshowId, IHttpConnectResCallback httpCallback) {
        // Always returns false; the isEmpty branch assigns the same value, so callers cannot use
        // the result to tell whether badges are cached.
        boolean isDataAvailable = false;
        if (!TextUtils.isEmpty(mMineBadgeDataStr)) {
            isDataAvailable = false;
        }
        getMineBadgeDatasFromServer(vshowId, httpCallback);

        return isDataAvailable;
    }

    /**
     * Caches the badge list for the given id; the getter returns whatever id was fetched last,
     * since the cache is not keyed by id.
     */
    private void getMineBadgeDatasFromServer(int vshowId, IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);


        mHttpManager.getUserBadgeDatas(vshowId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    mMineBadgeDataStr = respStr;

                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    public String getMineBadgeDataStr() {
        return mMineBadgeDataStr;
    }

    /**
     * Sends the follow or unfollow request and, separately, adds or removes a push tag named after
     * roomId on a background task. The tag change does not wait for the HTTP result, and its
     * exceptions are only printed, so the callback reports the HTTP outcome alone.
     */
    public void attentionToRoom(final int vsId, final int roomId, String imId,
                                final boolean attention, IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);

        HttpManager.HttpRespCallback respCallback = new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {


                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        };

        if (attention) {
            mHttpManager.requestAttentionAdd(vsId, roomId, imId, respCallback);

            // The add path obtains the push agent on the calling thread, while the delete path
            // obtains it inside the background task.
            final PushAgent mPushAgent = PushAgent.getInstance(mContext);
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        mPushAgent.getTagManager().add(String.valueOf(roomId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();

        } else {
            mHttpManager.requestAttentionCancel(vsId, roomId, imId, respCallback);
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        PushAgent mPushAgent = PushAgent.getInstance(mContext);
                        mPushAgent.getTagManager().delete(String.valueOf(roomId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    public void setUserBadgeStatus(int vshowId, int badgeId, int badgeStatus, IHttpConnectResCallback httpCallback) {
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(httpCallback);
        // The response body is ignored, so true means only that the connection succeeded, not that
        // the server accepted the new badge status.
        mHttpManager.requestUserBadgeStatusChange(vshowId, badgeId, badgeStatus,
                new HttpManager.HttpRespCallback() {
                    @Override
                    public void connectResponse(String respStr, boolean connectSuccess) {
                        if (connectSuccess) {
                            if (httpCb != null && httpCb.get() != null) {
                                httpCb.get().getDataRes(true);
                            }
                        } else {
                            if (httpCb != null && httpCb.get() != null) {
                                httpCb.get().getDataRes(false);
                            }
                        }
                    }
                });

    }

    //--------------------------------易色启动判断是否需要更新------------------------------------------------------------//
    public void initUpdateInfoWithHttp(IHttpConnectResCallback callback) {
        // Parses the response before notifying, so getUpdateData, getSensitiveData and the
        // FlexibleData getters are already filled inside the success callback. Parse errors are
        // caught inside the parser, so true is reported even if those fields stay null or stale.
        final WeakReference<IHttpConnectResCallback> httpCb = new WeakReference<>(callback);
        mHttpManager.getUpdateInfo(new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    String resp = respStr;
                    Log.d("update", resp);
                    parseUpdateInfoToUpdateData(respStr);
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(true);
                    }
                } else {
                    if (httpCb != null && httpCb.get() != null) {
                        httpCb.get().getDataRes(false);
                    }
                }
            }
        });
    }

    public UpdateData getUpdateData() {
        return mUpdateData;
    }

    public SensitiveData getSensitiveData() {
        return mSensitiveData;
    }

    /**
     * For the app's channel block, each optional field that is missing or empty falls back to the
     * top-level selfupdate value, and a verCode of 0 also counts as missing. The forced list is
     * checked before the normal list, so a version code of 12 found in both gives FORCE_UPDATE.
     */
    public void parseUpdateInfoToUpdateData(String updataInfoStr) {


        String channel = Utils.getAppMetaData(mContext, CHANNEL);

        Log.d("updataInfoStr", updataInfoStr);
        try {
            JSONObject jsonObject = new JSONObject(updataInfoStr);

            // A missing selfupdate object throws, which skips everything after it, including the
            // sensitive word data, needAuth and the activities.
            JSONObject selfupdate = jsonObject.getJSONObject("selfupdate");
            // A channel with no block leaves mUpdateData at its earlier value (null on the first
            // parse), but parsing continues with the sensitive word section.
            if (selfupdate.has(channel)) {
                JSONObject channelSelfupdata = selfupdate.getJSONObject(channel);
                if (channelSelfupdata != null) {
                    String downloadUrl = channelSelfupdata.getString("downloadUrl");
                    List<Integer> forced = Utils.stringToList(channelSelfupdata.getString("forced"));
                    List<Integer> normal = Utils.stringToList(channelSelfupdata.getString("normal"));
                    mVersioncode = Utils.getVersionCode();
                    if (forced.contains(mVersioncode)) {
                        flag = FORCE_UPDATE;
                    } else if (normal.contains(mVersioncode)) {
                        flag = ADVISE_UPDATE;
                    } else {
                        flag = NEWESTVERSION;
                    }
                    String description = channelSelfupdata.has("description") ? channelSelfupdata.getString("description") : "";
                    description = TextUtils.isEmpty(description) ? selfupdate.getString("description") : description;
                    String pname = channelSelfupdata.has("pname") ? channelSelfupdata.getString("pname") : "";
                    pname = TextUtils.isEmpty(pname) ? selfupdate.getString("pname") : pname;
                    String title = channelSelfupdata.has("title") ? channelSelfupdata.getString("title") : "";
                    title = TextUtils.isEmpty(title) ? selfupdate.getString("title") : title;
                    int verCode = channelSelfupdata.has("verCode") ? channelSelfupdata.getInt("verCode") : 0;
                    verCode = verCode == 0 ? selfupdate.getInt("verCode") : verCode;
                    String verName = channelSelfupdata.has("verName") ? channelSelfupdata.getString("verName") : "";
                    verName = TextUtils.isEmpty(verName) ? selfupdate.getString("verName") : verName;

                    mUpdateData = new UpdateData(description,
                            downloadUrl,
                            flag,
                            pname,
                            title,
                            verCode,
                            verName
                    );
                }
            }

            // Required: a missing sensitive object or field throws to the outer catch, so needAuth
            // and the activities are not read either.
            JSONObject sensitive = jsonObject.getJSONObject("sensitive");
            int version = sensitive.getInt("version");
            String fileUrl = sensitive.getString("fileUrl");
            mSensitiveData = new SensitiveData(version, fileUrl);
            // Defaults to 0 when absent and is written to a static field on VshowApp, so it stays
            // in effect for the whole process.
            int needAuth = jsonObject.has("needAuth") ? jsonObject.getInt("needAuth") : 0;
            VshowApp.ISNEEDAUTH = needAuth;
            String shareTitle = jsonObject.has("shareTitle") ? jsonObject.getString("shareTitle") : "";
            String shareContent = jsonObject.has("shareContent") ? jsonObject.getString("shareContent") : "";


            // The activities array takes precedence; the single activity object is read only when
            // the array is absent.
            JSONArray activitiesJsonArray = jsonObject.has("activities") ? jsonObject.getJSONArray("activities") : null;
            if (activitiesJsonArray != null) {
                // Replaces the earlier list on each parse. An entry that fails to parse is skipped
                // silently, so three entries with the second missing "time" give a list of two.
                mFlexbiblaeDatas = new ArrayList<>();
                for (int i = 0; i < activitiesJsonArray.length(); i++) {
                    JSONObject flexibleDataJo = activitiesJsonArray.getJSONObject(i);
                    try {
                        String activitiSwitch = flexibleDataJo.getString("onOff");
                        String activitiToUrl = flexibleDataJo.getString("toaddress");
                        JSONArray activitiAnimJa = flexibleDataJo.getJSONArray("showpic");
                        int activitiDuration = flexibleDataJo.getInt("time");
                        // Only the exact string "on" enables an activity; any other value,
                        // including "ON", disables it.
                        boolean activitiAvailable = "on".equals(activitiSwitch);
                        ArrayList<String> animPngUrls = new ArrayList<>();
                        for (int j = 0; j < activitiAnimJa.length(); j++) {
                            animPngUrls.add(activitiAnimJa.getString(j));
                        }
                        FlexibleData flexibleData = new FlexibleData(mContext,
                                animPngUrls,
                                activitiToUrl,
                                activitiDuration,
                                activitiAvailable);
                        mFlexbiblaeDatas.add(flexibleData);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Read outside the inner try, so a missing activity object throws to the outer
                // catch; nothing comes after this step, so no other field is lost.
                JSONObject flexibleDataJo = jsonObject.getJSONObject("activity");

                try {
                    String activitiSwitch = flexibleDataJo.getString("onOff");
                    String activitiToUrl = flexibleDataJo.getString("toaddress");
                    JSONArray activitiAnimJa = flexibleDataJo.getJSONArray("showpic");
                    int activitiDuration = flexibleDataJo.getInt("time");
                    boolean activitiAvailable = "on".equals(activitiSwitch);
                    ArrayList<String> animPngUrls = new ArrayList<>();
                    for (int i = 0; i < activitiAnimJa.length(); i++) {
                        animPngUrls.add(activitiAnimJa.getString(i));
                    }
                    mFlexbiblaeData = new FlexibleData(mContext,
                            animPngUrls,
                            activitiToUrl,
                            activitiDuration,
                            activitiAvailable);
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the single-activity form; it can hold a value from an earlier parse even when the
     * latest response used the activities array.
     */
    public FlexibleData getFlexibleData() {
        return mFlexbiblaeData;
    }
    /**
     * Returns null until a response with an activities array has been parsed.
     */
    public ArrayList<FlexibleData> getFlexibleDatas(){
        return mFlexbiblaeDatas;
    }

    public void downloadApk(String url, String verName, String target, ResponseCallback callback) {
        // Passes the request straight through; the download target and progress are handled by
        // HttpManager and the callback.
        mHttpManager.downloadApk(url, verName, target, callback);
    }

    /**
     * 系统消息通知
     *
     * @param vshowId
     * @param httpCallback
     */
    public void setSysInfoCallback(long vshowId, HttpManager.HttpRespCallback httpCallback) {
        // Pass-through: the response is handed to the caller's callback, which is held strongly
        // and is not cached here.
        mHttpManager.initSysInfowithHttp(vshowId, httpCallback);
    }

    public void setDeleteSysInfo(int vShowId, String id, HttpManager.HttpRespCallback httpRespCallback) {
        // Pass-through delete with the caller's callback; no local state changes.
        mHttpManager.doDeleteSysInfo(vShowId, id, httpRespCallback);
    }

    /**
     * 敏感词获取
     *
     * @param url
     */
    public void initSensitiveWordWithHttp(String url, final IHttpConnectResCallback httpCallback) {
        // Uses the app's private files directory as the download destination; the callback goes to
        // HttpManager directly, not through a weak reference.
        File destDir = mContext.getFilesDir();
        mHttpManager.requestSensitiveWord(destDir, url, httpCallback);
    }

    /**
     * 搜索
     *
     * @param name
     * @param httpCallback
     */
    public void setSearchInfoCallback(String name, HttpManager.HttpRespCallback httpCallback) {
        // Pass-through search; results go only to the caller's callback and are not cached.
        mHttpManager.getSearchResultwithHttp(name, httpCallback);
    }


    /**
     * 获取我的粉丝列表
     *
     * @param mineVsId
     */
    public void getMyFansCallback(String userVsId, String mineVsId, HttpManager.HttpRespCallback httpCallback) {
        // The viewed user's id comes first and the signed-in user's id second, matching the order
        // HttpManager expects.
        mHttpManager.getMyFansResultWithHttp(userVsId, mineVsId, httpCallback);
    }

    /**
     * 获取我的关注列表
     *
     * @param mineVsId
     */
    public void getMySubscribeListCallback(String mineVsId, HttpManager.HttpRespCallback httpCallback) {
        // Pass-through for the signed-in user's followed list; nothing is cached.
        mHttpManager.getMySubscribeListResultWithHttp(mineVsId, httpCallback);
    }

    /*获取是否需要认证状态*/
    public void getIsAuthentiaction(String mineVsId, HttpManager.HttpRespCallback httpCallback) {
        // Pass-through for the authentication status; the needAuth value parsed at startup is a
        // separate setting held in VshowApp.ISNEEDAUTH.
        mHttpManager.getIfAuthentiaction(mineVsId, httpCallback);
    }
}
