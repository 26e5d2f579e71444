/*
 * Holds the app-wide gift catalogue as one instance built from the application context: the
 * constructor reloads gifts from the giftList preferences, and initGiftListFromHttp replaces them
 * with server arrays and writes them back. Gifts sit in an ordinary list and a horn list, plus an
 * id map covering both, and each load rebuilds all three. It also keeps a rose counter whose
 * changes go to one weakly held listener, and a list version number in a separate preferences
 * file.
 */
package com.solrorel.live.yese.player.gift;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solrorel.live.yese.storage.ConfigureStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDefine {
	
	private Context mContext;
	private ArrayList<GiftData> mGiftDataList;
	private ArrayList<GiftData> mHornDataList;
	private HashMap<Integer, GiftData> mGiftDataMap;
	private static GiftDefine mSelf = null;
	private RoseGiftData mRoseGiftData;
	
	public static GiftDefine getInstance(Context context){
		if (null == mSelf) {
			synchronized (GiftDefine.class) {
				if (mSelf == null) {
					mSelf = new GiftDefine(context.getApplicationContext());
				}
			}
		}
		return mSelf;
	}
	
	private GiftDefine(Context context) {
		mContext = context;
		mGiftDataList = new ArrayList<GiftData>();
		mHornDataList = new ArrayList<GiftData>();
		mGiftDataMap = new HashMap<Integer, GiftData>();
		
		SharedPreferences sp = mContext.getSharedPreferences("giftList", Activity.MODE_PRIVATE);
		Map<String, ?> giftListMap = sp.getAll();
		// Each stored value is one gift's JSON string keyed by its id; the lists follow the
		// iteration order of the map that getAll returns, and entries that fail to parse are
		// skipped.
		Iterator iter = giftListMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String giftStr = (String)entry.getValue();
			GiftData giftData = GiftData.parserFromStorage(giftStr);
			if(giftData != null){
				if(giftData.isHornGift()){
					mHornDataList.add(giftData);
				}
				else{
					mGiftDataList.add(giftData);
				}
				mGiftDataMap.put(giftData.getGiftId(), giftData);
			}
		}
		// Seeds the rose counter with id 5, an empty name and zero roses; no listener can be
		// registered yet, so no callback fires here.
		initRoseGiftInfo(5, "", 0);
	}
	
	public ArrayList<GiftData> getGiftDataList(){
		return mGiftDataList;
	}
	
	public ArrayList<GiftData> getHornDataList(){
		return mHornDataList;
	}
	
	public GiftData getGiftData(int giftId){
		return mGiftDataMap.get(giftId);
	}
	
	/**
	 * An unknown id is ignored; sentNum is stored as the gift's new count through syncGiftNum,
	 * which skips negative values.
	 */
	public void syncGiftNumAfterSend(int giftId, int sentNum){
		GiftData giftData = getGiftData(giftId);
		if(giftData != null){
			giftData.syncGiftNum(sentNum);
		}
	}

	public void saveGiftDatasVersion(Context context, int version){
		SharedPreferences sp = context.getSharedPreferences("WeShowConfigure", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("giftListVersion", version);
		editor.commit();
	}
	
	public int getCurrGiftDatasVersion(){
		SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Activity.MODE_PRIVATE);
		return sp.getInt("giftListVersion", 0);
	}
	
	/**
	 * listJa and hornListJa must be non-null, while pkListJa may be null. The editor is cleared
	 * first but committed only at the end, so a JSONException from any entry leaves the stored
	 * list as it was while the in-memory lists stay cleared or partly rebuilt. Gifts from the
	 * first two arrays start with a count of -1.
	 */
	public void initGiftListFromHttp(JSONArray listJa, JSONArray hornListJa, JSONArray pkListJa) throws JSONException{
		SharedPreferences sp = mContext.getSharedPreferences("giftList", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		
		mGiftDataList.clear();
		mGiftDataMap.clear();
		mHornDataList.clear();
		
		for(int i=0; i<listJa.length(); i++){
			JSONObject giftJo = listJa.getJSONObject(i);
			int giftId = 0;
			if(giftJo.has("giftId")){
				giftId = giftJo.getInt("giftId");
			}
			String giftName = "";
			if(giftJo.has("giftName")){
				giftName = giftJo.getString("giftName");
			}
			String picUrl = null;
			if(giftJo.has("picUrl")){
				picUrl = giftJo.getString("picUrl");
			}
			int showPrice = 0;
			if(giftJo.has("showPrice")){
				showPrice = giftJo.getInt("showPrice");
			}
			int type = GiftData.FLAG_TYPE_NORMAL;
			if(giftJo.has("type")){
				type = giftJo.getInt("type");
			}
			// The count is available only when canCount equals 1; any other number, such as 0 or
			// 2, marks it unavailable.
			int isAvail = 1;
			if(giftJo.has("canCount")){
				isAvail = giftJo.getInt("canCount");
			}
			GiftData giftData = new GiftData(giftId, picUrl, giftName, showPrice, type, (isAvail == 1)?(true):(false), -1);
			// Preferences are keyed by the id as a string, so a later gift with the same id
			// overwrites this entry and its map slot, while both objects stay in the list.
			editor.putString(Integer.toString(giftData.getGiftId()), giftData.getGiftStorageStr());
			mGiftDataList.add(giftData);
			mGiftDataMap.put(giftId, giftData);
		}
		
		for(int i=0; i<hornListJa.length(); i++){
			JSONObject giftJo = hornListJa.getJSONObject(i);
			String brief = "";
			if(giftJo.has("brief")){
				brief = giftJo.getString("brief");
			}
			int giftId = 0;
			if(giftJo.has("giftId")){
				giftId = giftJo.getInt("giftId");
			}
			String giftName = "";
			if(giftJo.has("giftName")){
				giftName = giftJo.getString("giftName");
			}
			String picUrl = null;
			if(giftJo.has("picUrl")){
				picUrl = giftJo.getString("picUrl");
			}
			int showPrice = 0;
			if(giftJo.has("showPrice")){
				showPrice = giftJo.getInt("showPrice");
			}
			int type = GiftData.FLAG_TYPE_NORMAL;
			if(giftJo.has("type")){
				type = giftJo.getInt("type");
			}
			int isAvail = 1;
			if(giftJo.has("canCount")){
				isAvail = giftJo.getInt("canCount");
			}
			GiftData giftData = new GiftData(giftId, picUrl, giftName, showPrice, type, (isAvail == 1)?(true):(false), -1);
			giftData.setHornGift(true, brief);
			editor.putString(Integer.toString(giftData.getGiftId()), giftData.getGiftStorageStr());
			mHornDataList.add(giftData);
			mGiftDataMap.put(giftId, giftData);
		}
		
		if(pkListJa != null){
			for(int i=0; i<pkListJa.length(); i++){
				JSONObject giftJo = pkListJa.getJSONObject(i);
				String brief = "";
				if(giftJo.has("brief")){
					brief = giftJo.getString("brief");
				}
				int giftId = 0;
				if(giftJo.has("giftId")){
					giftId = giftJo.getInt("giftId");
				}
				String giftName = "";
				if(giftJo.has("giftName")){
					giftName = giftJo.getString("giftName");
				}
				String picUrl = null;
				if(giftJo.has("picUrl")){
					picUrl = giftJo.getString("picUrl");
				}
				int showPrice = 0;
				if(giftJo.has("showPrice")){
					showPrice = giftJo.getInt("showPrice");
				}
				int type = GiftData.FLAG_TYPE_NORMAL;
				if(giftJo.has("type")){
					type = giftJo.getInt("type");
				}
				int isAvail = 1;
				if(giftJo.has("canCount")){
					isAvail = giftJo.getInt("canCount");
				}
				int giftNum = 0;
				if(giftJo.has("num")){
					giftNum = giftJo.getInt("num");
				}
				GiftData giftData = new GiftData(giftId, picUrl, giftName, showPrice, type, (isAvail == 1)?(true):(false), giftNum);
				// the rose gift (id 5) is not kept in the gift lists
				if(giftId != 5){
					if(giftId == 7){ //仅仅匹配喇叭中的免费道具id
						giftData.setHornGift(true, brief);
						// Id 7 is added to the horn list without removing an earlier horn entry
						// with that id, so both can be listed while the map keeps only this one.
						mHornDataList.add(giftData);
					}
					else{
						// Any other id takes the place of an ordinary gift with that id at the
						// same position; for example, ordinary ids [3, 8, 9] and id 8 here put the
						// new object at index 1. If the id belonged to a horn gift, indexOf gives
						// -1 and the new gift is appended.
						GiftData existGiftData = mGiftDataMap.get(giftId);
						if(existGiftData != null){
							int existIndex = mGiftDataList.indexOf(existGiftData);
							if(existIndex >= 0){
								mGiftDataList.remove(existGiftData);
								mGiftDataList.add(existIndex, giftData);
							}
							else{
								mGiftDataList.add(giftData);
							}
						}
						else{
							mGiftDataList.add(giftData);
						}
					}
					mGiftDataMap.put(giftId, giftData);
					editor.putString(Integer.toString(giftData.getGiftId()), giftData.getGiftStorageStr());
				}
			}
		}
		
		// The saved id may name a horn gift, which is then selected; otherwise the first ordinary
		// gift is selected and its id saved, and with no ordinary gifts nothing is selected.
		// Selecting a freshly built object deselects the previous static selection.
		int selectedGiftId = ConfigureStorage.getSelectedGiftId(mContext);
		GiftData giftData = mGiftDataMap.get(selectedGiftId);
		if(giftData != null){
			giftData.setSelected(true);
		}
		else{
			if(mGiftDataList.size() > 0){
				giftData = mGiftDataList.get(0);
				ConfigureStorage.setSelectedGiftId(mContext, giftData.getGiftId());
				giftData.setSelected(true);
			}
		}
		editor.commit();
	}
	
	/**
	 * Non-static inner class, so each instance belongs to a GiftDefine; getRoseGiftData hands out
	 * the stored object itself, so callers' field writes change the shared counter.
	 */
	public class RoseGiftData{
		public int giftId;
		public String giftName;
		public int currRoseNum;
	}
	
	public void initRoseGiftInfo(int giftId, String giftName, int roseNum){
		mRoseGiftData = new RoseGiftData();
		mRoseGiftData.giftId = giftId;
		mRoseGiftData.giftName = giftName;
		mRoseGiftData.currRoseNum = roseNum;
		// The listener runs synchronously on the calling thread, and only while its weak reference
		// has not been cleared.
		if(mWeakRoseNumListener != null && mWeakRoseNumListener.get() != null){
			mWeakRoseNumListener.get().roseNumChanged();
		}
	}
	
	public void initRoseNumber(int roseNumber){
		mRoseGiftData.currRoseNum = roseNumber;
		if(mWeakRoseNumListener != null && mWeakRoseNumListener.get() != null){
			mWeakRoseNumListener.get().roseNumChanged();
		}
	}
	
	/**
	 * Adds a signed delta and floors the result at zero; for example, 3 roses plus -5 gives 0, not
	 * -2.
	 */
	public void updateRoseNumber(int addRoseNumber){
		mRoseGiftData.currRoseNum += addRoseNumber;
		if(mRoseGiftData.currRoseNum < 0){
			mRoseGiftData.currRoseNum = 0;
		}
		if(mWeakRoseNumListener != null && mWeakRoseNumListener.get() != null){
			mWeakRoseNumListener.get().roseNumChanged();
		}
	}
	
	public RoseGiftData getRoseGiftData(){
		RoseGiftData data;
		if(mRoseGiftData == null){
			data = new RoseGiftData();
			data.currRoseNum = 0;
			data.giftName = "";
			data.giftId = 5;
		}
		else{
			data = mRoseGiftData;
		}
		return data;
	}
	
	public interface RoseNumListener{
		void roseNumChanged();
	}
	
	/**
	 * Held weakly, so this reference alone does not keep the listener reachable; only one listener
	 * is kept, and each call to setRoseGotListener replaces it.
	 */
	private WeakReference<RoseNumListener> mWeakRoseNumListener;
	public void setRoseGotListener(RoseNumListener roseNumListener) {
		this.mWeakRoseNumListener = new WeakReference<GiftDefine.RoseNumListener>(roseNumListener);
	}
}
