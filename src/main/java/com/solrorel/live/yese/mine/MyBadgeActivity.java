/*
 * Shows the current user's badges on two swipeable pages, each page a RecyclerView, with a tab
 * strip bound to the ViewPager above them. onCreate builds the tabs and pager in initView.
 * initData then creates the two lists, hands them to BadgePagerAdapter and asks MineDataManager to
 * load badge data for the "vsId" extra. When the load reports success, the callback posts
 * BADGE_DATA_GOT to mHandler, which reads both badge lists from the manager and gives each
 * RecyclerView a fresh adapter. Toggling a row's checkbox asks the manager to change that badge's
 * show flag.
 */
package com.solrorel.live.yese.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.tablayoutIndicator.ColorTransitionPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigator;
import com.solrorel.live.yese.common.tablayoutIndicator.CommonNavigatorAdapter;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.IPagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.LinePagerIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.SimplePagerTitleView;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPageIndicator;
import com.solrorel.live.yese.common.tablayoutIndicator.ViewPagerHelper;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.util.ArrayList;
import java.util.List;

public class MyBadgeActivity extends AppCompatActivity {
    /**
     * The only message code mHandler handles; it is posted only after a successful badge load.
     */
    private static final int BADGE_DATA_GOT = 200;
    private String mVsId;
    private RecyclerView mDivesRecyclerView;
    private RecyclerView mStarRecyclerView;
    private MineDataManager mMineDataManager;
    private ImageView  backBtn;
    private List<ViewGroup> mViewList;
    private ViewPager mViewPager;
    private List<String> mDataList;
    private ViewPageIndicator mViewPageIndicator;

    /**
     * Passed to initNewBadgeData. A failed load posts nothing, so both pages stay without an
     * adapter and show no rows.
     */
    private DataManager.IHttpConnectResCallback mUserBadgeDataCallback =
            new DataManager.IHttpConnectResCallback() {
                @Override
                public void getDataRes(boolean success) {
                    if (success) {
                        mHandler.sendEmptyMessage(BADGE_DATA_GOT);
                    }
                }
            };


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BADGE_DATA_GOT: {
                    // The lists are read back from the manager rather than carried in the message,
                    // so the manager must already hold them when the success callback fires.
                    ArrayList<BadgeData> divesMineBadgeDatas = mMineDataManager.getDivesMineBadgeDatas();

                    MyBadgeRecycviewAdapter myBadgeListAdapter = new MyBadgeRecycviewAdapter();
                    myBadgeListAdapter.setRankingList(divesMineBadgeDatas);
                    // Each BADGE_DATA_GOT builds new adapters and layout managers, so a second
                    // message replaces what the first one attached.
                    mDivesRecyclerView.setLayoutManager(new LinearLayoutManager(MyBadgeActivity.this));
                    mDivesRecyclerView.setAdapter(myBadgeListAdapter);



                    ArrayList<BadgeData> starMineBadgeDatas = mMineDataManager.getStarMineBadgeDatas();

                    MyBadgeRecycviewAdapter myBadgeListAdapter1 = new MyBadgeRecycviewAdapter();
                    myBadgeListAdapter1.setRankingList(starMineBadgeDatas);
                    mStarRecyclerView.setLayoutManager(new LinearLayoutManager(MyBadgeActivity.this));
                    mStarRecyclerView.setAdapter(myBadgeListAdapter1);
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_badge);
        // Order matters: initData adds to mViewList and sets the adapter on mViewPager, and both
        // are created in initView.
        initView();
        initData();
    }

    private void initView () {
        mDataList = new ArrayList<>();
        mViewList = new ArrayList<>();
        mViewPageIndicator = (ViewPageIndicator) findViewById(R.id.viewpager_indicator);
        mViewPager = (ViewPager) findViewById(R.id.mybadge_viewpage);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Tab order must match the order in which initData adds pages to mViewList: the first
        // title goes with mDivesRecyclerView and the second with mStarRecyclerView.
        mDataList.add("富豪徽章");
        mDataList.add("明星徽章");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns zero tabs if the title list has not been created yet.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.BLACK);
                // Normal and selected colors are both black, so a title's text color does not
                // change when its tab is selected.
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is captured per title, so tapping the second title switches
                        // the pager to page 1.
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

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so a divider is drawn only between titles. With
        // two tabs, that is one divider.
        titleContainer.setShowDividers(2);
        // A ColorDrawable created without a color is transparent. Its intrinsic width sets the
        // divider width, which leaves an empty 80dp gap between the titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return Utils.dipToPx(MyBadgeActivity.this, 80);
            }
        });
        ViewPagerHelper.bind(mViewPageIndicator, mViewPager);
    }

    private void initData () {

        Intent intent = getIntent();
        // May be null if the launching intent did not set the extra; it is passed to the manager
        // unchanged.
        mVsId = intent.getStringExtra("vsId");

        // These page views are built in code rather than taken from the layout. They get a layout
        // manager and an adapter only when data arrives.
        mDivesRecyclerView = new RecyclerView(this);
        mStarRecyclerView = new RecyclerView(this);

        mViewList.add(mDivesRecyclerView);
        mViewList.add(mStarRecyclerView);

        mMineDataManager = MineDataManager.getInstance(this);
        mMineDataManager.initNewBadgeData(mVsId, mUserBadgeDataCallback);
        BadgePagerAdapter badgePagerAdapter = new BadgePagerAdapter(mViewList);
        mViewPager.setAdapter(badgePagerAdapter);

    }

    /**
     * Each page is one of the views built earlier, and the view itself is the page key.
     * isViewFromObject therefore compares by identity.
     */
    class BadgePagerAdapter extends PagerAdapter {



        private List<ViewGroup> mViewList;

        public BadgePagerAdapter(List<ViewGroup> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same view instances are reused. destroyItem removes each one from the container
            // so it can be added again without already having a parent.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }
    }
    /**
     * Keeps the caller's list reference. setRankingList must be called with a non-null list before
     * the adapter is attached, because getItemCount and onBindViewHolder use that list directly.
     */
    private class MyBadgeRecycviewAdapter extends RecyclerView.Adapter<MyBadgeViewHolder>  {
        private ArrayList<BadgeData> mBadgeDatas;
        public void setRankingList(ArrayList<BadgeData> badgeDatas) {
            mBadgeDatas = badgeDatas;
        }
        @Override
        public MyBadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent; the RecyclerView adds it later.
            View myFansRecycleViewItem =  LayoutInflater.from(MyBadgeActivity.this).inflate(R.layout.my_badge_rc_item,parent,false);
            MyBadgeViewHolder viewerRankingHolder =new MyBadgeViewHolder(myFansRecycleViewItem);
            return viewerRankingHolder;
        }

        @Override
        public void onBindViewHolder(MyBadgeViewHolder holder, int position) {
            BadgeData badgeData = mBadgeDatas.get(position);
            holder.showData(badgeData);

        }

        @Override
        public int getItemCount() {
            return mBadgeDatas.size();
        }
    }


    private class MyBadgeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mMyBadgeImg;
        private TextView mMyBadgeName;
        private TextView mMyBadgeDes;
        private TextView mAvailTimeTv;
        private CheckBox mBadgeBtn;
        public MyBadgeViewHolder(View itemView) {
            super(itemView);
            mMyBadgeImg = (ImageView)itemView.findViewById(R.id.my_badge_image_view);
            mMyBadgeName = (TextView)itemView.findViewById(R.id.my_badge_name_tv);
            mMyBadgeDes = (TextView)itemView.findViewById(R.id.my_badge_des_tv);
            mAvailTimeTv = (TextView)itemView.findViewById(R.id.my_badge_avail_time_tv);
            mBadgeBtn = (CheckBox) itemView.findViewById(R.id.my_badge_btn);
        }

        private void showData (final BadgeData badgeData) {
            mMyBadgeName.setText(badgeData.getBadgeName());

            // Maps the badge code to text through the static BadgeDefine lookup, then maps that
            // text to a drawable id. A null result becomes 0, which leaves the image empty.
            Integer badgeResId = new BadgeDefine(MyBadgeActivity.this)
                    .getResIdByText(BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode()));
            mMyBadgeImg.setImageResource(badgeResId == null ? 0 : badgeResId);
            mMyBadgeDes.setText(badgeData.getRemark());
            // Hidden with GONE in the else branch, so a recycled row never keeps the validity text
            // of an earlier badge.
            if(isBadgeAvailTimeShow(badgeData)){
                mAvailTimeTv.setText(String.format(getString(R.string.mine_badge_valid_time), badgeData.getValidTimeStr()));
                mAvailTimeTv.setVisibility(View.VISIBLE);
            }
            else{
                mAvailTimeTv.setVisibility(View.GONE);
            }
            // The old listener is removed before setChecked. Otherwise, setting the checked state
            // on a recycled row would fire the previous badge's listener and send a flag change
            // for the wrong badge.
            mBadgeBtn.setOnCheckedChangeListener(null);
            mBadgeBtn.setChecked(badgeData.isInUse());
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows line up whether or
            // not the badge's show status can be changed.
            mBadgeBtn.setVisibility(badgeData.allowSetShowStatus() ? View.VISIBLE : View.INVISIBLE);
            mBadgeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A request is sent only when the new state differs from the badge's stored
                    // in-use flag. The null callback means the result is not observed here, and
                    // badgeData itself is not updated in this handler.
                    if(isChecked != badgeData.isInUse()){
                        mMineDataManager.setMineBadgeShowFlag(badgeData, isChecked, null);
                    }
                }
            });
        }

        // Badge codes 200-499 have no validity time; non-numeric codes show none either
        private boolean isBadgeAvailTimeShow(BadgeData mineBadgeData){
            boolean flag = false;
            String code = mineBadgeData.getBadgeCode();
            try {
                int intCode = Integer.parseInt(code);
                // Examples: code "150" or "500" gives true and shows the time, and "300" gives
                // false. "abc" or a null code makes parseInt throw, and the empty catch leaves
                // flag false.
                flag = (!(intCode >= 200 && intCode < 500));
            }
            catch (Exception e){
            }
            return flag;
        }

    }


}
