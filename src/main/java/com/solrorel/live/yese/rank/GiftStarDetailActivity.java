/*
 * Shows the gift star ranking as two swipeable list pages, the current week first and last week
 * second, each with a tab. The activity supplies the fragment and the network loading call to its
 * base class, and reports resumes and pauses to Umeng analytics. The fragment takes the shared
 * RankDataManager and runs its gift star data setup in onCreate. In onCreateView it builds both
 * ListViews, wraps them in a pager adapter and links the pager to the tab layout. Each list
 * adapter reads its rows straight from the data manager on every call, and a per-row holder fills
 * that row's views.
 */
package com.solrorel.live.yese.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.rank.data.GiftStarCurrWeekData;
import com.solrorel.live.yese.rank.data.GiftStarLastWeekData;
import com.solrorel.live.yese.rank.data.GiftStarUserData;
import com.solrorel.live.yese.rank.data.RankDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物明星的详情活动
 */

public class GiftStarDetailActivity extends BackTitleActivity {

    /**
     * Returns a newly built detail fragment on each call.
     */
    @Override
    protected Fragment getDataFragment() {
        return GiftStarDetailFragment.newInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the activity, paired with the onPause call below so each resume has
        // a matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Delegates the network load to RankDataManager with the base class's callback, and returns
     * its boolean result unchanged.
     */
    @Override
    protected boolean initDataWithHttp(DataManager.IHttpConnectResCallback callback) {
        return RankDataManager.initGiftStarDataWithHttp(this, callback);
    }

    /**
     * Hosts the two ranking pages. Its state is set in onCreate, which runs before onCreateView,
     * so the inflater and data manager are ready when the lists are built.
     */
    public static class GiftStarDetailFragment extends Fragment {

        private RankDataManager mRankDataManager;
        private TabLayout mTabLayout;
        private ViewPager mViewPager;
        private LayoutInflater mInflater;

        /**
         * Attaches an empty arguments bundle; nothing in the fragment reads it.
         */
        public static GiftStarDetailFragment newInstance() {
            GiftStarDetailFragment fragment = new GiftStarDetailFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mInflater = LayoutInflater.from(getContext());
            // The adapters below call this manager for every count and row, so it must be set here
            // before any ListView is given an adapter.
            mRankDataManager = RankDataManager.getInstance(getContext());
            // Runs the manager's gift star data setup before the views exist, so it has already
            // run by the time the adapters first read the lists.
            mRankDataManager.initGiftStarData(getContext());
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_gift_star_detail, container, false);

            mTabLayout = (TabLayout)rootView.findViewById(R.id.gift_star_tablayout);
            mViewPager = (ViewPager)rootView.findViewById(R.id.gift_star_viewpager);

            // Both pages use the same list layout. Passing mViewPager with attachToRoot false
            // gives them the pager's layout params without adding them, because the pager adapter
            // adds them itself.
            ListView currWeekListView = (ListView)inflater.inflate(R.layout.gift_star_detail_list, mViewPager, false);
            ListView lastWeekListView = (ListView)inflater.inflate(R.layout.gift_star_detail_list, mViewPager, false);
            lastWeekListView.setAdapter(mLastWeekListAdapter);
            currWeekListView.setAdapter(mCurrWeekListAdapter);

            // The order here fixes the page indices: 0 is the current week and 1 is last week,
            // matching getTabName.
            List<View> viewList = new ArrayList<>();
            viewList.add(currWeekListView);
            viewList.add(lastWeekListView);

            GiftStarPagerAdapter viewPagerAdapter = new GiftStarPagerAdapter(viewList);
            mViewPager.setAdapter(viewPagerAdapter);
            // Linking the tab layout to the pager keeps the selected tab and the visible page in
            // step.
            mTabLayout.setupWithViewPager(mViewPager);

            // Rebuilds the tabs from the adapter, so each label comes from getPageTitle and thus
            // from getTabName.
            mTabLayout.setTabsFromPagerAdapter(viewPagerAdapter);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

        }

        @Override
        public void onResume() {
            super.onResume();
            // Page tracking by name. It must match the name passed to onPageEnd in onPause so the
            // two are counted as one page view.
            MobclickAgent.onPageStart("GiftStarDetailFragment");
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("GiftStarDetailFragment");
        }

        /**
         * Maps a page index to its tab label. Only 0 and 1 have labels; any other index returns
         * null.
         */
        private String getTabName(int position) {
            String ret = null;
            switch (position){
                case 0:
                    ret = getString(R.string.rank_star_week_rank);
                    break;

                case 1:
                    // last week
                    ret = getString(R.string.rank_star_week_first);
                    break;
            }
            return ret;
        }

        /**
         * Adapter for page 1. It keeps no copy of the rows; the count and items come from the
         * manager's last week list on each call, so whatever that list holds at that moment is
         * what gets shown.
         */
        private BaseAdapter mLastWeekListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mRankDataManager.getGiftStarLastWeekDataList().size();
            }

            @Override
            public Object getItem(int position) {
                return mRankDataManager.getGiftStarLastWeekDataList().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LastWeekItemViewHolder itemViewHolder;
                // Reuses a recycled row when the list offers one. The holder is stored in the view
                // tag, so findViewById runs only once per inflated row.
                if (null == convertView) {
                    itemViewHolder = new LastWeekItemViewHolder();
                    convertView = itemViewHolder.initItemView(parent);
                    convertView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (LastWeekItemViewHolder)convertView.getTag();
                }

                // The cast holds because getItem reads from the last week list.
                GiftStarLastWeekData giftStarData = (GiftStarLastWeekData)getItem(position);
                itemViewHolder.showData(giftStarData);

                return convertView;
            }

        };

        /**
         * Adapter for page 0. It is built the same way as the last week adapter but reads the
         * current week list and uses CurrWeekItemViewHolder.
         */
        private BaseAdapter mCurrWeekListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mRankDataManager.getGiftStarCurrWeekDataList().size();
            }

            @Override
            public Object getItem(int position) {
                return mRankDataManager.getGiftStarCurrWeekDataList().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CurrWeekItemViewHolder itemViewHolder;
                if (null == convertView) {
                    itemViewHolder = new CurrWeekItemViewHolder();
                    convertView = itemViewHolder.initItemView(parent);
                    convertView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (CurrWeekItemViewHolder)convertView.getTag();
                }

                GiftStarCurrWeekData giftStarData = (GiftStarCurrWeekData)getItem(position);
                itemViewHolder.showData(giftStarData);

                return convertView;
            }
        };

        /**
         * Holds the views of one current week row: the gift, then the top three users who got the
         * gift and the top three who sent it, each with a name and a coin count.
         */
        class CurrWeekItemViewHolder {
            private ImageView giftImageView;
            private TextView giftNameView;
            private View noDataLayout;
            private View dataLayout;
            private TextView gotFirstNameTv;
            private TextView gotFirstPayNumTv;
            private TextView gotSecondNameTv;
            private TextView gotSecondPayNumTv;
            private TextView gotThirdNameTv;
            private TextView gotThirdPayNumTv;
            private TextView sentFirstNameTv;
            private TextView sentFirstPayNumTv;
            private TextView sentSecondNameTv;
            private TextView sentSecondPayNumTv;
            private TextView sentThirdNameTv;
            private TextView sentThirdPayNumTv;

            public View initItemView(ViewGroup viewGroup) {
                // Inflates with the list as parent but not attached, so the ListView adds the row
                // itself when getView returns.
                View itemView = mInflater.inflate(R.layout.gift_star_curr_week_item,
                        viewGroup, false);

                giftImageView = (ImageView)itemView.findViewById(R.id.gift_star_gift_icon_iv);
                giftNameView = (TextView)itemView.findViewById(R.id.gift_star_gift_name_tv);
                noDataLayout = itemView.findViewById(R.id.gift_star_rank_no_data_layout);
                dataLayout = itemView.findViewById(R.id.gift_star_rank_data_layout);
                gotFirstNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_first_name_tv);
                gotFirstPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_first_coin_tv);
                gotSecondNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_second_name_tv);
                gotSecondPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_second_coin_tv);
                gotThirdNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_third_name_tv);
                gotThirdPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_got_third_coin_tv);
                sentFirstNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_first_name_tv);
                sentFirstPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_first_coin_tv);
                sentSecondNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_second_name_tv);
                sentSecondPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_second_coin_tv);
                sentThirdNameTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_third_name_tv);
                sentThirdPayNumTv = (TextView)itemView.findViewById(R.id.gift_star_rank_sent_third_coin_tv);

                return itemView;
            }

            public void showData(GiftStarCurrWeekData giftStarData) {
                giftNameView.setText(giftStarData.getGiftName());
                // The gift's image data loads itself into the view, given the context.
                giftStarData.getGiftImageData().showImageToView(getContext(), giftImageView);

                GiftStarUserData gotFirstData = giftStarData.getWeekRankFirstGotData();
                GiftStarUserData gotSecondData = giftStarData.getWeekRankSecondGotData();
                GiftStarUserData gotThirdData = giftStarData.getWeekRankThirdGotData();
                GiftStarUserData sentFirstData = giftStarData.getWeekRankFirstSentData();
                GiftStarUserData sentSecondData = giftStarData.getWeekRankSecondSentData();
                GiftStarUserData sentThirdData = giftStarData.getWeekRankThirdSentData();

                // The ranking block shows only when both a first receiver and a first sender
                // exist. For example, with a first receiver but no first sender, the no data
                // layout is shown instead. INVISIBLE rather than GONE keeps both layouts holding
                // their space.
                if (null != gotFirstData && null != sentFirstData) {
                    dataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.INVISIBLE);
                } else {
                    dataLayout.setVisibility(View.INVISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }

                // Every text is set on each call and left blank when its entry is null, so a
                // recycled row never keeps names or counts from the row it showed before.
                gotFirstNameTv.setText((null != gotFirstData) ? gotFirstData.getUserName() : "");
                gotFirstPayNumTv.setText((null != gotFirstData) ? Integer.toString(gotFirstData.getUserPayNum()) : "");
                gotSecondNameTv.setText((null != gotSecondData) ? gotSecondData.getUserName() : "");
                gotSecondPayNumTv.setText((null != gotSecondData) ? Integer.toString(gotSecondData.getUserPayNum()) : "");
                gotThirdNameTv.setText((null != gotThirdData) ? gotThirdData.getUserName() : "");
                gotThirdPayNumTv.setText((null != gotThirdData) ? Integer.toString(gotThirdData.getUserPayNum()) : "");

                sentFirstNameTv.setText((null != sentFirstData) ? sentFirstData.getUserName() : "");
                sentFirstPayNumTv.setText((null != sentFirstData) ? Integer.toString(sentFirstData.getUserPayNum()) : "");
                sentSecondNameTv.setText((null != sentSecondData) ? sentSecondData.getUserName() : "");
                sentSecondPayNumTv.setText((null != sentSecondData) ? Integer.toString(sentSecondData.getUserPayNum()) : "");
                sentThirdNameTv.setText((null != sentThirdData) ? sentThirdData.getUserName() : "");
                sentThirdPayNumTv.setText((null != sentThirdData) ? Integer.toString(sentThirdData.getUserPayNum()) : "");
            }
        }

        /**
         * Holds the views of one last week row: the gift and, for the top receiver and the top
         * sender, a picture, a name and a coin count.
         */
        class LastWeekItemViewHolder {
            private ImageView giftImageView;
            private TextView giftNameView;
            ImageView firstGotImageView;
            TextView firstGotNameView;
            TextView firstGotPayNumView;
            ImageView firstSentImageView;
            TextView firstSentNameView;
            TextView firstSentPayNumView;

            public View initItemView(ViewGroup viewGroup) {
                View itemView = mInflater.inflate(R.layout.gift_star_last_week_item,
                        viewGroup, false);

                giftImageView = (ImageView)itemView.findViewById(R.id.gift_star_gift_icon_iv);
                giftNameView = (TextView)itemView.findViewById(R.id.gift_star_gift_name_tv);
                firstGotImageView = (ImageView)itemView.findViewById(R.id.gift_star_got_actor_riv);
                firstGotNameView = (TextView)itemView.findViewById(R.id.gift_star_got_first_name_tv);
                firstGotPayNumView = (TextView)itemView.findViewById(R.id.gift_star_got_first_coin_tv);
                firstSentImageView = (ImageView)itemView.findViewById(R.id.gift_star_sent_actor_riv);
                firstSentNameView = (TextView)itemView.findViewById(R.id.gift_star_sent_first_name_tv);
                firstSentPayNumView = (TextView)itemView.findViewById(R.id.gift_star_sent_first_coin_tv);

                return itemView;
            }

            public void showData(GiftStarLastWeekData giftStarData) {
                giftNameView.setText(giftStarData.getGiftName());
                giftStarData.getGiftImageData().showImageToView(getContext(), giftImageView);

                GiftStarUserData lastWeekFirstGotData = giftStarData.getLastWeekFirstGotData();
                String lastWeekFirstGotName = lastWeekFirstGotData.getUserName();
                // An empty or null name shows the placeholder text instead. The coin count and
                // picture below are still set from the same entry.
                if (!TextUtils.isEmpty(lastWeekFirstGotName)) {
                    firstGotNameView.setText(lastWeekFirstGotName);
                } else {
                    firstGotNameView.setText(R.string.rank_gift_star_no_one_now);
                }
                firstGotPayNumView.setText(Integer.toString(lastWeekFirstGotData.getUserPayNum()));
                lastWeekFirstGotData.getUserImageData().showImageToView(getContext(), firstGotImageView);

                // The top sender gets the same handling as the top receiver above.
                GiftStarUserData lastWeekFirstSentData = giftStarData.getLastWeekFirstSentData();
                String lastWeekFirstSentName = lastWeekFirstSentData.getUserName();
                if (!TextUtils.isEmpty(lastWeekFirstSentName)) {
                    firstSentNameView.setText(lastWeekFirstSentName);
                } else {
                    firstSentNameView.setText(R.string.rank_gift_star_no_one_now);
                }
                firstSentPayNumView.setText(Integer.toString(lastWeekFirstSentData.getUserPayNum()));
                lastWeekFirstSentData.getUserImageData().showImageToView(getContext(), firstSentImageView);
            }
        }

        /**
         * 列表View 页布局管理
         */
        class GiftStarPagerAdapter extends PagerAdapter {
            /**
             * The page views are built once in onCreateView and reused. This adapter never creates
             * views; it only adds and removes these instances.
             */
            private List<View> mViewList;

            /**
             * 构造方法，参数是页卡列表
             */
            public GiftStarPagerAdapter(List<View> viewList) {
                this.mViewList = viewList;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;// key是否来自同一个view
            }

            /**
             * 滑动切换的时候销毁当前的组件
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the page from the pager. The view stays in mViewList, so
                // instantiateItem can add the same instance back later.
                container.removeView(mViewList.get(position));
            }

            /**
             * 每次滑动的时候生成的组件
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the view itself as the page key, which is why isViewFromObject compares
                // by identity.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels come from getTabName, so only pages 0 and 1 have a title.
                return getTabName(position);
            }
        }
    }
}
