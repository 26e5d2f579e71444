/*
 * Manages the three home tabs (subscribe, hot, latest), each drawing into its own container
 * through a FragmentViewManager registered with addPage. selectPage makes one tab current, points
 * the shared mFragViewManager and mFragmentContainer at it, and starts a load. If the data
 * manager's initDataWithHttp returns true, a RefreshFragmentView shows a loading state until the
 * callback reports a result. If it returns false, the content fragment is shown at once. Results
 * come back through mHandler and are dropped unless their tab is still current. Each tab's views
 * are built lazily once and then reused.
 */
package com.solrorel.live.yese.common.fragmentView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.solrorel.live.yese.Latest.LatestMainFragment;
import com.solrorel.live.yese.Latest.data.LatestDataManager;
import com.solrorel.live.yese.RefreshFragmentView;
import com.solrorel.live.yese.RefreshFragmentView.IRefreshBtnClickListener;
import com.solrorel.live.yese.common.HttpErrorListener;
import com.solrorel.live.yese.dataManager.DataManager.IHttpConnectResCallback;
import com.solrorel.live.yese.main.HotFragment;
import com.solrorel.live.yese.main.data.LiveDataManager;
import com.solrorel.live.yese.subscribe.SubscribeFragment;
import com.solrorel.live.yese.subscribe.data.SubscribeDataManager;

public class HomePageFragmentViewManager {

    /**
     * Tab indices shared by addPage, selectPage, refreshPageWithAmin and the current-tab checks;
     * any other value falls through every switch without effect.
     */
    private static final int TAB_SUBSCRIBE = 0;
    private static final int TAB_HOT = 1;
    private static final int TAB_LATEST = 2;

    /**
     * Message codes that tell mHandler which tab a load result belongs to.
     */
    private static final int MSG_REFRESH_SUBSCRIBE_DATA_RES = 100;
    private static final int MSG_REFRESH_HOT_DATA_RES = 101;
    private static final int MSG_REFRESH_LATEST_DATA_RES = 102;

    private static HomePageFragmentViewManager sInstance = null;
    private final Context mContext;
    private FragmentViewManager mFragViewManager;

    /**
     * Starts at -1, so before the first selectPage no tab matches and refreshCurrentPage returns
     * early because mFragViewManager is still null.
     */
    private int mCurrFragmentIndex = -1;
    private FragmentViewManager mSubscribeFragmentViewManager;
    private FragmentViewManager mHotFragmentViewManager;
    private FragmentViewManager mLatestFragmentViewManager;

    private ViewGroup mFragmentContainer;

    private RefreshFragmentView mSubscribeRefreshFragment;
    /**
     * Retry action wired into the subscribe tab's failed-refresh view; it starts a new load whose
     * result returns through mSubscribeFragCallback.
     */
    private IRefreshBtnClickListener mSubscribeRefreshClickListener = new IRefreshBtnClickListener() {
        @Override
        public void onRefreshBtnClick() {
            SubscribeDataManager.initDataWithHttp(mContext, mSubscribeFragCallback);
        }
    };

    private RefreshFragmentView mHotRefreshFragment;
    private IRefreshBtnClickListener mHotRefreshClickListener = new IRefreshBtnClickListener() {
        @Override
        public void onRefreshBtnClick() {
            LiveDataManager.initDataWithHttp(mContext, mHotFragCallback);
        }
    };

    private RefreshFragmentView mLatestRefreshFragment;
    private IRefreshBtnClickListener mLatestMainRefreshClickListener = new IRefreshBtnClickListener() {
        @Override
        public void onRefreshBtnClick() {
            LatestDataManager.initDataWithHttp(mContext, mLatestFragCallback);
        }
    };

    private SubscribeFragment mSubscribeFragment;
    private HotFragment mHotFragment;
    private LatestMainFragment mLatestMainFragment;

    /**
     * Callback results are not applied here; they are posted to mHandler as a boxed Boolean so
     * view changes happen in handleMessage on the handler's thread.
     */
    private IHttpConnectResCallback mSubscribeFragCallback = new IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean refreshRes) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_SUBSCRIBE_DATA_RES;
            msg.obj = refreshRes;
            mHandler.sendMessage(msg);
        }
    };

    private IHttpConnectResCallback mHotFragCallback = new IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean refreshRes) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_HOT_DATA_RES;
            msg.obj = refreshRes;
            mHandler.sendMessage(msg);
        }
    };

    private IHttpConnectResCallback mLatestFragCallback = new IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean refreshRes) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_LATEST_DATA_RES;
            msg.obj = refreshRes;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Timeout reports from the hot fragment switch to the failed view only while the hot tab is
     * current; otherwise they are ignored.
     */
    private HttpErrorListener mHotPageHttpErrorListener = new HttpErrorListener() {
        @Override
        public void httpTimeOut() {
            if (mCurrFragmentIndex != TAB_HOT) return;
            hotResfreshFailed();
        }
    };

    private HttpErrorListener mLatestPageHttpErrorListener = new HttpErrorListener() {
        @Override
        public void httpTimeOut() {
            if (mCurrFragmentIndex != TAB_LATEST) return;
            latestRefreshFailed();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * view updates below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The result is read before the switch, so every message sent here carries a Boolean
            // in obj.
            boolean refreshRes = (boolean) msg.obj;
            switch (msg.what) {
            case MSG_REFRESH_SUBSCRIBE_DATA_RES:
                // Example: selectPage(0) starts a load and the user then selects tab 1; when code
                // 100 arrives the index is 1, so the result is dropped and the hot tab's views are
                // left alone.
                if (mCurrFragmentIndex != TAB_SUBSCRIBE) return;
                if (refreshRes) {
                    if (mSubscribeFragment == null) {
                        mSubscribeFragment = new SubscribeFragment(mContext,
                                mFragmentContainer);
                    }
                    mFragViewManager.showFragmentView(mSubscribeFragment);

                    // The fragment may have been cached from an earlier load, so it is told to
                    // redraw with the new data after being shown.
                    mSubscribeFragment.refreshSubeView();
                } else {
                    // When the refresh view already exists it is switched to its failed state in
                    // place, without calling showFragmentView again; only a newly built one is
                    // shown first.
                    if (mSubscribeRefreshFragment != null) {
                        mSubscribeRefreshFragment.showRefreshFailed(mSubscribeRefreshClickListener);
                    } else {
                        mSubscribeRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
                        mFragViewManager.showFragmentView(mSubscribeRefreshFragment);
                        mSubscribeRefreshFragment.showRefreshFailed(mSubscribeRefreshClickListener);
                    }
                }
                break;
            case MSG_REFRESH_HOT_DATA_RES:
                if (mCurrFragmentIndex != TAB_HOT) return;
                if (refreshRes) {
                    if (mHotFragment == null) {
                        mHotFragment = new HotFragment(mContext, mFragmentContainer);
                        // The timeout listener is attached only when the fragment is first built,
                        // so a cached fragment keeps exactly one listener.
                        mHotFragment.addHttpTimeOutListener(mHotPageHttpErrorListener);
                    }
                    mFragViewManager.showFragmentView(mHotFragment);
                } else {
                    hotResfreshFailed();
                }
                break;
            case MSG_REFRESH_LATEST_DATA_RES:
                if (mCurrFragmentIndex != TAB_LATEST) return;
                if (refreshRes) {
                    if (mLatestMainFragment == null) {
                        mLatestMainFragment = new LatestMainFragment(mContext, mFragmentContainer);
                        mLatestMainFragment.addHttpTimeOutListener(mLatestPageHttpErrorListener);
                    }
                    mFragViewManager.showFragmentView(mLatestMainFragment);
                } else {
                    latestRefreshFailed();
                }
                break;
            default:
                break;
            }
         }
    };

    public HomePageFragmentViewManager(Context context) {
        mContext = context;
    }

    /**
     * Must be called for a tab before selectPage uses it, because selectPage reads the container
     * from that tab's manager.
     */
    public void addPage(int index, ViewGroup container) {
        switch (index) {
        case TAB_SUBSCRIBE:
            mSubscribeFragmentViewManager = new FragmentViewManager(container);
            break;
        case TAB_HOT:
            mHotFragmentViewManager = new FragmentViewManager(container);
            break;
        case TAB_LATEST:
            mLatestFragmentViewManager = new FragmentViewManager(container);
            break;
        default:
            break;
        }
    }

    /**
     * Example: selectPage(1) sets the index to 1, switches to the hot manager and its container,
     * then calls loadDataWithHttp(1). If LiveDataManager returns true, the hot refresh view spins
     * until code 101 arrives with true, and the handler then builds and shows HotFragment.
     */
    public void selectPage(int index) {
        mCurrFragmentIndex = index;
        switch (index) {
        case TAB_SUBSCRIBE:
            mFragViewManager = mSubscribeFragmentViewManager;
            break;
        case TAB_HOT:
            mFragViewManager = mHotFragmentViewManager;
            break;
        case TAB_LATEST:
            mFragViewManager = mLatestFragmentViewManager;
            break;
        default:
            break;
        }
        // Views created after this point are built in the current tab's container; views cached
        // earlier keep the container they were built with.
        mFragmentContainer = mFragViewManager.getContainer();

        loadDataWithHttp(index);
    }

    /**
     * Shared by selectPage and refreshCurrentPage; returns early if no manager has been selected
     * yet.
     */
    private void loadDataWithHttp(int index) {
        if (mFragViewManager == null) return;
        switch (index) {
        case TAB_SUBSCRIBE:
            // The returned flag picks the view: true shows the loading state and waits for the
            // callback, false shows the content fragment with whatever data the manager already
            // holds.
            boolean hasNet = SubscribeDataManager.initDataWithHttp(mContext,
                    mSubscribeFragCallback);
            if (hasNet) {
                if (mSubscribeRefreshFragment == null) {
                    mSubscribeRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
                }
                mFragViewManager.showFragmentView(mSubscribeRefreshFragment);
                mSubscribeRefreshFragment.showRefreshing();
            } else {
                if (mSubscribeFragment == null) {
                    mSubscribeFragment = new SubscribeFragment(mContext, mFragmentContainer);
                }
                mFragViewManager.showFragmentView(mSubscribeFragment);
            }
            break;
        case TAB_HOT:
            boolean refreshRes = LiveDataManager.initDataWithHttp(mContext,
                    mHotFragCallback);
            if (refreshRes) {
                if (mHotRefreshFragment == null) {
                    mHotRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
                }
                mFragViewManager.showFragmentView(mHotRefreshFragment);
                mHotRefreshFragment.showRefreshing();
            } else {
                // Same lazy build as in the handler, including the single timeout listener, so
                // either path can create the fragment first.
                if (mHotFragment == null) {
                    mHotFragment = new HotFragment(mContext, mFragmentContainer);
                    mHotFragment.addHttpTimeOutListener(mHotPageHttpErrorListener);
                }
                mFragViewManager.showFragmentView(mHotFragment);
            }
            break;
        case TAB_LATEST:
            boolean latestRes = LatestDataManager.initDataWithHttp(mContext,
                    mLatestFragCallback);
            if (latestRes) {
                if (mLatestRefreshFragment == null) {
                    mLatestRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
                }
                mFragViewManager.showFragmentView(mLatestRefreshFragment);
                mLatestRefreshFragment.showRefreshing();
            } else {
                if (mLatestMainFragment == null) {
                    mLatestMainFragment = new LatestMainFragment(mContext, mFragmentContainer);
                    mLatestMainFragment.addHttpTimeOutListener(mLatestPageHttpErrorListener);
                }
                mFragViewManager.showFragmentView(mLatestMainFragment);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shared by the latest tab's failed result and its timeout listener; shows the refresh view in
     * its failed state with a retry that reloads the latest data.
     */
    private void latestRefreshFailed() {
        if (mLatestRefreshFragment == null) {
            mLatestRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
        }
        mFragViewManager.showFragmentView(mLatestRefreshFragment);
        mLatestRefreshFragment.showRefreshFailed(mLatestMainRefreshClickListener);
    }

    /**
     * Same as latestRefreshFailed but for the hot tab, with a retry through LiveDataManager.
     */
    private void hotResfreshFailed() {
        if (mHotRefreshFragment == null) {
            mHotRefreshFragment = new RefreshFragmentView(mContext, mFragmentContainer);
        }
        mFragViewManager.showFragmentView(mHotRefreshFragment);
        mHotRefreshFragment.showRefreshFailed(mHotRefreshClickListener);
    }

    /**
     * Reloads the current tab through the same path as selectPage, but without changing the tab or
     * container.
     */
    public void refreshCurrentPage() {
        loadDataWithHttp(mCurrFragmentIndex);
    }

    /**
     * Only the hot and latest tabs respond; the subscribe index and any fragment not yet built
     * make this do nothing, and no HTTP load or refresh view is involved.
     */
    public void refreshPageWithAmin(int index) {
        if(index == TAB_HOT) {
            if (mHotFragment != null) {
                mHotFragment.reLoadHotList();
            }
        } else if(index == TAB_LATEST) {
            if (mLatestMainFragment != null) {
                mLatestMainFragment.reLoadLatestFragment();
            }
        }
    }
}
