/*
 * Builds a three-page ViewPager and a CommonNavigator in adjust mode, whose adapter makes one
 * colour-transition title per page and a line indicator. The navigator is attached to a
 * ViewPageIndicator, and ViewPagerHelper.bind links that indicator to the pager. From then on the
 * pager's page changes set the title colours. Each title's click listener only calls
 * setCurrentItem, so both directions go through the pager.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The title strip as MyBadgeActivity and ContributeRankViewWarppar build it: titles follow the
 * pager, and a title click moves the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonNavigatorTest {

    @Test
    public void titlesFollowThePagerAndClicksMoveIt() {
        Context context = RuntimeEnvironment.getApplication();
        final ViewPager pager = new ViewPager(context);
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
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        ViewPageIndicator indicator = new ViewPageIndicator(context);
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is black normally and red when its page is selected.
                SimplePagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(Color.BLACK);
                title.setSelectedColor(Color.RED);
                title.setText("tab" + index);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click moves the pager, not the navigator; the colours change only
                        // because the pager then reports the new page through the binding.
                        pager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator line = new LinePagerIndicator(context);
                line.setColors(Color.RED);
                return line;
            }
        });
        indicator.setNavigator(navigator);
        // bind forwards the pager's page events to the indicator, which passes them on to the
        // navigator set just before.
        ViewPagerHelper.bind(indicator, pager);

        // Title views are children of the navigator's title container, in adapter order.
        LinearLayout titles = navigator.getTitleContainer();
        assertEquals(3, titles.getChildCount());
        // Page 0 is current from the start, so its title already has the selected colour.
        assertEquals(Color.RED, ((SimplePagerTitleView) titles.getChildAt(0)).getCurrentTextColor());

        titles.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // After the move the first title is back to black and the third has turned red.
        assertEquals(Color.BLACK, ((SimplePagerTitleView) titles.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.RED, ((SimplePagerTitleView) titles.getChildAt(2)).getCurrentTextColor());
    }
}
