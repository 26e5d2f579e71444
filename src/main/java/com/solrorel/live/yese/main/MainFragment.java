/*
 * Builds the home screen: a title bar with search and ranking buttons above a three-page
 * ViewPager, with a tab strip drawn by a CommonNavigator. onCreateView inflates the layout, wires
 * the buttons, then creates three empty FrameLayout pages. MainPagerAdapter hands each page to
 * HomePageFragmentViewManager as it is attached, and the manager fills it. mCurrentPageItem is
 * shared by the page-change listener, the tab clicks and the adapter, so a tab tap can tell a
 * switch from a re-tap. onPause records a time that onResume uses to refresh the shown page after
 * a minute away.
 */
package com.solrorel.live.yese.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.common.fragmentView.HomePageFragmentViewManager;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigator;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigatorAdapter;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.LinePagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.ScaleTransitionPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPageIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面。
 *
 */

public class MainFragment extends FragmentViewWrapper {
    /**
     * Context given to onCreateView; the search click casts it to Activity, so it must be one.
     */
    private Context mContext;
    private ViewPageIndicator mViewPagerIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles, index-aligned with mViewList: 0 follow, 1 hot, 2 latest.
     */
    private List<String> mTitleList = new ArrayList<>();

    /**
     * Created on the first view build and kept afterwards; it receives pages through addPage and
     * selections through selectPage.
     */
    private HomePageFragmentViewManager mHomePageFragmentViewManager;
    /**
     * Index of the tab last known to be shown, written by swipes, tab clicks and adapter start-up.
     */
    private int mCurrentPageItem;

    private View mSearch;
    private View mRanking;

    /**
     * Page containers in tab order; MainPagerAdapter holds this same list object.
     */
    private List<ViewGroup> mViewList = new ArrayList<>();

    /**
     * Milliseconds at the last onPause; it stays 0 until the first pause, which makes onResume
     * skip its check.
     */
    private long oldTimeFlag;

    public MainFragment(Context context, ViewGroup container) {
        super(context, container, "MainFragment");
    }

    @Override
    protected View onCreateView(Context ctx, LayoutInflater inflater, ViewGroup container) {
        mContext = ctx;
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);
        // Fresh lists make each view creation start empty; otherwise initTabLayoutAndContainer
        // would append a second set of three pages and titles.
        mTitleList = new ArrayList<>();
        mViewList = new ArrayList<>();

        mViewPagerIndicator = (ViewPageIndicator) view.findViewById(R.id.main_title_bar_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_view);
        mSearch = view.findViewById(R.id.main_title_research);
        mRanking = view.findViewById(R.id.main_title_ranking);

        initEvent();
        initTabLayoutAndContainer(inflater);

        return view;
    }

    private void initEvent() {
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the context is not an Activity.
                Activity act = (Activity) mContext;
                ActivitySwitcher.entrySearchActivity(mContext);
                // Zero for both animation resources turns off the transition into the search
                // screen.
                act.overridePendingTransition(0, 0);
            }
        });

        mRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.entryRankActivity(mContext);
            }
        });
    }

    private ViewGroup SubscribeView;
    private ViewGroup HotView;
    private ViewGroup LatestMainView;

    /**
     * 初始化PagerItem。
     */
    private void initTabLayoutAndContainer(LayoutInflater mInflater) {

        // The pages start as bare FrameLayouts; their content comes from the manager once addPage
        // hands them over.
        SubscribeView = new FrameLayout(mContext);
        HotView = new FrameLayout(mContext);
        LatestMainView = new FrameLayout(mContext);

        // The null check keeps one manager across re-created views.
        if (mHomePageFragmentViewManager == null) {
            mHomePageFragmentViewManager = new HomePageFragmentViewManager(mContext);
        }

        mViewList.add(SubscribeView);
        mViewList.add(HotView);
        mViewList.add(LatestMainView);


        mTitleList.add("关注");
        mTitleList.add("热门");
        mTitleList.add("最新");

        MainPagerAdapter mAdapter = new MainPagerAdapter(mViewList);
        // Keeps the manager and mCurrentPageItem in step when the user swipes, not only on tab
        // taps.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mHomePageFragmentViewManager.selectPage(position);
                mCurrentPageItem = position;
            }
        });
        // With three pages, a limit of 2 keeps every page within range of the current one, so all
        // three containers stay attached once created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);

        initMagicIndicator();
    }

    /**
     * 初始化顶部tab。
     */
    private void initMagicIndicator() {
        mViewPagerIndicator.setBackgroundColor(Color.parseColor("#F3595B"));
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {


            @Override
            public int getCount() {
                // Returns 0 tabs if the title list is null.
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTitleList.get(index));
                simplePagerTitleView.setMinScale(0.9f);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(Color.parseColor("#F0F0F0"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping another tab switches pages. Tapping the tab already shown
                        // refreshes it with animation, except tab 0, where nothing happens. For
                        // example, with tab 1 shown, tapping 2 switches, and tapping 1 calls
                        // refreshPageWithAmin(1).
                        if (mCurrentPageItem != index) {
                            mViewPager.setCurrentItem(index);
                            mCurrentPageItem = index;
                        } else {
                            if (mCurrentPageItem != 0) {
                                mHomePageFragmentViewManager.refreshPageWithAmin(index);
                            }

                        }

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline is 2 dp high, converted to pixels for this device.
                indicator.setLineHeight(Utils.dipToPx(context, 2.0f));
                indicator.setMode(1);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#FFFFFF"));

                return indicator;
            }
        });

        mViewPagerIndicator.setNavigator(commonNavigator);
        // Ties the tab strip to mViewPager, once the navigator and the pager adapter are both set.
        ViewPagerHelper.bind(mViewPagerIndicator, mViewPager);
    }


    private void refreshSubscribePage() {
        if (mHomePageFragmentViewManager != null) {
            mHomePageFragmentViewManager.refreshCurrentPage();
        }
    }


    @Override
    public void onResume() {
        // 1分钟刷新一次
        if (oldTimeFlag != 0 && (System.currentTimeMillis() - oldTimeFlag) > 1000 * 60
                && mViewPager.getCurrentItem() != 0) {
            mHomePageFragmentViewManager.refreshPageWithAmin(mViewPager.getCurrentItem());
        }

    }

    @Override
    public void onPause() {
        oldTimeFlag = System.currentTimeMillis();
    }

    @Override
    protected void onViewCreated() {

    }

    public void refreshCurrentFragmentView() {
        // Only the follow page is refreshed here, through refreshCurrentPage without animation; on
        // the other pages this call does nothing.
        if (mViewPager.getCurrentItem() == 0) {
            refreshSubscribePage();
        }
    }

    // 适配器
    class MainPagerAdapter extends PagerAdapter {

        /**
         * The same list object the fragment fills, not a copy.
         */
        private List<ViewGroup> mViewList;


        public MainPagerAdapter(List<ViewGroup> viewLists) {
            this.mViewList = viewLists;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares identity, because instantiateItem returns the container view itself as the
            // key.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            // Each container is registered with the manager under its page index when it is
            // attached.
            mHomePageFragmentViewManager.addPage(position, mViewList.get(position));
            // 初始时，指向中间值
            if (position == 2) {
                // Also sets mCurrentPageItem directly, so the tab-click comparison matches the
                // page shown.
                mViewPager.setCurrentItem(1);
                mCurrentPageItem = 1;
            }
            return mViewList.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the pager; it stays in mViewList, so a later
            // instantiateItem can add it again.
            container.removeView(mViewList.get(position));
        }


        public CharSequence getPageTitle(int position) {
            // Relies on mTitleList having the same order and length as mViewList.
            return mTitleList.get(position);
        }
    }
}
