/*
 * Pull-to-refresh list for viewers that reports whether its header or footer loading layout is
 * currently on screen; the three constructors pass straight through to PullToRefreshListView.
 */
package com.solrorel.live.yese.player;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ViewerListView extends PullToRefreshListView {

    public ViewerListView(Context context) {
        super(context);
    }
    public ViewerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ViewerListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public boolean isShownHeader() {
        return getHeaderLayout().isShown();
    }

    public boolean isShownFooter() {
        return getFooterLayout().isShown();
    }
}
