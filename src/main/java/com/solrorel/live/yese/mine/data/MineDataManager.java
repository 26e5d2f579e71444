/*
 * Every profile answer follows the same path. A DataManager request finishes, getRespStr reads the
 * raw reply DataManager kept, parseMineData fills the one shared MineData, then saveMineData
 * writes it to storage and listeners are notified. That MineData object is created once and only
 * ever changed in place, so every screen holding it sees logins, refreshes and logouts. System
 * messages are merged from the server list with the read and delete flags saved in
 * SystemInfoStorage, then saved back. Profile edits share editCallback, which applies a change
 * only when the reply's errorCode is 200.
 */
package com.solrorel.live.yese.mine.data;

import android.content.Context;
import android.text.TextUtils;

import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.DataManager.IHttpConnectEditNameCallback;
import com.solrorel.live.yese.dataManager.DataManager.IHttpConnectResCallback;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListenerManager;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.live.yese.storage.StorageDefine;
import com.solrorel.live.yese.storage.SystemInfoStorage;
import com.solrorel.live.yese.storage.UserInfoStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns the signed-in user (MineData). It is rebuilt from UserInfoStorage and
 * ConfigureStorage when the process starts, filled from the login and user-info responses, written
 * back to storage, and cleared by unregisterApp. Login, logout and profile or balance refreshes are
 * announced through LoginListenerManager, RefreshMineDataListenerManager and BalanceListenerManager.
 * Like the sibling managers, the requests go through DataManager and HttpManager; callbacks run on
 * the OkHttp thread.
 */
public class MineDataManager {

    /**
     * Value of a reply's errorCode that means success.
     */
    private static final int CODE_SUCCESS = 200;
    /**
     * Used here as the "no answer" code for callbacks when the request failed or its reply could
     * not be read; it is not taken from the HTTP status.
     */
    private static final int CODE_NO_RESPONSE = 404;
    /**
     * badgeType value that puts a badge in the star list.
     */
    private static final int BADGE_TYPE_STAR = 2;

    /**
     * Created lazily by getInstance. getUserProduct reads it directly and does nothing while it is
     * still null.
     */
    private static MineDataManager mSelf = null;

    private Context mContext;
    private DataManager mDataManager;
    private HttpManager mHttpManager;
    /**
     * Assigned only in the constructor. Every later change is made in place, so references handed
     * out by getMineData stay current.
     */
    private MineData mMineData;
    /** The level badge code of the logged-in user (UserInfoStorage's "code"). */
    private int mLevelCode;

    /**
     * Filled in place by initBadgeData and emptied by unregisterApp.
     */
    private ArrayList<BadgeData> mMineBadgeDatas;
    /**
     * This list and the star list are replaced by new lists on each initNewBadgeData. Callers must
     * read the getters again after its callback, not keep the old references.
     */
    private ArrayList<BadgeData> mDivesMineBadgeDatas;
    private ArrayList<BadgeData> mStarMineBadgeDatas;
    /**
     * DataManager keeps the badge callback only weakly, so the one handed to it is held here.
     */
    private IHttpConnectResCallback mBadgeDataCallback;

    /**
     * Messages shown in the list (deleted ones left out) and every message seen, with its read and
     * delete flags, as saved in SystemInfoStorage under the user's id.
     */
    private LinkedList<MineSysInfoData> mMineSysInfoDatas;
    /**
     * Keyed by message id. The insertion order of the LinkedHashMap gives the saved JSON a stable
     * order.
     */
    private LinkedHashMap<Long, MineSysInfoData> mSysInfoRecords;

    public interface LoginCallBack {
        void getLoginResult(Boolean sucess);
    }

    public interface NameAuthentiactionCallBack {
        void getNameAuthType(int type);
    }

    /**
     * Only the application context is kept. The first call also creates the listener managers, so
     * their handlers belong to this (the main) thread.
     */
    public static MineDataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (MineDataManager.class) {
                if (mSelf == null) {
                    // The application context is kept so no activity is held by the singleton.
                    mSelf = new MineDataManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    private MineDataManager(Context context) {
        mContext = context;
        mDataManager = DataManager.getInstance(context);
        mHttpManager = HttpManager.getInstance();
        mMineBadgeDatas = new ArrayList<>();
        mDivesMineBadgeDatas = new ArrayList<>();
        mStarMineBadgeDatas = new ArrayList<>();
        mMineSysInfoDatas = new LinkedList<>();
        mSysInfoRecords = new LinkedHashMap<>();
        LoginListenerManager.getInstance(context);
        BalanceListenerManager.getInstance(context);
        RefreshMineDataListenerManager.getInstance(context);
        // Restored last, after the storage-backed fields and listener managers are set up.
        mMineData = restoreMineData();
    }

    /**
     * The user saved by the last login, or a logged-out MineData.
     */
    private MineData restoreMineData() {
        // Stored profile values are ignored while the login flag is false.
        if (!ConfigureStorage.getIsLogin(mContext)) {
            return new MineData();
        }
        // The level itself is not stored: it comes back with the profile refresh at start.
        mLevelCode = UserInfoStorage.getUserCode(mContext);
        MineData mineData = new MineData(true,
                mContext.getSharedPreferences(StorageDefine.USERINFO, Context.MODE_PRIVATE)
                        .getString(UserInfoStorage.KEY_USER_IMAGE, null),
                0,
                UserInfoStorage.getNickName(mContext),
                UserInfoStorage.getvsId(mContext),
                UserInfoStorage.getExpNow(mContext),
                UserInfoStorage.getNextexp(mContext),
                UserInfoStorage.getBalanceCoin(mContext),
                false, null, null);
        // The IM id and token are restored from storage along with the rest of the profile.
        mineData.setImId(UserInfoStorage.getImId(mContext));
        mineData.setImToken(UserInfoStorage.getImToken(mContext));
        return mineData;
    }

    public MineData getMineData() {
        return mMineData;
    }

    //----------------------------------------------登录 / 注销-----------------------------------------------//

    /**
     * values is the QQ login result: openid, access_token and expires_in (seconds). They are stored
     * (the token also as the sign of the access request, the login time as its time), then the
     * server's QQ access endpoint logs the user in.
     */
    public void toQQLogin(JSONObject values, final LoginCallBack callBack) {
        try {
            // All three keys are read before anything is stored. If one is missing, the
            // JSONException stops the method with nothing written and no request sent.
            String openid = values.getString("openid");
            String accessToken = values.getString("access_token");
            long expiresIn = values.getLong("expires_in");
            long now = System.currentTimeMillis();
            UserInfoStorage.setQQOpenid(mContext, openid);
            UserInfoStorage.setQQAccessToken(mContext, accessToken);
            // Expiry is stored as an absolute time in milliseconds. expires_in 7776000 becomes now
            // + 7,776,000,000 ms, and the long arithmetic keeps this from overflowing.
            UserInfoStorage.setQQExpiresIn(mContext, now + expiresIn * 1000);
            UserInfoStorage.setSign(mContext, accessToken);
            UserInfoStorage.setRegisterTime(mContext, String.valueOf(now));
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.getLoginResult(false);
            return;
        }
        mDataManager.getMineDatasFromQQServer(new IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSucess) {
                // Short-circuits: when the request failed, the reply is not parsed and nothing
                // changes.
                callBack.getLoginResult(isSucess && loginWithMineDataStr(true));
            }
        });
    }

    /**
     * code is the WeChat auth code (SendAuth.Resp.code). Exchanging it for a token at WeChat's own
     * servers is not part of the app, so the code stands for the account id (imsi) that the
     * server's WeChat access endpoint takes.
     */
    public void toWXLogin(String code, final LoginCallBack callBack) {
        // Stored before the request is started.
        UserInfoStorage.setWXUnionId(mContext, code);
        mDataManager.getMineDatasFromWXServer(new IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSucess) {
                callBack.getLoginResult(isSucess && loginWithMineDataStr(false));
            }
        });
    }

    /**
     * Reads the access endpoint's answer; on success the user is logged in, saved and announced.
     */
    private boolean loginWithMineDataStr(boolean isQQ) {
        String respStr = getRespStr();
        // The reply is first parsed into a throwaway MineData. A refusal, or a JSONException
        // partway through, then leaves the shared user untouched.
        if (!parseMineData(new MineData(), respStr)) {
            return false;
        }
        // The second parse fills the shared object, and only this one also sets mLevelCode.
        parseMineData(mMineData, respStr);
        mMineData.setLogin(true);
        saveMineData();
        // Exactly one of the QQ and WeChat flags is set, matching the endpoint used.
        ConfigureStorage.setIsQQlogin(mContext, isQQ);
        ConfigureStorage.setIsWXlogin(mContext, !isQQ);
        ConfigureStorage.setIsLogin(mContext, true);
        UserInfoStorage.setIsFirstLogin(true, mContext);
        LoginListenerManager.getInstance(mContext).notifyLoginStatusChanged(true);
        RefreshMineDataListenerManager.getInstance(mContext).notifyMineDataChanged(true);
        // The balance is cast to int for the listeners, so values above Integer.MAX_VALUE wrap.
        BalanceListenerManager.getInstance(mContext).notifyLoginStatusChanged((int) mMineData.getBalanceCoin());
        // Reconnects IM so it picks up the new user; no callback is passed.
        ImDataManager.getInstance(mContext).reConnectToRongCloud(null);
        return true;
    }

    /**
     * Logs out: clears the saved login and the user, and tells the login listeners.
     */
    public static void unregisterApp(Context context) {
        // Creates the manager if it does not exist yet, so this works from any screen.
        MineDataManager self = getInstance(context);
        Context ctx = self.mContext;
        ConfigureStorage.setIsQQlogin(ctx, false);
        ConfigureStorage.setIsWXlogin(ctx, false);
        ConfigureStorage.setIsLogin(ctx, false);
        // Only the id and IM credentials are reset in storage. The other stored profile values
        // stay, but restoreMineData does not read them while the login flag is false.
        UserInfoStorage.setvsId(ctx, 0);
        UserInfoStorage.setImId(ctx, null);
        UserInfoStorage.setImToken(ctx, null);
        self.clearMineData();
        // The badge list and message records are emptied, so the next user does not see this
        // user's data.
        self.mMineBadgeDatas.clear();
        self.mMineSysInfoDatas.clear();
        self.mSysInfoRecords.clear();
        LoginListenerManager.getInstance(ctx).notifyLoginStatusChanged(false);
        // IM reconnects after the logout, with no callback.
        ImDataManager.getInstance(ctx).reConnectToRongCloud(null);
    }

    /**
     * Empties the one MineData object the screens hold, so they all see the logout.
     */
    private void clearMineData() {
        mMineData.setLogin(false);
        mMineData.setMineId(0);
        mMineData.setMineName(null);
        mMineData.setMineImageData(null);
        mMineData.setMineLogoLevel(0);
        mMineData.setUserType(0);
        mMineData.setExpNow(0);
        mMineData.setExpLevel(0);
        mMineData.setBalanceCoin(0);
        mMineData.setGirl(false);
        mMineData.setBirthDay(null);
        mMineData.setCity(null);
        mMineData.setImId(null);
        mMineData.setImToken(null);
        mMineData.getBadgeDatas().clear();
        // The products get a new empty list rather than having the old list cleared.
        mMineData.setmUserProducts(new ArrayList<UserProduct>());
    }

    //----------------------------------------------个人信息-----------------------------------------------//

    /**
     * Reloads the profile of the logged-in user. Returns DataManager's answer (false: the mine
     * page can show the data held now); the callback follows the request.
     */
    public static boolean initDataWithHttp(Context context, final IHttpConnectResCallback httpCallback) {
        final MineDataManager self = getInstance(context);
        // Returns DataManager's boolean straight away. The callback parses the reply only when the
        // request succeeded.
        return self.mDataManager.initMineDataWithHttp(new IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSucess) {
                httpCallback.getDataRes(isSucess && self.refreshWithMineDataStr());
            }
        });
    }

    public void refreshMineDataFromHttp(Context context, final IHttpConnectResCallback httpCallback) {
        mDataManager.getMineDatasFromServer(new IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSucess) {
                // The context parameter is not read; the shared DataManager request is used.
                httpCallback.getDataRes(isSucess && refreshWithMineDataStr());
            }
        });
    }

    private boolean refreshWithMineDataStr() {
        // A reply that arrives after logout is not parsed, so it cannot fill the cleared user
        // again.
        if (!mMineData.isLogin() || !parseMineData(mMineData, getRespStr())) {
            return false;
        }
        saveMineData();
        RefreshMineDataListenerManager.getInstance(mContext).notifyMineDataChanged(true);
        BalanceListenerManager.getInstance(mContext).notifyLoginStatusChanged((int) mMineData.getBalanceCoin());
        return true;
    }

    /**
     * The raw answer DataManager kept, unwrapped from {"mineDatas":...}.
     */
    private String getRespStr() {
        try {
            // A missing or malformed stored string throws and yields null, which parseMineData
            // treats as a refusal.
            JSONObject jo = new JSONObject(mDataManager.getMineDataStr());
            return jo.has(DataManager.MINE_USER_JO_KEY) ? jo.getString(DataManager.MINE_USER_JO_KEY) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills mineData from a login or user-info answer:
     * {"errorCode":200,"userInfo":{vsId,nickName,picSrc,sex (2 girl),birthday,cityName,userType,
     * imId,exp,nextExp,balance,code (level badge)},"roomUserVs":{...}}. A missing userInfo, a vsId
     * of 0 or an errorCode other than 200 is a refusal.
     */
    private boolean parseMineData(MineData mineData, String respStr) {
        // Null or empty input is a refusal without touching mineData.
        if (TextUtils.isEmpty(respStr)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(respStr);
            // A reply with no errorCode is read as success.
            if (jo.has("errorCode") && jo.getInt("errorCode") != CODE_SUCCESS) {
                return false;
            }
            // getJSONObject throws when userInfo is missing; the catch below turns that into
            // false.
            JSONObject userInfo = jo.getJSONObject("userInfo");
            // vsId is checked before any setter runs, so a refusal here leaves mineData untouched.
            int vsId = userInfo.getInt("vsId");
            if (vsId == 0) {
                return false;
            }
            mineData.setMineId(vsId);
            mineData.setMineName(userInfo.optString("nickName"));
            mineData.setMineImageData(userInfo.optString("picSrc", null));
            // Only 2 counts as a girl; a missing sex reads as 0, not a girl.
            mineData.setGirl(userInfo.optInt("sex") == 2);
            mineData.setBirthDay(userInfo.optString("birthday", null));
            mineData.setCity(userInfo.optString("cityName", null));
            mineData.setUserType(userInfo.optInt("userType"));
            mineData.setBalanceCoin(userInfo.optLong("balance"));
            mineData.setExpNow(userInfo.optLong("exp"));
            mineData.setExpLevel(userInfo.optLong("nextExp"));
            // The level comes from "level". The badge "code" is kept only for the shared object,
            // so the throwaway parse in loginWithMineDataStr leaves mLevelCode alone.
            mineData.setMineLogoLevel(userInfo.optInt("level"));
            if (mineData == mMineData) {
                mLevelCode = userInfo.optInt("code");
            }
            // Without imId in the reply, the earlier IM id is kept.
            if (userInfo.has("imId")) {
                mineData.setImId(userInfo.getString("imId"));
            }
            // When roomUserVs is present, the badges are cleared and the whole reply is handed to
            // setImExtraStr.
            if (jo.has("roomUserVs")) {
                mineData.getBadgeDatas().clear();
                mineData.setImExtraStr(jo.toString());
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void saveMineData() {
        // Writes the same values restoreMineData reads back at the next start.
        UserInfoStorage.setvsId(mContext, mMineData.getMineId());
        UserInfoStorage.setNickname(mContext, mMineData.getMineName());
        // commit writes synchronously, on whatever thread called this.
        mContext.getSharedPreferences(StorageDefine.USERINFO, Context.MODE_PRIVATE).edit()
                .putString(UserInfoStorage.KEY_USER_IMAGE, mMineData.getMineImageData().getImageUrl()).commit();
        UserInfoStorage.setBalanceCoin(mContext, mMineData.getBalanceCoin());
        UserInfoStorage.setExpNow(mContext, mMineData.getNowExp());
        UserInfoStorage.setNextexp(mContext, mMineData.getLevelExp());
        UserInfoStorage.setUserCode(mContext, mLevelCode);
        UserInfoStorage.setImId(mContext, mMineData.getImId());
    }

    /**
     * Fetches the balance of the logged-in user; MineData, storage and the balance listeners get
     * the new value.
     */
    public static void requestUserBalanceWithHttp(Context context) {
        final MineDataManager self = getInstance(context);
        if (!self.mMineData.isLogin()) {
            return;
        }
        // The reply's balance is read on the request's callback thread.
        self.mHttpManager.requestUserBalance(self.mMineData.getMineId(), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                if (!ifSucess) {
                    return;
                }
                try {
                    // A reply without balance throws, so MineData, storage and listeners all keep
                    // the old value.
                    long balance = new JSONObject(respStr).getLong("balance");
                    self.mMineData.setBalanceCoin(balance);
                    UserInfoStorage.setBalanceCoin(self.mContext, balance);
                    BalanceListenerManager.getInstance(self.mContext).notifyLoginStatusChanged((int) balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads the products (cars) the logged-in user owns into MineData.
     */
    public static void getUserProduct() {
        final MineDataManager self = mSelf;
        if (self == null || !self.mMineData.isLogin()) {
            return;
        }
        // The id is sent as a string for this request.
        self.mHttpManager.getUserProduct(String.valueOf(self.mMineData.getMineId()), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                if (!ifSucess) {
                    return;
                }
                try {
                    // A reply without list throws, so the earlier products are kept.
                    JSONArray listJa = new JSONObject(respStr).getJSONArray("list");
                    ArrayList<UserProduct> userProducts = new ArrayList<>();
                    for (int i = 0; i < listJa.length(); i++) {
                        JSONObject productJo = listJa.getJSONObject(i);
                        // Missing fields become an empty string or 0.
                        userProducts.add(new UserProduct(productJo.optString("code"),
                                productJo.optInt("inUse"), productJo.optString("affectTime")));
                    }
                    self.mMineData.setmUserProducts(userProducts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Real-name status: 0 not verified, 1 under review, 2 verified; 404 when the server gave no
     * answer.
     */
    public void getNameAuthentication(final NameAuthentiactionCallBack callBack) {
        mDataManager.getIsAuthentiaction(String.valueOf(mMineData.getMineId()), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                // Stays 404 when the request failed or the reply had no status.
                int type = CODE_NO_RESPONSE;
                if (ifSucess) {
                    try {
                        type = new JSONObject(respStr).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBack.getNameAuthType(type);
            }
        });
    }

    //----------------------------------------------昵称 / 头像-----------------------------------------------//

    /**
     * Checks the name. 200 means the server took the name at once (no fee due), so it becomes the
     * user's name here too and the balance is read again; 201 (a fee is due, confirm with editNicknamewithHttp) and -1010 come
     * with the server's message. 404 means no answer.
     */
    public void preEditNicknamewithHttp(String nickName, IHttpConnectEditNameCallback callback) {
        // The check and the confirmed edit share nickNameCallback, so a 200 from either renames
        // the user.
        mHttpManager.requestPreEditNameWithHttp(String.valueOf(mMineData.getMineId()), nickName,
                nickNameCallback(nickName, callback));
    }

    /**
     * Saves the name after the fee was confirmed; on 200 the user's name changes here and in
     * storage. 404 means no answer.
     */
    public void editNicknamewithHttp(String nickName, IHttpConnectEditNameCallback callback) {
        mHttpManager.requestEditNameWithHttp(String.valueOf(mMineData.getMineId()), nickName,
                nickNameCallback(nickName, callback));
    }

    /** On 200 the name becomes the user's name. */
    private HttpManager.HttpRespCallback nickNameCallback(final String nickName,
            final IHttpConnectEditNameCallback callback) {
        return editCallback(new EditApplied() {
            @Override
            public void apply(JSONObject reply) {
                // Runs only when the reply's errorCode is 200.
                nickNameChanged(nickName);
            }
        }, callback);
    }

    private void nickNameChanged(String nickName) {
        mMineData.setMineName(nickName);
        UserInfoStorage.setNickname(mContext, nickName);
        RefreshMineDataListenerManager.getInstance(mContext).notifyMineDataChanged(true);
        // Both the free check and the confirmed edit reach this balance refresh.
        requestUserBalanceWithHttp(mContext);
    }

    /**
     * Uploads a new avatar; on 200 the answer's picSrc becomes the user's avatar.
     */
    public void editAvatarwithHttp(String vsId, File avatarFile, final IHttpConnectEditNameCallback callback) {
        mHttpManager.requsetEditAvatarwithhttp(vsId, avatarFile, editCallback(new EditApplied() {
            @Override
            public void apply(JSONObject reply) throws JSONException {
                // A 200 without picSrc still reaches the callback, but the avatar does not change.
                if (reply.has("picSrc")) {
                    mMineData.setMineImageData(reply.getString("picSrc"));
                    saveMineData();
                    RefreshMineDataListenerManager.getInstance(mContext).notifyMineDataChanged(true);
                }
            }
        }, callback));
    }

    /** What a profile edit changes once the server answers 200. */
    private interface EditApplied {
        void apply(JSONObject reply) throws JSONException;
    }

    /**
     * Reads a profile edit's answer: on 200 applied runs, then the server's code and message go to
     * the callback (404 when there is no answer).
     */
    private HttpManager.HttpRespCallback editCallback(final EditApplied applied,
            final IHttpConnectEditNameCallback callback) {
        return new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                int code = CODE_NO_RESPONSE;
                String message = null;
                if (ifSucess) {
                    try {
                        JSONObject jo = new JSONObject(respStr);
                        // If errorCode is missing, getInt throws and code stays 404 with no
                        // message. If apply throws afterwards, the callback still gets the 200 and
                        // the message.
                        code = jo.getInt("errorCode");
                        message = jo.optString("errorMessage");
                        if (code == CODE_SUCCESS) {
                            applied.apply(jo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called exactly once per reply, on every path.
                callback.getDataRes(code, message);
            }
        };
    }

    //----------------------------------------------徽章-----------------------------------------------//

    public ArrayList<BadgeData> getMineBadgeDatas() {
        return mMineBadgeDatas;
    }

    public ArrayList<BadgeData> getDivesMineBadgeDatas() {
        return mDivesMineBadgeDatas;
    }

    public ArrayList<BadgeData> getStarMineBadgeDatas() {
        return mStarMineBadgeDatas;
    }

    /**
     * Loads the user's badges (room!getAllBadge) into getMineBadgeDatas().
     */
    public void initBadgeData(Context context, final IHttpConnectResCallback httpCallback) {
        // Each call replaces the previously held callback.
        mBadgeDataCallback = new IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSucess) {
                boolean parsed = false;
                if (isSucess) {
                    try {
                        // The whole list is parsed before the old one is cleared, so a bad entry
                        // leaves the earlier badges in place. Exception is caught because
                        // BadgeData.paserData declares it.
                        ArrayList<BadgeData> badgeDatas = parseBadgeList(new JSONObject(mDataManager.getMineBadgeDataStr()).getJSONArray("list"));
                        mMineBadgeDatas.clear();
                        mMineBadgeDatas.addAll(badgeDatas);
                        parsed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                httpCallback.getDataRes(parsed);
            }
        };
        // Always loads the logged-in user's badges, by their id.
        mDataManager.initMineBadgeDataWithHttp(mMineData.getMineId(), mBadgeDataCallback);
    }

    /**
     * Loads the badges of vsId (badge!getUserBadgeList, {"list":[...]}) split into the rich (富豪)
     * tab and the star (明星) tab: badges of type 2 are star badges, the others rich ones.
     */
    public void initNewBadgeData(String vsId, final IHttpConnectResCallback httpCallback) {
        mHttpManager.requestUserBadgeList(vsId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                boolean parsed = false;
                if (ifSucess) {
                    try {
                        ArrayList<BadgeData> dives = new ArrayList<>();
                        ArrayList<BadgeData> stars = new ArrayList<>();
                        // Every entry is parsed before either field is replaced, so a failure
                        // keeps both old lists.
                        for (BadgeData badgeData : parseBadgeList(new JSONObject(respStr).getJSONArray("list"))) {
                            if (badgeData.getBadgeType() == BADGE_TYPE_STAR) {
                                stars.add(badgeData);
                            } else {
                                dives.add(badgeData);
                            }
                        }
                        mDivesMineBadgeDatas = dives;
                        mStarMineBadgeDatas = stars;
                        parsed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                httpCallback.getDataRes(parsed);
            }
        });
    }

    private ArrayList<BadgeData> parseBadgeList(JSONArray badgeJa) throws Exception {
        ArrayList<BadgeData> badgeDatas = new ArrayList<>();
        for (int i = 0; i < badgeJa.length(); i++) {
            badgeDatas.add(BadgeData.paserData(badgeJa.getJSONObject(i)));
        }
        return badgeDatas;
    }

    public void setMineBadgeShowFlag(int badgeIndex, boolean show, IHttpConnectResCallback httpCallback) {
        // badgeIndex indexes mMineBadgeDatas; an index outside it throws
        // IndexOutOfBoundsException.
        setMineBadgeShowFlag(mMineBadgeDatas.get(badgeIndex), show, httpCallback);
    }

    /**
     * Wears (show) or takes off a badge. httpCallback may be null.
     */
    public void setMineBadgeShowFlag(BadgeData badgeData, boolean show, IHttpConnectResCallback httpCallback) {
        // The local flag changes before the request is sent and is not reverted if it fails.
        badgeData.setInUse(show);
        mDataManager.setUserBadgeStatus(mMineData.getMineId(), badgeData.getBadgeId(), show ? 1 : 0, httpCallback);
    }

    //----------------------------------------------系统消息-----------------------------------------------//

    public LinkedList<MineSysInfoData> getMineSysInfoDatas() {
        return mMineSysInfoDatas;
    }

    /**
     * Loads the system messages ({"list":[{id,title,notes}]}), keeps the read and delete flags saved
     * for them, and leaves deleted ones out. The callback always follows.
     */
    public void initSysInfoData(Context context, final IHttpConnectResCallback httpCallback) {
        // Saved records for the current user are loaded before the request, so the reply can be
        // merged with them.
        loadSysInfoRecords();
        mDataManager.setSysInfoCallback(mMineData.getMineId(), new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                boolean parsed = false;
                if (ifSucess) {
                    try {
                        JSONArray listJa = new JSONObject(respStr).getJSONArray("list");
                        LinkedList<MineSysInfoData> sysInfoDatas = new LinkedList<>();
                        for (int i = 0; i < listJa.length(); i++) {
                            JSONObject jo = listJa.getJSONObject(i);
                            long id = jo.getLong("id");
                            // A message with no saved record starts unread (0) and not deleted
                            // (0).
                            MineSysInfoData record = mSysInfoRecords.get(id);
                            MineSysInfoData sysInfoData = new MineSysInfoData(
                                    record == null ? 0 : record.isRead(), id, jo.getString("title"),
                                    jo.getString("notes"), record == null ? 0 : record.getIsDelete());
                            // The same object goes into the records and, if not deleted, into the
                            // visible list. A flag set through either one is therefore saved.
                            // Records for ids missing from this reply are kept.
                            mSysInfoRecords.put(id, sysInfoData);
                            if (sysInfoData.getIsDelete() == 0) {
                                sysInfoDatas.add(sysInfoData);
                            }
                        }
                        // Cleared and refilled in place, so references from getMineSysInfoDatas
                        // stay valid.
                        mMineSysInfoDatas.clear();
                        mMineSysInfoDatas.addAll(sysInfoDatas);
                        saveSysInfoRecords();
                        parsed = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                httpCallback.getDataRes(parsed);
            }
        });
    }

    public void mineSysInfoReadYet(int index) {
        // index refers to the visible list. That object is also in mSysInfoRecords, so saving the
        // records stores the read flag.
        mMineSysInfoDatas.get(index).hasReadYet();
        saveSysInfoRecords();
    }

    /**
     * Marks the message at index deleted and saves that; the caller removes it from the list.
     */
    public void setDeleteSysInfoFlag(int index) {
        mMineSysInfoDatas.get(index).setIsDelete(1);
        saveSysInfoRecords();
    }

    public void setDeleteSysInfo(int vsId, String msgId, final IHttpConnectResCallback httpCallback) {
        mDataManager.setDeleteSysInfo(vsId, msgId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean ifSucess) {
                // Only whether the request went through is reported; the reply body is not read.
                httpCallback.getDataRes(ifSucess);
            }
        });
    }

    private void loadSysInfoRecords() {
        // Cleared first so records of another user never mix in.
        mSysInfoRecords.clear();
        String recordsStr = SystemInfoStorage.getSysInfo(mContext, String.valueOf(mMineData.getMineId()));
        // With nothing saved, the map stays empty and every message is new.
        if (TextUtils.isEmpty(recordsStr)) {
            return;
        }
        try {
            JSONArray recordsJa = new JSONArray(recordsStr);
            for (int i = 0; i < recordsJa.length(); i++) {
                JSONObject jo = recordsJa.getJSONObject(i);
                long id = jo.getLong("id");
                // The keys match the ones saveSysInfoRecords writes.
                mSysInfoRecords.put(id, new MineSysInfoData(jo.optInt("misRead"), id, jo.optString("title"),
                        jo.optString("notes"), jo.optInt("mIsDelete")));
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop, but records read before it are kept.
            e.printStackTrace();
        }
    }

    private void saveSysInfoRecords() {
        JSONArray recordsJa = new JSONArray();
        for (MineSysInfoData record : mSysInfoRecords.values()) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("id", record.getId());
                jo.put("title", record.getInfoTitle());
                jo.put("notes", record.getNotes());
                jo.put("misRead", record.isRead());
                jo.put("mIsDelete", record.getIsDelete());
                recordsJa.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole map replaces what was saved under the user's id.
        SystemInfoStorage.setSysInfo(mContext, String.valueOf(mMineData.getMineId()), recordsJa.toString());
    }
}
