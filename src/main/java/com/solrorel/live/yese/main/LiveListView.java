/*
 * Shows the home live list as a pull-to-refresh ListView backed by the LiveDataManager singleton.
 * Pulling down calls refreshDatas and pulling up calls loadDatas, and each pull starts a 30-second
 * timeout. The manager reports back through mLoadDataCallback. That callback posts messages to
 * mHandler, which ends the spinner, updates the adapter and cancels the timeout. Rows are either a
 * banner or a live-room row, drawn as a large card or a two-room line depending on the manager's
 * style. The view keeps a weak reference to the banner it created so the fragment can start and
 * stop its auto-scroll.
 */
package com.solrorel.live.yese.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.HttpErrorListener;
import com.solrorel.live.yese.dataManager.ILoadDataCallback;
import com.solrorel.live.yese.dataManager.ISerialityData;
import com.solrorel.live.yese.dataManager.LiveRoomData;
import com.solrorel.live.yese.main.data.LiveDataManager;
import com.solrorel.live.yese.main.data.LiveRoomLineData;
import com.solrorel.live.yese.main.data.LoopBannerData;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveListView extends PullToRefreshListView {

    /**
     * The banner height is a quarter of the list width, so a 1080px-wide list gives a 270px
     * banner.
     */
    private static final float BANNER_WH_RATIO = 1.0f / 4.0f;

    private static final int MSG_LOAD_DATAS_FINISHED = 0;
    private static final int MSG_REFRESH_DATAS_FINISHED = 1;
    private static final int MSG_REFRESH_TIMEOUT_MSG = 2;

    private Context mContext;

    private LiveDataManager mLiveDataManager;

    /**
     * A weak reference lets this view reach the banner without keeping a scrolled-away banner
     * alive. Only the banner built most recently is tracked.
     */
    private WeakReference<BannerViewWrapper> mBannerView;

    private HttpErrorListener mHttpErrorListener;

    public boolean isShownHeader() {
        return getHeaderLayout().isShown();
    }

    public boolean isShownFooter() {
        return getFooterLayout().isShown();
    }

    public void addHttpTimeOutListener(HttpErrorListener httpErrorListener) {
        mHttpErrorListener = httpErrorListener;
    }

    public LiveListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LiveListView(Context context, Mode mode) {
        super(context, mode);
        mContext = context;
        init();
    }

    public LiveListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        mContext = context;
        init();
    }

    /**
     * The callback is registered before initData so a completion reported during loading still
     * reaches mHandler. The adapter reads getLoadedDatas().size() and so needs the manager's list
     * to be non-null.
     */
    private void init() {
        setOnRefreshListener(mOnRefreshListener);

        mLiveDataManager = LiveDataManager.getInstance(mContext);
        mLiveDataManager.setILoadDataCallback(mLoadDataCallback);
        mLiveDataManager.initData();

        setAdapter(mListAdapter);
        // BOTH enables pull-down at the top to refresh and pull-up at the bottom to load more.
        setMode(Mode.BOTH);
        setDividerDrawable(null);
    }

    public void startLoopBanner() {
        if (mBannerView != null && mBannerView.get() != null) {
            mBannerView.get().startAutoLoop();
        }
    }

    public void stopLoopBanner() {
        if (mBannerView != null && mBannerView.get() != null) {
            mBannerView.get().stopAutoLoop();
        }
    }

    /**
     * Ends the refreshing state after 30 seconds if no finish message has cancelled the timeout
     * first.
     */
    private void startCheckRefreshMsg() {
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMEOUT_MSG, 30 * 1000);
    }

    /**
     * Does nothing until the manager holds loaded data. Otherwise it first jumps to the first row
     * below the header. After a 100ms delay it switches to PULL_FROM_START, so setRefreshing
     * starts a pull-down refresh, and then restores BOTH.
     */
    public void reLoadListWithAmin() {
        if (mLiveDataManager.getLoadedDatas() != null) {
            getRefreshableView().setSelectionAfterHeaderView();
            getRefreshableView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMode(Mode.PULL_FROM_START);
                    setRefreshing();
                    setMode(Mode.BOTH);
                }
            }, 100);
        }
    }

    private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // The current date and time, abbreviated, is appended to the "last refreshed" label in
            // the header.
            String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

            // The same loading proxy serves both ends of the list, so the labels are reset on each
            // pull to read as refresh here and as load-more in onPullUpToRefresh.
            getLoadingLayoutProxy().setRefreshingLabel(getContext().getString(R.string.pull_refreshing));
            getLoadingLayoutProxy().setPullLabel(getContext().getString(R.string.pull_to_refresh));
            getLoadingLayoutProxy().setReleaseLabel(getContext().getString(R.string.pull_release_to_refresh));

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getContext().getString(R.string.pull_last_refresh_time)
                    + label);
            mLiveDataManager.refreshDatas();
            startCheckRefreshMsg();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

            getLoadingLayoutProxy().setRefreshingLabel(getContext().getString(R.string.pull_loading));
            getLoadingLayoutProxy().setPullLabel(getContext().getString(R.string.pull_to_load_more));
            getLoadingLayoutProxy().setReleaseLabel(getContext().getString(R.string.pull_release_to_load));

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getContext().getString(R.string.pull_last_load_time) +
                    label);
            mLiveDataManager.loadDatas();
            startCheckRefreshMsg();
        }
    };

    /**
     * This handler runs on the looper of the thread that created the view, so adapter and UI
     * updates happen there no matter which thread invokes mLoadDataCallback.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
                case MSG_LOAD_DATAS_FINISHED:   // 载入更多数据结束
                    // msg.obj carries the Boolean sent by loadDataFinish and is unboxed here. When
                    // it is false, the toast tells the user there is nothing more to load.
                    boolean hasNewDatas = (boolean) msg.obj;
                    onRefreshComplete();
                    mListAdapter.notifyDataSetChanged();
                    if (!hasNewDatas) {
                        Toast.makeText(mContext, R.string.no_more_data_to_load, Toast.LENGTH_SHORT).show();
                    }
                    removeMessages(MSG_REFRESH_TIMEOUT_MSG);
                    break;
                case MSG_REFRESH_DATAS_FINISHED:    // 刷新数据结束
                    // When true, the manager swaps in its freshly fetched data through reloadDatas
                    // before the adapter is notified. When false, the fetch is treated as failed
                    // and the timeout listener is told, if one is set.
                    boolean needRefresh = (boolean) msg.obj;
                    if (needRefresh) {  // 需要刷新
                        mLiveDataManager.reloadDatas();
                    } else {
                        if (mHttpErrorListener != null)
                            mHttpErrorListener.httpTimeOut();
                    }
                    onRefreshComplete();
                    mListAdapter.notifyDataSetChanged();
                    // Cancels the pending 30-second timeout, because the refresh has finished on
                    // its own.
                    removeMessages(MSG_REFRESH_TIMEOUT_MSG);
                    break;
                case MSG_REFRESH_TIMEOUT_MSG:       // 当前刷新时间超时
                    // Only the spinner is stopped on timeout. The adapter is left unchanged and no
                    // listener is told.
                    onRefreshComplete();
                    break;
            }
        };
    };

    private BaseAdapter mListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mLiveDataManager.getLoadedDatas().size();
        }

        @Override
        public Object getItem(int position) {
            return mLiveDataManager.getLoadedDatas().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type doubles as the switch key: 0 is a banner and 1 is a live-room row. Any
            // other type leaves convertView unchanged.
            int type = getItemViewType(position);

            switch(type) {
                case 0:     // Banner数据
                    if (convertView == null) {
                        // A new banner starts scrolling at once and becomes the one that
                        // startLoopBanner and stopLoopBanner control. A recycled banner only
                        // receives the new data.
                        BannerViewWrapper bannerView = BannerViewWrapper.newBannerView(mContext,
                                (LoopBannerData)getItem(position), parent.getWidth(), (int)(parent.getWidth() * BANNER_WH_RATIO));
                        convertView = bannerView.getRootView();
                        convertView.setTag(bannerView);
                        bannerView.startAutoLoop();
                        mBannerView = new WeakReference<BannerViewWrapper>(bannerView);
                    } else {
                        BannerViewWrapper bannerView = (BannerViewWrapper)convertView.getTag();
                        bannerView.setLoopBannerData((LoopBannerData)getItem(position));
                    }
                    break;
                case 1:     // 直播间数据
                    // Style 1 shows a single large card per row. Any other style shows a
                    // LiveRoomLineView with two rooms, and the item is then read as
                    // LiveRoomLineData.
                    if (mLiveDataManager.getLiveDataStyle() == 1) {     // 大图样式
                        LargeLiveViewWrapper largeLiveViewWrapper = null;
                        if (convertView == null) {
                            largeLiveViewWrapper = new LargeLiveViewWrapper(getContext(), parent);
                            convertView = largeLiveViewWrapper.getItemView();
                            convertView.setTag(largeLiveViewWrapper);
                        } else {
                            largeLiveViewWrapper = (LargeLiveViewWrapper)convertView.getTag();
                        }
                        largeLiveViewWrapper.showData((LiveRoomData)getItem(position));
                     } else {
                         LiveRoomLineView lineView = null;
                        if (convertView == null) {
                            lineView = new LiveRoomLineView(mContext, parent.getWidth());
                            convertView = lineView;
                        } else {
                            lineView = (LiveRoomLineView)convertView;
                        }
                        lineView.showLiveRooms((LiveRoomLineData)getItem(position));
                    }
                    break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            List<ISerialityData> loadedDatas = mLiveDataManager.getLoadedDatas();
            // The type comes straight from each loaded item's getDataType. It must be 0 or 1,
            // because getViewTypeCount returns 2 and ListView expects types in that range.
            return loadedDatas.get(position).getDataType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    };

    private ILoadDataCallback mLoadDataCallback = new ILoadDataCallback() {

        @Override
        public void loadDataFinish(boolean hasNewDatas) {
            // The result is boxed into msg.obj and handed to mHandler, so the adapter is only
            // changed on the handler's thread.
            Message msg = new Message();
            msg.what = MSG_LOAD_DATAS_FINISHED;
            msg.obj = hasNewDatas;
            mHandler.sendMessage(msg);
        }

        @Override
        public void refreshDataFinish(boolean refresh) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_DATAS_FINISHED;
            msg.obj = refresh;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Holds a Picasso instance obtained from the application context, so it does not keep a
     * reference to an Activity. Its scroll callbacks take no action.
     */
    public static class PicassoOnScrollListener implements AbsListView.OnScrollListener
    {
        private Picasso sPicasso = null;

        public PicassoOnScrollListener(Context context)
        {
            if (sPicasso == null) {
                sPicasso = Picasso.with(context.getApplicationContext());
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

}
