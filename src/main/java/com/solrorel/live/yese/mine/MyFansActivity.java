/*
 * Lists the fans of a room for a logged-in user and lets the user follow a fan's room or open it.
 * initData runs the loading animation and requests the fans list for the "roomId" extra and the
 * user's id. The callback posts MSG_GOT_DATA with the list, or MSG_NO_DATA when the list is null,
 * and mHandler then swaps the loading view for the list or the empty view. Tapping a row requests
 * that fan's room info; on success, mHandler receives MSG_GOT_ROONINFO and opens the play screen
 * through entryLiveRoom. When the user is not logged in, no request is sent, and the list and
 * empty view keep their layout visibility.
 */
package com.solrorel.live.yese.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.MyFansBean;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.subscribe.data.SubscribeDataManager;

import java.util.ArrayList;
import java.util.List;

public class MyFansActivity extends Activity {
    protected TextView mTabName;
    /**
     * Message codes for mHandler: the list arrived, a tapped room's info is ready, or there is no
     * list.
     */
    private static final int MSG_GOT_DATA = 1;

    private static final int MSG_GOT_ROONINFO = 2;

    private static final int MSG_NO_DATA = 3;

    protected FrameLayout mMyfansContent;
    protected RelativeLayout mMyfansEmpty;
    private ImageView mLoadingView;
    private MineDataManager mMineDataManager;
    private AnimationDrawable mLoadingAnimDrawable;
    private RecyclerView mRecycleView;

    private PlayerDataManager mPlayerDataManager;

    /**
     * A null list posts MSG_NO_DATA. An empty but non-null list still posts MSG_GOT_DATA, so the
     * empty view is hidden and a list with zero rows is shown.
     */
    private SubscribeDataManager.FanDataCallback mFanDataCallback = new SubscribeDataManager.FanDataCallback(){

        @Override
        public void getMyFansData(List<MyFansBean.MyFansListBean> myFansDataList) {
            Message message=new Message();
            if (myFansDataList != null) {
                message.what=MSG_GOT_DATA;
                message.obj = myFansDataList;
                mHandler.sendMessage(message);
            }else {
                message.what=MSG_NO_DATA;
                mHandler.sendMessage(message);
            }

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_DATA:
                    hideLoadingPage();
                    // Unchecked cast; obj is the list the callback put in the message.
                    List<MyFansBean.MyFansListBean> myFansDataList = (List<MyFansBean.MyFansListBean>) msg.obj;
                    mRecycleView.setVisibility(View.VISIBLE);
                    mMyfansEmpty.setVisibility(View.GONE);
                    FansRecycviewAdapter viewerRankListAdapter = new FansRecycviewAdapter();
                    viewerRankListAdapter.setRankingList(myFansDataList);
                    mRecycleView.setLayoutManager(new LinearLayoutManager(MyFansActivity.this));
                    mRecycleView.setAdapter(viewerRankListAdapter);
                    break;

                case MSG_GOT_ROONINFO:
                    // obj holds the value getRoomId returned in the row click, and this cast
                    // requires it to be an Integer.
                    Integer roomId = (Integer)msg.obj;

                    // The room is looked up by the string form of its id, and the result is handed
                    // straight to entryLiveRoom.
                    RoomInfo mRoomInfo = mPlayerDataManager.getRoomInfo(String.valueOf(roomId));

                    entryLiveRoom(mRoomInfo);
                    break;
                case MSG_NO_DATA:
                    hideLoadingPage();
                    mRecycleView.setVisibility(View.GONE);
                    mMyfansEmpty.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfans);

        // initData may call showLoadingPage, which uses mLoadingView found in initView, so the
        // order matters.
        initView();
        initData();
    }


    private void initView() {
        mTabName = (TextView) findViewById(R.id.textView_tab_name);

        RelativeLayout mBackLayoutBtn = (RelativeLayout) findViewById(R.id.back_btn_layout);
        mMyfansContent = (FrameLayout) findViewById(R.id.myfans_content);
        mMyfansEmpty = (RelativeLayout) findViewById(R.id.myfans_empty);
        mRecycleView = (RecyclerView)findViewById(R.id.rc_fans_list);
        mLoadingView = (ImageView) findViewById(R.id.iv_loading_view);

        mTabName.setText(getResources().getText(R.string.my_fans));

        mBackLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFansActivity.this.finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        String roomId = intent.getStringExtra("roomId");
        mMineDataManager = MineDataManager.getInstance(this);
        // Only a logged-in user gets the loading animation and the fans request.
        if (mMineDataManager.getMineData().isLogin()) {

            showLoadingPage();

            MineDataManager.getInstance(this).getMineData().getMineName();

            // The user's id is sent as a string, alongside the room id taken from the intent.
            SubscribeDataManager.getInstance(this).getFansList(roomId,
                    String.valueOf(MineDataManager.getInstance(this).getMineData().getMineId()), mFanDataCallback);
        }

        // Assigned after the request is sent. It is used only by row clicks and MSG_GOT_ROONINFO,
        // and both need rows to be shown first.
        mPlayerDataManager = PlayerDataManager.getInstance(getApplicationContext());


    }

    private void showLoadingPage() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // The cast requires the loading image to be an AnimationDrawable. One-shot is turned off
        // so the animation loops, and a running animation is not restarted.
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (!mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }
    }

    private void hideLoadingPage() {
        if (mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }
        // Stops the animation as well as hiding the view, so it does not keep running while
        // invisible.
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (mLoadingAnimDrawable.isRunning()){
            mLoadingAnimDrawable.stop();
        }
    }


    class FansRecycviewAdapter extends RecyclerView.Adapter<MyFansViewHolder> {
        private List<MyFansBean.MyFansListBean> mMyFansList = new ArrayList<>();

        /**
         * Copies into the adapter's own list, clearing it first so that a repeated call replaces
         * the rows. The raw List parameter gives no type check on its elements.
         */
        public void setRankingList(List list) {
            mMyFansList.clear();
            mMyFansList.addAll(list);
        }


        @Override
        public MyFansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View myFansRecycleViewItem =  LayoutInflater.from(MyFansActivity.this).inflate(R.layout.my_fans_rc_item,parent,false);
            MyFansViewHolder viewerRankingHolder =new MyFansViewHolder(myFansRecycleViewItem);
            return viewerRankingHolder;
        }

        @Override
        public void onBindViewHolder(MyFansViewHolder holder,final int position) {

            final MyFansBean.MyFansListBean myFansListBean = mMyFansList.get(position);
            final ImageView avatarIv = holder.mAvatarIv;
            final ImageView levelIV = holder.mLevelIV;
            final TextView titleTv = holder.mTitleTv;
            final TextView misLivingTv = holder.misLivingTv;
            final TextView contentTv = holder.mContentTv;
            final ImageView itemAddIv = holder.mItemAddIv;


            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the default
            // avatar resource.
            if(!TextUtils.isEmpty(myFansListBean.getAvatar())){
                Picasso.with(MyFansActivity.this).load(myFansListBean.getAvatar()).fit().into(avatarIv);
            }else{
                Picasso.with(MyFansActivity.this).load(R.mipmap.player_actor_logo_default).fit().into(avatarIv);
            }


            BadgeDefine badgeDefine = new BadgeDefine(null);
            // A null resource id becomes 0, which leaves the badge image empty.
            Integer badgeImageView = badgeDefine.getResIdByText(
                    BadgeDefine.getTextByBadgeId(myFansListBean.getCode()));
            levelIV.setImageResource(badgeImageView == null ? 0 : badgeImageView);
            titleTv.setText(myFansListBean.getNickName());
            contentTv.setText(myFansListBean.getRoomName());

            // Only a focus value of 1 shows the already-followed icon; any other value shows the
            // add icon.
            if(myFansListBean.getHasFocus() == 1){
                itemAddIv.setImageResource(R.mipmap.rc_item_add_already_user);
            }else{
                itemAddIv.setImageResource(R.mipmap.rc_item_add_user);
            }

            // Only a room status of 2 shows the live marker. The marker is hidden otherwise, so
            // recycled rows do not keep it.
            if(myFansListBean.getRoomStatus() == 2){
                misLivingTv.setVisibility(View.VISIBLE);
            }else{
                misLivingTv.setVisibility(View.GONE);
            }

            // The icon and the bean's flag change at once, before the request with a null callback
            // is sent. Because the bean is updated, rebinding the row shows the new state.
            itemAddIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myFansListBean.getHasFocus() == 1){
                        itemAddIv.setImageResource(R.mipmap.rc_item_add_user);
                        myFansListBean.setHasFocus(0);
                        PlayerDataManager.getInstance(getApplicationContext()).attentionRoom(
                                getApplicationContext(), myFansListBean.getRoomId(), false, null);
                    }else{
                        itemAddIv.setImageResource(R.mipmap.rc_item_add_already_user);
                        myFansListBean.setHasFocus(1);
                        PlayerDataManager.getInstance(getApplicationContext()).attentionRoom(
                                getApplicationContext(), myFansListBean.getRoomId(), true, null);
                    }
                }

            });


            // Opening the room takes two steps: request the room info here, then open the play
            // screen in mHandler. A failed request posts nothing, so the tap has no visible
            // effect.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mPlayerDataManager.requestRoomInfo(myFansListBean.getRoomId(), new DataManager.IHttpConnectResCallback() {
                        @Override
                        public void getDataRes(boolean success) {

                            if (success) {
                                Message message = new Message();
                                // The room id travels in obj so that the handler can look up the
                                // room it just requested.
                                message.obj = myFansListBean.getRoomId();
                                message.what = MSG_GOT_ROONINFO;
                                mHandler.sendMessage(message);
                            }
                        }
                    });
                }
            });


        }

        @Override
        public int getItemCount() {
            return mMyFansList.size();
        }
    }

    class MyFansViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mAvatarIv;
        private final ImageView mLevelIV;
        private final TextView mTitleTv;
        private final TextView misLivingTv;
        private final TextView mContentTv;
        private final ImageView mItemAddIv;

        public MyFansViewHolder(View itemView) {
            super(itemView);
            mAvatarIv = (ImageView) itemView.findViewById(R.id.fans_avatar_iv);
            mLevelIV = (ImageView) itemView.findViewById(R.id.fans_level_iv);
            mTitleTv = (TextView) itemView.findViewById(R.id.fans_title_tv);
            misLivingTv = (TextView)itemView.findViewById(R.id.fans_is_living_tv);
            mContentTv = (TextView) itemView.findViewById(R.id.fans_content_tv);
            mItemAddIv = (ImageView) itemView.findViewById(R.id.rc_item_add);
        }

    }

    /**
     * Opens the play screen for a non-null RoomInfo. A video type of 1 selects full screen, and
     * every other value selects normal mode.
     */
    public void entryLiveRoom(RoomInfo roomInfo) {

        boolean isFullScreen = false;
        if (roomInfo.getVideoType() == 1) {
            isFullScreen = true;
        }
        ActivitySwitcher.entryPlayActivity(this,
               false,
                isFullScreen,
                roomInfo.getRoomId(),
                roomInfo.getViewerNum(),
                roomInfo.getRtmp());

    }

}
