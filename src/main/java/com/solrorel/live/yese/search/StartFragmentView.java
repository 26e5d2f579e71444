/*
 * Supplies the page that SearchFragmentViewManager.showStartPageContainer puts into the search
 * container; onCreateView inflates search_view_start for the given parent without attaching it,
 * leaving placement to the fragment-view manager.
 */
package com.solrorel.live.yese.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class StartFragmentView extends FragmentViewWrapper {

    public StartFragmentView(Context context, ViewGroup parent) {
        super(context, parent, "SearchStartFragment");
    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout
                .search_view_start, parent, false);
        return rootView;
    }

}
