/*
 * Builds the screen that shows one ranking in detail. The launch intent carries an index from 0 to
 * 2 that picks the rich, shower or rose ranking, and both the activity and its fragment read it.
 * The activity hands that index to RankDetailFragment and asks RankDataManager to load the
 * matching data over HTTP. The fragment loads the same ranking from the shared RankDataManager
 * singleton. It then builds four tabbed pages, one per period group, each listing that period's
 * users or a no-data view. A ViewPager shows the pages and the TabLayout is bound to it.
 */
package com.solrorel.live.yese.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.rank.data.RankData;
import com.solrorel.live.yese.rank.data.RankDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts RankDetailFragment under the title bar that BackTitleActivity provides, and tells the base
 * class which HTTP load to run.
 */
public class RankDetailActivity extends BackTitleActivity {
    /**
     * Intent and fragment-argument key for the ranking index: 0 is rich, 1 is shower and 2 is
     * rose, matching the switches below.
     */
    public static final String EXTRA_RANK_DATA_TYPE = "rankDataType";
    private int mRankDataIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the index is already set if the base class calls
        // getDataFragment or initDataWithHttp from its own onCreate. A missing extra falls back to
        // 0, the rich ranking.
        mRankDataIndex = getIntent().getIntExtra(EXTRA_RANK_DATA_TYPE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected Fragment getDataFragment() {
        // The index goes through the fragment's arguments, so the fragment can still read it when
        // the system recreates it.
        return RankDetailFragment.newInstance(mRankDataIndex);
    }

    @Override
    protected boolean initDataWithHttp(DataManager.IHttpConnectResCallback callback) {
        boolean ret = false;
        switch (mRankDataIndex) {
            case 0:
                ret = RankDataManager.initRichDataWithHttp(this, callback);
                break;
            case 1:
                ret = RankDataManager.initShowerDataWithHttp(this, callback);
                break;
            case 2:
                ret = RankDataManager.initRoseDataWithHttp(this, callback);
                break;
        }
        return ret;
    }

    /**
     * Shows one ranking as four pages, one for each index from 0 to 3 passed to getRankUserDatas
     * and getTabName.
     */
    public static class RankDetailFragment extends Fragment {
        private TabLayout mTabLayout;
        private ViewPager mViewPager;
        private RankData mRankData;
        private int mRankDataIndex;
        private String mShowCoinStr;
        private LayoutInflater mInflater;
        /**
         * Shared singleton; it holds the ranking data that onCreate loads and initTabAndViewList
         * reads.
         */
        private RankDataManager mRankDataManager;

        public static RankDetailFragment newInstance(int rankDataIndex) {
            RankDetailFragment fragment = new RankDetailFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_RANK_DATA_TYPE, rankDataIndex);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both views must be found before initTabAndViewList runs, because it fills the tab
            // layout and sets the pager's adapter.
            View rootView = inflater.inflate(R.layout.fragment_rank_detail, container, false);
            mTabLayout = (TabLayout) rootView.findViewById(R.id.rank_detail_tablayout);
            mViewPager = (ViewPager) rootView.findViewById(R.id.rank_detail_viewpager);

            //init tab and view list
            initTabAndViewList();

            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Opens on the second page, index 1, instead of the first. This runs after
            // onCreateView, so the adapter is already set.
            mViewPager.setCurrentItem(1);
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("RankDetailFragment");
        }

        @Override
        public void onResume() {
            super.onResume();
            MobclickAgent.onPageStart("RankDetailFragment");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                mRankDataIndex = args.getInt(EXTRA_RANK_DATA_TYPE);
            }
            mInflater = LayoutInflater.from(getContext());
            // An empty suffix means coin counts are shown as the bare number.
            mShowCoinStr = "";
            mRankDataManager = RankDataManager.getInstance(getContext());
            // Uses the same index-to-ranking mapping as the activity's initDataWithHttp. Each case
            // first initialises the data in the manager, then takes the RankData object it
            // exposes.
            switch (mRankDataIndex) {
                case 0:
                    mRankDataManager.initRichData(getContext());
                    mRankData = mRankDataManager.getRichRankData();
                    break;
                case 2:
                    mRankDataManager.initRoseData(getContext());
                    mRankData = mRankDataManager.getRoseRankData();
                    break;
                case 1:
                    mRankDataManager.initShowerData(getContext());
                    mRankData = mRankDataManager.getShowerRankData();
                    break;
            }
        }

        /**
         * Builds one page per period. A page is a ScrollView around a vertical LinearLayout, with
         * one inflated rank_data_item row per user, in list order. The row's position j picks its
         * rank badge in RankUserDataHolder. A period whose list is null or empty gets a no-data
         * view instead, so the page count stays at four.
         */
        private void initTabAndViewList() {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            List<View> viewList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                mTabLayout.addTab(mTabLayout.newTab().setText(getTabName(i)));
                ScrollView scrollView = new ScrollView(getContext());
                FrameLayout.LayoutParams scrollViewLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                scrollView.setLayoutParams(scrollViewLp);
                LinearLayout pageLayout = new LinearLayout(getContext());
                pageLayout.setOrientation(LinearLayout.VERTICAL);
                FrameLayout.LayoutParams pageLayoutLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                scrollView.addView(pageLayout, pageLayoutLp);

                ArrayList<RankData.UserData> userDatas = mRankData.getRankUserDatas(i);
                for (int j = 0; userDatas != null && j < userDatas.size(); j++) {
                    View itemView = mInflater.inflate(R.layout.rank_data_item, pageLayout, false);
                    // Each row gets its own holder. The holder keeps its row's click state, so
                    // holders cannot be shared between rows.
                    RankUserDataHolder rankItemHolder = new RankUserDataHolder(mShowCoinStr);
                    rankItemHolder.initHolderView((ViewGroup)itemView);
                    // Only the shower ranking, index 1, makes a row tappable to enter that user's
                    // live room. For example, with index 0 the rows only display data.
                    rankItemHolder.showData(getContext(), j,
                            userDatas.get(j), mRankDataIndex == 1);
                    pageLayout.addView(itemView);
                }
                if (userDatas == null || userDatas.size() == 0) {
                    // Inflated without a parent, so the layout params are set by hand to fill the
                    // page.
                    View noDataView = mInflater.inflate(R.layout.rank_no_data_view, null, false);
                    RelativeLayout.LayoutParams noDataViewLp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    noDataView.setLayoutParams(noDataViewLp);
                    viewList.add(noDataView);
                } else {
                    viewList.add(scrollView);
                }
            }

            RankDetailPagerAdapter viewPagerAdapter = new RankDetailPagerAdapter(viewList);
            mViewPager.setAdapter(viewPagerAdapter);
            // Binding the tabs to the pager keeps tab selection and page swipes in step. The
            // adapter's getPageTitle uses getTabName, so the tab texts match the ones added in the
            // loop.
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabsFromPagerAdapter(viewPagerAdapter);
        }

        /**
         * Maps a page index to its label: 0 is date, 1 is week, 2 is month and 3 is all. Any other
         * index returns null.
         */
        private String getTabName(int tabIndex) {
            String tabName = null;

            switch (tabIndex) {
                case 0:
                    tabName = getString(R.string.rank_list_group_date);
                    break;
                case 1:
                    tabName = getString(R.string.rank_list_group_weak);
                    break;
                case 2:
                    tabName = getString(R.string.rank_list_group_month);
                    break;
                case 3:
                    tabName = getString(R.string.rank_list_group_all);
                    break;
                default:
                    break;
            }

            return tabName;
        }

        /**
         * Serves the prebuilt page views. It creates nothing, so each position always maps to the
         * same View instance.
         */
        class RankDetailPagerAdapter extends PagerAdapter {
            private List<View> mViewList;
            public RankDetailPagerAdapter(List<View> viewList) {
                mViewList = viewList;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are returned as their own keys, so the check is on object identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view stored for this position is attached and also returned as the page key
                // that isViewFromObject checks.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page is detached from the container when it leaves the pager's range. The
                // stored view then has no parent, so instantiateItem can add it again later.
                container.removeView(mViewList.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTabName(position);
            }
        }
    }
}
