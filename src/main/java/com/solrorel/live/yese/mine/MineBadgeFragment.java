/*
 * Shows the signed-in user's badges in a list and lets the user switch whether each badge is
 * shown. onCreate builds the list adapter and gets the shared MineDataManager. onCreateView
 * attaches the adapter to an empty list and asks the manager to load the badges. A successful load
 * posts a message to the handler, which swaps in the manager's list and refreshes the rows. Each
 * row's check box sends its position and new state back to the manager. Page start and end are
 * reported to analytics in onResume and onPause.
 */
package com.solrorel.live.yese.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.util.ArrayList;

/**
 * 奖章详情页
 */

public class MineBadgeFragment extends Fragment {

    /**
     * Message code the load callback posts so the list is swapped in on the handler's thread.
     */
    private static final int MSG_GOT_MINE_BADGE = 0;

    private ListView mListView;

    private MineDataManager mMineDataManager;

    private LayoutInflater mInflater;

    /**
     * The adapter reads this field on every call rather than keeping its own copy, so reassigning
     * it changes what the list shows.
     */
    private ArrayList<BadgeData> mMineBadgeDatas;

    /**
     * A Handler built without a Looper is bound to the thread that constructs the fragment, so the
     * adapter is only touched on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_GOT_MINE_BADGE:

                    // Takes the manager's list by reference; notifyDataSetChanged then makes the
                    // ListView query getCount and getView against it.
                    mMineBadgeDatas = mMineDataManager.getMineBadgeDatas();
                    mListAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

    private BaseAdapter mListAdapter;

    /**
     * Pairs with onResume under the same page name, so analytics records how long the page was
     * visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("listview", "onPause");
        MobclickAgent.onPageEnd("MineActivity_MineBadgeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("listview", "onResume");
        MobclickAgent.onPageStart("MineActivity_MineBadgeFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("listview", "onStop");
    }

    /**
     * Attaches an empty arguments bundle, so getArguments in onCreate returns a non-null bundle
     * for instances built here.
     */
    public static MineBadgeFragment newInstance() {
        MineBadgeFragment fragment = new MineBadgeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }

        // Every method reads mMineBadgeDatas when it is called. That field must be non-null before
        // the ListView first queries the adapter, and onCreateView sets it to an empty list before
        // calling setAdapter.
        mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mMineBadgeDatas.size();
            }

            @Override
            public Object getItem(int i) {
                return mMineBadgeDatas.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row position doubles as the item id, so ids follow list order, not badge
                // identity.
                return i;
            }

            @Override
            public View getView(int badgeIndex, View view, ViewGroup parent) {
                ItemDataHolder itemDataHolder;

                // A recycled row already has a holder in its tag. Only new rows are inflated and
                // searched with findViewById.
                if (view == null) {

                    view = mInflater.inflate(R.layout.mine_badge_detail_item, null);
                    itemDataHolder = new ItemDataHolder();
                    itemDataHolder.init(view);
                    view.setTag(itemDataHolder);
                }
                else {

                    itemDataHolder = (ItemDataHolder)view.getTag();
                }

                itemDataHolder.showData(badgeIndex);

                return view;
            }

            class ItemDataHolder {

                ImageView badgeIv;

                TextView badgeNameTv;

                TextView badgeDesTv;

                TextView availTimeTv;

                CheckBox badgeBtn;

                /**
                 * Caches the row's child views once per inflated row so showData can rebind
                 * without looking them up again.
                 */
                private void init(View view) {

                    badgeIv = (ImageView)view.findViewById(R.id.mine_badge_image_view);
                    badgeNameTv = (TextView)view.findViewById(R.id.mine_badge_name_tv);
                    badgeDesTv = (TextView)view.findViewById(R.id.mine_badge_des_tv);
                    availTimeTv = (TextView)view.findViewById(R.id.mine_badge_avail_time_tv);

                    badgeBtn = (CheckBox)view.findViewById(R.id.mine_badge_btn);

                }

                private void showData(final int badgeIndex) {

                    // Reads from the current list, so the badge shown always matches the position
                    // the ListView asked for.
                    BadgeData mineBadgeData = (BadgeData)getItem(badgeIndex);

                    mineBadgeData.getBadgeImageData().showImageToView(getContext(), badgeIv);

                    badgeNameTv.setText(mineBadgeData.getBadgeName());
                    badgeDesTv.setText(mineBadgeData.getRemark());

                    // The validity line appears unless the badge code is numeric and in [200,
                    // 500), as decided by isBadgeAvailTimeShow.
                    if (isBadgeAvailTimeShow(mineBadgeData)) {
                        availTimeTv.setText(String.format(getString(R.string.mine_badge_valid_time) , mineBadgeData.getValidTimeStr()));
                        availTimeTv.setVisibility(View.VISIBLE);
                    }
                    else {
                        availTimeTv.setVisibility(View.GONE);
                    }

                    // Removes the previous listener first. Otherwise setChecked on a recycled row
                    // would fire the listener bound to its old position and send an unwanted flag
                    // change to the manager.
                    badgeBtn.setOnCheckedChangeListener(null);
                    badgeBtn.setChecked(mineBadgeData.isInUse());
                    // INVISIBLE keeps the box's space, so rows that can't toggle keep the same
                    // layout as rows that can.
                    badgeBtn.setVisibility(mineBadgeData.allowSetShowStatus() ? View.VISIBLE : View.INVISIBLE);

                    // Attaches a new listener only after the checked state is set, so only user
                    // taps reach it.
                    badgeBtn.setOnCheckedChangeListener(new BadgeCheckedChangeListener(badgeIndex));
                }

                /**
                 * Captures the row position at bind time. Each rebind replaces the listener, so
                 * the index always matches the row's current content.
                 */
                class BadgeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

                    private int badgeIndex;

                    BadgeCheckedChangeListener(int index) {
                        badgeIndex = index;
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {

                        if (isChecked == mMineBadgeDatas.get(badgeIndex).isInUse()) {
                        }

                        // Passes the list position, not a badge code. The position is only
                        // meaningful while the manager's badge order matches the list held in
                        // mMineBadgeDatas.
                        mMineDataManager.setMineBadgeShowFlag(badgeIndex, isChecked, new DataManager.IHttpConnectResCallback() {
                            @Override
                            public void getDataRes(boolean succeed) {


                            }
                        });


                    }

                }
            }
        };

        // The inflater and manager are set here because onCreateView, which runs after onCreate,
        // calls mMineDataManager straight away.
        mInflater = LayoutInflater.from(getContext());
        mMineDataManager = MineDataManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mine_badge , container , false);

        mListView = (ListView)rootView.findViewById(R.id.mine_badge_detail_list_view);
        // Each new view starts from an empty list, so the adapter reports zero rows until a
        // successful load replaces it.
        mMineBadgeDatas = new ArrayList<>();

        mListView.setAdapter(mListAdapter);

        // The callback only posts a message and does not touch views. On failure nothing is posted
        // and the list stays empty.
        mMineDataManager.initBadgeData(getContext(), new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean succeed) {

                if (succeed) {

                    mHandler.sendEmptyMessage(MSG_GOT_MINE_BADGE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Parses the badge code as a decimal integer. For example, "150" gives true, "300" gives false
     * and "500" gives true. A null or non-numeric code makes parseInt throw, the exception is
     * caught, isShow stays false and the validity line is hidden.
     */
    private boolean isBadgeAvailTimeShow(BadgeData mineBadgeData) {
        boolean isShow = false;

        String code = mineBadgeData.getBadgeCode();
        try{
            int intCode = Integer.parseInt(code);

            // 编码在 [200, 500) 内的奖章不显示有效期
            if (intCode >= 200 && intCode < 500) {

                isShow = false;
            }
            else {

                isShow = true;
            }
        }catch(Exception e){

        }

        return isShow;
    }
}
