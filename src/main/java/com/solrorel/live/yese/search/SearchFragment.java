/*
 * Page shown when a search returns rooms: onCreateView inflates the result-list layout and keeps
 * its SearchResultListView, which smoothListToTop later scrolls. smoothListToTop depends on that
 * field, so the view must have been created first; until then the field is null.
 */
package com.solrorel.live.yese.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.customView.SearchResultListView;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class SearchFragment extends FragmentViewWrapper {
    /**
     * Set only in onCreateView.
     */
    private SearchResultListView mSearchResultListView;

    public SearchFragment(Context context, ViewGroup parent) {
        super(context, parent, "SearchFragment");
    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout
                .search_view_result_listview, parent, false);
        mSearchResultListView = (SearchResultListView)
                rootView.findViewById(R.id.search_list_view);
        return rootView;
    }

    /**
     * Called by the manager right after this page is shown for a new result set, so the list
     * starts at its first entry.
     */
    public void smoothListToTop() {
        mSearchResultListView.smoothListToTop();
    }

}
