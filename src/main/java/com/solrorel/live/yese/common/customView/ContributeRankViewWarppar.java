/*
 * Shows three contribution rank lists (day, week, all-time) as pages of a ViewPager under a
 * clickable tab strip, in one of two looks picked by the type passed to the constructor. The
 * constructor stores the type, and init then inflates the matching layout, builds the tab
 * navigator and creates the three ContributeRankView pages. Callers then use showRankList to hand
 * one list to each page, and in live-room mode they can use showLoadingPage and hideLoadingPage to
 * swap the pages for a looping animation. Tab titles in mDataList and pages in mViewList share the
 * same index order, so tab i always shows page i.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.tablayoutIndicator.ClipPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.ColorTransitionPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigator;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigatorAdapter;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.LinePagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.SimplePagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPageIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPagerHelper;
import com.solrorel.live.yese.player.data.HotViewerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Root container that holds the inflated layout as its only child.
 */
public class ContributeRankViewWarppar extends LinearLayout {

    //LIve房中贡献榜单
    public static final int UI_INLIVEROOM = 1;
    //个人页面中贡献榜单
    public static final int UI_INMINEPAGE = 2;

    /**
     * Kept for the pages and navigator created after the constructor's super call.
     */
    private Context mContext;

    /**
     * Pages 0, 1 and 2 of the pager, in that order.
     */
    private ContributeRankView mDayRankListView;
    private ContributeRankView mWeekRankListView;
    private ContributeRankView mAllRankListView;

    /**
     * Last lists given to showRankList, in the same day, week, all-time order as the pages.
     */
    private ArrayList<HotViewerData> mDayHotList;
    private ArrayList<HotViewerData> mWeekHotList;
    private ArrayList<HotViewerData> mAllHotList;

    /**
     * Only looked up in the live-room layout, so it is set only in that mode.
     */
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnimDrawable;

    private ViewPageIndicator mViewPageIndicator;
    private ViewPager mViewPager;
    private ViewGroup mRoot;

    /**
     * 所有视图的集合
     */
    private List<ViewGroup> mViewList = new ArrayList<>();
    /**
     * MagicIndicator的数据源
     */
    private List<String> mDataList = new ArrayList<>();
    /**
     * UI_INLIVEROOM or UI_INMINEPAGE; any other value, including the default 0, builds nothing.
     */
    int mType;


    public ContributeRankViewWarppar(Context context, int type) {
        super(context);
        // Must be set before init, because init picks the layout from it.
        mType = type;
        init(context);
    }

    /**
     * These layout constructors never set mType, so it stays 0 and init inflates no views.
     */
    public ContributeRankViewWarppar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContributeRankViewWarppar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        mContext = context;

        // Only these two values build a UI; for any other type every view field stays null.
        if (mType == UI_INLIVEROOM) {
            initInLiveRoomUi(context);
        } else if (mType == UI_INMINEPAGE) {
            initInMinePageUi(context);
        }
    }

    /**
     * Relies on live-room mode, the only mode that sets mLoadingView.
     */
    public void showLoadingPage(){
        if (mLoadingView.getVisibility() != VISIBLE){
            mLoadingView.setVisibility(VISIBLE);
        }
        // The image drawable must be an AnimationDrawable or this cast fails; it is fetched again
        // on every call.
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (!mLoadingAnimDrawable.isRunning()){
            // setOneShot(false) makes the animation loop until hideLoadingPage stops it.
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }

        // Tabs and pages are hidden only while loading, so the spinner is all that shows.
        mViewPageIndicator.setVisibility(GONE);
        mViewPager.setVisibility(GONE);
    }

    public void hideLoadingPage(){

        if (mLoadingView.getVisibility() != GONE){
            mLoadingView.setVisibility(GONE);
        }
        // Stops the animation only when it is running, so calling this twice is harmless.
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (mLoadingAnimDrawable.isRunning()){
            mLoadingAnimDrawable.stop();
        }
        mViewPageIndicator.setVisibility(VISIBLE);
        mViewPager.setVisibility(VISIBLE);
    }

    /**
     * 初始化直播间UI
     */
    private void initInLiveRoomUi(Context context) {
        // Inflated with attachToRoot false and added later, after the indicator and pager are set
        // up.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.contribute_rank_view, this, false);
        mViewPageIndicator = (ViewPageIndicator) mRoot.findViewById(R.id.viewpager_indicator);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.view_pager);
        mLoadingView = (ImageView)mRoot.findViewById(R.id.iv_loading_view);

        // Builds the tab strip before the pager gets its adapter.
        initMagicIndicator(mType);
        initViewPager();
        addView(mRoot);
    }

    /**
     * 初始化个人主页UI
     */
    private void initInMinePageUi(Context context) {
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.contribute_rank_view_in_mine_page, this, false);
        mViewPageIndicator = (ViewPageIndicator) mRoot.findViewById(R.id.viewpager_indicator);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.view_pager);

        initMagicIndicator(mType);
        initViewPager();
        addView(mRoot);
    }


    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Each page gets mType, so it matches this view's look.
        mDayRankListView = new ContributeRankView(mContext, mType);
        mWeekRankListView = new ContributeRankView(mContext, mType);
        mAllRankListView = new ContributeRankView(mContext, mType);

        mViewList.add(mDayRankListView);
        mViewList.add(mWeekRankListView);
        mViewList.add(mAllRankListView);

        RankPagerAdapter mAdapter = new RankPagerAdapter(mViewList);
        // A limit of 2 keeps all three pages alive from any current page: from page 0 it covers
        // indices up to 2, and from page 2 it reaches back to 0.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Index 1 is the week page, because pages are added day, week, all-time.
     */
    public void setDefultView(){
        mViewPager.setCurrentItem(1);
    }

    /**
     * Lists go to the pages in day, week, all-time order.
     */
    public void showRankList(ArrayList<HotViewerData> dayHotList, ArrayList<HotViewerData> weekHotList, ArrayList<HotViewerData> allHotList){
        mDayHotList = dayHotList;
        mWeekHotList = weekHotList;
        mAllHotList = allHotList;

        /**
         * 对每个ListView 设置数据源
         */
        initViewPagerData();

    }

    private void initViewPagerData(){

        mDayRankListView.setListData(mDayHotList);
        mWeekRankListView.setListData(mWeekHotList);
        mAllRankListView.setListData(mAllHotList);

    }

    /**
     * 初始化MagicIndicator
     */
    private void initMagicIndicator(int mType) {
        // Any type other than the two constants adds no titles and sets no navigator.
        switch (mType) {
            case UI_INLIVEROOM:
                initMagicIndicatorForLiveRoom();
                break;

            case UI_INMINEPAGE:
                initMagicIndicatorForMinePage();
                break;
        }
    }

    /**
     * 直播间UI中相关属性设置
     */
    private void initMagicIndicatorForLiveRoom() {
        //构建数据源
        mDataList.add("日榜");
        // Order must match mViewList, since a title's index is the page it selects.
        mDataList.add("周榜");
        mDataList.add("总榜");
        //直播间背景设置
        mViewPageIndicator.setBackgroundResource(R.drawable.contribute_rank_tab_wrapper);

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Three titles here, because each mode adds exactly three before the adapter is
                // used.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(mDataList.get(index));
                clipPagerTitleView.setTextColor(Color.WHITE);
                clipPagerTitleView.setClipColor(Color.WHITE);
                clipPagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the title position, which is also the page position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The bar's height comes from a dimension resource, and the line is inset from it
                // by a fixed amount on top and bottom.
                float navitorHeight = context.getResources().getDimension(R.dimen.contribute_rank_title);
                float titleHeight = Utils.dipToPx(context, 1);
                // Example: a 30px bar where dipToPx gives 3 for 1 leads to 30 - 2*3 = 24px of line
                // height.
                float lineHeight = navitorHeight - 2 * titleHeight;
                indicator.setLineHeight(lineHeight);
                // Half the height (12px for a 24px line) fully rounds both ends of the line.
                indicator.setRoundRadius(lineHeight / 2);
                indicator.setYOffset(titleHeight);
                indicator.setColors(Color.parseColor("#F3595B"));
                return indicator;
            }
        });
        mViewPageIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mViewPageIndicator, mViewPager);
    }

    /**
     * 个人页面中相关属性设置
     */
    private void initMagicIndicatorForMinePage() {
        //构建数据源
        mDataList.add("日榜");
        mDataList.add("周榜");
        mDataList.add("总榜");

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                // Normal and selected colors are the same, so the selected tab is shown only by
                // the line indicator.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#F3595B"));
                return indicator;
            }
        });

        mViewPageIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mViewPageIndicator, mViewPager);
    }

    /**
     * 切换页面的适配器
     */
    class RankPagerAdapter extends PagerAdapter {
        /**
         * The same list object as the outer mViewList, so pages and adapter share one list.
         */
        private List<ViewGroup> mViewList;

        public RankPagerAdapter(List<ViewGroup> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are reused instances, so a page must have no parent when it is added here.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page so the same instance can be added again later; Android views may
            // have only one parent.
            container.removeView(mViewList.get(position));
        }
    }
}
