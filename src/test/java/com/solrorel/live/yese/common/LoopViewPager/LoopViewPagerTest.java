/*
 * Checks that LoopViewPager, given an ordinary three-page adapter, cycles through the pages when a
 * caller keeps calling setCurrentItem(getCurrentItem() + 1). The adapter and the listeners only
 * ever see real positions 0 to 2. The pager is measured and laid out at a fixed 300 by 100 so it
 * can build pages. The adapter records each position it is asked to build, and the listener
 * records each selected position.
 */
package com.solrorel.live.yese.common.LoopViewPager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The banner's auto loop (BannerViewWrapper) only ever calls setCurrentItem(getCurrentItem() + 1)
 * and marks the dot of the position onPageSelected reports.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void advancingPastTheLastPageWrapsToTheFirstWithRealPositions() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new LoopViewPager(context);
        // Every position the adapter is asked to build; each is later checked to be within its 3
        // real pages.
        final List<Integer> instantiated = new ArrayList<>();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                instantiated.add(position);
                View page = new ImageView(context);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        final List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Gives the pager a size. Without a layout pass it has no width to lay pages out in.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 100);
        assertEquals(0, pager.getCurrentItem());

        // Four advances starting from 0 select 1, then 2, then wrap past the last page to 0, then
        // select 1 again.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }

        // Selections are reported with real positions, not the pager's internal ones, so the dot
        // for position 0 is marked after the wrap.
        assertEquals(Arrays.asList(1, 2, 0, 1), selected);
        assertEquals(1, pager.getCurrentItem());
        // Even the pages the pager builds for wrapping are requested with real positions.
        for (int position : instantiated) {
            assertEquals(true, position >= 0 && position < 3);
        }
    }
}
