/*
 * Both touch entry points are gated on one flag. The flag starts false, so the pager swipes
 * normally until it is switched off.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager whose finger swiping can be turned off (setNoScroll(true)); pages can still be set
 * from code.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean mNoScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the short-circuit means the superclass never sees the event, so no drag
        // state builds up, and returning false leaves the event to others.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
