/*
 * Sends search requests through the shared DataManager, parses the JSON reply into LiveRoomData
 * entries held in one list, and reports a result code to the caller's callback.
 * requestSearchResult clears the list, stores a weak reference to the callback and registers an
 * HTTP callback that ignores replies from requests that are no longer the latest. A successful
 * reply goes to initDataFromMemory, which fills the list before reporting has-data, so
 * getLoadedDatas holds the parsed rooms by the time the callback fires. One instance per process,
 * built on the application context.
 */
package com.solrorel.live.yese.search.data;

import android.content.Context;

import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.LiveRoomData;
import com.solrorel.live.yese.dataManager.http.HttpManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDataManager {
    public static final int TYPE_SEARCH_RESULT = 1;
    private static SearchDataManager mSelf;
    private DataManager mDataManager;
    private ArrayList<ISerialityData> mLiveDatas = new ArrayList<ISerialityData>();
    /**
     * Identity of this reference marks the current request; because the hold is weak, a callback
     * that nothing else keeps alive may be collected, and its replies are then dropped without
     * notice.
     */
    private WeakReference<IGetSearchResCallback> mILoadDataCb;

    /**
     * Codes passed to getDataRes: 0 for a network failure or unparsable reply, 1 when rooms were
     * found, 2 when the list is empty.
     */
    public interface IGetSearchResCallback {
        int REQUEST_FAILED = 0;
        int REQUEST_SUCCESS_HASDATAS = 1;
        int REQUEST_SUCCESS_NODATAS = 2;

        void getDataRes(int resType);
    }

    private SearchDataManager(Context context) {
        mDataManager = DataManager.getInstance(context);
    }

    /**
     * Second null check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static SearchDataManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (SearchDataManager.class) {
                if (mSelf == null) {
                    // Uses the application context so the singleton does not hold on to a caller's
                    // Activity.
                    mSelf = new SearchDataManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    public void requestSearchResult(String searchkey, IGetSearchResCallback
            searchResultFragCallback) {
        // Cleared when the request starts, so getLoadedDatas returns an empty list while the reply
        // is pending.
        mLiveDatas.clear();
        // A new reference object per request, so identity comparison separates requests even when
        // the same callback object is passed again.
        final WeakReference<IGetSearchResCallback> requestCb =
                new WeakReference<IGetSearchResCallback>(searchResultFragCallback);
        mILoadDataCb = requestCb;
        mDataManager.setSearchInfoCallback(searchkey, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String string, boolean isSuccess) {
                // Example: requests A then B; A's reply arrives after B replaced mILoadDataCb, so
                // A's requestCb no longer matches and the reply is ignored.
                if (mILoadDataCb != requestCb) {
                    return;
                }
                if (isSuccess) {
                    // Only the response of the most recent request reaches this point; older
                    // responses are dropped.
                    if (mILoadDataCb == null || mILoadDataCb.get() == null) {
                        return;
                    }
                    // Passes the dereferenced callback so it stays strongly held for the whole
                    // parse.
                    initDataFromMemory(string, mILoadDataCb.get());
                } else {
                    if (mILoadDataCb == null || mILoadDataCb.get() == null) {
                        return;
                    }
                    mILoadDataCb.get().getDataRes(IGetSearchResCallback.REQUEST_FAILED);
                }
            }
        });

    }

    /**
     * Returns the internal list itself, not a copy; its contents change when the next request
     * clears it and when a reply is parsed.
     */
    public List<ISerialityData> getLoadedDatas() {
        return mLiveDatas;
    }

    /**
     * Expects an object whose "list" key holds an array of room objects; a missing "list" or
     * malformed JSON throws and is reported as REQUEST_FAILED.
     */
    private void initDataFromMemory(String jsonString, IGetSearchResCallback
            searchResultFragCallback) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            JSONArray searchDataJas = jo.getJSONArray("list");
            // An empty array reports no-data and leaves mLiveDatas empty.
            if (searchDataJas.length() == 0) {
                searchResultFragCallback.getDataRes(IGetSearchResCallback
                        .REQUEST_SUCCESS_NODATAS);
            } else {
                for (int i = 0; i < searchDataJas.length(); i++) {
                    JSONObject searchDataJo = searchDataJas.getJSONObject(i);
                    // Each field keeps its default when its key is absent: roomId, levels and
                    // videoType 0, status 1, text fields empty, and the two small image URLs null;
                    // a value present but unreadable as the requested type throws and fails the
                    // whole reply.
                    int roomId = 0;
                    String roomName = "";

                    String showerIconUrl = null;
                    String levelImageUrl = null;
                    String showerName = "";
                    String imageUrl = "";
                    int status = 1;
                    int showerLevel = 0;
                    int videoType = 0;
                    String liveUrl = "";
                    String liveCode = "";

                    /**
                     * search list
                     */
                    if (searchDataJo.has("roomId")) {
                        roomId = searchDataJo.getInt("roomId");
                    }

                    if (searchDataJo.has("roomName")) {
                        roomName = searchDataJo.getString("roomName");
                    }

                    if (searchDataJo.has("imgMin")) {
                        showerIconUrl = searchDataJo.getString("imgMin");
                    }

                    if (searchDataJo.has("badgeImage")) {
                        levelImageUrl = searchDataJo.getString("badgeImage");
                    }

                    if (searchDataJo.has("showerName")) {
                        showerName = searchDataJo.getString("showerName");
                    }

                    if (searchDataJo.has("imgMax")) {
                        imageUrl = searchDataJo.getString("imgMax");
                    }

                    if (searchDataJo.has("status")) {
                        status = searchDataJo.getInt("status");
                    }

                    if (searchDataJo.has("showerLevel")) {
                        showerLevel = searchDataJo.getInt("showerLevel");
                    }

                    if (searchDataJo.has("videoType")) {
                        videoType = searchDataJo.getInt("videoType");
                    }

                    if (searchDataJo.has("liveUrl")) {
                        liveUrl = searchDataJo.getString("liveUrl");
                    }

                    if (searchDataJo.has("liveCode")) {
                        liveCode = searchDataJo.getString("liveCode");
                    }
                    // Joined with no separator, e.g. liveUrl "base/" and liveCode "code" give
                    // "base/code"; if one key is missing, only the other part remains.
                    String liveRtmp = liveUrl + liveCode;
                    LiveRoomData roomData = new LiveRoomData(status,
                            showerName,
                            levelImageUrl,
                            showerIconUrl,
                            roomName,
                            imageUrl,
                            roomId,
                            showerLevel,
                            videoType,
                            liveRtmp);
                    // Entries are appended in array order; the has-data code is sent only after
                    // every entry has parsed.
                    mLiveDatas.add(roomData);
                }
                searchResultFragCallback.getDataRes(IGetSearchResCallback
                        .REQUEST_SUCCESS_HASDATAS);
            }
        } catch (Exception e) {
            searchResultFragCallback.getDataRes(IGetSearchResCallback
                    .REQUEST_FAILED);
            e.printStackTrace();
        }
    }
}
