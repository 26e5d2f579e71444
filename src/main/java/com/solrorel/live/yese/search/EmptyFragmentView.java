/*
 * Supplies the placeholder page that SearchFragmentViewManager shows when a search succeeds but
 * returns no rooms; onCreateView inflates the search_view_empty layout for the given parent and
 * hands it back, so the fragment-view manager can swap it into the search container.
 */
package com.solrorel.live.yese.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class EmptyFragmentView extends FragmentViewWrapper {

    public EmptyFragmentView(Context context, ViewGroup parent) {
        super(context, parent, "SearchEmptyFragment");
    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot returns the view unattached, so the manager decides when
        // it joins the parent, while the parent still supplies its layout params.
        ViewGroup dataTip = (ViewGroup) inflater.inflate(R
                .layout.search_view_empty, parent, false);
        return dataTip;
    }
}
