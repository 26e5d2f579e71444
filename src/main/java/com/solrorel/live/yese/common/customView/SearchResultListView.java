/*
 * Lists search results held by SearchDataManager, using SearchViewWrapper to draw each row. The
 * adapter reads the manager's loaded data on every call, so new data shows up only once
 * notifyDataSetChanged runs, as smoothListToTop does. A Handler on the creating thread handles the
 * load-finished message: it shows a toast when no new data came back and cancels the pending
 * timeout message.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ILoadDataCallback;
import com.solrorel.live.yese.dataManager.LiveRoomData;
import com.solrorel.live.yese.search.data.SearchDataManager;
import com.solrorel.live.yese.search.data.SearchViewWrapper;

import java.lang.ref.WeakReference;

public class SearchResultListView extends ListView{

    private Context mContext;
    private SearchDataManager mSearchDataManager;
    /**
     * Held weakly, so this view does not keep the callback's owner from being garbage-collected.
     */
    private WeakReference<ILoadDataCallback> mILoadDataCb;

    private static final int MSG_LOAD_DATAS_FINISHED = 0;
    private static final int MSG_REFRESH_DATAS_FINISHED = 1;
    private static final int MSG_REFRESH_TIMEOUT_MSG = 2;

    /**
     * A Handler built with no arguments uses the looper of the thread that creates this view,
     * normally the UI thread, so the toast runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_DATAS_FINISHED :{
                    // obj must be a Boolean, or this cast fails; false means the load added
                    // nothing.
                    boolean hasNewDatas = (boolean)msg.obj;
                    if (!hasNewDatas){
                        Toast.makeText(mContext, R.string.no_more_data_to_load, Toast.LENGTH_SHORT).show();
                    }
                   // Finishing a load cancels any pending timeout message so it is not delivered
                   // afterward.
                   removeMessages(MSG_REFRESH_TIMEOUT_MSG);
                }break;


                // The refresh-finished and timeout codes have no case here and are dropped.
                default:break;
            }
        }
    };

    private BaseAdapter mListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads the live list each time, so a change in size is seen only after
            // notifyDataSetChanged.
            return mSearchDataManager.getLoadedDatas().size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchDataManager.getLoadedDatas().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewWrapper searchView = null;
            // A new row builds a wrapper and stores it as the tag; recycled rows reuse the tag
            // instead of building one.
            if (convertView == null){
                searchView = new SearchViewWrapper(getContext(), parent);
                convertView = searchView.getItemView();
                convertView.setTag(searchView);
            }else {
                searchView = (SearchViewWrapper) convertView.getTag();
            }
            // Each loaded item must be a LiveRoomData.
            searchView.showData((LiveRoomData)getItem(position));
            return convertView;
        }
    };

    public SearchResultListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SearchResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){

        // mContext must already be set, so every constructor assigns it before init.
        mSearchDataManager = SearchDataManager.getInstance(mContext);
        setAdapter(mListAdapter);
    }

    public void setILoadDataCallback(ILoadDataCallback cb){
        mILoadDataCb = new WeakReference<ILoadDataCallback>(cb);
    }

    public void smoothListToTop(){
        // Refreshes rows from the manager first, so the scroll goes to the top of the current
        // data.
        mListAdapter.notifyDataSetChanged();
        requestFocusFromTouch();
        setSelection(0);
    }
}
