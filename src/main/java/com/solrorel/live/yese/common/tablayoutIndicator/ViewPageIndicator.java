/*
 * Holds at most one navigator as its only child and forwards the pager's scroll, select and state
 * callbacks to it. Callbacks are dropped while no navigator is set. Swapping navigators detaches
 * the old one before the new one is added and attached.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The tab strip a ViewPager is bound to (ViewPagerHelper): it hosts one navigator and passes the
 * pager's callbacks on to it.
 */
public class ViewPageIndicator extends FrameLayout {

    private IPagerNavigator mNavigator;

    public ViewPageIndicator(Context context) {
        super(context);
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }

    public void setNavigator(IPagerNavigator navigator) {
        // Setting the same navigator again is a no-op, so it is not detached and re-added.
        if (mNavigator == navigator) {
            return;
        }
        if (mNavigator != null) {
            // The old navigator is told it is detached before its view is removed.
            mNavigator.onDetachFromMagicIndicator();
        }
        mNavigator = navigator;
        // All children are removed, not just the old navigator's view.
        removeAllViews();
        // A navigator that is not a View is stored and receives the forwarded callbacks, but it is
        // never added as a child and onAttachToMagicIndicator is not called for it.
        if (mNavigator instanceof View) {
            addView((View) mNavigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mNavigator.onAttachToMagicIndicator();
        }
    }
}
