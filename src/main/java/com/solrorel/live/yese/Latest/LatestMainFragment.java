/*
 * Hosts the latest-rooms grid inside a FragmentViewWrapper page. onCreateView inflates the layout
 * and keeps the grid, and onViewCreated passes the grid any HttpErrorListener stored earlier by
 * addHttpTimeOutListener. The listener is forwarded only in onViewCreated, so it must be set
 * before that runs. reLoadLatestFragment uses the grid directly, so it needs onCreateView to have
 * run.
 */
package com.solrorel.live.yese.Latest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.HttpErrorListener;
import com.solrorel.live.yese.common.LatestGridView;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class LatestMainFragment extends FragmentViewWrapper {
    private LatestGridView  mLatestGridView;
    private HttpErrorListener mLatestPageHttpErrorListener;

    public LatestMainFragment(Context context, ViewGroup mainActivity) {
        super(context, mainActivity, "LatestMainFragment");
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the returned root is not added to viewGroup here; viewGroup
        // only supplies layout parameters.
        ViewGroup rootGroup =(ViewGroup)layoutInflater.inflate(R.layout.homepage_latestmainview, viewGroup, false);
        mLatestGridView = (LatestGridView)rootGroup.findViewById(R.id.homepgae_latest_view);
        return rootGroup;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


    @Override
    protected void onViewCreated()
    {
        // With no stored listener nothing is attached, and with no grid found in the layout the
        // call is skipped instead of failing.
        if(mLatestPageHttpErrorListener != null && mLatestGridView != null)
        {
            mLatestGridView.addHttpTimeOutListener(mLatestPageHttpErrorListener);
        }
    }

    public void reLoadLatestFragment()
    {
        mLatestGridView.reLoadListWithAmin();
    }

    public void  addHttpTimeOutListener(HttpErrorListener latestPageHttpErrorListener)
    {
        mLatestPageHttpErrorListener = latestPageHttpErrorListener;
    }
}
