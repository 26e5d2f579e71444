/*
 * Keeps one shared copy of live-room state: the parameters of the last start-room request and the
 * most recent viewer list. Each request method hands its arguments to HttpManager, turns the raw
 * response into a single true/false result and passes it to a callback held through a
 * WeakReference. requestStartRoom saves its parameters so reRequestStartRoom can send them again,
 * and requestCloseLive clears them. requestViewerList replaces the contents of the one list that
 * getViewerInfoDatas returns.
 */
package com.solrorel.live.yese.live.data;

import android.content.Context;

import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.live.LiveActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDataManager {
    private String mCurrRoomId;
    private String mOutUrl;
    private String mInUrl;
    private String mLiveCode;
    private String mRoomName;


    //==============================================================================================
    public static LiveDataManager getInstance(Context context) {
        if (mSelf == null)
        {
            synchronized (LiveDataManager.class)
            {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each constructing an instance.
                if (mSelf == null)
                {
                    // The constructor is private, so this is the only place an instance is
                    // created.
                    mSelf = new LiveDataManager(context.getApplicationContext());
                }
            }
        }

        return mSelf;
    }

    private LiveDataManager(Context context) {
        mContext = context;
        mViewerInfoDatas = new LinkedList<>();
    }


    private static LiveDataManager mSelf = null;
    private Context mContext;

    //==============================================================================================
    LinkedList<ViewerInfoData> mViewerInfoDatas;
    /**
     * Returns the live list itself, not a copy, so callers see it cleared and refilled each time a
     * viewer-list response is parsed.
     */
    public LinkedList<ViewerInfoData> getViewerInfoDatas() {
        return mViewerInfoDatas;
    }


    /**
     * activity上直播关闭 请求
     * 关闭 直播间
     * @param showerVsId
     * @param closeRoomCallBack
     */
    public void requestCloseLive(final String showerVsId , LiveActivity.CloseRoomCallBack closeRoomCallBack){
        // The saved start-room parameters are cleared before the request is sent and whatever its
        // outcome, so a reRequestStartRoom call after this returns without doing anything.
        mCurrRoomId = null;
        mOutUrl = null;
        mInUrl = null;
        mLiveCode = null;
        mRoomName = null;
        // The callback is held weakly so the pending request does not keep the caller reachable.
        // If it has been collected by the time the response arrives, no result is delivered.
        final WeakReference<LiveActivity.CloseRoomCallBack> callBackWeakReference = new WeakReference<>(closeRoomCallBack);
        HttpManager.getInstance().requestCloseRoomHttp(showerVsId, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                // Closing is judged only by whether the connection succeeded. The response body is
                // never read.
                if(connectSuccess){
                    if (callBackWeakReference!=null&&callBackWeakReference.get()!=null){
                        callBackWeakReference.get().getDataRes(true);
                    }
                }else {
                    if (callBackWeakReference!=null&&callBackWeakReference.get()!=null){
                        callBackWeakReference.get().getDataRes(false);
                    }
                }
            }
        });
    }

    /**
     * 请求开启房间
     * @param showerVsId
     * @param outUrl
     * @param inUrl
     * @param liveCode
     * @param roomName
     * @param callback
     */
    public void requestStartRoom(final String showerVsId , String outUrl , String inUrl , String liveCode , String roomName , DataManager.IHttpConnectResCallback callback){
        // These are stored before the request is sent, so even a failed start can be retried with
        // the same values through reRequestStartRoom.
        mCurrRoomId = showerVsId;
        mOutUrl = outUrl;
        mInUrl = inUrl;
        mLiveCode = liveCode;
        mRoomName = roomName;

        final WeakReference<DataManager.IHttpConnectResCallback> weakCallback = new WeakReference<>(callback);
        HttpManager.getInstance().requestStartRoomHttp(showerVsId, outUrl, inUrl, liveCode, roomName, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if(connectSuccess){
                    try {
                        JSONObject respJo = new JSONObject(respStr);
                        int code = respJo.getInt("code");
                        // The server's "code" field decides the result: for example, 1 reports
                        // true while 0 or -1 report false, even though the connection itself
                        // succeeded.
                        if(code > 0){
                            if(weakCallback.get() != null)
                                weakCallback.get().getDataRes(true);
                        }else{
                            if(weakCallback.get() != null)
                                weakCallback.get().getDataRes(false);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or that has no integer "code", ends up here and
                        // is reported as a failure.
                        e.printStackTrace();
                        if(weakCallback.get() != null)
                            weakCallback.get().getDataRes(false);
                    }
                }else {
                    if(weakCallback.get() != null)
                        weakCallback.get().getDataRes(false);
                }
            }
        });
    }

    /**
     * 用上次保存的参数重新发起 startRoom 请求
     * @param callback
     */
    public void reRequestStartRoom( DataManager.IHttpConnectResCallback callback ){
        // Without a previous start request (or after a close) there is nothing to replay, and the
        // callback is never called. mRoomName is not checked and may be passed on as null.
        if (mCurrRoomId == null ||  mOutUrl == null ||  mInUrl == null ||  mLiveCode == null)
        {
            return;
        }
        requestStartRoom(mCurrRoomId, mOutUrl, mInUrl, mLiveCode, mRoomName, callback);
    }

    /**
     * 请求用户列表
     * @param showerVsId
     * @param startIndex
     * @param offsetIndex
     * @param currViewerNum
     * @param callback
     */
    public void requestViewerList(String showerVsId, int startIndex, int offsetIndex, int currViewerNum, DataManager.IHttpConnectResCallback callback){
        final WeakReference<DataManager.IHttpConnectResCallback> weakCallback = new WeakReference<>(callback);
        HttpManager.getInstance().requestViewerListHttp(showerVsId, startIndex, offsetIndex, currViewerNum, new HttpManager.HttpRespCallback()
        {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess)
            {
                if(connectSuccess){
                    try {
                        JSONObject respJo = new JSONObject(respStr);

                        //刷新数据啊
                        mViewerInfoDatas.clear();
                        // The shared list was emptied just above. If "list" is missing the list
                        // stays empty and false is reported; if a later element fails, it keeps
                        // only the viewers parsed before that element.
                        JSONArray listJa = respJo.getJSONArray("list");
                        for(int i=0 ; i < listJa.length() ; i++){
                            JSONObject viewerJo = listJa.getJSONObject(i);
                            // ViewerInfoData catches its own parse errors, so a viewer with
                            // missing fields is still added, only with default values.
                            mViewerInfoDatas.add(new ViewerInfoData(viewerJo));
                        }

                        if(weakCallback.get() != null)
                            weakCallback.get().getDataRes(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(weakCallback.get() != null)
                            weakCallback.get().getDataRes(false);
                    }
                }else{
                    if(weakCallback.get() != null)
                        weakCallback.get().getDataRes(false);
                }
            }
        });
    }
}
