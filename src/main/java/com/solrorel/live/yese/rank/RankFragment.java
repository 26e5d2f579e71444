/*
 * Shows the main ranking overview as a ListView, with a gift-star header at the top and one card
 * per ranking below it. onCreateView loads the main data through the shared RankDataManager and
 * inflates the list and header. onViewCreated then attaches the click handlers and the adapter, so
 * the two must run in that order. Each card shows a ranking's title and its top three users, or a
 * no-data layout when the ranking has no users. Its view-more area opens the detail screen for
 * that ranking.
 */
package com.solrorel.live.yese.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.rank.data.RankData;
import com.solrorel.live.yese.rank.data.RankDataManager;

import java.util.ArrayList;

public class RankFragment extends FragmentViewWrapper {
    private ViewGroup mGiftStarViewMoreVg;
    private View mGiftStarView;
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView mRankListView;

    private String mShowCoinStr;
    private RankDataManager mRankDataManager;

    /**
     * Tapping the gift-star header or its view-more area opens the gift-star detail screen.
     */
    private View.OnClickListener mGiftMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivitySwitcher.entryGiftStarDetailActivity(mContext);
        }
    };

    public RankFragment(Context context, ViewGroup container) {
        super(context, container, "RankFragment");
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        // Runs before onViewCreated, so every field the adapter and the click handlers read is set
        // here.
        mContext = context;
        mShowCoinStr = "";
        mInflater = LayoutInflater.from(context);
        mRankDataManager = RankDataManager.getInstance(context);
        // Loads the overview data into the singleton; the adapter reads the list from there on
        // every call.
        mRankDataManager.initMainData(context);
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_rank, container, false);

        mRankListView = (ListView)rootView.findViewById(R.id.rank_fragment_list_view);
        mGiftStarView = inflater.inflate(R.layout.rank_gift_star_view, null, false);

        mGiftStarViewMoreVg = (ViewGroup)mGiftStarView.findViewById(R.id.rank_gift_star_more_layout);

        //set list view
        mRankListView.setSelector(new ColorDrawable(0));
        // Added as a selectable header before setAdapter runs in onViewCreated. ListView then
        // passes the adapter positions counted from the first card, without the header.
        mRankListView.addHeaderView(mGiftStarView, null, true);
        mRankListView.setHeaderDividersEnabled(false);

        return rootView;
    }

    @Override
    protected void onViewCreated() {
        mGiftStarViewMoreVg.setOnClickListener(mGiftMoreOnClickListener);
        mGiftStarView.setOnClickListener(mGiftMoreOnClickListener);
        mRankListView.setAdapter(mListAdapter);
    }

    /**
     * Reads getRankDataList on every call instead of keeping a copy, so the count and items follow
     * whatever the manager currently holds.
     */
    private BaseAdapter mListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRankDataManager.getRankDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return mRankDataManager.getRankDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankDataHolder rankDataHolder;
            if(convertView == null) {
                rankDataHolder = new RankDataHolder();
                convertView = mInflater.inflate(R.layout.rank_data_view, parent, false);
                rankDataHolder.itemRootView = convertView;
                rankDataHolder.rankNoDataView = convertView.findViewById(R.id.rank_no_data_layout);
                rankDataHolder.rankDataView = convertView.findViewById(R.id.rank_data_layout);
                rankDataHolder.rankTitleTv = (TextView) convertView.findViewById(R.id.rank_data_title_tv);
                rankDataHolder.viewMoreVg = (ViewGroup) convertView.findViewById(R.id.rank_data_view_more_layout);
                ViewGroup firstItemVg = (ViewGroup) convertView.findViewById(R.id.rank_data_first_item);
                ViewGroup secondItemVg = (ViewGroup) convertView.findViewById(R.id.rank_data_second_item);
                ViewGroup thirdItemVg = (ViewGroup) convertView.findViewById(R.id.rank_data_third_item);
                // Each of the three top slots gets its own RankUserDataHolder, bound to its
                // sub-layout once per inflated row.
                rankDataHolder.firstRankItemHolder.initHolderView(firstItemVg);
                rankDataHolder.secondRankItemHolder.initHolderView(secondItemVg);
                rankDataHolder.thirdRankItemHolder.initHolderView(thirdItemVg);
                convertView.setTag(rankDataHolder);
            } else {
                rankDataHolder = (RankDataHolder) convertView.getTag();
            }

            rankDataHolder.showData((RankData) getItem(position), position);

            return convertView;
        }

        // Caches one card's views and binds a RankData to them. rankDataType and rankTitle are
        // overwritten on every bind, so the click handler always uses the ranking most recently
        // shown in this row.
        class RankDataHolder {
            private View rankNoDataView;
            private View rankDataView;
            private TextView rankTitleTv;
            private ViewGroup viewMoreVg;
            private int rankDataType;
            private String rankTitle;
            /**
             * Created together with the holder in getView, after onCreateView has set mShowCoinStr
             * to an empty string.
             */
            private RankUserDataHolder firstRankItemHolder = new RankUserDataHolder(mShowCoinStr);
            private RankUserDataHolder secondRankItemHolder = new RankUserDataHolder(mShowCoinStr);
            private RankUserDataHolder thirdRankItemHolder = new RankUserDataHolder(mShowCoinStr);

            private View itemRootView;

            private void showData(final RankData rankData, final int position) {
                rankDataType = rankData.getRankType();
                rankTitle = rankData.getRankListName();
                rankTitleTv.setText(rankTitle);
                ArrayList<RankData.UserData> userDataList = rankData.getRankMainList();
                // With no users, the data layout is made INVISIBLE instead of GONE, so it keeps
                // its space and the card height does not change.
                if (userDataList.size() == 0) {
                    rankNoDataView.setVisibility(View.VISIBLE);
                    rankDataView.setVisibility(View.INVISIBLE);
                } else {
                    rankNoDataView.setVisibility(View.GONE);
                    rankDataView.setVisibility(View.VISIBLE);
                }
                // Slots past the end of the list get null. For example, with two users the third
                // holder is given null and keeps whatever it showed before. Passing false means
                // the top three on this card are not tappable.
                firstRankItemHolder.showData(mContext, 0, userDataList.size() > 0 ? userDataList.get(0) : null, false);
                secondRankItemHolder.showData(mContext, 1, userDataList.size() > 1 ? userDataList.get(1) : null, false);
                thirdRankItemHolder.showData(mContext, 2,userDataList.size() > 2 ? userDataList.get(2) : null, false);

                // A new listener is set on every bind, so a recycled row opens the ranking it
                // shows now.
                viewMoreVg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivitySwitcher.entryRankDetailActivity(mContext, rankTitle, rankDataType);
                    }
                });
            }
        }
    };
}
