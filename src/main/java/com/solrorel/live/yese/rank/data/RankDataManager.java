/*
 * Builds and holds the app's ranking data: three overall leaderboards (rich, shower, rose), a
 * day/week/month/total breakdown for each, and this week's and last week's gift-star entries. The
 * static init*WithHttp methods only ask DataManager to fetch data and return its boolean. The
 * instance init* methods then read DataManager's cached JSON strings and parse them into this
 * object's fields. initMainData must run before initRichData, initShowerData or initRoseData,
 * because those fill in the RankData objects that initMainData creates. Any parse failure is
 * caught and printed, so callers get no error signal and must check the getters.
 */
package com.solrorel.live.yese.rank.data;

import android.content.Context;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.DataManager.IHttpConnectResCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process, reached through getInstance; the list fields below are created
 * once and refilled in place.
 */
public class RankDataManager {

	/**
	 * Holds the single instance created lazily by getInstance.
	 */
	private static RankDataManager mSelf = null;
	
	/**
	 * The application context from getInstance; it is used to load the leaderboard titles from
	 * string resources.
	 */
	private Context mContext;
	/**
	 * Always the same list object, holding rich, shower and rose in that order after a successful
	 * initMainData.
	 */
	private ArrayList<RankData> mRankDataList;
	/**
	 * Null until initMainData succeeds; a later initMainData replaces the object, so the detail
	 * lists already loaded into it are lost.
	 */
	private RankData mRichRankData;
	private RankData mShowerRankData;
	private RankData mRoseRankData;
	
	private ArrayList<GiftStarLastWeekData> mGiftStarLastWeekDataList;
	private ArrayList<GiftStarCurrWeekData> mGiftStarCurrWeekDataList;
	
	/**
	 * The double null check avoids locking once the instance exists. The application context is
	 * stored, not the caller's, so the singleton does not keep an Activity alive.
	 */
	public static RankDataManager getInstance(Context context) {
		if(mSelf == null) {
			synchronized (RankDataManager.class) {
				if(mSelf == null) {
                    mSelf = new RankDataManager
                            (context.getApplicationContext());
                }
			}
		}
		return mSelf;
	}
	
	private RankDataManager(Context context) {
		mContext = context;
		mRankDataList = new ArrayList<RankData>();
		mGiftStarLastWeekDataList = new ArrayList<GiftStarLastWeekData>();
		mGiftStarCurrWeekDataList = new ArrayList<GiftStarCurrWeekData>();
	}

	/**
	 * Only starts the fetch through DataManager; call initMainData once the callback reports the
	 * data is ready.
	 */
	public static boolean initMainDataWithHttp(Context context,
			IHttpConnectResCallback httpCallback) {
		DataManager dm = DataManager.getInstance(context);
		return dm.initRankDataWithHttp(httpCallback);
	}
	
	public static boolean initRichDataWithHttp(Context context,
			IHttpConnectResCallback httpCallback) {
		DataManager dm = DataManager.getInstance(context);
		return dm.initRankRichDataWithHttp(httpCallback);
	}
	
	public static boolean initShowerDataWithHttp(Context context,
			IHttpConnectResCallback httpCallback) {
		DataManager dm = DataManager.getInstance(context);
		return dm.initRankShowerDataWithHttp(httpCallback);
	}
	
	public static boolean initRoseDataWithHttp(Context context,
			IHttpConnectResCallback httpCallback) {
		DataManager dm = DataManager.getInstance(context);
		return dm.initRankRoseDataWithHttp(httpCallback);
	}
	
	public static boolean initGiftStarDataWithHttp(Context context,
			IHttpConnectResCallback httpCallback) {
		DataManager dm = DataManager.getInstance(context);
		return dm.initRankGiftStarDataWithHttp(httpCallback);
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later refills and their own changes affect
	 * this manager.
	 */
	public ArrayList<RankData> getRankDataList() {
		return mRankDataList;
	}
	
	public RankData getRichRankData() {
		return mRichRankData;
	}
	
	public RankData getShowerRankData() {
		return mShowerRankData;
	}
	
	public RankData getRoseRankData() {
		return mRoseRankData;
	}
	
	/**
	 * Parses the overview string DataManager last cached; whether that string is empty or stale is
	 * up to DataManager.
	 */
	public void initMainData(Context context) {
		DataManager dm = DataManager.getInstance(context);
		initMainDataFromMemory(dm.getRankMainDataStr());
	}
	
	public void initRichData(Context context) {
		DataManager dm = DataManager.getInstance(context);
		initRichDataFromMemory(dm.getRankRichDataStr());
	}
	
	public void initShowerData(Context context) {
		DataManager dm = DataManager.getInstance(context);
		initShowerDataFromMemory(dm.getRankShowerDataStr());
	}
	
	public void initRoseData(Context context) {
		DataManager dm = DataManager.getInstance(context);
		initRoseDataFromMemory(dm.getRankRoseDataStr());
	}
	
	public void initGiftStarData(Context context) {
		DataManager dm = DataManager.getInstance(context);
		initGiftDataFromMemory(dm.getRankGiftDataStr());
	}
	
	/**
	 * Turns each array element into a UserData and keeps the server order. A missing key gets a
	 * default: an empty nickName, a null picture URL, and 0 for userPay, vsId and roomId. For
	 * example, {"nickName":"A","userPay":50} becomes UserData(null, "A", 50, 0, 0). An element
	 * that is not an object, or a value that is the wrong type, throws JSONException.
	 */
	private ArrayList<RankData.UserData> paserUserDatasFromHttpData(
			JSONArray rankJa) throws JSONException {
		ArrayList<RankData.UserData> rankList = new ArrayList<RankData.UserData>();
		for (int i = 0; i < rankJa.length(); i++) {
			JSONObject userDataJo = rankJa.getJSONObject(i);
			String nickName = "";
			String picUrl = null;
			int userPay = 0;
			int vsId = 0;
			int roomId = 0;
			if(userDataJo.has("nickName")) {
				nickName = userDataJo.getString("nickName");
			}
			if(userDataJo.has("picSrc")) {
				picUrl = userDataJo.getString("picSrc");
			}
			if(userDataJo.has("userPay")) {
				userPay = userDataJo.getInt("userPay");
			}
			if(userDataJo.has("vsId")) {
				vsId = userDataJo.getInt("vsId");
			}
			if(userDataJo.has("roomId")) {
				roomId = userDataJo.getInt("roomId");
			}
			RankData.UserData userData = new RankData.UserData(picUrl,
					nickName, userPay, vsId, roomId);
			rankList.add(userData);
		}
		return rankList;
	}
	
	/**
	 * All four arrays are read and parsed before any setter runs. So a missing "monthList", for
	 * example, throws and leaves the target's existing lists untouched. A null rankData fails only
	 * at the first setter, after parsing.
	 */
	private void paserRankDataDetailFromHttpData(String rankDataJoStr,
			RankData rankData) throws JSONException {
		JSONObject rankDataJo = new JSONObject(rankDataJoStr);
		JSONArray dayRankJa = rankDataJo.getJSONArray("dayList");
		JSONArray weekRankJa = rankDataJo.getJSONArray("weekList");
		JSONArray monthRankJa = rankDataJo.getJSONArray("monthList");
		JSONArray totalRankJa = rankDataJo.getJSONArray("totalList");
		ArrayList<RankData.UserData> dayRankList =
				paserUserDatasFromHttpData(dayRankJa);
		ArrayList<RankData.UserData> weekRankList =
				paserUserDatasFromHttpData(weekRankJa);
		ArrayList<RankData.UserData> monthRankList =
				paserUserDatasFromHttpData(monthRankJa);
		ArrayList<RankData.UserData> totalRankList =
				paserUserDatasFromHttpData(totalRankJa);
		rankData.setDayList(dayRankList);
		rankData.setWeekList(weekRankList);
		rankData.setMonthList(monthRankList);
		rankData.setTotalList(totalRankList);
	}
	
	/**
	 * All three arrays are fetched before the list is cleared, so a missing key leaves the
	 * previous list and objects in place. A bad entry in the shower or rose array throws after the
	 * clear, which leaves the list empty while mRichRankData already points to the new object. The
	 * ids 0, 1 and 2 match the list positions.
	 */
	private void initMainDataFromMemory(String mainDataStr) {
		try {
			JSONObject jo = new JSONObject(mainDataStr);
			JSONArray richJa = jo.getJSONArray("userRankList");
			JSONArray showerJa = jo.getJSONArray("showerRankList");
			JSONArray roseJa = jo.getJSONArray("roseRankList");
			ArrayList<RankData.UserData> userDatas = paserUserDatasFromHttpData(richJa);
			if(mRankDataList != null) {
				mRankDataList.clear();
			}
			mRichRankData = new RankData(0, mContext.getString(R.string.rank_rich_title), userDatas);
			userDatas = paserUserDatasFromHttpData(showerJa);
			mShowerRankData = new RankData(1, mContext.getString(R.string.rank_shower_title), userDatas);
			userDatas = paserUserDatasFromHttpData(roseJa);
			mRoseRankData = new RankData(2, mContext.getString(R.string.rank_rose_title), userDatas);
			mRankDataList.add(mRichRankData);
			mRankDataList.add(mShowerRankData);
			mRankDataList.add(mRoseRankData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs mRichRankData from initMainData; if it is still null, the setter call throws and the
	 * exception is only printed.
	 */
	private void initRichDataFromMemory(String richDataStr) {
		try {
			paserRankDataDetailFromHttpData(richDataStr, mRichRankData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initShowerDataFromMemory(String showerDataStr) {
		try {
			paserRankDataDetailFromHttpData(showerDataStr, mShowerRankData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initRoseDataFromMemory(String roseDataStr) {
		try {
			paserRankDataDetailFromHttpData(roseDataStr, mRoseRankData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects an outer array with the current week at index 0 and last week at index 1. Both lists
	 * are cleared first. A missing index, or a failure partway through either loop, leaves the
	 * lists empty or partly filled.
	 */
	private void initGiftDataFromMemory(String giftDataStr) {
		try {
			JSONArray ja = new JSONArray(giftDataStr);
			mGiftStarCurrWeekDataList.clear();
			mGiftStarLastWeekDataList.clear();
			JSONArray currWeekJa = ja.getJSONArray(0);
			JSONArray lastWeekJa = ja.getJSONArray(1);
			for (int i = 0; i < currWeekJa.length(); i++) {
				GiftStarCurrWeekData giftStarData = paserCurrWeekGiftStarDataFromHttpData(currWeekJa.getJSONObject(i));
				mGiftStarCurrWeekDataList.add(giftStarData);
			}
			for (int i = 0; i < lastWeekJa.length(); i++) {
				GiftStarLastWeekData giftStarData = paserLastWeekGiftStarDataFromHttpData(lastWeekJa.getJSONObject(i));
				mGiftStarLastWeekDataList.add(giftStarData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<GiftStarCurrWeekData> getGiftStarCurrWeekDataList() {
		return mGiftStarCurrWeekDataList;
	}
	
	public ArrayList<GiftStarLastWeekData> getGiftStarLastWeekDataList() {
		return mGiftStarLastWeekDataList;
	}
	
	/**
	 * Copies up to three entries from each list. showerGiftList fills the "got" slots and
	 * userGiftList fills the "sent" slots. Slots past the array length stay null: a showerGiftList
	 * of length 2 gives first and second, with third null. Unlike the optional scalar fields, the
	 * "list" object and both of its arrays are required and throw if absent.
	 */
	private GiftStarCurrWeekData paserCurrWeekGiftStarDataFromHttpData(
			JSONObject giftStarDataJo) throws JSONException {
		String brief = "";
		int giftId = 0;
		String giftName = "";
		String picUrl = null;
		if(giftStarDataJo.has("brief")) {
			brief = giftStarDataJo.getString("brief");
		}
		if(giftStarDataJo.has("giftId")) {
			giftId = giftStarDataJo.getInt("giftId");
		}
		if(giftStarDataJo.has("giftName")) {
			giftName = giftStarDataJo.getString("giftName");
		}
		if(giftStarDataJo.has("picUrl")) {
			picUrl = giftStarDataJo.getString("picUrl");
		}
		JSONObject listJo = giftStarDataJo.getJSONObject("list");
		JSONArray showerGiftListJa = listJo.getJSONArray("showerGiftList");
		JSONArray userGiftListJa = listJo.getJSONArray("userGiftList");
		GiftStarUserData gotRankFirstUserData = null;
		GiftStarUserData gotRankSecondUserData = null;
		GiftStarUserData gotRankThirdUserData = null;
		GiftStarUserData sentRankFirstUserData = null;
		GiftStarUserData sentRankSecondUserData = null;
		GiftStarUserData sentRankThirdUserData = null;
		if(showerGiftListJa.length() > 0) {
			gotRankFirstUserData = paserGiftStarUserDataFromHttpData(
					showerGiftListJa.getJSONObject(0));
		}
		if(showerGiftListJa.length() > 1) {
			gotRankSecondUserData = paserGiftStarUserDataFromHttpData(
					showerGiftListJa.getJSONObject(1));
		}
		if(showerGiftListJa.length() > 2) {
			gotRankThirdUserData = paserGiftStarUserDataFromHttpData(
					showerGiftListJa.getJSONObject(2));
		}
		if(userGiftListJa.length() > 0) {
			sentRankFirstUserData = paserGiftStarUserDataFromHttpData(
					userGiftListJa.getJSONObject(0));
		}
		if(userGiftListJa.length() > 1) {
			sentRankSecondUserData = paserGiftStarUserDataFromHttpData(
					userGiftListJa.getJSONObject(1));
		}
		if(userGiftListJa.length() > 2) {
			sentRankThirdUserData = paserGiftStarUserDataFromHttpData(
					userGiftListJa.getJSONObject(2));
		}
		GiftStarCurrWeekData giftStarData = new GiftStarCurrWeekData(giftId, 
				giftName, picUrl, brief, gotRankFirstUserData, 
				gotRankSecondUserData, gotRankThirdUserData, 
				sentRankFirstUserData, sentRankSecondUserData, 
				sentRankThirdUserData);
		return giftStarData;
	}
	
	/**
	 * Keeps only the first entry of each list. An empty array gives a placeholder GiftStarUserData
	 * with null name and picture and zero counts, not null, so the two slots are never null here.
	 */
	private GiftStarLastWeekData paserLastWeekGiftStarDataFromHttpData(
			JSONObject giftStarDataJo) throws JSONException {
		String brief = "";
		int giftId = 0;
		String giftName = "";
		String picUrl = null;
		if(giftStarDataJo.has("brief")) {
			brief = giftStarDataJo.getString("brief");
		}
		if(giftStarDataJo.has("giftId")) {
			giftId = giftStarDataJo.getInt("giftId");
		}
		if(giftStarDataJo.has("giftName")) {
			giftName = giftStarDataJo.getString("giftName");
		}
		if(giftStarDataJo.has("picUrl")) {
			picUrl = giftStarDataJo.getString("picUrl");
		}
		JSONObject listJo = giftStarDataJo.getJSONObject("list");
		JSONArray showerGiftListJa = listJo.getJSONArray("showerGiftList");
		JSONArray userGiftListJa = listJo.getJSONArray("userGiftList");
		GiftStarUserData gotRankFirstUserData = null;
		GiftStarUserData sentRankFirstUserData = null;
		if(showerGiftListJa.length() > 0) {
			gotRankFirstUserData = paserGiftStarUserDataFromHttpData(
					showerGiftListJa.getJSONObject(0));
		} else {
			gotRankFirstUserData = new GiftStarUserData(null, 0, null, 0);
		}
		if(userGiftListJa.length() > 0) {
			sentRankFirstUserData = paserGiftStarUserDataFromHttpData(
					userGiftListJa.getJSONObject(0));
		} else {
			sentRankFirstUserData = new GiftStarUserData(null, 0, null, 0);
		}
		GiftStarLastWeekData giftStarData = new GiftStarLastWeekData(giftId, 
				giftName, picUrl, brief, gotRankFirstUserData, 
				sentRankFirstUserData);
		return giftStarData;
	}
	
	/**
	 * Missing fields default to an empty nickName, a null picture, and 0 for giftNum and vsId. The
	 * constructor takes nickName first and giftNum second, which differs from the order the keys
	 * are read in.
	 */
	private GiftStarUserData paserGiftStarUserDataFromHttpData(
			JSONObject starUserDataJo) throws JSONException {
		int giftNum = 0;
		String nickName = "";
		String picSrc = null;
		int vsId = 0;
		
		if(starUserDataJo.has("giftNum")) {
			giftNum = starUserDataJo.getInt("giftNum");
		}
		if(starUserDataJo.has("nickName")) {
			nickName = starUserDataJo.getString("nickName");
		}
		if(starUserDataJo.has("picSrc")) {
			picSrc = starUserDataJo.getString("picSrc");
		}
		if(starUserDataJo.has("vsId")) {
			vsId = starUserDataJo.getInt("vsId");
		}
		return new GiftStarUserData(nickName, giftNum, picSrc, vsId);
	}
	
}
