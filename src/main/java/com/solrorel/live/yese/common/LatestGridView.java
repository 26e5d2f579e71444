/*
 * Wires the pull-to-refresh list to the shared LatestDataManager. init registers this view's
 * callback and adapter. A pull starts refreshDatas or loadDatas together with a 30 s timeout
 * message. The manager's callback posts each result to mHandler, which ends the refresh animation,
 * has the manager reload after a successful refresh, and redraws the rows. The adapter reads
 * getLoadedDatas on every call, so the row count follows the manager's list directly.
 */
package com.solrorel.live.yese.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrorel.live.yese.Latest.LatestViewWrapper;
import com.solrorel.live.yese.Latest.data.LatestDataManager;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ILoadDataCallback;
import com.solrorel.live.yese.dataManager.LiveRoomData;

/**
 * The latest tab's pull-to-refresh grid: rows of COLUMN_NUM square room cells (LatestViewWrapper)
 * from LatestDataManager. Pulling down refreshes, pulling up loads more; results reach the UI
 * through mHandler. A failed refresh is reported to the timeout listener.
 */
public class LatestGridView extends PullToRefreshListView {

    private static final int COLUMN_NUM = 3;

    /**
     * Load and refresh results carry a Boolean in obj; the timeout message carries nothing.
     */
    private static final int MSG_LOAD_DATAS_FINISHED = 0;
    private static final int MSG_REFRESH_DATAS_FINISHED = 1;
    private static final int MSG_REFRESH_TIMEOUT_MSG = 2;

    private Context mContext;
    private LatestDataManager mLatestDataManager;
    private HttpErrorListener mHttpErrorListener;

    public LatestGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addHttpTimeOutListener(HttpErrorListener httpErrorListener) {
        mHttpErrorListener = httpErrorListener;
    }

    private void init() {
        setOnRefreshListener(mOnRefreshListener);

        mLatestDataManager = LatestDataManager.getInstance(mContext);
        mLatestDataManager.setILoadDataCallback(mLoadDataCallback);
        // The callback is set before initData, so any result initData reports already has a
        // receiver.
        mLatestDataManager.initData();

        // getCount dereferences mLatestDataManager, so the adapter is attached only after the
        // manager is assigned.
        setAdapter(mGridAdapter);
        setMode(Mode.BOTH);
        setDividerDrawable(null);
    }

    /**
     * Back to the first row, then a pull-down refresh from the top after 100 ms.
     */
    public void reLoadListWithAmin() {
        if (mLatestDataManager.getLoadedDatas() != null) {
            getRefreshableView().setSelectionAfterHeaderView();
            getRefreshableView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The mode is narrowed to PULL_FROM_START so setRefreshing starts from the
                    // header, as a pull-down would, and is then widened back so pull-up loading
                    // still works.
                    setMode(Mode.PULL_FROM_START);
                    setRefreshing();
                    setMode(Mode.BOTH);
                }
            }, 100);
        }
    }

    /**
     * Without an answer within 30 s the refresh animation ends.
     */
    private void startCheckRefreshMsg() {
        // Each pull queues another timeout. A finished load or refresh removes all queued ones,
        // and a timeout that fires only ends the animation, leaving the data and adapter
        // untouched.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMEOUT_MSG, 30 * 1000);
    }

    private String nowLabel() {
        return DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // getLoadingLayoutProxy() covers both header and footer, so the labels are set again
            // on every pull; otherwise the texts of the last pull direction would remain.
            getLoadingLayoutProxy().setRefreshingLabel(getContext().getString(R.string.pull_refreshing));
            getLoadingLayoutProxy().setPullLabel(getContext().getString(R.string.pull_to_refresh));
            getLoadingLayoutProxy().setReleaseLabel(getContext().getString(R.string.pull_release_to_refresh));
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    getContext().getString(R.string.pull_last_refresh_time) + nowLabel());
            mLatestDataManager.refreshDatas();
            startCheckRefreshMsg();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getLoadingLayoutProxy().setRefreshingLabel(getContext().getString(R.string.pull_loading));
            getLoadingLayoutProxy().setPullLabel(getContext().getString(R.string.pull_to_load_more));
            getLoadingLayoutProxy().setReleaseLabel(getContext().getString(R.string.pull_release_to_load));
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    getContext().getString(R.string.pull_last_load_time) + nowLabel());
            mLatestDataManager.loadDatas();
            startCheckRefreshMsg();
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATAS_FINISHED:
                    // After a load the adapter redraws with the longer list; a load that brought
                    // nothing new still ends the animation and also shows a toast.
                    boolean hasNewDatas = (boolean) msg.obj;
                    onRefreshComplete();
                    mGridAdapter.notifyDataSetChanged();
                    if (!hasNewDatas) {
                        Toast.makeText(mContext, R.string.no_more_data_to_load, Toast.LENGTH_SHORT).show();
                    }
                    removeMessages(MSG_REFRESH_TIMEOUT_MSG);
                    break;
                case MSG_REFRESH_DATAS_FINISHED:
                    boolean refreshed = (boolean) msg.obj;
                    // After a successful refresh the manager reloads its list before the adapter
                    // is notified, so the new rows are drawn. A failed refresh keeps the old rows
                    // and calls httpTimeOut.
                    if (refreshed) {
                        mLatestDataManager.reloadDatas();
                    } else if (mHttpErrorListener != null) {
                        mHttpErrorListener.httpTimeOut();
                    }
                    onRefreshComplete();
                    mGridAdapter.notifyDataSetChanged();
                    removeMessages(MSG_REFRESH_TIMEOUT_MSG);
                    break;
                case MSG_REFRESH_TIMEOUT_MSG:
                    // The timeout only stops the spinner; a result that arrives later is still
                    // handled by the cases above.
                    onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * One list row per COLUMN_NUM rooms; the last row may be short, its empty cells invisible.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Ceiling division: 7 rooms give (7 + 2) / 3 = 3 rows, 6 give 2, and 0 give 0.
            return (mLatestDataManager.getLoadedDatas().size() + COLUMN_NUM - 1) / COLUMN_NUM;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LatestViewWrapper[] cells;
            // A new row is built only when the list has none to recycle. Its cells travel in the
            // row's tag, so a recycled row is refilled without lookups.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // A 5 dp gap is used: half above and half below each row, and a full gap left of
                // every cell but the first, which matches the two gaps subtracted in
                // getSquareLiveRoomSize.
                int interval = Utils.dipToPx(mContext, 5.0f);
                row.setPadding(0, interval / 2, 0, interval / 2);
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                Utils.LiveRoomSize size = Utils.getSquareLiveRoomSize(mContext);
                cells = new LatestViewWrapper[COLUMN_NUM];
                for (int i = 0; i < COLUMN_NUM; i++) {
                    cells[i] = new LatestViewWrapper(mContext, row);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.width,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = i == 0 ? 0 : interval;
                    row.addView(cells[i].getItemView(), lp);
                }
                row.setTag(cells);
                convertView = row;
            } else {
                cells = (LatestViewWrapper[]) convertView.getTag();
            }
            int size = mLatestDataManager.getLoadedDatas().size();
            for (int i = 0; i < COLUMN_NUM; i++) {
                // Example: row 2 covers indexes 6, 7 and 8. With 7 rooms only index 6 is shown,
                // and cells 7 and 8 become INVISIBLE, so they keep their space and the shown cell
                // stays in the left column.
                int index = position * COLUMN_NUM + i;
                if (index < size) {
                    cells[i].showData((LiveRoomData) mLatestDataManager.getLoadedDatas().get(index));
                    cells[i].getItemView().setVisibility(View.VISIBLE);
                } else {
                    cells[i].getItemView().setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    };

    private ILoadDataCallback mLoadDataCallback = new ILoadDataCallback() {

        @Override
        public void loadDataFinish(boolean hasNewDatas) {
            // Results are posted rather than handled here, so all list and adapter changes run on
            // mHandler's thread, the one that built this view.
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
}
