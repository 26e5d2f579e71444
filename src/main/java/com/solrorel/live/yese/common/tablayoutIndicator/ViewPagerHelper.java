/*
 * Connects a support-library ViewPager to a ViewPageIndicator by registering a page-change
 * listener that passes every scroll, selection and scroll-state callback on with its arguments
 * unchanged.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    /**
     * Each call adds one more listener and none is removed here, so binding the same pager twice
     * delivers every event twice; the pager holds the listener, and through it the indicator.
     */
    public static void bind(final ViewPageIndicator viewPageIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                viewPageIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                viewPageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int index) {
                viewPageIndicator.onPageSelected(index);
            }
        });
    }
}
