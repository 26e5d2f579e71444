/*
 * Runs the live-room screen: reads room parameters from the launching Intent, builds a player, a
 * three-tab pager (chat, viewers, actor) and a follow button, then requests room info and starts
 * the stream once it arrives. Data-manager and network callbacks never touch views directly; they
 * post to mHandler for room, viewer-count, gift-list and follow state, and to mChatHandler for
 * chat and command messages, so the shared chat list and the views change on the thread that
 * created the activity. Gift and prize commands are fanned out by bitmask to overlay animations
 * drawn on a transparent Cocos2d-x GL surface inside AnimView. Rotation moves the same PlayerView
 * between a portrait and a landscape container instead of rebuilding it.
 */
package com.solrorel.live.yese.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.SlidingTabLayout;
import com.solrorel.live.yese.common.QueueUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.player.animDataWrapper.AnimDataInterface;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.animDataWrapper.FireworkAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.FrameAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.NumAnimDataWrapper;
import com.solrorel.live.yese.player.animDataWrapper.ScrollScreenAnimDataWrapper;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.FlexibleData;
import com.solrorel.live.yese.player.data.HotViewerData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.gift.GiftData;
import com.solrorel.live.yese.player.gift.GiftDefine;

import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the PlayerView's operation callback (full screen, share, back), the chat editor's sent
 * listener and the Cocos2d-x helper listener, so the GL engine queues its work through
 * runOnGLThread here.
 */
public class PlayerActivity extends AppCompatActivity implements PlayerView.OperateCallback, ChatEditLayoutWrapper.ChatMsgSentListener, Cocos2dxHelper.Cocos2dxHelperListener {
    private static final String TAG = "PlayerActivity";
    /**
     * Intent extra keys read only by initPlayParams; a missing title or actor name falls back to a
     * string resource, a missing level to DEFAULT_ACTOR_LEVEL and a missing room id to 0.
     */
    public  static final String EXTRA_HEIGHT_RATIO = "playHeightRatio";
    public  static final String EXTRA_ACTOR_LEVEL  = "playActorLevel";
    public  static final String EXTRA_ROOM_TITLE   = "playRoomTitle";
    public  static final String EXTRA_ACTOR_NAME   = "playActorName";
    public  static final String EXTRA_ROOM_ID      = "playRoomId";
    public  static final String EXTRA_COVER_IMAGE_PATH = "coverImagePath";

    /**
     * Window in milliseconds for the double-press exit in onBackPressed.
     */
    private static final long BACK_PRESS_INTERVAL = 2000L;

    /**
     * Player height as a fraction of window width when the Intent gives none; for a 1080 px wide
     * window the player is 1080 * 0.75 = 810 px tall.
     */
    private static final float DEFAULT_HEIGHT_RATIO = 0.75f;
    private static final int   DEFAULT_ACTOR_LEVEL  = 0;
    /**
     * Total room-info requests allowed before playError is shown: the first request plus two
     * retries.
     */
    private static final int   REQ_ROOM_INFO_MAX_COUNT = 3;

    private       LayoutInflater mInflater;
    private       PlayerView     mPlayerView;
    private       ChatEditLayoutWrapper mChatEditLayoutWrapper;
    private       AnimView       mAnimView;
    private       Cocos2dxGLSurfaceView mGLSurfaceView;
    /**
     * Top offset handed to AnimView so overlay animations start below the player and tab bar in
     * portrait; computed once in initPlayParams.
     */
    private       int            mPortraitAnimViewTopPadding;
    private       int            mLandscapAnimViewTopPadding;
    private       int            mPlayerWidth;
    private       int            mPlayerHeight;
    private       String         mRoomTitle;
    private       int            mActorLevel;
    private       String         mActorName;
    private       String         mCoverImagePath;
    private       PlayerDataManager mPlayerDataManager;
    private       ViewPagerAdapter  mViewPagerAdapter;
    /**
     * Weak references to the actor, viewer and chat fragments, filled only when
     * ViewPagerAdapter.getItem creates them; every use checks both the reference and its referent
     * for null, because a fragment may not exist yet or may have been collected.
     */
    private       WeakReference<RefreshCallback>         mActorWeakReference;
    private       WeakReference<GotViewRankingListCallback>         mGotViewRankListCallbackWeakRef;
    private       WeakReference<ChatMsgReceiveListener>  mChatMsgReceiveListener;
    private       ViewPager      mViewPager;
    private       SlidingTabLayout mSlidingTabLayout;
    private       ViewGroup      mAttentionLayout;
    private       AttentionLayoutHolder mAttentionLayoutHolder;
    private       FrameLayout    mRootView;
    private       AlertDialog mAlertDialog;
    private       LinearLayout   mMainView;
    private       RoomInfo        mRoomInfo;
    /**
     * Counts failed room-info requests; compared with REQ_ROOM_INFO_MAX_COUNT in the
     * MSG_ROOM_INFO_GOT_FAILD branch.
     */
    private       int             mReqRoomInfoCount = 0;
    private       int             mTransparentColor;
    private       int             mMainColor;
    private       int             mWhiteColor;
    private long    mPlayerStartTimeMillis; //观看开始时间
    private long    mPlayerEndTimeMillis; //观看结束时间
    private int mRoomId;
    private ImageView mFlexibleImageView;
    private FlexibleData mFlexibleData;
    private AnimationDrawable mFlexibleAnimDrawable;
    /**
     * Base value for the viewer count shown on the tab; the random jitter in
     * MSG_VIEWERNUM_RANDOM_CHANGE varies around this number without changing it, so only
     * resetViewerNumber moves the base.
     */
    private int mCurrViewerNumber = 0;


    private ViewGroup mLandscapeView;
    private ViewPager.OnPageChangeListener mViewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The chat input is shown only on the chat tab; selecting the viewer tab also
            // re-requests the ranking each time, so the list is refreshed whenever the user comes
            // back to it.
            switch (position) {
                case 0:
                    mChatEditLayoutWrapper.setEditLayoutVisible(true);
                    break;
                case 1:
                    mChatEditLayoutWrapper.setEditLayoutVisible(false);
                    mPlayerDataManager.requestPlayerViewerRank(mRoomId, new DataManager.IHttpConnectResCallback() {
                        @Override
                        public void getDataRes(boolean isSuccess) {
                            if (isSuccess) {
                                    mHandler.sendEmptyMessage(MSG_HOT_VIEWER_INFO_GOT);
                            }
                        }
                    });
                    break;
                default:
                    mChatEditLayoutWrapper.setEditLayoutVisible(false);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Lets ViewerFragment pull the day and all-time ranking lists straight from PlayerDataManager
     * instead of keeping its own copies.
     */
    private ViewerFragment.ViewerCallback mViewerCallback = new ViewerFragment.ViewerCallback() {
        @Override
        public ArrayList<HotViewerData> getDayHotList() {
            return mPlayerDataManager.getDayHotDataList();
        }

        @Override
        public ArrayList<HotViewerData> getAllHotList() {
            return mPlayerDataManager.getAllHotDataList();
        }
    };

    private boolean isLandscape = false;
    /**
     * Set only when the user accepts playback over mobile data in showNetDialog; MSG_ROOM_INFO_GOT
     * and onResume start the stream only on Wi-Fi or when this is true.
     */
    private boolean isPlayOnGprs = false;
    /**
     * Message codes for mHandler. The chat codes further down reuse small numbers, which is fine
     * because they are only ever sent to mChatHandler.
     */
    private static final int MSG_ROOM_INFO_GOT            = 1;
    private static final int MSG_ROOM_INFO_GOT_FAILD      = 2;
    private static final int MSG_HOT_VIEWER_INFO_GOT      = 3;
    private static final int MSG_GIFT_LIST_GOT            = 4;
    private static final int MSG_ATTENTION_NUM_GOT        = 5;
    private static final int MSG_ATTENTION_STATUS_CHANGE  = 6;
    private static final int MSG_ATTENTION_FAILED         = 7;
    private static final int MSG_ATTENTION_STATUS_GOT     = 8;
    private static final int MSG_VIEWERNUM_GOT            = 9;
    private static final int MSG_VIEWERNUM_RANDOM_CHANGE  = 10;
    private static final int MSG_SHOW_FLEXIBLE_DATA       = 11;
    /**
     * Despite the MSG_ prefix this is not a message code but the cap on the shared chat list; each
     * insert drops the oldest entry first once the list has reached it.
     */
    private static final int MSG_MAX_NUM = 100;

    /**
     * Posts MSG_GIFT_LIST_GOT after the gift list download succeeds; failures are ignored and the
     * newer-gift layout is simply not refreshed.
     */
    private      DataManager.IHttpConnectResCallback mConnectResCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean isSuccess) {
            if (isSuccess) {
                mHandler.sendEmptyMessage(MSG_GIFT_LIST_GOT);
            }
        }
    };

    /**
     * A success that still yields no RoomInfo for mRoomId posts nothing, so neither playback nor
     * the retry path runs; only a reported failure goes to MSG_ROOM_INFO_GOT_FAILD and its retry
     * counting.
     */
    private      DataManager.IHttpConnectResCallback RoomInfoHttpSRCb = new DataManager.IHttpConnectResCallback() {
        public void getDataRes(boolean isSuccess) {
            if (isSuccess) {
                mRoomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
                if (null != mRoomInfo) {
                    mHandler.sendEmptyMessage(MSG_ROOM_INFO_GOT);
                }
            } else {
                 mHandler.sendEmptyMessage(MSG_ROOM_INFO_GOT_FAILD);
            }
        }
    };

    private MineData mNowMineData;
    /**
     * On login the follow state is queried again for this room and delivered through
     * MSG_ATTENTION_STATUS_GOT; on logout the button is only shown as not followed, and the
     * follower number stays as it was.
     */
    private LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLogin) {
            if (isLogin) {
                mPlayerDataManager.isRoomAttentioned(mRoomId, new PlayerDataManager.CheckRoomAttentionCallback() {
                    @Override
                    public void connectSuccess(boolean isAttentioned) {
                        Message message = new Message();
                        message.what = MSG_ATTENTION_STATUS_GOT;
                        message.obj = isAttentioned;
                        mHandler.sendMessage(message);
                    }
                });

            } else {
                mAttentionLayoutHolder.setCheck(false);
            }
        }
    };

    /**
     * Carries the room's follower count into MSG_ATTENTION_NUM_GOT, boxed as an Integer that the
     * handler unboxes.
     */
    PlayerDataManager.GetRoomAttentionNumCallback callback = new PlayerDataManager.GetRoomAttentionNumCallback() {
        @Override
        public void connectSuccess(int resultNum) {
            Message message = new Message();
            message.what = MSG_ATTENTION_NUM_GOT;
            message.obj = resultNum;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press never finish
     * the activity.
     */
    private long mLastBackPressTime = 0;

    private ImDataManager mImDataManager;

    static {
        // Loads the native "anim" library once when the class is first used, before any Cocos2d-x
        // surface is created in initAnimView.
        System.loadLibrary("anim");
    }


    // Inner Class
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItem {

        /**
         * Tab order is fixed: index 0 chat, 1 viewers, 2 actor, matching the cases in the
         * page-change listener above.
         */
        private static final int FRAGMENT_NUM = 3;
        private static final int CHAT_FRAGMENT_INDEX   = 0;
        private static final int VIEWER_FRAGMENT_INDEX = 1;
        private static final int ACTOR_FRAGMENT_INDEX  = 2;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case CHAT_FRAGMENT_INDEX:
                    fragment = ChatFragment.getInstance(mRoomId, mActorName);
                    mChatMsgReceiveListener = new WeakReference<ChatMsgReceiveListener>((ChatMsgReceiveListener) fragment);
                    break;
                case VIEWER_FRAGMENT_INDEX:
                    fragment = ViewerFragment.getInstance().setViewerCallback(mViewerCallback);
                    mGotViewRankListCallbackWeakRef = new WeakReference<GotViewRankingListCallback>((GotViewRankingListCallback) fragment);
                    break;
                case ACTOR_FRAGMENT_INDEX:
                    fragment = ActorFragment.getInstance(mRoomId);
                    mActorWeakReference = new WeakReference<RefreshCallback>((RefreshCallback) fragment);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return FRAGMENT_NUM;
        }

        @Override
        public String getTabName(int position) {
            String tabName = null;
            switch (position) {

                case CHAT_FRAGMENT_INDEX:
                    tabName = getResources().getString(R.string.player_chat_tab_name);
                    break;
                case VIEWER_FRAGMENT_INDEX:
                    tabName = getResources().getString(R.string.player_viewer_tab_name);
                    break;
                case ACTOR_FRAGMENT_INDEX:
                    tabName = getResources().getString(R.string.player_actor_tab_name);
                    break;
            }

            return tabName;

        }

        @Override
        public int getImageId(int position) {
            int tabImageSrc = 0;
                switch (position) {

                    case CHAT_FRAGMENT_INDEX:
                        tabImageSrc = R.mipmap.player_tab_chat_nor;
                        break;
                    case VIEWER_FRAGMENT_INDEX:
                        tabImageSrc = R.mipmap.player_tab_viewer_nor;
                        break;
                    case ACTOR_FRAGMENT_INDEX:
                        tabImageSrc = R.mipmap.player_tab_actor_nor;
                        break;
            }
            return tabImageSrc;
        }

        @Override
        public int getSelectImageId(int position) {
            int tabImageSrc = 0;

            switch (position) {

                case CHAT_FRAGMENT_INDEX:
                    tabImageSrc = R.mipmap.player_tab_chat_select;
                    break;
                case VIEWER_FRAGMENT_INDEX:
                    tabImageSrc = R.mipmap.player_tab_viewer_select;
                    break;
                case ACTOR_FRAGMENT_INDEX:
                    tabImageSrc = R.mipmap.player_tab_actor_select;
                    break;
            }
            return tabImageSrc;
        }
    }

    /**
     * Implemented by the actor fragment and called from refreshViewAfterRoomInfoGot once room info
     * is in.
     */
    interface RefreshCallback {
        void dorefresh();
    }

    /**
     * Implemented by the viewer fragment and called when a ranking request succeeds.
     */
    interface GotViewRankingListCallback {
        void dorefresh();
    }

    /**
     * Holds the follow button's views and state. isRequestNow allows one follow or unfollow
     * request at a time; it is set before the request and cleared in both result callbacks, so
     * taps during a request do nothing.
     */
    private class AttentionLayoutHolder {
        private TextView numberView;
        private ViewGroup attentionTextLayout;
        private TextView  attentionedTextView;
        private boolean isAttentioned = false;
        private int attentionNumber = 0;
        private boolean isRequestNow = false;

        /**
         * Used by initAttention; it stores the result right away and also posts it, so the
         * button's look is updated on the handler's thread.
         */
        PlayerDataManager.CheckRoomAttentionCallback checkRoomAttentionCallback = new PlayerDataManager.CheckRoomAttentionCallback() {
            @Override
            public void connectSuccess(boolean isAttention) {
                isAttentioned = isAttention;
                Message message = new Message();
                message.what = MSG_ATTENTION_STATUS_GOT;
                message.obj = isAttentioned;
                mHandler.sendMessage(message);
            }
        };

        private void initHolder() {

            attentionTextLayout = (ViewGroup) mAttentionLayout.findViewById(R.id.player_attention_text_layout);
            numberView = (TextView) mAttentionLayout.findViewById(R.id.player_attention_num);
            attentionedTextView = (TextView) mAttentionLayout.findViewById(R.id.player_attentioned_text);
        }

        private void initAttention() {
            // The button starts as not followed on every open; a logged-in user's real state
            // arrives later through checkRoomAttentionCallback.
            isAttentioned = false;//每次打开时初始化为false
            mNowMineData = MineDataManager.getInstance(PlayerActivity.this).getMineData();
            if (null != mNowMineData) {
                if (mNowMineData.isLogin()) {
                    mPlayerDataManager.isRoomAttentioned(mRoomId, checkRoomAttentionCallback);
                }
            }

            setCheck(isAttentioned);

            mAttentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineData mine = MineDataManager.getInstance(PlayerActivity.this).getMineData();
                    if (null != mine) {
                        if (mine.isLogin()) {
                            if (mPlayerDataManager.getCurrRoomInfo() == null) {
                                return;
                            } else {
                                if (!isAttentioned) {
                                    if (!isRequestNow) {
                                        isRequestNow = true;
                                        mPlayerDataManager.attentionRoom(PlayerActivity.this, mRoomId, !isAttentioned, attentionCallback);
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                                    builder.setMessage(getResources().getString(R.string.subscribe_cancel_dialog_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.subscribe_cancel_dialog_positbtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (!isRequestNow) {
                                                isRequestNow = true;
                                                mPlayerDataManager.attentionRoom(PlayerActivity.this, mRoomId, !isAttentioned, unAttentionCallback);
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.subscribe_dialog_negativebtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    mAlertDialog = builder.create();
                                    mAlertDialog.show();

                                }
                            }
                        } else {
                            ActivitySwitcher.entryLoginActivity(PlayerActivity.this);
                        }
                    } else {
                        ActivitySwitcher.entryLoginActivity(PlayerActivity.this);
                    }
                }
            });
            // Shows 0 until requestAttentionNum delivers the real count after room info arrives.
            attentionDataChanged(0);
        }

        /**
         * The new state sent is the opposite of isAttentioned as read when the result arrives. A
         * failure toast is shown only when the room was not followed, which is always the case for
         * this callback because it is used only for following.
         */
        DataManager.IHttpConnectResCallback attentionCallback = new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSuccess) {
                if (isSuccess) {
                    Message message = new Message();
                    message.what = MSG_ATTENTION_STATUS_CHANGE;
                    message.obj = !isAttentioned;
                    mHandler.sendMessage(message);
                } else {
                    if (!isAttentioned) {
                        mHandler.sendEmptyMessage(MSG_ATTENTION_FAILED);
                    }
                }
                isRequestNow = false;
            }
        };

        /**
         * Unfollow results: a failure leaves the state as it was without any message; either way
         * the busy flag is cleared.
         */
        DataManager.IHttpConnectResCallback unAttentionCallback = new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSuccess) {
                if (isSuccess) {
                    Message message = new Message();
                    message.what = MSG_ATTENTION_STATUS_CHANGE;
                    message.obj = !isAttentioned;
                    mHandler.sendMessage(message);
                }
                isRequestNow = false;
            }
        };

        /**
         * Followed: transparent background, main-colour number and the "followed" text; not
         * followed: main-colour background, white number and the prompt text. The two text views
         * swap visibility, so exactly one is visible.
         */
        public void setCheck(boolean check) {
            if (check) {
                mAttentionLayout.setBackgroundColor(mTransparentColor);
                numberView.setTextColor(mMainColor);
                attentionTextLayout.setVisibility(View.INVISIBLE);
                attentionedTextView.setVisibility(View.VISIBLE);
            } else {
                mAttentionLayout.setBackgroundColor(mMainColor);
                numberView.setTextColor(mWhiteColor);
                attentionTextLayout.setVisibility(View.VISIBLE);
                attentionedTextView.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Negative values are clamped to 0; for example unfollowing while the shown count is 0
         * gives 0 - 1 = -1, which is displayed as 0.
         */
        public void attentionDataChanged(int num) {
            attentionNumber = num;
            if (attentionNumber < 0) {
                attentionNumber = 0;
            }
            numberView.setText(Integer.toString(attentionNumber));
        }


        /**
         * Adjusts the shown count locally by one instead of refetching it, shows a toast only on
         * follow, and logs the matching analytics event before the button look is updated.
         */
        public void attentionStatusChange(boolean status) {
            if (status) {
                attentionDataChanged(attentionNumber + 1);
                CharSequence text = getResources().getString(R.string.subscribe_success);

                Toast.makeText(PlayerActivity.this, text, Toast.LENGTH_SHORT).show();
                UmengSubscribeEvent();
            } else {
                attentionDataChanged(attentionNumber - 1);
                UmengUnsubscribeEvent();
            }
            isAttentioned = status;

            setCheck(isAttentioned);
        }

    }

    /**
     * Built on the thread that creates the activity, so every branch below runs there regardless
     * of which thread the data callbacks used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ROOM_INFO_GOT:
                    // Playback starts only on Wi-Fi or after the user accepted mobile data;
                    // otherwise showNetDialog starts it later. An empty stream address puts the
                    // player in its empty state. The follow-up requests run either way, as each
                    // needs mRoomInfo to be set.
                    if (!TextUtils.isEmpty(mRoomInfo.getRtmp())) {
                        if (Utils.isWifiConnected(PlayerActivity.this) || isPlayOnGprs) {
                            mPlayerView.getPlayStatusControl().startPlayLive(mRoomInfo.getRtmp().trim());
                        }
                    } else {
                        mPlayerView.getPlayStatusControl().rtmpIsEmpty();
                    }
                    refreshViewAfterRoomInfoGot();
                    startDataGotAfterRoomInfoGot();
                    resetViewerNumber(mRoomInfo.getViewerNum());
                    requesthUserRoleAfterRoomInfoGot();
                    break;
                case MSG_ROOM_INFO_GOT_FAILD:
                    // Retry counting: the first failure makes the count 1 and retries, the second
                    // makes it 2 and retries, the third makes it 3, which is not below
                    // REQ_ROOM_INFO_MAX_COUNT, so the player shows an error.
                    mReqRoomInfoCount++;
                    if (mReqRoomInfoCount < REQ_ROOM_INFO_MAX_COUNT) {
                        Log.d("RoomInfo-PA-request", "MSG_ROOM_INFO_GOT_FAILD");
                        requestRoomInfo();
                    } else {
                        mPlayerView.getPlayStatusControl().playError();
                    }
                    break;
                case MSG_GIFT_LIST_GOT:
                    mChatEditLayoutWrapper.initNewerGiftShowLayout();
                    break;
                case MSG_HOT_VIEWER_INFO_GOT:
                    refreshViewWhenViewerRankingGot();
                    break;
                case MSG_ATTENTION_STATUS_GOT:
                    mAttentionLayoutHolder.isAttentioned = (Boolean) msg.obj;
                    mAttentionLayoutHolder.setCheck(mAttentionLayoutHolder.isAttentioned);
                    break;
                case MSG_SHOW_FLEXIBLE_DATA:
                    // Shows the promotional image once its frames are downloaded: animated when
                    // the data asks for animation, otherwise just the first frame as a still
                    // image. The drawable is read back from the view so that stop() later acts on
                    // the instance it actually shows.
                    mFlexibleAnimDrawable = mFlexibleData.getAnimationDrawable(PlayerActivity.this);
                    mFlexibleImageView.setVisibility(View.VISIBLE);
                    if(mFlexibleData.isShowAnim()) {
                        mFlexibleImageView.setImageDrawable(mFlexibleAnimDrawable);
                        mFlexibleAnimDrawable = (AnimationDrawable) mFlexibleImageView.getDrawable();
                        mFlexibleAnimDrawable.start();
                    } else {
                        mFlexibleImageView.setImageDrawable(mFlexibleAnimDrawable.getFrame(0));
                    }
                    break;
                case MSG_ATTENTION_NUM_GOT:
                    int resultNum = (Integer) msg.obj;
                    mAttentionLayoutHolder.attentionDataChanged(resultNum);
                    break;
                case MSG_ATTENTION_STATUS_CHANGE:
                    boolean newIsAttention = (Boolean) msg.obj;
                    mAttentionLayoutHolder.attentionStatusChange(newIsAttention);
                    break;
                case MSG_ATTENTION_FAILED:
                    Toast.makeText(PlayerActivity.this, R.string.toast_attention_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_VIEWERNUM_GOT:
                    int num = (Integer) msg.obj;
                    resetViewerNumber(num);
                    break;
                case MSG_VIEWERNUM_RANDOM_CHANGE:
                    if (mRandom == null) {
                        mRandom = new Random();
                    }
                    // nextInt(20) gives 0 to 19, so the offset is -9 to +10. For example with a
                    // base of 5 and a draw of 2: 2 + 1 - 10 = -7, plus 5 gives -2, which is raised
                    // to 1, so the tab never shows fewer than one viewer.
                    int random = mRandom.nextInt(20) + 1 - 10;
                    random += mCurrViewerNumber;
                    if (random < 1) {
                        random = 1;
                    }
                    mSlidingTabLayout.refreshWhenGotViewerNum(random);
                    // Reschedules itself, so the jitter runs as a loop every 1 to 3 seconds until
                    // resetViewerNumber or onDestroy removes the pending message.
                    mHandler.sendEmptyMessageDelayed(MSG_VIEWERNUM_RANDOM_CHANGE, getNextRandomViewerNumberTime());
                    break;
                default:
                    break;
            }
        }

    };

    private void requestRoomInfo() {
        mPlayerDataManager.requestRoomInfo(mRoomId, RoomInfoHttpSRCb);
    }

    private void startDataGotAfterRoomInfoGot() {
        // Runs only after room info is known: the viewer ranking, the gift list when the local
        // cache is empty, and the follower count, which needs the shower id and room id from
        // mRoomInfo.
        mPlayerDataManager.requestPlayerViewerRank(mRoomId, new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean isSuccess) {
                if (isSuccess) {
                    mHandler.sendEmptyMessage(MSG_HOT_VIEWER_INFO_GOT);
                }
            }
        });

        if (GiftDefine.getInstance(this).getGiftDataList().size() == 0) {
            // 获取最新的gift的List
            mPlayerDataManager.requestGiftListFromHttp(mConnectResCallback);
        }
        requestAttentionNum();
    }
    private void requestAttentionNum() {
        mPlayerDataManager.requestAttentionNum(mRoomInfo.getShowerInfoData().getVsId(), mRoomInfo.getRoomId(), callback);
    }

    /**
     * Each call starts a new download and replaces the click listener; the image is shown only
     * when the download reports ready through MSG_SHOW_FLEXIBLE_DATA. A tap stops any running
     * animation before handing the click to the data object.
     */
    public void showFlexibleData(FlexibleData flexibleData) {
        mFlexibleData = flexibleData;
        flexibleData.startDownloadAnimPngs(new FlexibleData.FlexibleDataReadyCallback() {
            @Override
            public void flexibleDataReady() {
                mHandler.sendEmptyMessage(MSG_SHOW_FLEXIBLE_DATA);
            }
        });
        mFlexibleImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFlexibleAnimDrawable != null) {
                    mFlexibleAnimDrawable.stop();
                }
                mFlexibleData.onClick(PlayerActivity.this);
            }
        });
    }

    public void stopFlexibleAnim() {
        if (mFlexibleAnimDrawable != null) {
            mFlexibleAnimDrawable.stop();
        }
    }

    /**
     * Removing pending jitter messages first keeps a single jitter loop running even when counts
     * arrive repeatedly; the new count is shown at once and jitter resumes 1 to 3 seconds later.
     */
    private void resetViewerNumber(int num) {
        mHandler.removeMessages(MSG_VIEWERNUM_RANDOM_CHANGE);

        mCurrViewerNumber = num;
        mSlidingTabLayout.refreshWhenGotViewerNum(num);
        mHandler.sendEmptyMessageDelayed(MSG_VIEWERNUM_RANDOM_CHANGE, getNextRandomViewerNumberTime());
    }

    private Random mRandom;
    /**
     * Returns a delay of 1000 to 2999 ms; the Random instance is created lazily and shared with
     * the jitter branch in mHandler.
     */
    private long getNextRandomViewerNumberTime() {
        if (mRandom == null) {
            mRandom = new Random();
        }
        return mRandom.nextInt(2000) + 1000;
    }


    /**
     * Fetches this user's role in the room and passes it to both the chat editor and MineData; it
     * also runs again whenever a shower_msg command arrives.
     */
    private void requesthUserRoleAfterRoomInfoGot() {
        mPlayerDataManager.getUserType(mRoomId, new PlayerDataManager.gotUserTypeCallback() {
            @Override
            public void getType(int type) {
                mChatEditLayoutWrapper.setUserType(type);
                mNowMineData.setCurrentRoomUserType(type);
            }
        });
    }

    /**
     * The actor fragment refreshes only if it has already been created and is still alive; the
     * level logo is set on the player in either case.
     */
    private void refreshViewAfterRoomInfoGot() {
        if (mActorWeakReference != null && mActorWeakReference.get() != null) {
            mActorWeakReference.get().dorefresh();
        }
        mPlayerView.setActorLevelLogo(mRoomInfo.getShowerInfoData().getPicSrcImageData());
    }

    private void refreshViewWhenViewerRankingGot() {
        if (mGotViewRankListCallbackWeakRef != null && mGotViewRankListCallbackWeakRef.get() != null) {
            mGotViewRankListCallbackWeakRef.get().dorefresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("PlayerACtivity", "onConfigurationChanged");
        Log.d("onchanged", String.valueOf(newConfig.orientation));
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isLandscape) {
                isLandscape = true;
                fullscreen(true);

                if (mLandscapeView == null) {
                    mLandscapeView = (ViewGroup) mInflater.inflate(R.layout.player_landscape, null);
                    mLandscapeView.setFitsSystemWindows(true);
                }
                FrameLayout.LayoutParams playerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mMainView.removeView(mPlayerView);
                mPlayerView.orientationChanged(true);
                mLandscapeView.addView(mPlayerView, playerLp);
                Cocos2dxHelper.onPause();
                mGLSurfaceView.onPause();
                ((ViewGroup)getWindow().getDecorView()).removeView(mAnimView);
                setContentView(mLandscapeView);
                mPlayerView.getPlayStatusControl().syncAnimationAndGuass();
            }
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLandscape) {
                isLandscape = false;
                fullscreen(false);
                mLandscapeView.removeView(mPlayerView);
                // The view still carries landscape FrameLayout params, so portrait params with the
                // stored player height are set again, and it is added at index 0 so it sits above
                // the tab group.
                LinearLayout.LayoutParams playerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight);
                mPlayerView.setLayoutParams(playerLp);
                mPlayerView.orientationChanged(false);
                mMainView.addView(mPlayerView, 0);
                ((ViewGroup)getWindow().getDecorView()).addView(mAnimView);
                setContentView(mRootView);
                Cocos2dxHelper.onResume();
                mGLSurfaceView.onResume();
                mPlayerView.getPlayStatusControl().syncAnimationAndGuass();
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds or clears both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so the window leaves
     * full screen cleanly when the device rotates back to portrait.
     */
    private void fullscreen(boolean enable)
    {
        if (enable)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        else
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init variable
        mTransparentColor = getResources().getColor(android.R.color.transparent);
        // The colours must be loaded before init, because initViews builds the follow button and
        // setCheck already uses them.
        mMainColor = getResources().getColor(R.color.color_main);
        mWhiteColor = getResources().getColor(android.R.color.white);

        ChatMessageData.initChatColor(PlayerActivity.this);

        Log.d("RoomInfo-PA-oncreate", String.valueOf(mRoomId));
        init();
        // Only a connected but non-Wi-Fi network triggers the mobile-data prompt; no network at
        // all is handled by checkNetworkStatus in onResume.
        if (Utils.isNetworkConnected(PlayerActivity.this)) {
            if (!Utils.isWifiConnected(PlayerActivity.this)) {
                showNetDialog();
            }
        }
    }

    /**
     * Order matters: initPlayParams fills room id and sizes that the views use, the views must
     * exist before the overlay and listeners, and the listeners are registered before initData and
     * requestRoomInfo so that early events and the room-info result have somewhere to go.
     */
    private void init() {
        mInflater = LayoutInflater.from(this);
        mPlayerDataManager = PlayerDataManager.getInstance(this);
        initPlayParams();
        initViews();
        initAnimView();
        LoginListenerManager.getInstance(this).addLoginListener(mLoginListener);
        mPlayerDataManager.setUserEntryRoomListener(mUserEntryRoomListener);
        mPlayerDataManager.setChatListener(mChatNewMsgListener);
        mPlayerDataManager.getCallBack(false, mEntryQueue, mAnimDataCallback);
        mPlayerDataManager.initData(Integer.toString(mRoomId));
        requestRoomInfo();
        // Text colour spans for sender names, shower names and gift names, created once here.
        mSenderNameDefaultSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color_normal_gray));
        mShowerNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
        mGiftNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_chat_gift_blue));
        mImDataManager = ImDataManager.getInstance(getApplicationContext());
        mImDataManager.setViewerNumListener(mViewerNumListener = new ImDataManager.ViewerNumListener(){

            @Override
            public void ViewerNumReceived(int num) {
                Message msg = new Message();
                msg.what = MSG_VIEWERNUM_GOT;
                msg.obj = num;
                mHandler.sendMessage(msg);
            }
        });
    }

    // Held here: ImDataManager keeps the viewer-count listener only weakly.
    private ImDataManager.ViewerNumListener mViewerNumListener;

    /**
     * Entry animations of this page: PlayerDataManager queues the user's own entry here. The page
     * has no entry banner, so an entry ends as soon as it is shown; a car is handed to the engine.
     */
    private QueueUtil.QueueLinked mEntryQueue = new QueueUtil.QueueLinked();
    /**
     * On this page only generic animation data is shown, loaded with this activity as the context;
     * car and rolling-word animations are ignored, and showEnterAnim just removes the front queue
     * entry.
     */
    private LiveFragment.AnimDataCallback mAnimDataCallback = new LiveFragment.AnimDataCallback() {
        @Override
        public void showAnimData(AnimDataInterface animData) {
            animData.startLoadUrlToShowAnim(PlayerActivity.this, PlayerActivity.this);
        }

        @Override
        public void showRollCarAnim(String levelCode, String senderName, String productName) {
        }

        @Override
        public void showRollWordAnim(int senderLevel, int giftNumber, String giftImageUrl, String giftName, String senderName) {
        }

        @Override
        public void showEnterAnim(ChatMessageData chatMessageData) {
            mEntryQueue.clearFront();
        }
    };

    private ForegroundColorSpan mSenderNameDefaultSpan;
    private ForegroundColorSpan mShowerNameSpan;
    private ForegroundColorSpan mGiftNameSpan;

    /**
     * Both kinds of room entry are forwarded to mChatHandler so that a chat row is added on the
     * handler's thread; the visitor's text travels as msg.obj.
     */
    private PlayerDataManager.UserEntryRoomListener mUserEntryRoomListener = new PlayerDataManager.UserEntryRoomListener() {

        @Override
        public void loginUserEntried() {
            mChatHandler.sendEmptyMessage(MSG_LOGIN_USER_ENTRY_ROOM);
        }

        @Override
        public void visitorEntried(String contentText) {
            Message msg = new Message();
            msg.what = MSG_VISITOR_ENTRY_ROOM;
            msg.obj = contentText;
            mChatHandler.sendMessage(msg);
        }
    };

    private ImDataManager.ImNewMsgListener mChatNewMsgListener = new ImDataManager.ImNewMsgListener(){

        @Override
        public void newMsgReceived(io.rong.imlib.model.Message message) {
            // Only Rong text messages ("RC:TxtMsg") and command notifications ("RC:CmdNtf") are
            // forwarded; every other message type is dropped here.
            if (message.getObjectName().equals("RC:TxtMsg")) {
                Message msg = new Message();
                msg.what = MSG_ADDED_ONE_CHAT_MSG;
                msg.obj = message;
                mChatHandler.sendMessage(msg);
            } else if(message.getObjectName().equals("RC:CmdNtf")){
                Message msg = new Message();
                msg.what = MSG_ADDED_ONE_CMD_MSG;
                msg.obj = message;
                mChatHandler.sendMessage(msg);
            }
        }
    };


    private static final int MSG_ADDED_ONE_CHAT_MSG = 0;
    private static final int MSG_ADDED_ONE_CMD_MSG  = 1;
    private static final int MSG_SEND_CHAT_MSG_SUCCESS = 2;
    private static final int MSG_LOGIN_USER_ENTRY_ROOM = 3;
    private static final int MSG_VISITOR_ENTRY_ROOM    = 4;

    /**
     * Counts chat messages this user sent since the last report; static, so it is shared by all
     * instances, and it is reset to 0 after UmengSendChatAmount reports it.
     */
    private static int ChatMsgNum = 0;
    private static int TEXTMESSAGE_ERROR_FLAG = 0;
    private Handler mChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position;
            boolean isDataValible = true;
            // Every branch works on the chat list owned by PlayerDataManager; the chat fragment is
            // told the affected position only when it is alive and the new entry was valid, so the
            // adapter and the list stay in step.
            CopyOnWriteArrayList<ChatMessageData> chatMessageDatas = mPlayerDataManager.getChatMsgDatas();
            switch (msg.what) {
                case MSG_ADDED_ONE_CHAT_MSG: {
                    io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                    // Drops the oldest entry first so the list holds at most MSG_MAX_NUM (100)
                    // entries: at 100 items, index 0 is removed and the fragment is told before
                    // the new row is appended.
                    if (chatMessageDatas.size() >= MSG_MAX_NUM) {
                        chatMessageDatas.remove(0);
                        if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null) {
                            mChatMsgReceiveListener.get().removeChatItem(0);
                        }
                    }

                    String senderUserId = message.getSenderUserId();
                    TextMessage textMessage = (TextMessage) message.getContent();
                    Utils.log(TAG, "chatText", "content:" + textMessage.getContent() + ", extra:" + textMessage.getExtra());
                    ChatMessageData chatMessageData = new ChatMessageData(PlayerActivity.this, textMessage);
                    if(chatMessageData.isChatDataAvalible()){
                        chatMessageDatas.add(chatMessageData);
                    }else{
                        isDataValible = false;
                    }
                    // When the entry was invalid it is not added, and the fragment is not
                    // notified.
                    position = chatMessageDatas.size() - 1;
                    if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null && isDataValible) {
                        mChatMsgReceiveListener.get().insertChatItem(position);
                        mChatMsgReceiveListener.get().scrollToChatItem(position);
                    }
                    break;
                }
                case MSG_ADDED_ONE_CMD_MSG:
                    io.rong.imlib.model.Message msgCmd = (io.rong.imlib.model.Message) msg.obj;
                    String senderId = msgCmd.getSenderUserId();
                    CommandNotificationMessage cnmMessage = (CommandNotificationMessage) msgCmd.getContent();

                    Utils.log(TAG, "ChatHandler.handleMessage", "one CMD msg, name:" + cnmMessage.getName() + ", data:" + cnmMessage.getData());
                    String cnmName = cnmMessage.getName();
                    // close_room puts the player into its empty-stream state and adds no chat row;
                    // command names outside the handled set leave the switch before the list is
                    // trimmed.
                    if ("close_room".equals(cnmName)) {
                        mPlayerView.getPlayStatusControl().rtmpIsEmpty();
                        break;
                    } else if (!("gift".equals(cnmName) || "joinChat".equals(cnmName) || "shower_msg".equals(cnmName)
                        || "scrollTitle".equals(cnmName) || "receiveGift".equals(cnmName) || "gagNtf".equals(cnmName)
                        || "gagRollback".equals(cnmName)|| "prizeReceive".equals(cnmName))) {
                        break;
                    }
                    if (chatMessageDatas.size() >= MSG_MAX_NUM) {
                        chatMessageDatas.remove(0);
                        if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null) {
                            mChatMsgReceiveListener.get().removeChatItem(0);
                        }
                    }
                    if ("gift".equals(cnmName)) {
                        int showType = 0;
                        int isAllRoom = 0;
                        String showerRoomId = null;
                        try {
                            // If parsing fails, showType and isAllRoom keep their default 0, so
                            // the message is handled as a plain gift shown in the chat list.
                            JSONArray giftJa = new JSONArray(cnmMessage.getData());
                            JSONObject giftJo = giftJa.getJSONObject(0);
                            if(giftJo.has("showType")){
                                showType = giftJo.getInt("showType");
                            }else{
                                showType = 0;
                            }
                            if(giftJo.has("isAllRoom")){
                                isAllRoom = giftJo.getInt("isAllRoom");
                            }else{
                                isAllRoom = 0;
                            }
                            if(giftJo.has("showerRoomId")){
                                showerRoomId = giftJo.getString("showerRoomId");
                            }else{
                                showerRoomId = null;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        //默认普通聊天信息showType=0 聊天信息显示礼物1 全屏做动效2 全屏横幅4 全屏滚屏8
                        if(showType == 0){
                            // A plain gift always goes to the chat list when it is valid, and it
                            // also plays the number animation when the entry says it needs one.
                            ChatMessageData chatMessageData_gift = new ChatMessageData(PlayerActivity.this, senderId, mActorName, cnmMessage);
                            if(chatMessageData_gift.isChatDataAvalible()){
                                chatMessageDatas.add(chatMessageData_gift);
                            }else{
                                isDataValible = false;
                            }
                            if (chatMessageData_gift.isNeedGiftAnim()) {
                                addGiftNumAnim(chatMessageData_gift.getSenderName(), chatMessageData_gift.getSenderId(), chatMessageData_gift.getShowerName(), chatMessageData_gift.getGiftNum(), chatMessageData_gift.getSenderUrl(), chatMessageData_gift.getGiftId(), chatMessageData_gift.getGiftUrl());
                            }
                        }else{
                            // For flagged gifts the chat row appears only when showerRoomId equals
                            // this room. Each effect bit plays when the message is for this room
                            // or when the same bit is set in isAllRoom. For example showType 6
                            // with isAllRoom 2 from another room gives the rolling subtitle (bit
                            // 2) but no frame animation (bit 4), and no chat row.
                            ChatMessageData chatMessageData = new ChatMessageData(PlayerActivity.this, senderId, mActorName, cnmMessage);
                            if(String.valueOf(mRoomId).equals(showerRoomId)){
                                if(chatMessageData.isChatDataAvalible()){
                                    chatMessageDatas.add(chatMessageData);
                                }else{
                                    isDataValible = false;
                                }
                            }else{
                                isDataValible = false;
                            }
                            if(((showType & 1)>0) && (((isAllRoom & 1)>0) || String.valueOf(mRoomId).equals(showerRoomId))) {
                                addGiftNumAnim(chatMessageData.getSenderName(), chatMessageData.getSenderId(), chatMessageData.getShowerName(), chatMessageData.getGiftNum(), chatMessageData.getSenderUrl(), chatMessageData.getGiftId(), chatMessageData.getGiftUrl());
                            }
                            if(((showType & 2)>0) && (((isAllRoom & 2)>0) || String.valueOf(mRoomId).equals(showerRoomId) )){
                                mAnimView.addRollingSubtitles(1, chatMessageData.getGiftNum(), chatMessageData.getGiftUrl(), chatMessageData.getShowerName(), chatMessageData.getSenderName());
                            }
                            if(((showType & 4)>0) && (((isAllRoom & 4)>0) || String.valueOf(mRoomId).equals(showerRoomId))){
                                addGiftFrameAnim(chatMessageData.getSenderName(), chatMessageData.getSenderId(), chatMessageData.getShowerName(), chatMessageData.getGiftId(), chatMessageData.getGiftNum(), chatMessageData.getSenderUrl());
                            }
                            if(((showType & 8)>0) && (((isAllRoom & 8)>0) || String.valueOf(mRoomId).equals(showerRoomId))){
                                addGiftScrollScreenAnim(chatMessageData.getShowerName(), chatMessageData.getSenderName(), chatMessageData.getMsgContext(), chatMessageData.getGiftId(), chatMessageData.getGiftNum(), chatMessageData.getSenderUrl());
                            }
                        }
                    } else if ("joinChat".equals(cnmName)) {
                        // Entry notice built from the raw command data string.
                        ChatMessageData chatMessageData = new ChatMessageData(PlayerActivity.this, cnmMessage.getData());
                        if(chatMessageData.isChatDataAvalible()){
                            chatMessageDatas.add(chatMessageData);
                        }else{
                            isDataValible = false;
                        }
                    } else if ("shower_msg".equals(cnmName)) {
                        // The leading 0, 1 and 2 given to ChatMessageData for shower_msg, gagNtf
                        // and gagRollback select which of its data-string variants is built.
                        ChatMessageData chatMessageData = new ChatMessageData(0, PlayerActivity.this, cnmMessage.getData());
                        if(chatMessageData.isChatDataAvalible()){
                            chatMessageDatas.add(chatMessageData);
                        }else{
                            isDataValible = false;
                        }

                        requesthUserRoleAfterRoomInfoGot();

                    } else if ("receiveGift".equals(cnmName)) {
                        // Gift-received notice built from the whole command message.
                        ChatMessageData chatMessageData_gift = new ChatMessageData(PlayerActivity.this, cnmMessage);
                        if(chatMessageData_gift.isChatDataAvalible()){
                            chatMessageDatas.add(chatMessageData_gift);
                        }else{
                            isDataValible = false;
                        }
                    } else if ("gagNtf".equals(cnmName)) {
                        ChatMessageData messageDataNg = new ChatMessageData(1, PlayerActivity.this, cnmMessage.getData());
                        if(messageDataNg.isChatDataAvalible()){
                            chatMessageDatas.add(messageDataNg);
                        }else{
                            isDataValible = false;
                        }
                    } else if ("gagRollback".equals(cnmName)) {
                        ChatMessageData messageDataR = new ChatMessageData(2, PlayerActivity.this, cnmMessage.getData());
                        if(messageDataR.isChatDataAvalible()){
                            chatMessageDatas.add(messageDataR);
                        }else{
                            isDataValible = false;
                        }
                    } else if("prizeReceive".equals(cnmName)){
                        try {
                            // Prize messages need a gift id known to GiftDefine; an unknown id or
                            // any JSON error drops the message. The chat row is inserted and
                            // announced right here, and only when the prize is for this room;
                            // isDataValible is then set to false so the shared insert after the
                            // if-chain does not announce it again.
                            JSONArray prizeJa = new JSONArray(cnmMessage.getData());
                            JSONObject prizeJo = prizeJa.getJSONObject(0);
                            int showType = 0;
                            if(prizeJo.has("showType")){
                                showType = prizeJo.getInt("showType");
                            }else{
                                showType = 0;
                            }
                            int isAllRoom = 0;
                            if(prizeJo.has("isAllRoom")){
                                isAllRoom = prizeJo.getInt("isAllRoom");
                            }else{
                                isAllRoom = 0;
                            }
                            String userName = null;
                            if(prizeJo.has("userName")){
                                userName = prizeJo.getString("userName");
                            }else{
                                userName = null;
                            }
                            String showerName = null;
                            if(prizeJo.has("showerName")){
                                showerName = prizeJo.getString("showerName");
                            }else{
                                showerName = null;
                            }
                            String showerRoomId = null;
                            if(prizeJo.has("showerRoomId")){
                                showerRoomId = prizeJo.getString("showerRoomId");
                            }else{
                                showerRoomId = null;
                            }
                            String userIcon = null;
                            if(prizeJo.has("userIcon")){
                                userIcon = prizeJo.getString("userIcon");
                            }else{
                                userIcon = null;
                            }
                            int prizeNum = 0;
                            if(prizeJo.has("prizeNum")){
                                prizeNum = prizeJo.getInt("prizeNum");
                            }
                            // Defaults to one firework when the message gives no count; each unit
                            // of prizeCount starts its own firework animation.
                            int prizeCount = 1; //默认动效发一个
                            if(prizeJo.has("prizeCount")){
                                prizeCount = prizeJo.getInt("prizeCount");
                            }
                            int giftId = 0;
                            if(prizeJo.has("giftId")){
                                giftId = prizeJo.getInt("giftId");
                            }
                            GiftData giftData = GiftDefine.getInstance(PlayerActivity.this).getGiftData( giftId );
                            if( giftData == null ){
                                break;
                            }
                            String giftName = giftData.getGiftName();
                            ChatMessageData chatMessageData_prize = new ChatMessageData(PlayerActivity.this, userName, giftName, prizeNum, cnmMessage.getData());
                            if(chatMessageData_prize.isChatDataAvalible() && String.valueOf(mRoomId).equals(showerRoomId)){
                                chatMessageDatas.add(chatMessageData_prize);
                                isDataValible = true;
                            }else{
                                isDataValible = false;
                            }
                            position = chatMessageDatas.size() - 1;
                            if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null && isDataValible) {
                                mChatMsgReceiveListener.get().insertChatItem(position);
                                mChatMsgReceiveListener.get().scrollToChatItem(position);
                            }
                            if (((showType & 2) > 0) && (((isAllRoom & 2) > 0) || String.valueOf(mRoomId).equals(showerRoomId))) {
                                mAnimView.addRollingSubtitles(2, prizeNum, "", showerName, userName);
                            }
                            if (((showType & 4) > 0) && (((isAllRoom & 4) > 0) || String.valueOf(mRoomId).equals(showerRoomId))) {
                                for(int i=0;i<prizeCount;i++){
                                    addFireworkAnim(userName, senderId, prizeNum, userIcon);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        isDataValible = false;
                    }
                    // Shared tail for the command branches above: announces the last list position
                    // when the new entry was valid.
                    position = chatMessageDatas.size() - 1;
                    if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null && isDataValible) {
                        mChatMsgReceiveListener.get().insertChatItem(position);
                        mChatMsgReceiveListener.get().scrollToChatItem(position);
                    }
                    break;
                case MSG_SEND_CHAT_MSG_SUCCESS:
                    //显示用户发的聊天信息
                    TextMessage chatTextMessage = (TextMessage) msg.obj;
                    // Adds the user's own sent message to the list and counts it toward the chat
                    // total reported in onPause.
                    if (chatMessageDatas.size() == MSG_MAX_NUM) {
                        chatMessageDatas.remove(0);
                        if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null) {
                            mChatMsgReceiveListener.get().removeChatItem(0);
                        }
                    }

                    ChatMessageData chatTextMessageData = new ChatMessageData(PlayerActivity.this, chatTextMessage);
                    if(chatTextMessageData.isChatDataAvalible()){
                        chatMessageDatas.add(chatTextMessageData);
                    }else{
                        isDataValible = false;
                    }

                    position = chatMessageDatas.size() - 1;
                    if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null && isDataValible) {
                        mChatMsgReceiveListener.get().insertChatItem(position);
                        mChatMsgReceiveListener.get().scrollToChatItem(position);
                    }
                    ChatMsgNum++;
                    break;
                case MSG_LOGIN_USER_ENTRY_ROOM:
                    // The boolean picks the logged-in or visitor form of the entry row; these rows
                    // are always announced to the fragment.
                    chatMessageDatas.add(new ChatMessageData(PlayerActivity.this, true));
                    position = chatMessageDatas.size() - 1;
                    if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null) {
                        mChatMsgReceiveListener.get().insertChatItem(position);
                        mChatMsgReceiveListener.get().scrollToChatItem(position);
                    }
                    break;
                case MSG_VISITOR_ENTRY_ROOM:
                    chatMessageDatas.add(new ChatMessageData(PlayerActivity.this, false));
                    position = chatMessageDatas.size() - 1;
                    if (mChatMsgReceiveListener != null && mChatMsgReceiveListener.get() != null) {
                        mChatMsgReceiveListener.get().insertChatItem(position);
                        mChatMsgReceiveListener.get().scrollToChatItem(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Implemented by the chat fragment, which mirrors list changes by position: remove index 0
     * when trimming, then insert and scroll to the new last index.
     */
    interface ChatMsgReceiveListener {
        void insertChatItem(int position);
        void removeChatItem(int position);
        void scrollToChatItem(int position);
    }

    /**
     * Clears isPlayOnGprs and asks whether to continue on mobile data. The positive button leaves
     * the room; the negative one allows mobile data and starts or resumes playback if room info
     * has already arrived, and otherwise MSG_ROOM_INFO_GOT will start it because the flag is now
     * set.
     */
    private void showNetDialog() {
        isPlayOnGprs = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.player_dialog_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.player_dialog_positbtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.player_dialog_negativebtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isPlayOnGprs = true;
                if (mRoomInfo != null) {
                    if (!TextUtils.isEmpty(mPlayerView.getPlayStatusControl().getRtmpPath())) {
                        mPlayerView.getPlayStatusControl().resumePlay();
                    } else if (!TextUtils.isEmpty(mRoomInfo.getRtmp())) {
                        mPlayerView.getPlayStatusControl().startPlayLive(mRoomInfo.getRtmp().trim());
                    }
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the GL surface and the Cocos2d-x helper, records the analytics pause, and reports
        // the chat count, which resets it.
        mGLSurfaceView.onPause();
        Cocos2dxHelper.onPause();
        Log.d("PlayerACtivity", "onpause");
        MobclickAgent.onPause(this);
        UmengSendChatAmount();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("PlayerACtivity", "onStart");
        // Start of the watching period that onStop reports.
        mPlayerStartTimeMillis= System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        Log.d("PlayerACtivity", "onResume");
        Log.d("onchanged", "onResume");
        if(mRoomInfo != null && mRoomInfo.getShowerInfoData() != null){
            mPlayerView.setActorLevelLogo(mRoomInfo.getShowerInfoData().getPicSrcImageData());
        }else{
            mPlayerView.setActorLevelLogo(null);
        }
        mPlayerView.setPlayRoomTitle(mRoomTitle);
        mPlayerView.setActorName(mActorName);
        super.onResume();
        checkNetworkStatus();

        MobclickAgent.onResume(this);
        mChatEditLayoutWrapper.refreshLayout();
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();

        // Playback resumes when the player already has a stream path and starts fresh otherwise.
        // On mobile data it needs both the user's consent and a live connection; an empty stream
        // address shows the empty state.
        if(mRoomInfo != null) {
            if (!TextUtils.isEmpty(mRoomInfo.getRtmp())) {
                if(Utils.isWifiConnected(this) || (isPlayOnGprs && Utils.isNetworkConnected(this)) ){
                    if (!TextUtils.isEmpty(mPlayerView.getPlayStatusControl().getRtmpPath())) {
                        mPlayerView.getPlayStatusControl().resumePlay();
                    } else {
                        mPlayerView.getPlayStatusControl().startPlayLive(mRoomInfo.getRtmp().trim());
                    }
                }
            }else{
                mPlayerView.getPlayStatusControl().rtmpIsEmpty();
            }
        }
        initFlexibleData();
        ActivitySwitcher.entryStartActivityOrNot(this);
    }

    /**
     * The promotion data is fetched from DataManager once and reused; with none available nothing
     * is shown, and otherwise the download and click setup repeat on every resume.
     */
    private void initFlexibleData() {
        if (mFlexibleData == null) {
            mFlexibleData = DataManager.getInstance(this).getFlexibleData();
            if (mFlexibleData == null) {
                return;
            }
        }
        showFlexibleData(mFlexibleData);
    }

    @Override
    protected void onDestroy() {
        // Clears pending mHandler messages, including the self-rescheduling viewer jitter loop.
        // Playback is paused and stopped, the chat room is left, and the overlay is removed from
        // the decor view, where initAnimView put it outside the content view.
        mHandler.removeCallbacksAndMessages(null);
        mPlayerView.getPlayStatusControl().pausePlay();
        mPlayerView.getPlayStatusControl().stopPlayLive();
        //观看结束时退出
        mPlayerDataManager.quitChatRoom(String.valueOf(mRoomId));

        ((ViewGroup)getWindow().getDecorView()).removeView(mAnimView);
        if(mAlertDialog != null){
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the promotion animation and reports how long the room was watched.
        stopFlexibleAnim();
        //sendWatchTime
        UmengSendWatchTime();
    }

    private void checkNetworkStatus() {
        // With no connection a non-cancelable dialog offers only a button that closes the room, so
        // the screen cannot be used offline.
        if (!Utils.isNetworkConnected(PlayerActivity.this)) {
            //不用设置监听，只是提示
            //显示一个无网络链接的dialog，一个按钮，点击finnish
            final Dialog dialog = new Dialog(this, R.style.IosAlertViewstyle);
            View layout = mInflater.inflate(R.layout.ios_alert_notify_one_btn_dialog, null);
            dialog.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            dialog.setCancelable(false);
            ((TextView) layout.findViewById(R.id.message)).setText(R.string.player_no_network_dialog_content);
            dialog.show();
        }
    }

    /**
     * Reports watch time in whole seconds, only when room info exists. For example a start at
     * 100,000 ms and an end at 160,500 ms gives 60,500 / 1000 = 60 with integer division.
     */
    private void UmengSendWatchTime() {
        RoomInfo info = mPlayerDataManager.getRoomInfo(mRoomId);
        if (info != null) {
            mPlayerEndTimeMillis = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<>();
            map.put("room", String.valueOf(mRoomId));
            map.put("artist", String.valueOf(mPlayerDataManager.getRoomInfo(mRoomId).getShowerInfoData().getVsId()));
            map.put("uid", mNowMineData.getImId());
            map.put("starttime", String.valueOf(mPlayerStartTimeMillis));
            int liveWatch = (int) (mPlayerEndTimeMillis - mPlayerStartTimeMillis) / 1000;
            Log.d("livewatch",String.valueOf(liveWatch));
            MobclickAgent.onEventValue(this, "live_watch", map, liveWatch);
        }
    }

    /**
     * Player height follows the window width: width 1080 and ratio 0.75 give 810 px. The portrait
     * overlay offset adds the tab group height and 1 px to that; in landscape the offset is a
     * fixed 64 dp.
     */
    private void initPlayParams() {
        Intent intent = getIntent();
        float heightRatio  = intent.getFloatExtra(EXTRA_HEIGHT_RATIO, DEFAULT_HEIGHT_RATIO);
        mActorLevel = intent.getIntExtra(EXTRA_ACTOR_LEVEL, DEFAULT_ACTOR_LEVEL);
        mRoomTitle = intent.getStringExtra(EXTRA_ROOM_TITLE);
        mActorName = intent.getStringExtra(EXTRA_ACTOR_NAME);
        mRoomId    = intent.getIntExtra(EXTRA_ROOM_ID, 0);
        mCoverImagePath = intent.getStringExtra(EXTRA_COVER_IMAGE_PATH);

        if (mRoomTitle == null) {
            mRoomTitle = getResources().getString(R.string.player_room_title_default);
        }

        if (mActorName == null) {
            mActorName = getResources().getString(R.string.player_actor_name_default);
        }

        mPlayerWidth = Utils.getWindowWidth(this);
        mPlayerHeight = (int) (mPlayerWidth * heightRatio);
        int tabGroupHeight = getResources().getDimensionPixelSize(R.dimen.player_tab_group_height);
        mPortraitAnimViewTopPadding = mPlayerHeight +  tabGroupHeight + 1;
        mLandscapAnimViewTopPadding = Utils.dipToPx(this, 64);
    }

    @Override
    public void onBackPressed() {
        if(isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            if(mChatEditLayoutWrapper.isGiveGiftShown()){
                mChatEditLayoutWrapper.showGiveGiftLayout(false);
            }else if(mChatEditLayoutWrapper.isEmoticonShown()){
                mChatEditLayoutWrapper.hideEmoticonLayout();
            }else {
                long currMillis = System.currentTimeMillis();
                if (currMillis - mLastBackPressTime < BACK_PRESS_INTERVAL) {
                    finish();
                } else {
                    mLastBackPressTime = currMillis;
                    Toast.makeText(this, R.string.player_back_pressed_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void initViews() {
        initRootViews();
        // The chat editor is attached to the root view and reports successful sends back through
        // onSentSuccess.
        mChatEditLayoutWrapper = new ChatEditLayoutWrapper(this, mRoomId, mRootView);
        mChatEditLayoutWrapper.setChatMsgSentListener(this);
    }

    private void initAnimView() {
        // The overlay is added to the window's decor view, above the content, so animations cover
        // the whole screen; the GL surface must exist inside it before Cocos2d-x is initialised
        // with this activity as its context and listener.
        mAnimView = new AnimView(this, mPortraitAnimViewTopPadding);
        ((ViewGroup)getWindow().getDecorView()).addView(mAnimView);
        initGLSurfaceView();
        Cocos2dxHelper.init(this, this);
    }

    private void initRootViews() {
        // Layout: a root FrameLayout holds a vertical LinearLayout with the player at fixed
        // height, the tab bar, and a weighted frame filling the rest with the ViewPager and an
        // overlay for the promotion image.
        mRootView = new FrameLayout(this);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setFitsSystemWindows(true);
        mRootView.setLayoutParams(rootLp);
        int bgColor = getResources().getColor(R.color.background_material_light);
        mRootView.setBackgroundColor(bgColor);
        setContentView(mRootView);

        mMainView = new LinearLayout(this);
        FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMainView.setOrientation(LinearLayout.VERTICAL);
        mRootView.addView(mMainView, mainLp);
        // set play view
        mPlayerView = new PlayerView(this, mCoverImagePath, mRoomId, this);
        mPlayerView.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams playerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight);
        mMainView.addView(mPlayerView, playerLp);

        // set tab group
        LinearLayout tabLayout = (LinearLayout) mInflater.inflate(R.layout.player_tab_group, mMainView, false);
        // The follow holder is built here because its views live in the inflated tab group, and
        // initAttention needs mPlayerDataManager and the colours, which are already set.
        mSlidingTabLayout = (SlidingTabLayout) tabLayout.findViewById(R.id.sliding_tab_layout);
        mAttentionLayout = (ViewGroup) tabLayout.findViewById(R.id.player_attention_layout);
        mAttentionLayoutHolder = new AttentionLayoutHolder();
        mAttentionLayoutHolder.initHolder();
        mAttentionLayoutHolder.initAttention();
        mMainView.addView(tabLayout);
        FrameLayout frameLayout = new FrameLayout(this);
        LinearLayout.LayoutParams frameLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        frameLayoutLp.weight = 1;
        mMainView.addView(frameLayout, frameLayoutLp);
        mViewPager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments into the pager by view id, so the pager needs a
        // fixed id.
        mViewPager.setId(R.id.player_tab_view_pager);
        FrameLayout.LayoutParams viewPagerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(mViewPager, viewPagerLp);

        int flexibleSize = Utils.dipToPx(this, 64);
        int flexibleMargin = Utils.dipToPx(this, 20);
        int bottomMargin = (int) getResources().getDimension(R.dimen.text_line_item_height);
        RelativeLayout flexibleLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams flexibleLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(flexibleLayout, flexibleLayoutLp);
        mFlexibleImageView = new ImageView(this);
        mFlexibleImageView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams flexibleIvLp = new RelativeLayout.LayoutParams(flexibleSize, flexibleSize);
        // Pins the promotion image 20 dp from the right and bottom, raised further by one text
        // line item height.
        flexibleIvLp.setMargins(0, 0, flexibleMargin, flexibleMargin + bottomMargin);
        flexibleIvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flexibleIvLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flexibleLayout.addView(mFlexibleImageView, flexibleIvLp);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // ViewPager raises limits below 1 to 1, so the pages next to the current one are still
        // created and kept.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.addOnPageChangeListener(mViewPageChangeListener);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    private void UmengUnsubscribeEvent() {
        HashMap<String, String> mUnsubscribeInfo = new HashMap<String, String>();
        // The artist field becomes the literal text "null" when no current room info exists.
        if(PlayerDataManager.getInstance(getApplicationContext()).getCurrRoomInfo() == null) {
            mUnsubscribeInfo.put("artist", "null");
        }
        else {
            mUnsubscribeInfo.put("artist", String.valueOf(PlayerDataManager.getInstance(getApplicationContext()).getCurrRoomInfo().getShowerInfoData().getVsId()));
        }
        mUnsubscribeInfo.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        mUnsubscribeInfo.put("status", "unsubscribe");
        MobclickAgent.onEvent(getApplicationContext(), "live_subscribe", mUnsubscribeInfo);
    }

    private void UmengSubscribeEvent() {
        HashMap<String, String> mSubscribeInfo=new HashMap<String,String>();

        if(PlayerDataManager.getInstance(getApplicationContext()).getCurrRoomInfo() == null) {
            mSubscribeInfo.put("artist", "null");
        }
        else {
            mSubscribeInfo.put("artist", String.valueOf(PlayerDataManager.getInstance(getApplicationContext()).getCurrRoomInfo().getShowerInfoData().getVsId()));
        }
        mSubscribeInfo.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        mSubscribeInfo.put("status", "subscribe");//直播间订阅
        MobclickAgent.onEvent(getApplicationContext(), "live_subscribe", mSubscribeInfo);
    }

    private void UmengSendChatAmount(){
        HashMap<String, String> map = new HashMap<>();
        map.put("room", String.valueOf(mRoomId));
        // The artist is added only when room info and its shower data exist; the counter is
        // cleared after each report so the next report counts only new sends.
        if(mPlayerDataManager!= null && mPlayerDataManager.getRoomInfo(mRoomId)!=null && mPlayerDataManager.getRoomInfo(mRoomId).getShowerInfoData()!=null) {
            map.put("artist", String.valueOf(mPlayerDataManager.getRoomInfo(mRoomId).getShowerInfoData().getVsId()));
        }
        map.put("uid", MineDataManager.getInstance(this).getMineData().getImId());
        MobclickAgent.onEventValue(this, "live_chat", map, ChatMsgNum);
        ChatMsgNum = 0;
    }

    @Override
    public void entryFullScreen() {
        if(!isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void shareLive() {
        // Shares without an avatar URL until room info has arrived.
        String avatarUrl = mRoomInfo == null ? null : mRoomInfo.getShowerInfoData().getPicSrcImageData().getImageUrl();
        ActivitySwitcher.entryShareActivity(this, Integer.toString(mRoomId), mActorName, null, avatarUrl);
    }

    @Override
    public void backBtnPressed() {
        if(!isLandscape){
            finish();
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSentSuccess(TextMessage textMessage) {
        Message msg = new Message();
        msg.what = MSG_SEND_CHAT_MSG_SUCCESS;
        msg.obj = textMessage;
        mChatHandler.sendMessage(msg);
    }

    @Override
    public void showDialog(String pTitle, String pMessage) {

    }

    @Override
    public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {

    }

    @Override
    public void runOnGLThread(Runnable pRunnable) {
        // Runs the engine's task on the GL render thread of the surface.
        mGLSurfaceView.queueEvent(pRunnable);
    }

    public void initGLSurfaceView() {
        FrameLayout framelayout = mAnimView.getAnimFrameLayout();

        mGLSurfaceView = onCreateAnimView();

        // Draws the surface above the video with a translucent RGBA8888 format and a 16-bit depth
        // buffer and no stencil, so only the animations cover the player.
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        framelayout.addView(mGLSurfaceView);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    }

    public  LuaGLSurfaceView onCreateAnimView() {
        return new LuaGLSurfaceView(this);
    }

    class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
        public LuaGLSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
            if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                //Cocos2dxGLSurfaceView中Activity相关的方法直接涉及到PlayerActivity,放在这里
                backBtnPressed();
            }

            return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }

    /**
     * Each helper below builds a wrapper for one effect and starts loading its images; the wrapper
     * shows the animation once loading ends, with this activity as context and listener.
     */
    private void addGiftNumAnim(String senderName, String senderId, String showerName, int giftNum, String senderUrl, int giftId, String giftUrl) {
        NumAnimDataWrapper numAnimDataWrapper = new NumAnimDataWrapper(senderName, senderId, showerName, giftNum, senderUrl, giftId, giftUrl);
        numAnimDataWrapper.startLoadUrlToShowAnim(this, this);
    }

    private void addGiftFrameAnim(String senderName, String senderId, String showerName, int giftId, int giftNum, String iconUrl) {
        FrameAnimDataWrapper frameAnimDataWrapper = new FrameAnimDataWrapper(senderName, senderId, showerName, giftId, giftNum, iconUrl);
        frameAnimDataWrapper.startLoadUrlToShowAnim(this, this);
    }

    private void addGiftScrollScreenAnim(String showerName, String senderName, String msgContext, int giftId, int giftNum, String senderIconUrl){
        ScrollScreenAnimDataWrapper scrollScreenAnimDataWrapper = new ScrollScreenAnimDataWrapper(showerName, senderName, msgContext, giftId, giftNum, senderIconUrl);
        scrollScreenAnimDataWrapper.startLoadUrlToShowAnim(this, this);
    }

    private void addFireworkAnim(String senderName, String senderId, int prizeNum, String informationUrl) {
        FireworkAnimDataWrapper fireworkAnimDataWrapper = new FireworkAnimDataWrapper(senderName, senderId, prizeNum, informationUrl);
        fireworkAnimDataWrapper.startLoadUrlToShowAnim(this, this);
    }
}
