// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.ILoadingLayout): the
// labels a loading layout (the header or footer of a PullToRefreshBase) shows.
package com.handmark.pulltorefresh.library;

/**
 * The library's version also has setLoadingDrawable and setTextTypeface.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
