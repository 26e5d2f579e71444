/*
 * Decides which page fills the search container (start, refreshing or failed, empty, or result
 * list) and drives the search request that chooses between them. requestSearchResult stores the
 * key, shows the refreshing view and asks the shared SearchDataManager; its callback posts the
 * result code to a Handler, so the page switch runs on the thread whose Looper that Handler uses.
 * Every page is built lazily on first use, then reused, and all are swapped through one
 * FragmentViewManager over the same container.
 */
package com.solrorel.live.yese.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.solrorel.live.yese.RefreshFragmentView;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.search.data.SearchDataManager;

public class SearchFragmentViewManager {
    private static final int MSG_GET_SEARCH_RESULT_DATA_RES = 1;

    private final Context mContext;
    private final ViewGroup mContainer;
    private final SearchDataManager mSearchDataManager;
    private FragmentViewManager mFragViewManager;
    private StartFragmentView mStartFragmentView;
    private EmptyFragmentView mEmptyagmentView;
    private SearchFragment mSearchFragment;
    private RefreshFragmentView mRefreshFragmentView;
    /**
     * Last key passed to requestSearchResult; the retry button reuses it so a retry repeats the
     * same search.
     */
    private String mSearchkey;

    /**
     * Retry from the failed page; unlike requestSearchResult it does not switch to the refreshing
     * state first.
     */
    private RefreshFragmentView.IRefreshBtnClickListener mRefreshClickListener = new RefreshFragmentView
            .IRefreshBtnClickListener() {
        @Override
        public void onRefreshBtnClick() {
            mSearchDataManager.requestSearchResult(mSearchkey, mGetSearchResultFragCallback);
        }
    };

    /**
     * SearchDataManager keeps this callback only through a WeakReference, so this field keeps it
     * reachable while the manager lives; it does no view work and just forwards the result code to
     * mHandler.
     */
    private SearchDataManager.IGetSearchResCallback mGetSearchResultFragCallback = new SearchDataManager
            .IGetSearchResCallback() {
        @Override
        public void getDataRes(int resType) {
            Message msg = new Message();
            msg.what = MSG_GET_SEARCH_RESULT_DATA_RES;
            msg.obj = resType;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it uses the
     * Looper of the thread that constructs this manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the boxed result code put there by getDataRes and is unboxed here.
            int resData = (int) msg.obj;
            switch (msg.what) {
                case MSG_GET_SEARCH_RESULT_DATA_RES:
                    // Has-data shows the list and scrolls it to the top, no-data shows the empty
                    // page, failure shows the refresh page with a retry button; any other code
                    // leaves the current page as it is.
                    if (resData == SearchDataManager.IGetSearchResCallback.REQUEST_SUCCESS_HASDATAS) {
                        if (mSearchFragment == null) {
                            mSearchFragment = new SearchFragment(mContext, mContainer);
                        }
                        mFragViewManager.showFragmentView(mSearchFragment);
                        mSearchFragment.smoothListToTop();
                    } else if (resData == SearchDataManager
                            .IGetSearchResCallback.REQUEST_SUCCESS_NODATAS) {
                        showEmptyContainer();
                    } else if (resData == SearchDataManager
                            .IGetSearchResCallback.REQUEST_FAILED) {
                        if (mRefreshFragmentView == null) {
                            mRefreshFragmentView = new RefreshFragmentView(mContext, mContainer);
                        }
                        mFragViewManager.showFragmentView(mRefreshFragmentView);
                        // Puts the same refresh page into its failed state and attaches the retry
                        // listener.
                        mRefreshFragmentView.showRefreshFailed(mRefreshClickListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SearchFragmentViewManager(Context context, ViewGroup group) {
        mContext = context;
        mContainer = group;
        mFragViewManager = new FragmentViewManager(group);
        // The data manager is one instance per process, so every manager shares its request state,
        // and only the latest request across them gets a reply.
        mSearchDataManager = SearchDataManager.getInstance(context);
    }

    /**
     * Builds the start page once and reuses it on later calls; the other show methods follow the
     * same pattern.
     */
    public void showStartPageContainer() {
        if (mStartFragmentView == null) {
            mStartFragmentView = new StartFragmentView(mContext, mContainer);
        }
        mFragViewManager.showFragmentView(mStartFragmentView);
    }

    public void showEmptyContainer() {
        if (mEmptyagmentView == null) {
            mEmptyagmentView = new EmptyFragmentView(mContext, mContainer);
        }
        mFragViewManager.showFragmentView(mEmptyagmentView);
    }

    public void showRefreshView() {
        if (mRefreshFragmentView == null) {
            mRefreshFragmentView = new RefreshFragmentView(mContext, mContainer);
        }
        mFragViewManager.showFragmentView(mRefreshFragmentView);
        mRefreshFragmentView.showRefreshing();
    }

    /**
     * Entry point for a new search; the outcome arrives later through mGetSearchResultFragCallback
     * and mHandler.
     */
    public void requestSearchResult(String searchkey) {
        mSearchkey = searchkey;
        showRefreshView();
        mSearchDataManager.requestSearchResult(mSearchkey, mGetSearchResultFragCallback);
    }

}
