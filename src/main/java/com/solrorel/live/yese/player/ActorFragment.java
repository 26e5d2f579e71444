/*
 * Shows the performer profile for one room: avatar, name, level icon, two progress bars with their
 * tip texts, the notes text and a grid of badge images. The data comes from the RoomInfo that
 * PlayerDataManager holds for mRoomId. dorefresh copies its ShowerInfoData into an ActorData
 * snapshot, and initData writes that snapshot into the views. dorefresh runs once from
 * onViewCreated and again whenever the hosting activity fires its RefreshCallback. It reads the
 * view fields, so it needs onCreateView to have bound them first.
 */
package com.solrorel.live.yese.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.customView.CircleImageView;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.player.data.ActorData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayerActivity.RefreshCallback so the activity can ask for the room data to be shown
 * again.
 */
public class ActorFragment extends Fragment implements PlayerActivity.RefreshCallback {

    /**
     * The room id is read from the arguments bundle, so each ActorFragment instance keeps its
     * own room, also after being restored.
     */
    private int mRoomId;

    private CircleImageView mCircImageView;
    private TextView mActorName;
    private ProgressBar mHpProgressBar;
    private ProgressBar mMpProgressBar;
    private TextView mHp_percent_values;
    private TextView mMp_percent_values;
    private TextView mAffiche_title;
    private TextView mAffiche_details;
    private RecyclerView mRecyclerView;
    private ActorBadgeRecyclerAdapter mActorBadeRecyclerAdapter;
    private ArrayList<BadgeData> mBadge;
    private TextView mHptips;
    private TextView mMptips;
    private TextView mHpTv;
    private TextView mMpTv;
    /**
     * Shared manager from which every refresh reads the room's RoomInfo by id.
     */
    private PlayerDataManager mPlayerDataManager;
    private ImageView mActorLevelImage;
    /**
     * Snapshot rebuilt on each dorefresh; initData reads only this for the texts and bars.
     */
    private ActorData mActorData;

    /**
     * Creates the fragment and records the room id in the bundle it attaches.
     */
    public static ActorFragment getInstance(int roomid) {
        ActorFragment sf = new ActorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("roomid", roomid);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was made through getInstance, which
        // always sets the bundle.
        mRoomId = getArguments().getInt("roomid");
        mPlayerDataManager = PlayerDataManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; they stay empty until dorefresh finds RoomInfo for the room.
        View rootView = inflater.inflate(R.layout.fragment_actor, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.actor_recycler_view);

        mCircImageView = (CircleImageView) rootView.findViewById(R.id.actor_cImage_view);
        mActorLevelImage = (ImageView) rootView.findViewById(R.id.mine_user_level_iv);
        mActorName = (TextView) rootView.findViewById(R.id.actor_name_text_view);
        mHpProgressBar = (ProgressBar) rootView.findViewById(R.id.actor_hp_pb);
        mMpProgressBar = (ProgressBar) rootView.findViewById(R.id.actor_mp_pb);
        mHp_percent_values = (TextView) rootView.findViewById(R.id.actor_hp_percent_tv);
        mMp_percent_values = (TextView) rootView.findViewById(R.id.actor_mp_percent_tv);
        mAffiche_details = (TextView) rootView.findViewById(R.id.actor_affiche_title_details);
        mAffiche_title = (TextView) rootView.findViewById(R.id.actor_affiche_title_tv);
        mHpTv = (TextView) rootView.findViewById(R.id.actor_hp_tv);
        mMpTv = (TextView) rootView.findViewById(R.id.actor_mp_tv);
        mHptips = (TextView) rootView.findViewById(R.id.actor_hp_exp_tips);
        mMptips = (TextView) rootView.findViewById(R.id.actor_mp_exp_tips);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fill happens here because the view fields are bound by now; later fills come
        // through the callback.
        dorefresh();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, so the analytics page time
        // covers only the visible period.
        MobclickAgent.onPageEnd("PlayActivity_ActorFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayActivity_ActorFragment");
    }

    /**
     * Writes mActorData and mBadge into the views; callers must set both first, as dorefresh does.
     */
    private void initData() {

        // Shows the amount gained within the current level, not the total: hp 150 with level start
        // 100 shows "50".
        mHp_percent_values.setText(String.valueOf(mActorData.getActorHP() - mActorData.getActorstarthp()));
        // An end value of 0 is treated as having no next level, so the bar is full and the
        // enoughexp text shows.
        if (mActorData.getActorendhp() == 0) {
            mHptips.setText(getString(R.string.enoughexp));
            mHpProgressBar.setProgress(100);
        } else if (mActorData.getActorendhp() > mActorData.getActorHP()) {
            mHptips.setText("距离下一级还差" + String.valueOf(mActorData.getActorendhp() - mActorData.getActorHP()));
            // Fills the bar with the share of the level span already reached: hp 150, start 100,
            // end 200 gives 100*50/100 = 50, and the tip says 50 is still missing.
            mHpProgressBar.setProgress((int) (100 * (mActorData.getActorHP() - mActorData.getActorstarthp())
                    / (mActorData.getActorendhp() - mActorData.getActorstarthp())));
        } else {
            mHptips.setText(getString(R.string.enoughexp));
            mHpProgressBar.setProgress(100);
        }
        // Same three-way rule as for hp, applied to the mp values and their own bar and tip.
        mMp_percent_values.setText(String.valueOf(mActorData.getActorMp() - mActorData.getActorstartmp()));
        if (mActorData.getActorendmp() == 0) {
            mMptips.setText(getString(R.string.enoughexp));
            mMpProgressBar.setProgress(100);
        } else if (mActorData.getActorendmp() > mActorData.getActorMp()) {
            mMptips.setText("距离下一级还差" + String.valueOf(mActorData.getActorendmp() - mActorData.getActorMp()));
            mMpProgressBar.setProgress((int) (100 * (mActorData.getActorMp() - mActorData.getActorstartmp())
                    / (mActorData.getActorendmp() - mActorData.getActorstartmp())));
        } else {
            mMptips.setText(getString(R.string.enoughexp));
            mMpProgressBar.setProgress(100);
        }
        mActorName.setText(mActorData.getActorName());
        BadgeDefine define = new BadgeDefine(getContext());
        // The badge code is first mapped to its text and then to a drawable id through
        // BadgeDefine.
        mActorLevelImage.setImageResource(define.getResIdByText(BadgeDefine.getTextByBadgeId(mActorData.getCode())));
        //设置艺人说
        mAffiche_details.setText(mActorData.getDetails());
        // The avatar is loaded from the manager's current RoomInfo, not from the url kept in
        // mActorData; with no picture the previous image stays.
        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
        if (roomInfo != null) {
            ShowerInfoData showerInfoData = roomInfo.getShowerInfoData();
            ImageData imageData = showerInfoData.getPicSrcImageData();
            if (imageData != null) {
                imageData.showImageToView(getContext(),mCircImageView);
            }

        }
        // Four badges per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // A new adapter is made on every refresh, so the grid always shows the latest mBadge list.
        mActorBadeRecyclerAdapter = new ActorBadgeRecyclerAdapter();
        mActorBadeRecyclerAdapter.setUrlData(mBadge);
        mRecyclerView.setAdapter(mActorBadeRecyclerAdapter);
        // Reading mBadge.size() needs getBadge to have returned a non-null list.
        Log.d("mActorBade", String.valueOf(mBadge.size()));


    }

    @Override
    public void dorefresh() {
        // With no RoomInfo for the room yet, nothing is shown or changed, and the views keep their
        // layout visibility.
        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
        if (roomInfo == null) {
            return;
        }
        if (roomInfo != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mCircImageView.setVisibility(View.VISIBLE);
            mActorName.setVisibility(View.VISIBLE);
            mMpProgressBar.setVisibility(View.VISIBLE);
            mHpProgressBar.setVisibility(View.VISIBLE);
            mHp_percent_values.setVisibility(View.VISIBLE);
            mMp_percent_values.setVisibility(View.VISIBLE);
            mAffiche_details.setVisibility(View.VISIBLE);
            mAffiche_title.setVisibility(View.VISIBLE);
            mHpTv.setVisibility(View.VISIBLE);
            mMpTv.setVisibility(View.VISIBLE);

            // Keeps the same list object from RoomInfo; setUrlData passes it on without copying.
            mBadge = roomInfo.getBadge();
            ShowerInfoData showinfo = roomInfo.getShowerInfoData();

            // Builds a snapshot of the shower data for this refresh. Without a picture image
            // the url is null.
            ImageData picImageData = showinfo.getPicSrcImageData();
            mActorData = new ActorData(picImageData != null ? picImageData.getImageUrl() : null, showinfo.getNickName(), showinfo.getNotes(),
                    showinfo.getHp(), showinfo.getHpStart(), showinfo.getHpEnd(),
                    showinfo.getMp(), showinfo.getMpStart(), showinfo.getMpEnd(),
                    showinfo.getShowerLevel(),showinfo.getCode());

            // The views are filled only after mBadge and mActorData are both replaced.
            initData();
        }
    }

    class ActorBadgeViewHodler extends RecyclerView.ViewHolder {
        private final ImageView iv_actor_badge;

        public ActorBadgeViewHodler(View itemView) {
            super(itemView);
            iv_actor_badge = (ImageView) itemView.findViewById(R.id.actor_badge_iv);
        }
    }

    /**
     * Binds one badge image per BadgeData; getItemCount needs setUrlData to have been called
     * before the adapter is attached.
     */
    class ActorBadgeRecyclerAdapter extends RecyclerView.Adapter<ActorBadgeViewHodler> {

        private List<BadgeData> mBadgeDataList;

        @Override
        public ActorBadgeViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actor_badge, parent, false);
            ActorBadgeViewHodler actorBadgeViewHodler = new ActorBadgeViewHodler(view);
            return actorBadgeViewHodler;
        }

        @Override
        public void onBindViewHolder(ActorBadgeViewHodler holder, int position) {
            ImageView session_share = holder.iv_actor_badge;
            ImageData imageData = mBadgeDataList.get(position).getBadgeImageData();
            // Sets default source id 0 on each badge image before loading it.
            imageData.setDefaultSrcId(0);
            // Loads with the application context.
            imageData.showImageToView(getContext().getApplicationContext(), session_share);

        }

        @Override
        public int getItemCount() {
            return mBadgeDataList.size();
        }

        //设置数据
        public void setUrlData(List mbage) {
            // Takes a raw List and stores it without a type check; each element must be a
            // BadgeData for onBindViewHolder.
            this.mBadgeDataList = mbage;
        }

    }

}
