/*
 * Drives the on-screen overlay of a live room for both the broadcaster and a viewer, with
 * isShowerLive choosing which controls appear. A two-page NoScrollViewPager holds an empty page
 * and the inflated live layout, so swiping to page 0 clears the overlay. Buttons check login and
 * forward to view wrappers (chat, gifts, roses, viewers, rolling subtitles) or to the host through
 * BtnCallback. PlayerDataManager callbacks become Messages that mHandler turns into view updates.
 * A transparent Cocos2dx GL surface plays gift animations. A card dialog, built once, shows a
 * clicked viewer and the gag, admin or VIP actions the current user's type allows.
 */
package com.solrorel.live.yese.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrorel.live.ccx.LuaJavaBridge;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.MyLayoutManager;
import com.solrorel.live.yese.common.QueueUtil;
import com.solrorel.live.yese.common.ShareDialog;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.customView.ContributeRankViewWarppar;
import com.solrorel.live.yese.common.customView.NoScrollViewPager;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.common.textShow.WeekBadgeDefine;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.live.data.ViewerInfoData;
import com.solrorel.live.yese.live.viewWrapper.ChatEditViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.ChatViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.CountDownViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.GiftLayoutWrapper;
import com.solrorel.live.yese.live.viewWrapper.RollCarAnimViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.RollWordsAnimViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.RoseViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.ViewerViewsWrapper;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.UserWeekBadge;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.animDataWrapper.AnimDataInterface;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.ClickNameUserData;
import com.solrorel.live.yese.player.data.FlexibleData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;

/**
 * Lifecycle order matters. The constructor registers the login listener and starts the
 * follow-status query. onCreateView inflates and binds views, and onViewCreated wires listeners,
 * builds the wrappers and the GL surface. The host must call the onActivity* methods, keyboard
 * hooks and back-key helpers. Because the class implements Cocos2dxHelperListener, Cocos2dx can
 * route GL-thread work through runOnGLThread.
 */
public class LiveFragment extends FragmentViewWrapper implements Cocos2dxHelper.Cocos2dxHelperListener {
    /**
     * These are the "what" codes for mHandler. Each is posted by a network callback, a click or
     * the start-time timer, and is handled in handleMessage. MSG_REQUEST_FAILED is 404, which
     * keeps it apart from the small sequential codes 1 to 11.
     */
    private static final int MSG_ATTENTION_STATUS_CHANGE = 1;
    private static final int MSG_ATTENTION_FAILED = 2;
    private static final int MSG_ATTENTION_STATUS_GOT = 3;
    private static final int MSG_ROOM_INFO_GOT = 4;
    private static final int MSG_HOT_VIEWER_INFO_GOT = 5;
    private static final int MSG_SHOW_START_TIME = 6;
    private static final int MSG_SHOW_CLICK_VIEWER_CARD = 7;
    private static final int MSG_OPERATE_PERMISSION = 8;
    private static final int MSG_REQUEST_FAILED = 404;
    /**
     * These three codes match the three flexible image slots: list indices 0, 1 and 2, and the
     * single-data fallback, which also fills slot one.
     */
    private static final int MSG_SHOW_FLEXIBLE_INDEX_ONE_IMAGE_DATA = 9;
    private static final int MSG_SHOW_FLEXIBLE_INDEX_TWO_IMAGE_DATA = 10;
    private static final int MSG_SHOW_FLEXIBLE_INDEX_THREE_IMAGE_DATA = 11;

    private LinearLayout mShowerInfoLl;
    private ImageView mShowerIconIv;
    private ImageView mWhiteIv;
    private TextView mShowerNameTv;
    private TextView mShowerIdTv;
    private TextView mViewerNumTv;
    private ViewGroup mScrollWordLayout;
    private View mRoseLayout;
    private View mEmptyView;

    private Button mAttentionBtn;
    private Button mCloseBtn;
    private Button mSicenceBtn;

    private Button mNewMsgBtn;
    private TextView mSendWordHintTv;
    private Button mEmoticonBtn;

    private Button mGiftShowBtn;
    private Button mShareBtn;

    private Button mLiveMuteBtn;
    private Button mFlashBtn;
    private Button mCameraSwitchBtn;

    private NoScrollViewPager mMainViewPager;
    private ViewGroup mRootView;
    private RecyclerView mChatRecyclerView;
    private Dialog mDialog;


    private LinearLayout mShowerInfoWarpparLl;
    private RelativeLayout mShowerRankWarpparLl;
    private ContributeRankViewWarppar mContributeRankeView;
    private ImageView mCloseRankBtn;

    private View mUserEnter;
    private ImageView mUserLevelIv;
    private TextView mUserNameEnterTv;
    private TextView mUserEntryMsgTv;

    private RecyclerView mUbBadgeListRv;
    private ImageView mUbUserLevel;
    private ImageView mUbUserTitle;
    private ImageView mShowerPic;
    private ImageView mAvatarImg;
    private TextView mNickNameTv;
    private TextView mVsIdTv;
    private LinearLayout operateTypeLl;
    private LinearLayout gagLl;
    private TextView operateGagTv;
    private LinearLayout mTipOffLl;
    private LinearLayout gagGMLl;
    private TextView operateGagGMTv;
    private LinearLayout playerCardPermissionLl;
    private Button operateAdminBtn;
    private Button operateVipBtn;
    private LinearLayout mCardDialogContent;

    private ShareDialog mShareDialog;

    private RollWordsAnimViewWrapper mRollWordsAnimViewWrapper;
    private RollCarAnimViewWrapper mRollCarAnimViewWrapper;
    private RoseViewWrapper mRoseViewWrapper;


    /**
     * Each flexible slot has three parallel fields: the data, its ImageView and the
     * AnimationDrawable built from the downloaded frames. The drawable stays null until the ready
     * message for that slot is handled, so every stop call checks for null first.
     */
    private FlexibleData mFlexible1Data;
    private ImageView mFlexible1ImageView;
    private AnimationDrawable mFlexible1AnimDrawable;
    private FlexibleData mFlexible2Data;
    private ImageView mFlexible2ImageView;
    private AnimationDrawable mFlexible2AnimDrawable;
    private FlexibleData mFlexible3Data;
    private ImageView mFlexible3ImageView;
    private AnimationDrawable mFlexible3AnimDrawable;
    private ViewerViewsWrapper mViewerViewsWrapper;
    private ArrayList<FlexibleData> mFlexibleDatas;

    /**
     * Stays empty until the first card dialog is opened. showViewerCardDialog then fills it from
     * the room's shower vsId and reuses it afterwards. Permission checks later parse it as an
     * integer.
     */
    private String mActorId;
    private String mRoomId;
    /**
     * Starts at 3 until mGotUserTypeCallback stores the server's answer. Wrappers read it through
     * LiveFragCallback.getUserType.
     */
    private int mUserType = 3;
    private ChatViewWrapper mChatViewWrapper;

    private ChatEditViewWrapper mChatEditViewWrapper;
    private GiftLayoutWrapper mGiftLayoutWrapper;
    private PlayerDataManager mPlayerDataManager;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    private FrameLayout mAnimFrameLayout;
    private FrameLayout mContributeFrameLayout;

    static {
        // The native library "anim" is loaded once, when the class is first initialised. If it
        // cannot be found, that initialisation fails before any instance is created.
        System.loadLibrary("anim");
    }

    /**
     * When true, the current user is broadcasting this room. When false, the current user is
     * watching someone else's room. It drives visibility, the source of the shower's name and
     * avatar, and the broadcast timer.
     */
    private boolean isShowerLive;
    private Context mContext;
    private String avatarUrl;
    private BtnCallback mBtnCallback;
    private LiveActivity.LiveActivityCallback mLiveActivityCallback;
    private MineData mMineData;
    /**
     * Set only for the broadcaster, in onViewCreated. It is the base from which showStartRoomTime
     * measures elapsed minutes.
     */
    private long mStartMillis;

    /**
     * The callbacks and context are stored before initAttention runs, because initAttention reads
     * the room id through mLiveActivityCallback. That id must be a numeric string, or
     * Integer.parseInt throws here.
     */
    public LiveFragment(Context context, ViewGroup container, boolean isShowerLive,String tag, BtnCallback callback, LiveActivity.LiveActivityCallback paramsGotCallback) {
        super(context, container,tag);
        mLiveActivityCallback = paramsGotCallback;
        this.isShowerLive = isShowerLive;
        mBtnCallback = callback;
        mContext = context;
        mMineData = MineDataManager.getInstance(mContext).getMineData();
        LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
        initAttention();
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        // The pager, not mRootView, is returned as this fragment's view. mRootView is attached
        // later as page 1 by mMainPagerAdapter, and mEmptyView is page 0.
        mMainViewPager = new NoScrollViewPager(context);
        ViewGroup.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMainViewPager.setLayoutParams(viewPagerLp);
        mMainViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mEmptyView = new View(context);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated without a parent because the pager adapter adds it to the pager container when
        // page 1 is instantiated.
        mRootView = (ViewGroup) inflater.inflate(R.layout.live_layout, null, false);
        mShowerIconIv = (ImageView) mRootView.findViewById(R.id.live_shower_icon_iv);
        mShowerInfoLl = (LinearLayout) mRootView.findViewById(R.id.live_shower_info_ll);
        mShowerNameTv = (TextView) mRootView.findViewById(R.id.live_shower_name_tv);
        mViewerNumTv = (TextView) mRootView.findViewById(R.id.live_viewer_num_tv);
        mAttentionBtn = (Button) mRootView.findViewById(R.id.live_attention_btn);

        mUserEnter = mRootView.findViewById(R.id.live_user_enter_layout);
        mUserLevelIv = (ImageView) mRootView.findViewById(R.id.iv_user_level);
        mUserNameEnterTv = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mWhiteIv = (ImageView) mRootView.findViewById(R.id.live_white_iv);


        mShowerInfoWarpparLl = (LinearLayout) mRootView.findViewById(R.id.live_shower_info_warppar_Ll);
        mShowerRankWarpparLl = (RelativeLayout) mRootView.findViewById(R.id.live_shower_contribute_rank_warppar_Rl);

        mCloseBtn = (Button) mRootView.findViewById(R.id.live_close_btn);
        mSicenceBtn = (Button) mRootView.findViewById(R.id.live_sicence_btn);

        mShowerIdTv = (TextView) mRootView.findViewById(R.id.live_shower_room_id_tv);
        mScrollWordLayout = (ViewGroup) mRootView.findViewById(R.id.live_scroll_word_layout);

        mChatRecyclerView = (RecyclerView) mRootView.findViewById(R.id.live_chat_recycler_view);
        mUserEntryMsgTv = (TextView) mRootView.findViewById(R.id.tv_user_entry_msg);

        mNewMsgBtn = (Button) mRootView.findViewById(R.id.live_chat_new_msg_btn);
        mSendWordHintTv = (TextView) mRootView.findViewById(R.id.live_send_word_hint_btn);
        mEmoticonBtn = (Button) mRootView.findViewById(R.id.live_send_emoticon_hint_btn);

        mGiftShowBtn = (Button) mRootView.findViewById(R.id.live_gift_show_btn);
        mShareBtn = (Button) mRootView.findViewById(R.id.live_share_btn);

        mRoseLayout = mRootView.findViewById(R.id.live_rose_layout);

        mLiveMuteBtn = (Button) mRootView.findViewById(R.id.live_mute_btn);
        mFlashBtn = (Button) mRootView.findViewById(R.id.live_flash_btn);
        mCameraSwitchBtn = (Button) mRootView.findViewById(R.id.live_camera_switch_btn);

        // The GL animation surface is added to mAnimFrameLayout later, in initGLSurfaceView.
        // mContributeFrameLayout hosts the contribution-rank view while it is open.
        mAnimFrameLayout = (FrameLayout) mRootView.findViewById(R.id.live_anim_frameLayout);
        mContributeFrameLayout = (FrameLayout) mRootView.findViewById(R.id.live_contribute_frameLayout);
        //初始化灵活布局控件
        mFlexible1ImageView = (ImageView) mRootView.findViewById(R.id.live_flexible_image_view);
        mFlexible2ImageView = (ImageView) mRootView.findViewById(R.id.live_flexible2_image_view);
        mFlexible3ImageView = (ImageView) mRootView.findViewById(R.id.live_flexible3_image_view);
        return mMainViewPager;
    }

    @Override
    protected void onViewCreated() {
        // Runs after onCreateView, so every view field used below is already bound.
        mAttentionBtn.setOnClickListener(mAttentionBtnClickListener);

        mCloseBtn.setOnClickListener(mCloseBtnClickListener);
        mSicenceBtn.setOnClickListener(mSicenceBtnClickListener);

        mSendWordHintTv.setOnClickListener(mSendWordHintTvClickListener);
        mEmoticonBtn.setOnClickListener(mEmoticonBtnClickListener);

        mGiftShowBtn.setOnClickListener(mGiftShowBtnClickListener);
        mShareBtn.setOnClickListener(mShareBtnClickListener);

        mLiveMuteBtn.setOnClickListener(mLiveMuteBtnClickListener);
        mFlashBtn.setOnClickListener(mFlashBtnClickListener);
        mCameraSwitchBtn.setOnClickListener(mCameraSwitchBtnClickListener);

        mShowerInfoLl.setOnClickListener(mShowerInfoLlClickListener);
        mShowerIconIv.setOnClickListener(mShowerInfoLlClickListener);

        // A broadcaster fills the shower header from their own MineData and gets no share or
        // follow buttons. A viewer loses the mute, flash and camera controls, and the header is
        // filled later, when MSG_ROOM_INFO_GOT arrives.
        if (isShowerLive) {
            mMineData.getMineImageData().showImageToView(mContext,mShowerIconIv);
            avatarUrl = mMineData.getMineImageData().getImageUrl();
            mShowerNameTv.setText(mMineData.getMineName());
            mShareBtn.setVisibility(View.GONE);
            // 是自己直播没有关注功能
            mAttentionBtn.setVisibility(View.GONE);

        } else {
            mLiveMuteBtn.setVisibility(View.GONE);
            mFlashBtn.setVisibility(View.GONE);
            mCameraSwitchBtn.setVisibility(View.GONE);
            mAttentionBtn.setVisibility(View.VISIBLE);
        }

        // The GL surface must exist before Cocos2dxHelper.init registers this fragment as
        // listener, because runOnGLThread queues work onto mGLSurfaceView.
        initGLSurfaceView();
        Cocos2dxHelper.init(mContext, this);

        //初始化queueLinked
        queueLinked = new QueueUtil.QueueLinked();

        // The same queueLinked instance is shared with ChatViewWrapper here and with
        // PlayerDataManager.getCallBack below. showEnterMsg drains it, which lets user-enter
        // animations play one after another instead of overlapping.
        mChatViewWrapper = new ChatViewWrapper(mContext, mChatRecyclerView
                , mUserEntryMsgTv, mNewMsgBtn, mLiveActivityCallback, mLiveFragCallback,mAnimDataCallback,queueLinked);
        mGiftLayoutWrapper = new GiftLayoutWrapper(mContext, mRootView
                , mLiveFragCallback, mLiveActivityCallback, mGiftScrollCallback);
        mChatEditViewWrapper = new ChatEditViewWrapper(mContext, mRootView, mLiveFragCallback, mLiveActivityCallback, mChatEditBtnClickCb, mChatScrollCallback);
        mRollWordsAnimViewWrapper = new RollWordsAnimViewWrapper(mContext, mScrollWordLayout);
        mRollCarAnimViewWrapper = new RollCarAnimViewWrapper(mContext, mScrollWordLayout);
        mRoseViewWrapper = new RoseViewWrapper(mContext, mRoseLayout, mLiveActivityCallback);
        // The viewer count TextView and the viewer RecyclerView are handed to ViewerViewsWrapper.
        // Its avatar clicks lead to showViewerCardDialog through mViewerAvatarClickListener.
        mViewerViewsWrapper = new ViewerViewsWrapper(mContext, mViewerNumTv, (RecyclerView) mRootView.findViewById(R.id.live_viewer_recycler_view), mLiveFragCallback);
        mViewerViewsWrapper.setOnViewerAvatarClickListener(mViewerAvatarClickListener);

        // On success the callback asks for the user's role and posts MSG_ROOM_INFO_GOT. On failure
        // nothing happens, so a viewer's header stays empty.
        requestRoomInfo();

        //如果是主播，显示开播时长并加载倒计时程序
        if (isShowerLive) {
            // The broadcast start time is taken at view creation. showStartRoomTime then refreshes
            // itself every 30 seconds until onActivityDestroy removes its pending message.
            mStartMillis = System.currentTimeMillis();
            showStartRoomTime();
            new CountDownViewWrapper(mContext, mRootView);
        }

        // Registers the shared queue and mAnimDataCallback with PlayerDataManager, so incoming
        // room events can trigger GL, rolling-subtitle and enter animations.
        PlayerDataManager.getInstance(mContext).getCallBack(isShowerLive, queueLinked, mAnimDataCallback);

        // 预加载用户卡片对话框
        preShowCardDialog();
        // The adapter is attached only after all wrappers exist. Selecting item 1 opens on the
        // overlay page rather than the empty page 0.
        mMainViewPager.setAdapter(mMainPagerAdapter);
        mMainViewPager.setCurrentItem(1);
    }

    /**
     * FIFO of pending user-enter ChatMessageData, created in onViewCreated. showEnterMsg advances
     * it after each enter animation finishes.
     */
    private QueueUtil.QueueLinked queueLinked;

    /**
     * Plays a three-step chain on the enter banner. First the level and name slide in
     * (user_enter). When that ends, the white star image shows and animates, and when the star
     * ends the banner runs user_enter_hide. Each step starts from the previous one's
     * onAnimationEnd, so the steps never overlap.
     */
    public void showEnterMsg(ChatMessageData chatMessageData) {

        mUserEnter.setVisibility(View.VISIBLE);
        mUserNameEnterTv.setText(chatMessageData.getSenderName());
        BadgeDefine badgeDefine = new BadgeDefine(mContext);
        // The level code becomes a badge id string. BadgeDefine maps that to badge text and the
        // text to a drawable resource shown beside the name.
        mUserLevelIv.setImageResource(badgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(String.valueOf(chatMessageData.getLevelCode()))));
        //动画一：用户级别图与用户昵称动画
        final Animation userEnterShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.user_enter);
        mUserEnter.startAnimation(userEnterShowAnimation);
        //动画二：白星动画
        final Animation whiteShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.user_enter_white);
        final Animation hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.user_enter_hide);

        userEnterShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWhiteIv.setVisibility(View.VISIBLE);
                mWhiteIv.startAnimation(whiteShowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        whiteShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWhiteIv.setVisibility(View.GONE);
                mUserEnter.startAnimation(hideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the hide step the banner is hidden and the queue advanced with clearFront.
                // If entries remain, the next dequeued message replays this whole method, so enter
                // banners run strictly one at a time.
                mUserEnter.setVisibility(View.GONE);

                queueLinked.clearFront();

                if (!queueLinked.isNull()) {
                    mAnimDataCallback.showEnterAnim((ChatMessageData)queueLinked.dequeue());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * This single-item fallback runs only when no list was loaded by initFlexibleDatas. It caches
     * the DataManager item in slot one and returns quietly if there is none. Because onResume
     * calls it each time, the download restarts on every resume while the item is cached.
     */
    private void initFlexibleData() {
        if (mFlexibleDatas == null) {
            if (mFlexible1Data == null) {
                mFlexible1Data = DataManager.getInstance(mContext).getFlexibleData();
                if (mFlexible1Data == null) {
                    return;
                }
            }
            showFlexibleData(mFlexible1Data);
        }
    }

    /**
     * Loads the flexible list once and caches it. A cached list is shown again on each resume,
     * which restarts its frame downloads. An empty but non-null list still counts as loaded, so
     * initFlexibleData will then do nothing.
     */
    private void initFlexibleDatas() {
        if (mFlexibleDatas == null) {
            mFlexibleDatas = DataManager.getInstance(mContext).getFlexibleDatas();
            if (mFlexibleDatas == null) {
                return;
            }
        }
        showFlexibleDatas(mFlexibleDatas);
    }

    /**
     * Starts the frame download for slot one. When the frames are ready, the ready callback posts
     * MSG_SHOW_FLEXIBLE_INDEX_ONE_IMAGE_DATA so the drawable is built and shown by mHandler. A
     * click stops any running animation before handing the click to the data object.
     */
    private void showFlexibleData(FlexibleData flexibleData){
        mFlexible1Data = flexibleData;
        mFlexible1Data.startDownloadAnimPngs(new FlexibleData.FlexibleDataReadyCallback() {
            @Override
            public void flexibleDataReady() {
                mHandler.sendEmptyMessage(MSG_SHOW_FLEXIBLE_INDEX_ONE_IMAGE_DATA);
            }
        });
        mFlexible1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFlexible1AnimDrawable != null) {
                    mFlexible1AnimDrawable.stop();
                }
                mFlexible1Data.onClick(mContext);
            }
        });
    }
    /**
     * Only the first three items are used, going to slots one, two and three in order. For
     * example, a list of five fills all three slots and ignores items 3 and 4 through the default
     * branch. Each slot posts its own ready message, so slots can appear in any order as their
     * downloads finish.
     */
    private void showFlexibleDatas(ArrayList<FlexibleData> flexibleDatas) {
        mFlexibleDatas = flexibleDatas;
        for (int i = 0; i < flexibleDatas.size(); i++) {
            switch (i) {
                case 0:
                    mFlexible1Data = flexibleDatas.get(i);
                    mFlexible1Data.startDownloadAnimPngs(new FlexibleData.FlexibleDataReadyCallback() {
                        @Override
                        public void flexibleDataReady() {
                            mHandler.sendEmptyMessage(MSG_SHOW_FLEXIBLE_INDEX_ONE_IMAGE_DATA);
                        }
                    });
                    mFlexible1ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFlexible1AnimDrawable != null) {
                                mFlexible1AnimDrawable.stop();
                            }
                            mFlexible1Data.onClick(mContext);
                        }
                    });
                    break;

                case 1:
                    mFlexible2Data = flexibleDatas.get(i);
                    mFlexible2Data.startDownloadAnimPngs(new FlexibleData.FlexibleDataReadyCallback() {
                        @Override
                        public void flexibleDataReady() {
                            mHandler.sendEmptyMessage(MSG_SHOW_FLEXIBLE_INDEX_TWO_IMAGE_DATA);
                        }
                    });
                    mFlexible2ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFlexible2AnimDrawable != null) {
                                mFlexible2AnimDrawable.stop();
                            }
                            mFlexible2Data.onClick(mContext);
                        }
                    });
                    break;
                case 2:
                    mFlexible3Data = flexibleDatas.get(i);
                    mFlexible3Data.startDownloadAnimPngs(new FlexibleData.FlexibleDataReadyCallback() {
                        @Override
                        public void flexibleDataReady() {
                            mHandler.sendEmptyMessage(MSG_SHOW_FLEXIBLE_INDEX_THREE_IMAGE_DATA);
                        }
                    });
                    mFlexible3ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mFlexible3AnimDrawable != null) {
                                mFlexible3AnimDrawable.stop();
                            }
                            mFlexible3Data.onClick(mContext);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops any flexible animation that has been built. Slots whose frames never finished
     * downloading still have a null drawable and are skipped.
     */
    public void stopFlexibleAnim() {
        if (mFlexible1AnimDrawable != null) {
            mFlexible1AnimDrawable.stop();
        }
        if (mFlexible2AnimDrawable != null) {
            mFlexible2AnimDrawable.stop();
        }
        if (mFlexible3AnimDrawable != null) {
            mFlexible3AnimDrawable.stop();
        }
    }

    /**
     * Routed through mLiveFragCallback, so the count ends up in mViewerViewsWrapper.setViewerNum,
     * the same path the wrappers use.
     */
    public void updateViewerNum(int viewerNum) {

        mLiveFragCallback.updateViewerNum(viewerNum);

    }

    public void playLiveStarted() {
        mRoseViewWrapper.liveStartPlaying();
    }

    public void playLiveEnded() {
        mRoseViewWrapper.liveEndPlaying();
    }


    /**
     * Implemented by mLiveFragCallback and handed to the chat, gift, edit and viewer wrappers.
     * Through it they read the user type and shower id, update viewer data, and report keyboard
     * changes that hide or restore the header views.
     */
    public interface LiveFragCallback {
        void updateViewerNum(int viewerNum);
        void setViewerNum(int viewerNum);
        void requestUserType();
        int getUserType();
        void viewerListRefresh(LinkedList<ViewerInfoData> mAllHotViewers);

        String getShowerVsId();

        boolean isShowerLive();

        void keyboardHidden();

        void keyboardShown();
    }


    /**
     * Implemented by the host. The fragment only forwards button clicks and the mute state through
     * it and does no camera or stream work itself.
     */
    public interface BtnCallback {
        void onCloseBtnClick();

        void onShowerInfoBtnClick();

        void onFlashBtnClick();

        void onCameraSwitchBtnClick();

        void setViewerNum(int viewerNum);

        void setLiveMute(boolean mIsLiveMute);
        void onMirrorBtnClick() ;
    }

    /**
     * Does something only when room info is already cached in PlayerDataManager. Otherwise the
     * call is silently skipped, and mUserType keeps its previous value, initially 3.
     */
    public void requestUserRole() {
        final RoomInfo roomInfo = PlayerDataManager.getInstance(mContext).getRoomInfo(Integer.parseInt(mLiveActivityCallback.getRoomId()));
        if (roomInfo != null) {
            PlayerDataManager.getInstance(mContext).getUserType(Integer.parseInt(mLiveActivityCallback.getRoomId()),mGotUserTypeCallback);
        }
    }

    /**
     * The loading page is shown first. If room info is not cached, no request is made and the
     * loading page stays until the view is closed. A successful reply posts
     * MSG_HOT_VIEWER_INFO_GOT, which fills the day, week and total lists.
     */
    public void requestContributeRankData() {
        mContributeRankeView.showLoadingPage();
        final RoomInfo roomInfo = PlayerDataManager.getInstance(mContext).getRoomInfo(Integer.parseInt(mLiveActivityCallback.getRoomId()));
        if (roomInfo != null) {
            PlayerDataManager.getInstance(mContext).requestPlayerViewerRank(roomInfo.getRoomId(), mGotCOntributeRankDataCallback);
        }
    }

    private void requestRoomInfo() {
        PlayerDataManager.getInstance(mContext).requestRoomInfo(Integer.parseInt(mLiveActivityCallback.getRoomId()), RoomInfoHttpSRCb);
    }

    /**
     * On success, the user role is requested before MSG_ROOM_INFO_GOT is posted. Both rely on the
     * room info that this request has just cached.
     */
    private DataManager.IHttpConnectResCallback RoomInfoHttpSRCb = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean flag) {
            if (flag) {
                requestUserRole();
                mHandler.sendEmptyMessage(MSG_ROOM_INFO_GOT);
            }
        }
    };
    private DataManager.IHttpConnectResCallback mGotCOntributeRankDataCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean flag) {
            if (flag) {
                mHandler.sendEmptyMessage(MSG_HOT_VIEWER_INFO_GOT);
            }
        }
    };
    /**
     * The type is stored in two places: locally for LiveFragCallback, and in MineData as the
     * current room user type, which the card dialog reads when deciding permissions.
     */
    private PlayerDataManager.gotUserTypeCallback mGotUserTypeCallback = new PlayerDataManager.gotUserTypeCallback() {
        @Override
        public void getType(int userType) {
            setUserType(userType);
            MineDataManager.getInstance(mContext).getMineData().setCurrentRoomUserType(userType);
        }
    };

    /**
     * Exactly two fixed pages, each keyed by its own view object, which is why isViewFromObject
     * uses identity. Position 0 adds the blank view and position 1 adds the live layout, and
     * destroyItem removes the same view it added.
     */
    private PagerAdapter mMainPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position == 0) {
                container.removeView(mEmptyView);
            } else {
                container.removeView(mRootView);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object itemObject;

            if (position == 0) {
                container.addView(mEmptyView);
                itemObject = mEmptyView;
            } else {
                container.addView(mRootView);
                itemObject = mRootView;
            }

            return itemObject;
        }
    };


    public void setUserType(int userType) {
        mUserType = userType;
    }

    /**
     * Pauses GL and Cocos2dx, stops flexible animations and removes the pending start-time
     * message. Removing that message is what ends the 30-second self-rescheduling loop in
     * showStartRoomTime.
     */
    public void onActivityDestroy() {
        mGLSurfaceView.onPause();
        Cocos2dxHelper.onPause();
        mChatViewWrapper.onActivityDestory();
        stopFlexibleAnim();
        mHandler.removeMessages(MSG_SHOW_START_TIME);
        mViewerViewsWrapper.release();
    }

    /**
     * On each resume the flexible list is tried first. initFlexibleData then does nothing if a
     * list was cached, so the single-item fallback is used only when no list exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
        initFlexibleDatas();
        initFlexibleData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        Cocos2dxHelper.onPause();
    }

    public void onActivityResume() {
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
    }

    public void onActivityPause() {
        mGLSurfaceView.onPause();
        Cocos2dxHelper.onPause();
    }

    public void keyboardShown() {
        mGiftLayoutWrapper.keyboardShown();
    }

    public void keyboardHiden() {
        mChatEditViewWrapper.keyboardHiden();
        mGiftLayoutWrapper.keyboardHiden();
    }

    /**
     * Returns true when the back press was used to close the chat editor, the gift panel or both,
     * in a single press. false tells the caller nothing was closed here.
     */
    public boolean onBackKeyProgram() {
        boolean program = false;
        if (mChatEditViewWrapper.isEditViewShown()) {
            mChatEditViewWrapper.setShowOrNot(false);
            program = true;
        }
        if (mGiftLayoutWrapper.isGiveGiftShown()) {
            mGiftLayoutWrapper.showRootLayout(false);
            program = true;
        }
        return program;
    }

    /**
     * Returns true only when an open rank view was closed. If the view was never created or is
     * already gone, false is returned.
     */
    public boolean onBackKeyCloseContributeRankView() {
        boolean program = false;
        if (mContributeRankeView != null) {
            if (mContributeRankeView.getVisibility() == View.VISIBLE) {
                closeContributeRankView();
                program = true;
            }
        }
        return program;
    }

    private LiveFragCallback mLiveFragCallback = new LiveFragCallback() {

        @Override
        public int getUserType() {
            return mUserType;
        }

        @Override
        public void requestUserType() {

            requestUserRole();
        }

        @Override
        public void viewerListRefresh(LinkedList<ViewerInfoData> mAllHotViewers) {
            mViewerViewsWrapper.updateViewerList(mAllHotViewers);
        }

        @Override
        public void updateViewerNum(int viewerNum) {
            mViewerViewsWrapper.setViewerNum(viewerNum);
        }

        // Falls back to "0" when a viewer has no cached room info yet. The broadcaster's own id
        // comes from MineData.
        @Override
        public String getShowerVsId() {

            String vsId = "0";
            if (isShowerLive) {
                vsId = Integer.toString(mMineData.getMineId());
            } else {
                RoomInfo roomInfo = PlayerDataManager.getInstance(mContext).getRoomInfo(mLiveActivityCallback.getRoomId());
                if (roomInfo != null) {
                    vsId = Integer.toString(roomInfo.getShowerInfoData().getVsId());
                }
            }
            return vsId;
        }

        @Override
        public boolean isShowerLive() {
            return isShowerLive;
        }

        // Keyboard changes toggle the header, rank wrapper and close button: they are hidden while
        // the keyboard is up and shown again when it goes down.
        @Override
        public void keyboardHidden() {
            smoothViewShown();
        }

        @Override
        public void setViewerNum(int viewerNum) {
            mBtnCallback.setViewerNum(viewerNum);
        }

        @Override
        public void keyboardShown() {
            smoothViewHidden();

        }
    };

    /**
     * On login the follow status is queried again and posted as MSG_ATTENTION_STATUS_GOT. On
     * logout the follow button is shown, because a logged-out user has no follow state.
     */
    private LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean nowStatus) {
            if (nowStatus) {
                PlayerDataManager.getInstance(mContext).isRoomAttentioned(Integer.parseInt(mLiveActivityCallback.getRoomId()), new PlayerDataManager.CheckRoomAttentionCallback() {
                    @Override
                    public void connectSuccess(boolean isAttention) {
                        Message msg = new Message();
                        msg.what = MSG_ATTENTION_STATUS_GOT;
                        msg.obj = isAttention;
                        mHandler.sendMessage(msg);
                    }
                });
            } else {
                mAttentionBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private ChatEditViewWrapper.BtnClickCallback mChatEditBtnClickCb = new ChatEditViewWrapper.BtnClickCallback() {
        @Override
        public void onSendBtnClick(Editable editable) {
            mChatViewWrapper.sendMsgToRoom(editable);
        }
    };

    /**
     * Both panels lock the pager while open (scroll true) so horizontal gestures do not slide the
     * overlay away.
     */
    private ChatEditViewWrapper.ViewScrollCallback mChatScrollCallback = new ChatEditViewWrapper.ViewScrollCallback() {
        @Override
        public void onScroll(boolean scroll) {
            mMainViewPager.setNoScroll(scroll);
        }
    };

    private GiftLayoutWrapper.ViewScrollCallback mGiftScrollCallback = new GiftLayoutWrapper.ViewScrollCallback() {
        @Override
        public void onScroll(boolean scroll) {
            mMainViewPager.setNoScroll(scroll);
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the layout space, so other views do not jump while the
     * keyboard is shown.
     */
    private void smoothViewHidden() {
        mShowerRankWarpparLl.setVisibility(View.INVISIBLE);
        mShowerInfoWarpparLl.setVisibility(View.INVISIBLE);
        mCloseBtn.setVisibility(View.INVISIBLE);
    }

    private void smoothViewShown() {
        mShowerInfoWarpparLl.setVisibility(View.VISIBLE);
        mCloseBtn.setVisibility(View.VISIBLE);
        mShowerRankWarpparLl.setVisibility(View.VISIBLE);
    }

    /**
     * Created as a field, so it is bound to the Looper of the thread that constructs the fragment.
     * Callbacks post here, which makes their view updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ATTENTION_STATUS_CHANGE:
                    boolean attentionStatus = (Boolean) msg.obj;
                    // The follow button is hidden either after a successful follow or when the
                    // user is the broadcaster, who cannot follow their own room.
                    if (attentionStatus || isShowerLive) {
                        mAttentionBtn.setVisibility(View.GONE);
                    } else {
                        mAttentionBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_ATTENTION_FAILED:
                    Toast.makeText(mContext, R.string.toast_attention_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ATTENTION_STATUS_GOT:
                    boolean isAttentioned = (Boolean) msg.obj;
                    if (isAttentioned || isShowerLive) {
                        mAttentionBtn.setVisibility(View.GONE);
                    } else {
                        mAttentionBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_ROOM_INFO_GOT:
                    // Posted only after requestRoomInfo succeeded, so the room info for this id is
                    // expected to be cached. The viewer branch fills the header and the id line.
                    // For a broadcaster the id line keeps the start-time text.
                    mRoomId = mLiveActivityCallback.getRoomId();
                    RoomInfo roomInfo = PlayerDataManager.getInstance(mContext).getRoomInfo(mRoomId);
                    if (!isShowerLive) {
                        showRoomId(mRoomId);
                        ShowerInfoData showerInfoData = roomInfo.getShowerInfoData();
                        // 加载秀场图像
                        ImageData imageData = showerInfoData.getPicSrcImageData();
                        imageData.showImageToView(mContext,mShowerIconIv);
                        avatarUrl = imageData.getImageUrl();
                        mShowerNameTv.setText(showerInfoData.getNickName());
                    }
                    mLiveActivityCallback.roomInfoGot();
                    // The viewer list is initialised with the shower's vsId, converted to a
                    // string, after the activity has been told room info is available.
                    mViewerViewsWrapper.initViewerList(Integer.toString(roomInfo.getShowerInfoData().getVsId()));
                    break;
                case MSG_HOT_VIEWER_INFO_GOT:
                    // Rank data is applied only if the rank view has been opened. hideLoadingPage
                    // runs before the three lists are shown.
                    if (mContributeRankeView != null) {
                        mContributeRankeView.hideLoadingPage();
                        PlayerDataManager playerDataManager = PlayerDataManager.getInstance(mContext);
                        mContributeRankeView.showRankList(playerDataManager.getDayHotDataList(), playerDataManager.getWeekHotDataList(), playerDataManager.getAllHotDataList());
                    }
                    break;
                case MSG_SHOW_START_TIME:
                    showStartRoomTime();
                    break;
                case MSG_REQUEST_FAILED:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_CLICK_VIEWER_CARD:
                    ClickNameUserData clickNameUserData = (ClickNameUserData) msg.obj;
                    // A null card result means the lookup failed, so a failure toast is shown
                    // instead of the dialog content.
                    if (clickNameUserData != null) {
                        showViewerCardDialogermission(clickNameUserData);
                    } else {
                        mHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    }
                    break;
                case MSG_OPERATE_PERMISSION:
                    // Every operation result, including a tip-off, closes the card dialog before
                    // the toast. The message text was already chosen by the sender.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_FLEXIBLE_INDEX_ONE_IMAGE_DATA:
                    // The frames are built into an AnimationDrawable. When the data asks for
                    // animation it is set on the view and started. Otherwise only frame 0 is
                    // shown, still and unanimated, and the drawable is kept so stop calls stay
                    // harmless.
                    mFlexible1AnimDrawable = mFlexible1Data.getAnimationDrawable(mContext);
                    mFlexible1ImageView.setVisibility(View.VISIBLE);
                    if (mFlexible1Data.isShowAnim()) {
                        mFlexible1ImageView.setImageDrawable(mFlexible1AnimDrawable);
                        mFlexible1AnimDrawable = (AnimationDrawable) mFlexible1ImageView.getDrawable();
                        mFlexible1AnimDrawable.start();
                    } else {
                        mFlexible1ImageView.setImageDrawable(mFlexible1AnimDrawable.getFrame(0));
                    }

                    break;
                case MSG_SHOW_FLEXIBLE_INDEX_TWO_IMAGE_DATA:
                    mFlexible2AnimDrawable = mFlexible2Data.getAnimationDrawable(mContext);
                    mFlexible2ImageView.setVisibility(View.VISIBLE);
                    if (mFlexible2Data.isShowAnim()) {
                        mFlexible2ImageView.setImageDrawable(mFlexible2AnimDrawable);
                        mFlexible2AnimDrawable = (AnimationDrawable) mFlexible2ImageView.getDrawable();
                        mFlexible2AnimDrawable.start();
                    } else {
                        mFlexible2ImageView.setImageDrawable(mFlexible2AnimDrawable.getFrame(0));
                    }
                    break;
                case MSG_SHOW_FLEXIBLE_INDEX_THREE_IMAGE_DATA:
                    mFlexible3AnimDrawable = mFlexible3Data.getAnimationDrawable(mContext);
                    mFlexible3ImageView.setVisibility(View.VISIBLE);
                    if (mFlexible3Data.isShowAnim()) {
                        mFlexible3ImageView.setImageDrawable(mFlexible3AnimDrawable);
                        mFlexible3AnimDrawable = (AnimationDrawable) mFlexible3ImageView.getDrawable();
                        mFlexible3AnimDrawable.start();
                    } else {
                        mFlexible3ImageView.setImageDrawable(mFlexible3AnimDrawable.getFrame(0));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The parsed card data, or null on failure, is passed to mHandler as
     * MSG_SHOW_CLICK_VIEWER_CARD.
     */
    private PlayerDataManager.ClickNameInfoCallback mClickNameInfoCallback = new PlayerDataManager.ClickNameInfoCallback() {
        @Override
        public void parseCliclNameUSerData(ClickNameUserData clickNameUserData) {
            Message message = new Message();
            message.obj = clickNameUserData;
            message.what = MSG_SHOW_CLICK_VIEWER_CARD;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Each operation callback follows the same rule. Code 200 shows a localized success string for
     * that action. Any other code shows the server's responseMsg unchanged. All results go through
     * MSG_OPERATE_PERMISSION so the dialog is dismissed on the handler thread.
     */
    PlayerDataManager.OperateClickNameCallback mOperateUnSetGagClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.unset_gag_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    PlayerDataManager.OperateClickNameCallback mOperateSetGagClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.set_gag_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    PlayerDataManager.OperateClickNameCallback mOperateUnsetGagGMClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.unset_gagGM_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    PlayerDataManager.OperateClickNameCallback mOperateSetGagGMClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.set_gagGM_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    // 取消管理员成功
    PlayerDataManager.OperateClickNameCallback mOperateCancelAdminClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.player_card_cancel_admin_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    // 添加管理员成功   3 -> 2
    PlayerDataManager.OperateClickNameCallback mOperateAddAdminClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.player_card_add_admin_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    PlayerDataManager.OperateClickNameCallback mOperateCancelVipClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.player_card_cancel_vip_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    // 添加VIP成功  3 -> 1
    PlayerDataManager.OperateClickNameCallback mOperateAddVipClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
        @Override
        public void getDataRes(int code, String responseMsg) {
            Message message = new Message();
            message.what = MSG_OPERATE_PERMISSION;
            if(code == 200){
                message.obj = mContext.getResources().getString(R.string.player_card_add_vip_success);
            }else{
                message.obj = responseMsg;
            }
            mHandler.sendMessage(message);
        }
    };

    /**
     * Used by initAttention. Its result reaches the same handler case as the login-triggered
     * query.
     */
    PlayerDataManager.CheckRoomAttentionCallback mCheckRoomAttentionCallback = new PlayerDataManager.CheckRoomAttentionCallback() {
        @Override
        public void connectSuccess(boolean isAttention) {
            Message msg = new Message();
            msg.what = MSG_ATTENTION_STATUS_GOT;
            msg.obj = isAttention;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Blocks repeated follow requests while one is in flight. mAttentionCallback clears it whether
     * the request succeeds or fails.
     */
    private boolean isRequestAttentionNow = false;

    private View.OnClickListener mAttentionBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            // Without a login the click opens the login screen instead. With a login, a second tap
            // before the reply is ignored.
            if (mineData != null && mineData.isLogin()) {
                if (!isRequestAttentionNow) {
                    isRequestAttentionNow = true;
                    PlayerDataManager.getInstance(mContext).attentionRoom(mContext, Integer.parseInt(mLiveActivityCallback.getRoomId()), true, mAttentionCallback);
                }
            } else {
                ActivitySwitcher.entryLoginActivity(mContext);
            }
        }
    };


    DataManager.IHttpConnectResCallback mAttentionCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean flag) {
            if (flag) {
                Message msg = new Message();
                msg.what = MSG_ATTENTION_STATUS_CHANGE;
                msg.obj = true;
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(MSG_ATTENTION_FAILED);
            }
            isRequestAttentionNow = false;
        }
    };

    private View.OnClickListener mCloseBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onCloseBtnClick();
        }
    };

    /**
     * Opens the rank view, requests its data and fades the GL animation layer to opacity 0 so
     * effects do not draw over the rank list. closeContributeRankView restores it.
     */
    private View.OnClickListener mSicenceBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showContributeRankView();
            requestContributeRankData();
            hideAnimView();
        }
    };


    private View.OnClickListener mSendWordHintTvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chat input needs a logged-in user. The pager is locked before the editor opens so
            // typing gestures cannot swipe the overlay away.
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            if (mineData != null && mineData.isLogin()) {
                mMainViewPager.setNoScroll(true);
                mChatEditViewWrapper.setShowOrNot(true);
            } else {
                ActivitySwitcher.entryLoginActivity(mContext);
            }
        }
    };

    private View.OnClickListener mEmoticonBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            if (mineData != null && mineData.isLogin()) {
                mMainViewPager.setNoScroll(true);
                mChatEditViewWrapper.showEmoticonLayout();
            } else {
                ActivitySwitcher.entryLoginActivity(mContext);
            }
        }
    };

    private View.OnClickListener mGiftShowBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            if (mineData != null && mineData.isLogin()) {
                mMainViewPager.setNoScroll(true);
                mGiftLayoutWrapper.showRootLayout(true);
            } else {
                ActivitySwitcher.entryLoginActivity(mContext);
            }
        }
    };

    private View.OnClickListener mShareBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is created lazily and needs mContext to be an Activity. mRoomId is set
            // only by MSG_ROOM_INFO_GOT, so it is still null before room info arrives, and the
            // avatar bitmap comes from whatever the icon currently shows.
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog((Activity) mContext);
            }
            mShareDialog.showDialog(
                    mRoomId,
                    mShowerNameTv.getText().toString(),
                    avatarUrl,
                    Utils.drawableToBitamp(mShowerIconIv.getDrawable()));
        }
    };
    private boolean isLiveMute = false;
    private View.OnClickListener mLiveMuteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the local flag, swaps the icon between silence and voice, and reports the new
            // state. The broadcaster's host applies the actual mute.
            isLiveMute = !isLiveMute;
            mLiveMuteBtn.setBackgroundResource(
                    isLiveMute
                            ? R.mipmap.live_shower_silence
                            : R.mipmap.live_shower_voice
            );
            mBtnCallback.setLiveMute(isLiveMute);
        }
    };

    private View.OnClickListener mFlashBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onFlashBtnClick();
        }
    };
    private View.OnClickListener mMirrorBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onMirrorBtnClick();
        }
    };

    private View.OnClickListener mCameraSwitchBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onCameraSwitchBtnClick();
        }
    };

    private View.OnClickListener mShowerInfoLlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onShowerInfoBtnClick();
        }
    };
    private ViewerViewsWrapper.OnViewerAvatarClickListener mViewerAvatarClickListener = new ViewerViewsWrapper.OnViewerAvatarClickListener() {
        @Override
        public void OnAvatarClick(int viewerIndex, ViewerInfoData viewerInfoData) {
            showViewerCardDialog(viewerInfoData);
        }
    };
    /**
     * Handed to ChatViewWrapper and PlayerDataManager. GL animations load with this fragment as
     * the Cocos2dx listener, car and gift events feed the two rolling-subtitle wrappers, and enter
     * events go to showEnterMsg.
     */
    private AnimDataCallback mAnimDataCallback = new AnimDataCallback() {

        @Override
        public void showAnimData(AnimDataInterface animData) {
            animData.startLoadUrlToShowAnim(mContext, LiveFragment.this);
        }

        @Override
        public void showRollCarAnim(String levelCode, String senderName, String productName) {
            mRollCarAnimViewWrapper.addRollingSubtitles(levelCode, senderName, productName);
        }

        @Override
        public void showRollWordAnim(int senderLevel, int giftNumber, String giftImageUrl, String giftName, String senderName) {
            mRollWordsAnimViewWrapper.addRollingSubtitles(senderLevel, giftNumber, giftImageUrl, giftName, senderName);
        }

        @Override
        public void showEnterAnim(ChatMessageData chatMessageData) {
            showEnterMsg(chatMessageData);
        }
    };

    public interface AnimDataCallback {
        void showAnimData(AnimDataInterface animData);

        void showRollCarAnim(String levelCode, String senderName, String productName);

        void showRollWordAnim(int senderLevel, int giftNumber, String giftImageUrl, String giftName, String senderName);

        void showEnterAnim(ChatMessageData szLevelOrUbCode);
    }
    /**
     * The GL surface type used for gift animations. Key events pass straight to the Cocos2dx
     * implementation.
     */
    class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

        public LuaGLSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
            return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }


    /**
     * Share results are forwarded to the dialog, which is then closed if still visible. Nothing
     * happens if sharing was never opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShareDialog != null) {
            mShareDialog.onActivityResult(requestCode, resultCode, data);
            if (mShareDialog.isShowning()) {
                mShareDialog.closeDialog();
            }
        }
    }

    /**
     * A fresh rank view is created and attached on every open and faded in with bg_deepening. The
     * open button is made unclickable so a second view cannot stack on top, and the pager stays
     * locked until close.
     */
    public void showContributeRankView() {
        mMainViewPager.setNoScroll(true);
        mContributeRankeView = new ContributeRankViewWarppar(mContext, ContributeRankViewWarppar.UI_INLIVEROOM);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContributeFrameLayout.addView(mContributeRankeView, layoutParams);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bg_deepening);
        mContributeRankeView.startAnimation(animation);
        mCloseRankBtn = (ImageView) mContributeRankeView.findViewById(R.id.close_btn);

        mCloseRankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContributeRankView();
            }
        });
        mSicenceBtn.setClickable(false);

    }

    /**
     * The close button is disabled at once to stop a double close during the fade. Removal is
     * posted from onAnimationEnd with a 0 ms delay, so it runs after the animation callback
     * returns. Then the pager is unlocked and the GL layer's opacity restored.
     */
    private void closeContributeRankView() {
        mSicenceBtn.setClickable(true);
        mCloseRankBtn.setClickable(false);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bg_brighting);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mMainViewPager.setNoScroll(false);
                        mContributeRankeView.setVisibility(View.GONE);
                        mContributeFrameLayout.removeView(mContributeRankeView);
                        resetAnimView();
                    }
                }, 0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContributeRankeView.startAnimation(animation);
    }

    /**
     * Only a logged-in user's follow status is queried. Otherwise the button keeps its layout
     * visibility until the login listener or onViewCreated changes it.
     */
    private void initAttention() {
        MineData mineData = MineDataManager.getInstance(mContext).getMineData();
        if (mineData != null && mineData.isLogin()) {
            PlayerDataManager.getInstance(mContext).isRoomAttentioned(Integer.parseInt(mLiveActivityCallback.getRoomId()), mCheckRoomAttentionCallback);
        }
    }

    /**
     * Elapsed time becomes whole minutes by integer division. For example, 125000 ms gives 125000
     * / 60 = 2083, then 2083 / 1000 = 2, so "2" goes into the format string. The method then
     * reschedules itself 1000 * 30 = 30000 ms later through MSG_SHOW_START_TIME.
     */
    private void showStartRoomTime() {
        long secondMillis = (1000);
        long startMillis = System.currentTimeMillis() - mStartMillis;
        int starRoomMin = (int) startMillis / 60 / 1000;
        String startRoomText = String.format(mContext.getResources().getString(R.string.live_room_start_time), starRoomMin);
        mShowerIdTv.setText(startRoomText);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_START_TIME, secondMillis * 30);
    }

    /**
     * The room id is used only on the viewer side, where it replaces the start-time line the
     * broadcaster sees.
     */
    private void showRoomId(String roomId) {
        String roomIdText = String.format(mContext.getResources().getString(R.string.live_room_id_text), roomId);
        mShowerIdTv.setText(roomIdText);
    }

    /**
     * 预先加载用户卡片对话框
     */
    private void preShowCardDialog() {
        // Must run before any card is shown, because it both sets mPlayerDataManager and binds
        // every dialog view that showViewerCardDialog and the permission method use. The single
        // dialog is reused for every clicked viewer.
        mPlayerDataManager = PlayerDataManager.getInstance(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.player_view_user_card, null);

        mDialog = new Dialog(mContext, R.style.transparentWindowStyle);
        mDialog.setContentView(view);

        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);


        // The window attributes are read and written back unchanged, so only the horizontal-center
        // gravity, the animation style and cancel-on-outside-touch actually change.
        WindowManager.LayoutParams wl = window.getAttributes();

        window.setGravity(Gravity.CENTER_HORIZONTAL);

        window.setAttributes(wl);
        mDialog.setCanceledOnTouchOutside(true);
        mCardDialogContent = (LinearLayout) mDialog.findViewById(R.id.dialog_content);
        mUbUserLevel = (ImageView) mDialog.findViewById(R.id.user_level_pic);
        mUbUserTitle = (ImageView) mDialog.findViewById(R.id.user_title_pic);
        mShowerPic = (ImageView) mDialog.findViewById(R.id.shower_pic);
        mAvatarImg = (ImageView) mDialog.findViewById(R.id.avatar);
        mNickNameTv = (TextView) mDialog.findViewById(R.id.nickName);
        mVsIdTv = (TextView) mDialog.findViewById(R.id.vs_id);
        mUbBadgeListRv = (RecyclerView) mDialog.findViewById(R.id.player_card_badge_rv);

        operateTypeLl = (LinearLayout) mDialog.findViewById(R.id.operate_type);

        gagLl = (LinearLayout) mDialog.findViewById(R.id.gag_ll);
        operateGagTv = (TextView) mDialog.findViewById(R.id.operate_gag);
        mTipOffLl = (LinearLayout) mDialog.findViewById(R.id.tip_off_ll);

        gagGMLl = (LinearLayout) mDialog.findViewById(R.id.gagGM_ll);
        operateGagGMTv = (TextView) mDialog.findViewById(R.id.operate_gagGM);

        // player card permission
        playerCardPermissionLl = (LinearLayout) mDialog.findViewById(R.id.player_card_permission);
        operateAdminBtn = (Button) mDialog.findViewById(R.id.operate_admin);
        operateVipBtn = (Button) mDialog.findViewById(R.id.operate_vip);
    }

    /**
     * The dialog opens at once with a placeholder avatar and hidden content, which appear when the
     * lookup returns. mActorId is resolved from room info only the first time. If it cannot be
     * found, a failure toast is posted and the dialog stays empty.
     */
    private void showViewerCardDialog(ViewerInfoData viewerInfoData) {
        mAvatarImg.setImageResource(R.mipmap.sys_info_logo);
        mCardDialogContent.setVisibility(View.INVISIBLE);

        mDialog.show();


        if (TextUtils.isEmpty(mActorId)) {
            RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mLiveActivityCallback.getRoomId());
            if (roomInfo != null)
                mActorId = String.valueOf(roomInfo.getShowerInfoData().getVsId());

            if (mActorId == null || TextUtils.isEmpty(mActorId)) {
                mHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
            } else {
                mPlayerDataManager.requestClickNameInfoWithHttp(viewerInfoData.getViewerVsId(), viewerInfoData.isClickNameIssuperMananger(), mActorId, mClickNameInfoCallback);
            }
        } else {
            mPlayerDataManager.requestClickNameInfoWithHttp(viewerInfoData.getViewerVsId(), viewerInfoData.isClickNameIssuperMananger(), mActorId, mClickNameInfoCallback);
        }


    }

    private void showViewerCardDialogermission(final ClickNameUserData clickNameUserData) {
        // Because the dialog is reused, every optional row and button is reset to its default here
        // before the clicked user's data decides what to show again.
        mCardDialogContent.setVisibility(View.VISIBLE);
        mUbUserTitle.setVisibility(View.GONE);
        mShowerPic.setVisibility(View.GONE);

        operateTypeLl.setVisibility(View.GONE);
        gagLl.setVisibility(View.GONE);
        gagGMLl.setVisibility(View.GONE);
        mTipOffLl.setVisibility(View.VISIBLE);

        playerCardPermissionLl.setVisibility(View.GONE);
        operateAdminBtn.setVisibility(View.GONE);
        operateVipBtn.setVisibility(View.GONE);

        String ubUserLevelPic = clickNameUserData.getUbUserLevelPic();
        String ubUserTitlePic = clickNameUserData.getUbUserTitlePic();
        String avatar = clickNameUserData.getAvatar();
        String nickName = clickNameUserData.getNickName();
        String vsId = clickNameUserData.getVsId();


        // When the clicked user is the shower, the level badge is a local resource found through
        // the shower's code and the shower picture is shown. Otherwise the level picture URL is
        // loaded with Picasso, which is also the path when no room info is cached.
        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mLiveActivityCallback.getRoomId());
        if (roomInfo != null)
            if(TextUtils.equals(clickNameUserData.getVsId(),String.valueOf(roomInfo.getShowerInfoData().getVsId()))){
                mShowerPic.setVisibility(View.VISIBLE);
                BadgeDefine badgeDefine = new BadgeDefine(mContext);
                mUbUserLevel.setImageResource(badgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(roomInfo.getShowerInfoData().getCode())));
            }else{
                Picasso.with(mContext).load(ubUserLevelPic).into(mUbUserLevel);
            }
        else
            Picasso.with(mContext).load(ubUserLevelPic).into(mUbUserLevel);
        // 徽章设定
        ArrayList<UserWeekBadge> bitMapList = getPlayerCardWeekBadge(clickNameUserData.getUbBadgeList());
        // Owned and missing week badges are merged by getPlayerCardWeekBadge. A new adapter and
        // horizontal layout manager are set on every show, so old badges never carry over.
        PlayCardWeekBadgeRecyclerAdapter playCardWeekBadgeRecyclerAdapter = new PlayCardWeekBadgeRecyclerAdapter();
        playCardWeekBadgeRecyclerAdapter.setBitMapListData(bitMapList);
        mUbBadgeListRv.setAdapter(playCardWeekBadgeRecyclerAdapter);
        MyLayoutManager linearLayoutManagerHorizontal = new MyLayoutManager(mContext);
        linearLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        mUbBadgeListRv.setLayoutManager(linearLayoutManagerHorizontal);
        mUbBadgeListRv.setVisibility(View.VISIBLE);

        // The title image is shown only when a URL is present. It was hidden during the reset
        // above.
        if (!TextUtils.isEmpty(ubUserTitlePic)) {
            mUbUserTitle.setVisibility(View.VISIBLE);
            new ImageData(ubUserTitlePic).showImageToView(mContext,mUbUserTitle);
        }

        String avatarUrl = avatar;
        if (!TextUtils.isEmpty(avatar)) {
            Picasso
                    .with(mContext)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.sys_info_logo)
                    .into(mAvatarImg);
        }

        mNickNameTv.setText(nickName);

        mVsIdTv.setText("ID:" + vsId);


        // 禁言 举报 操作权限 设定
        if (mMineData.isLogin()) {
            // A global user type of 11 overrides the per-room type that mGotUserTypeCallback
            // stored in MineData.
            int cardUserType;
            if (mMineData.getUserType() == 11) {
                cardUserType = 11;
            } else {
                cardUserType = mMineData.getCurrentRoomUserType();
            }

            // Type 11 never offers tip-off. On a non-11 target it shows both gag toggles. Type 2
            // shows the gag toggle only on type-3 targets. Types 1 and 3 get only the operate row
            // with tip-off. Any other type leaves the reset defaults.
            if (cardUserType == 11) {
                if (clickNameUserData.isClickNameIssuperMananger()) {
                    // user type 11
                    clickNameUserData.setUserType("11");
                    // operate
                    mTipOffLl.setVisibility(View.GONE);
                } else {
                    // operate
                    operateTypeLl.setVisibility(View.VISIBLE);
                    mTipOffLl.setVisibility(View.GONE);
                    if (clickNameUserData.isGagUser()) {
                        gagLl.setVisibility(View.VISIBLE);
                        operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                    } else {
                        gagLl.setVisibility(View.VISIBLE);
                        operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                    }

                    if (clickNameUserData.isGagGMUser()) {
                        gagGMLl.setVisibility(View.VISIBLE);
                        operateGagGMTv.setText(mContext.getResources().getString(R.string.unset_gagGM));
                    } else {

                        gagGMLl.setVisibility(View.VISIBLE);
                        operateGagGMTv.setText(mContext.getResources().getString(R.string.set_gagGM));
                    }

                }
            } else if (cardUserType == 2) {
                if (Integer.valueOf(clickNameUserData.getUserType()) == 3) {
                    // operate
                    operateTypeLl.setVisibility(View.VISIBLE);
                    mTipOffLl.setVisibility(View.VISIBLE);
                    if (clickNameUserData.isGagUser()) {
                        gagLl.setVisibility(View.VISIBLE);
                        operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                    } else {
                        gagLl.setVisibility(View.VISIBLE);
                        operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                    }
                }
            } else if (cardUserType == 1) {
                operateTypeLl.setVisibility(View.VISIBLE);
                mTipOffLl.setVisibility(View.VISIBLE);
            } else if(cardUserType == 3) {
                operateTypeLl.setVisibility(View.VISIBLE);
                mTipOffLl.setVisibility(View.VISIBLE);
            }

            // Applies only when the current user is the room's broadcaster and the card is not
            // their own. mActorId must already hold a numeric id here, which the lookup guaranteed
            // before the card could load. The target's type then decides which admin and VIP
            // toggles appear.
            if (mMineData.getMineId() == Integer.valueOf(mActorId) && mMineData.getMineId() != Integer.valueOf(clickNameUserData.getVsId())) {
                switch (Integer.valueOf(clickNameUserData.getUserType())) {
                    case 11:// 11 超级管理员
                        break;
                    case 1:// 1 VIP
                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                        operateAdminBtn.setVisibility(View.VISIBLE);
                        operateAdminBtn.setText(R.string.player_card_add_admin);
                        operateVipBtn.setVisibility(View.VISIBLE);
                        operateVipBtn.setText(mContext.getResources().getString(R.string.player_card_cancel_vip));
                        break;
                    case 2:// 2 挂名房管
                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                        operateAdminBtn.setVisibility(View.VISIBLE);
                        operateAdminBtn.setText(R.string.player_card_cancel_admin);
                        break;
                    case 3:// 3 用户
                        operateTypeLl.setVisibility(View.VISIBLE);
                        if (clickNameUserData.isGagUser()) {
                            gagLl.setVisibility(View.VISIBLE);
                            operateGagTv.setText(mContext.getResources().getString(R.string.unset_gag));
                        } else {
                            gagLl.setVisibility(View.VISIBLE);
                            operateGagTv.setText(mContext.getResources().getString(R.string.set_gag));
                        }
                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                        operateAdminBtn.setVisibility(View.VISIBLE);
                        operateAdminBtn.setText(R.string.player_card_add_admin);
                        operateVipBtn.setVisibility(View.VISIBLE);
                        operateVipBtn.setText(mContext.getResources().getString(R.string.player_card_add_vip));
                        break;
                    default:
                        break;
                }


            }


            // All listeners are set again on every show because they capture this card's
            // clickNameUserData. A tip-off sends no request and only shows the success toast.
            mTipOffLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = MSG_OPERATE_PERMISSION;
                    message.obj = mContext.getResources().getString(R.string.tip_off_success);
                    mHandler.sendMessage(message);
                }
            });

            gagLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both gag directions send the same timeout string "2". The current gag state
                    // picks the unset or set request.
                    String timeout = String.valueOf(2);
                    if (clickNameUserData.isGagUser()) {
                        mPlayerDataManager.requestUnsetGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), timeout, mLiveActivityCallback.getRoomId(), mOperateUnSetGagClickNameCallback);
                    } else {
                        mPlayerDataManager.requestGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), timeout, mLiveActivityCallback.getRoomId(), mOperateSetGagClickNameCallback);
                    }
                }
            });

            gagGMLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickNameUserData.isGagGMUser()) {
                        mPlayerDataManager.requestUnsetGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateUnsetGagGMClickNameCallback);
                    } else {
                        mPlayerDataManager.requestGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateSetGagGMClickNameCallback);

                    }
                }
            });

            // 管理员
            operateAdminBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles by the target's current type: type 2 is removed as room
                    // admin, and any other type is added. The VIP button below does the same with
                    // type 1.
                    String userType = clickNameUserData.getUserType();
                    if (Integer.valueOf(userType) == 2) {
                        // 取消管理员
                        mPlayerDataManager.requestCancelRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(),mLiveActivityCallback.getRoomId(),mOperateCancelAdminClickNameCallback);
                    } else {
                        // 添加管理员
                        mPlayerDataManager.requestAddRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(),mLiveActivityCallback.getRoomId(),mOperateAddAdminClickNameCallback);
                    }
                }
            });

            // vip用户
            operateVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userType = clickNameUserData.getUserType();
                    if (Integer.valueOf(userType) == 1) {
                        // 取消VIP用户
                        mPlayerDataManager.requestcancelRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(),mLiveActivityCallback.getRoomId(),mOperateCancelVipClickNameCallback);
                    } else {
                        // 添加VIP用户
                        mPlayerDataManager.requestAddRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(),mLiveActivityCallback.getRoomId(),mOperateAddVipClickNameCallback);
                    }
                }
            });
        }

    }


    // WeekBadge Data Change To Bitmap
    // show to player card
    private ArrayList<UserWeekBadge> getPlayerCardWeekBadge(ArrayList<UserWeekBadge> arrayList) {
        // 此处判断徽章类型 若为1则showimage 若为2则显示drawable
        WeekBadgeDefine weekBadgeDefine = new WeekBadgeDefine();
        // Each badge the user owns becomes a colored bitmap (type 2) when its code is known
        // locally, or a URL entry (type 1) when it is not. Known codes are removed from the map,
        // and the leftovers are added in black and white. For example, a map {A,B,C} and owned
        // {A,X} give A colored, X by URL, then B and C grey in HashMap order.
        HashMap<String, Integer> weekBadgeResMap = weekBadgeDefine.getWeekBadgeResMap();
        ArrayList<UserWeekBadge> weekBadgeArrayList = new ArrayList<UserWeekBadge>();
        for (UserWeekBadge userWeekBadge : arrayList) {
            Integer existWeekBadgeResId = weekBadgeDefine.getResIdByText(userWeekBadge.getBadgeCode());
            weekBadgeResMap.remove(userWeekBadge.getBadgeCode());
            if (existWeekBadgeResId == null){
                weekBadgeArrayList.add(new UserWeekBadge(1, null,userWeekBadge.getBadgeurl()));
            } else{
                Drawable drawable = mContext.getResources().getDrawable(existWeekBadgeResId);
                Bitmap bitmap = Utils.drawableToBitamp(drawable);
                weekBadgeArrayList.add(new UserWeekBadge(2, bitmap,""));
            }
        }
        Iterator iterator = weekBadgeResMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            Integer value = (Integer) mapEntry.getValue();
            Drawable drawable = mContext.getResources().getDrawable(value);
            Bitmap bitmap = Utils.drawableToBitamp(drawable);
            bitmap = Utils.convertToBlackWhite(bitmap);
            weekBadgeArrayList.add(new UserWeekBadge(2, bitmap,""));
        }

        return weekBadgeArrayList;
    }


    /**
     * Holds the single badge ImageView for each row of the card's badge list.
     */
    class PlayCardWeekrBadgeViewHodler extends RecyclerView.ViewHolder {

        private final ImageView iv_actor_badge;

        public PlayCardWeekrBadgeViewHodler(View itemView) {
            super(itemView);
            iv_actor_badge = (ImageView) itemView.findViewById(R.id.actor_badge_iv);

        }
    }

    /**
     * setBitMapListData must run before the adapter is attached, because getItemCount reads the
     * list directly. Type 1 rows load their URL with Picasso and type 2 rows show the prepared
     * bitmap.
     */
    class PlayCardWeekBadgeRecyclerAdapter extends RecyclerView.Adapter<PlayCardWeekrBadgeViewHodler> {
        private List<UserWeekBadge> mBadgeDataList;

        @Override
        public PlayCardWeekrBadgeViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout is inflated with the application context, and the parent is passed
            // only for layout parameters, not attached.
            View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.player_card_week_badge, parent, false);
            PlayCardWeekrBadgeViewHodler playCardWeekrBadgeViewHodler = new PlayCardWeekrBadgeViewHodler(view);
            return playCardWeekrBadgeViewHodler;
        }

        @Override
        public void onBindViewHolder(PlayCardWeekrBadgeViewHodler holder, int position) {
            ImageView iv_actor_badge = holder.iv_actor_badge;
            UserWeekBadge userWeekBadge = mBadgeDataList.get(position);
            if (userWeekBadge.getType() == 1) {
                Picasso.with(mContext).load(userWeekBadge.getBadgeurl()).fit().into(iv_actor_badge);
            } else if (userWeekBadge.getType() == 2) {
                iv_actor_badge.setImageBitmap(userWeekBadge.getBitmap());
            }

        }

        @Override
        public int getItemCount() {
            return mBadgeDataList.size();
        }

        public void setBitMapListData(List badgeDataList) {
            mBadgeDataList = badgeDataList;
        }
    }

    /**
     * Runs on the GL thread through queueEvent. It builds {"type":"opacity","value":"0"} and
     * passes it to LuaJavaBridge.callLuaFunctionWithString with sLuaFunctionID, which hides the
     * animation layer while the rank view is open.
     */
    private void hideAnimView() {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                String opacityStr = "0";
                String jsonStr = null;
                JSONObject js = new JSONObject();
                try {
                    js.put("type", "opacity");
                    js.put("value", opacityStr);
                    jsonStr = js.toString();
                    jsonStr.replaceAll("\\/", "/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LuaJavaBridge.callLuaFunctionWithString(LuaJavaBridge.sLuaFunctionID, jsonStr);
            }
        });
    }

    /**
     * Matches hideAnimView but sends opacity "255". It is called once the rank view has been
     * removed.
     */
    private void resetAnimView() {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                String opacityStr = "255";
                String jsonStr = null;
                JSONObject js = new JSONObject();
                try {
                    js.put("type", "opacity");
                    js.put("value", opacityStr);
                    jsonStr = js.toString();
                    jsonStr.replaceAll("\\/", "/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LuaJavaBridge.callLuaFunctionWithString(LuaJavaBridge.sLuaFunctionID, jsonStr);
            }
        });
    }

    /**
     * Must run after onCreateView has bound mAnimFrameLayout. The surface is drawn on top and made
     * translucent, with an 8-bit RGBA, 16-bit depth and no-stencil config, so animations overlay
     * the layout. The renderer is set last, after the config and container are in place.
     */
    public void initGLSurfaceView() {

        mGLSurfaceView = onCreateAnimView();

        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mAnimFrameLayout.addView(mGLSurfaceView);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());

    }

    public LuaGLSurfaceView onCreateAnimView() {
        return new LuaGLSurfaceView(mContext);
    }

    /**
     * No-op: Cocos2dx dialog requests show nothing in this overlay.
     */
    @Override
    public void showDialog(String pTitle, String pMessage) {

    }

    @Override
    public void runOnGLThread(final Runnable pRunnable) {
        // Work that Cocos2dx asks to run on its GL thread is queued on this fragment's surface.
        mGLSurfaceView.queueEvent(pRunnable);
    }

    /**
     * No-op: Cocos2dx text-input dialogs are ignored here, and chat input goes through
     * ChatEditViewWrapper instead.
     */
    @Override
    public void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {

    }
}
