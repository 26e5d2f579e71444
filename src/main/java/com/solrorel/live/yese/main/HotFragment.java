/*
 * Hosts the hot live-room list as a fragment view: it inflates a layout holding a LiveListView and
 * ties the banner's auto-scroll to onResume and onPause. An HTTP timeout listener set through
 * addHttpTimeOutListener is stored, and it reaches the list only when onViewCreated runs, and only
 * if the list view was found by then.
 */
package com.solrorel.live.yese.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.HttpErrorListener;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class HotFragment extends FragmentViewWrapper {

    private LiveListView mLiveListView;
    private HttpErrorListener mHttpErrorListener;

    public HotFragment(Context context, ViewGroup container) {
        super(context, container, "HotFragment");
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        ViewGroup viewGroup =  (ViewGroup) inflater.inflate(R.layout.homepage_hotview, container, false);
        mLiveListView = (LiveListView)viewGroup.findViewById(R.id.homepgae_hot_view);

        return viewGroup;
    }

    /**
     * A listener set after onViewCreated has already run is stored here but never forwarded to the
     * list.
     */
    public void addHttpTimeOutListener(HttpErrorListener httpErrorListener) {
        mHttpErrorListener = httpErrorListener;
    }

    @Override
    public void onResume() {
        // Assumes onCreateView has already set mLiveListView, since there is no null check here.
        mLiveListView.startLoopBanner();
    }

    @Override
    public void onPause() {
        mLiveListView.stopLoopBanner();
    }

    @Override
    protected void onViewCreated() {
        if (mHttpErrorListener != null && mLiveListView != null) {
            mLiveListView.addHttpTimeOutListener(mHttpErrorListener);
        }
    }

    public void reLoadHotList() {
        mLiveListView.reLoadListWithAmin();
    }
}
