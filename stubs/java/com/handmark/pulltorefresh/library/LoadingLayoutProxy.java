// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.LoadingLayoutProxy): sets
// each label on the header and the footer alike.
package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class LoadingLayoutProxy implements ILoadingLayout {

    private final LoadingLayout[] mLayouts;

    LoadingLayoutProxy(LoadingLayout... layouts) {
        mLayouts = layouts;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setReleaseLabel(releaseLabel);
        }
    }
}
