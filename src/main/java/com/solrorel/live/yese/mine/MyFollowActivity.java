/*
 * Shows the logged-in user's followed rooms as a list, with a looping loading animation while the
 * request runs and an empty layout when no list comes back. initData asks SubscribeDataManager for
 * the list. Its callback turns the result into a message, and mHandler does the view work on the
 * main thread. Each row's add icon flips the follow state at once, both on screen and on the
 * server. Tapping a row requests the room info, and a second message to mHandler then opens the
 * player for that room. If the user is not logged in, no request is made and the views keep their
 * layout defaults.
 */
package com.solrorel.live.yese.mine;

import android.app.Activity;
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

public class MyFollowActivity extends Activity {

    protected TextView mTabName;
    protected FrameLayout mMyfollowContent;
    protected RelativeLayout mMyfollowEmpty;
    private PlayerDataManager mPlayerDataManager;
    private AnimationDrawable mLoadingAnimDrawable;
    private ImageView mLoadingView;
    private RecyclerView mRecycleView;
    private MineDataManager mMineDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        // initView must run first, because initData can call showLoadingPage, which reads
        // mLoadingView.
        initView();
        initData();
    }

    private void initView() {
        mTabName = (TextView) findViewById(R.id.textView_tab_name);
        mMyfollowContent = (FrameLayout) findViewById(R.id.myfollow_content);
        mMyfollowEmpty = (RelativeLayout) findViewById(R.id.myfollow_empty);
        mRecycleView = (RecyclerView) findViewById(R.id.rc_foolw_list);
        mLoadingView = (ImageView) findViewById(R.id.iv_loading_view);
        RelativeLayout mBackLayoutBtn = (RelativeLayout) findViewById(R.id.back_btn_layout);

        mTabName.setText(getResources().getText(R.string.my_follow));

        mBackLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The image in iv_loading_view must be an AnimationDrawable, or the cast throws. The running
     * check keeps a second call from restarting the animation, and setOneShot(false) makes it loop
     * until hideLoadingPage stops it.
     */
    private void showLoadingPage() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (!mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }
    }

    /**
     * Mirrors showLoadingPage: it hides the view and stops the animation only if it is running, so
     * calling it twice is harmless.
     */
    private void hideLoadingPage() {
        if (mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }
        mLoadingAnimDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        if (mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.stop();
        }
    }

    private void initData() {
        mMineDataManager = MineDataManager.getInstance(this);
        // Only a logged-in user triggers the fetch. The numeric mine id is sent as its decimal
        // string.
        if (mMineDataManager.getMineData().isLogin()) {
            showLoadingPage();
            SubscribeDataManager.getInstance(this).getMySubscribeList(String.valueOf
                    (mMineDataManager.getMineData().getMineId()), mFollewDataCallback);
        }

        // Set after the request is sent, but still before any use. Results arrive through
        // mHandler's queue, which is processed only after onCreate returns, and rows that use this
        // field exist only after that.
        mPlayerDataManager = PlayerDataManager.getInstance(getApplicationContext());
    }

    /**
     * The list is handed to mHandler instead of touching views here, so the UI work runs on the
     * looper mHandler was created on. A null list becomes MSG_NO_DATA. A non-null but empty list
     * still goes down the MSG_GOT_DATA path, which shows an empty RecyclerView rather than the
     * empty layout.
     */
    private SubscribeDataManager.FanDataCallback mFollewDataCallback = new SubscribeDataManager.FanDataCallback() {

        @Override
        public void getMyFansData(List<MyFansBean.MyFansListBean> myFansDataList) {
            Message msg = new Message();
            if (myFansDataList != null) {
                msg.what = MSG_GOT_DATA;
                msg.obj = myFansDataList;
                mHandler.sendMessage(msg);
            } else {
                msg.what = MSG_NO_DATA;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Message codes shared by the data callback, the row click callback and mHandler.
     */
    private static final int MSG_GOT_DATA = 1;
    private static final int MSG_GOT_ROONINFO = 2;
    private static final int MSG_NO_DATA = 3;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each MSG_GOT_DATA builds a fresh adapter and layout manager, replacing whatever
                // the RecyclerView held before.
                case MSG_GOT_DATA:
                    hideLoadingPage();
                    List<MyFansBean.MyFansListBean> myFansDataList = (List<MyFansBean.MyFansListBean>) msg.obj;
                    mRecycleView.setVisibility(View.VISIBLE);
                    mMyfollowEmpty.setVisibility(View.GONE);
                    FollowRecycviewAdapter viewerRankListAdapter = new FollowRecycviewAdapter();
                    viewerRankListAdapter.setRankingList(myFansDataList);
                    mRecycleView.setLayoutManager(new LinearLayoutManager(MyFollowActivity.this));
                    mRecycleView.setAdapter(viewerRankListAdapter);
                    break;
                case MSG_NO_DATA:
                    hideLoadingPage();
                    mRecycleView.setVisibility(View.GONE);
                    mMyfollowEmpty.setVisibility(View.VISIBLE);
                    break;
                // msg.obj is the room id boxed by the row click callback. The RoomInfo is read
                // from mPlayerDataManager after requestRoomInfo reported success for that id.
                case MSG_GOT_ROONINFO:
                    Integer roomId = (Integer) msg.obj;
                    RoomInfo mRoomInfo = mPlayerDataManager.getRoomInfo(String.valueOf(roomId));
                    entryLiveRoom(mRoomInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A video type of 1 opens the player full screen; any other value opens it normally.
     */
    public void entryLiveRoom(RoomInfo roomInfo) {
        boolean isFullScreen = false;
        if (roomInfo.getVideoType() == 1) {
            isFullScreen = true;
        }
        ActivitySwitcher.entryPlayActivity(MyFollowActivity.this, false, isFullScreen, roomInfo.getRoomId(), roomInfo.getViewerNum(), roomInfo.getRtmp());
    }

    /**
     * Keeps its own list: setRankingList clears it and copies the passed elements in. The bean
     * objects themselves stay shared, which is why the follow toggle in onBindViewHolder can
     * update them in place.
     */
    class FollowRecycviewAdapter extends RecyclerView.Adapter<MyFollowViewHolder> {
        private List<MyFansBean.MyFansListBean> mMyFansList = new ArrayList();


        public void setRankingList(List list) {
            mMyFansList.clear();
            mMyFansList.addAll(list);
        }

        @Override
        public MyFollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View myFansRecycleViewItem = LayoutInflater.from(MyFollowActivity.this).inflate(R.layout.my_fans_rc_item, parent, false);
            MyFollowViewHolder viewerRankingHolder = new MyFollowViewHolder(myFansRecycleViewItem);
            return viewerRankingHolder;
        }

        @Override
        public void onBindViewHolder(final MyFollowViewHolder holder, int position) {
            // The bean and the views are captured as finals so the listeners set below act on this
            // position's data. Binding a recycled holder replaces both listeners.
            final MyFansBean.MyFansListBean mySubcribeListBean = mMyFansList.get(position);
            final ImageView avatarIv = holder.mAvatarIv;
            final ImageView levelIV = holder.mLevelIV;
            final TextView titleTv = holder.mTitleTv;
            final TextView misLivingTv = holder.misLivingTv;
            final TextView contentTv = holder.mContentTv;
            final ImageView itemAddIv = holder.mItemAddIv;
            // A missing or empty avatar URL falls back to the bundled default logo, so a recycled
            // row never keeps the previous user's picture.
            if (!TextUtils.isEmpty(mySubcribeListBean.getAvatar())) {
                Picasso.with(MyFollowActivity.this).load(mySubcribeListBean.getAvatar()).into(avatarIv);
            } else {
                Picasso.with(MyFollowActivity.this).load(R.mipmap.player_actor_logo_default).into(avatarIv);
            }

            // The badge code is mapped to text and then to a drawable id. When no drawable
            // matches, 0 is set, which clears the image.
            BadgeDefine badgeDefine = new BadgeDefine(null);
            Integer badgeImageView = badgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(mySubcribeListBean.getCode()));
            levelIV.setImageResource(badgeImageView == null ? 0 : badgeImageView);
            titleTv.setText(mySubcribeListBean.getNickName());
            contentTv.setText(mySubcribeListBean.getRoomName());
            // hasFocus 1 shows the already-followed icon; any other value shows the add icon.
            if (mySubcribeListBean.getHasFocus() == 1) {
                itemAddIv.setImageResource(R.mipmap.rc_item_add_already_user);
            } else {
                itemAddIv.setImageResource(R.mipmap.rc_item_add_user);
            }
            // roomStatus 1 hides the fans_is_living_tv text; every other status shows it.
            if (mySubcribeListBean.getRoomStatus() == 1) {
                misLivingTv.setVisibility(View.GONE);
            } else {
                misLivingTv.setVisibility(View.VISIBLE);
            }

            itemAddIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and the bean flip before the server call. A null callback is
                    // passed, so the row neither waits for nor reacts to the server's answer. For
                    // example, hasFocus 1 becomes 0 and the room is sent with false.
                    if (mySubcribeListBean.getHasFocus() == 1) {
                        itemAddIv.setImageResource(R.mipmap.rc_item_add_user);
                        mySubcribeListBean.setHasFocus(0);
                        PlayerDataManager.getInstance(getApplicationContext()).attentionRoom(getApplicationContext(), mySubcribeListBean.getRoomId(), false, null);
                    } else {
                        itemAddIv.setImageResource(R.mipmap.rc_item_add_already_user);
                        mySubcribeListBean.setHasFocus(1);
                        PlayerDataManager.getInstance(getApplicationContext()).attentionRoom(getApplicationContext(), mySubcribeListBean.getRoomId(), true, null);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room info is fetched first; only on success is the room id posted as
                    // MSG_GOT_ROONINFO. A failed request leaves the screen unchanged.
                    mPlayerDataManager.requestRoomInfo(mySubcribeListBean.getRoomId(), new DataManager.IHttpConnectResCallback() {
                        @Override
                        public void getDataRes(boolean connectSuccess) {
                            if (connectSuccess) {
                                Message message = new Message();
                                message.obj = mySubcribeListBean.getRoomId();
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

    /**
     * Looks up the row's subviews once, so onBindViewHolder does not search the item layout on
     * every bind.
     */
    class MyFollowViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mAvatarIv;
        private final ImageView mLevelIV;
        private final TextView mTitleTv;
        private final TextView misLivingTv;
        private final TextView mContentTv;
        private final ImageView mItemAddIv;

        public MyFollowViewHolder(View itemView) {
            super(itemView);
            mAvatarIv = ((ImageView) itemView.findViewById(R.id.fans_avatar_iv));
            mLevelIV = ((ImageView) itemView.findViewById(R.id.fans_level_iv));
            mTitleTv = ((TextView) itemView.findViewById(R.id.fans_title_tv));
            misLivingTv = ((TextView) itemView.findViewById(R.id.fans_is_living_tv));
            mContentTv = ((TextView) itemView.findViewById(R.id.fans_content_tv));
            mItemAddIv = (ImageView) itemView.findViewById(R.id.rc_item_add);
        }
    }

}
