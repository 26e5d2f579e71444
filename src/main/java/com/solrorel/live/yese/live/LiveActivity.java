/*
 * Runs one live room screen in one of three modes, picked by an intent extra: a streamer
 * broadcasting from the camera, or a viewer playing a stream in the full layout or the PC layout.
 * For a streamer, onCreate shows the pre-live panel; the start-room callback then moves to the
 * live panel, and a confirmed close moves to the finish panel. For a viewer, onCreate starts
 * playback at once and shows the live panel. Callback objects held in fields are handed to the
 * panels and wrappers, and start and close results pass through mHandler before views change. The
 * room id, push URL, viewer count and start and end times sit in fields that these callbacks fill
 * in and later readers use.
 */
package com.solrorel.live.yese.live;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.MyLayoutManager;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.live.data.LiveDataManager;
import com.solrorel.live.yese.live.viewWrapper.CameraPreViewWrapper;
import com.solrorel.live.yese.live.viewWrapper.PlayViewWrapper;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.ArrayList;
import java.util.List;

// TODO onSaveInstance & onRestoreInstance
public class LiveActivity extends AppCompatActivity {

    private static final String TAG = "LiveActivity";
    /**
     * Static, so once roomInfoGot sets it to 1 it stays 1 for every later instance in the same
     * process; this class never resets it.
     */
    private static int FLAG_ROOMINFO_GOT = 0;

    /**
     * Values for EXTRA_UI_TYPE. onCreate uses UI_TYPE_SHOWER_LIVE when the extra is absent, and
     * the two viewer types differ here only in the boolean passed to PlayViewWrapper.
     */
    public final static int UI_TYPE_SHOWER_LIVE = 1;
    public final static int UI_TYPE_VIEWER_FULL = 2;
    public final static int UI_TYPE_VIEWER_PC = 3;

    /**
     * Intent extra keys, read in onCreate and read again in onNewIntent when the request is
     * forwarded to the player screen.
     */
    public final static String EXTRA_UI_TYPE = "extraUiType";
    public final static String EXTRA_ROOM_ID = "extraRoomId";
    public final static String EXTRA_LIVE_RTMP = "extraLiveRtmp";
    public final static String EXTRA_VIEWER_NUM = "extraViewerNum";

    /**
     * Milliseconds allowed between two back presses for a viewer to leave through showViewerTips.
     */
    private final static long BACK_PRESS_INTERVAL = 2 * 1000;

    // 常用
    private LayoutInflater mInflater;
    private ViewGroup mRootView;
    private FrameLayout mPlayLayout;
    private GLSurfaceView mCameraPreView;
    private View mPreLiveCoverView;
    private FragmentViewManager mFragViewManager;
    private FragmentViewWrapper mCurrFragViewWrapper;
    private ViewGroup mUiViewGroup;
    private PlayViewWrapper mPlayViewWrapper;
    /**
     * The room id and push URL come only from PreLiveFragment through onStartRoomInfoGot, so they
     * stay null for viewers, and for a streamer until that callback runs.
     */
    private String mRoomId;
    private String mOutStreamUrl;
    private int mViewerNum;
    private boolean mIsShowerLive;
    private String mLiveRtmp;
    /**
     * Wall clock stamps taken when the room start succeeds and when the streamer confirms closing;
     * getWatchTime turns their difference into minutes.
     */
    private long mStartLiveTimeCount;
    private long mOverLiveTimeCount;

    // 主播
    private boolean mRecording = false;
    /**
     * Created only when mLiveType is UI_TYPE_SHOWER_LIVE; the lifecycle methods guard their calls
     * to it with that same check.
     */
    private CameraPreViewWrapper mCameraPreViewWrapper;
    /**
     * Holds the torch state last requested through onFlashClick; it starts as off.
     */
    private boolean isFlashOpened = false;
    // 主播、观众通用
    private int mIntentRoomId = 0;

    /**
     * Message codes for mHandler, sent by mPreLiveBtnCb and closeRoomCallBack.
     */
    private final static int MSG_START_ROOM_SUCCESS = 1;
    private final static int MSG_CLOSE_ROOM_SUCCESS = 2;

    /**
     * Copied from EXTRA_UI_TYPE in onCreate and not changed afterwards, so it decides camera or
     * player for the activity's whole lifetime.
     */
    private int mLiveType = 0;

    /**
     * Set only by the exit dialog's cancel button. It gates both the switch to the finish panel
     * and the close failure toast.
     */
    private boolean isCloseShow = false;
    //判断尺寸用
    private int mKeyHeight;
    /**
     * Time of the last back press that did not exit. Zero means none yet, so a viewer's first
     * press always shows the toast.
     */
    private long mLastBackPressTime = 0;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Start
     * and close results are therefore acted on there, in order: a start runs startStream before
     * the live panel appears, and a close switches to the finish panel before the stream stops.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_START_ROOM_SUCCESS:
                    startStream();
                    switchToLiveUi(true);
                    break;
                case MSG_CLOSE_ROOM_SUCCESS:
                    if (isCloseShow) {
                        switchToOverLiveUi();
                        stopStream();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives the result of requestCloseLive. On success it only posts MSG_CLOSE_ROOM_SUCCESS,
     * and the handler acts on it only if isCloseShow is set. On failure the toast appears only for
     * a close the user confirmed, so closes started by onCloseRoomMsgReceive or onNewIntent fail
     * without a message.
     */
    private CloseRoomCallBack closeRoomCallBack = new CloseRoomCallBack() {
        @Override
        public void getDataRes(boolean connectSuccess) {
            if (connectSuccess) {
                mHandler.sendEmptyMessage(MSG_CLOSE_ROOM_SUCCESS);
            } else {
                if (isCloseShow) {
                    Toast.makeText(LiveActivity.this, R.string.player_close_fail_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Callbacks given to PreLiveFragment. The expected order is onStartRoomInfoGot, then
     * onStartRoomSuccess, because startStream reads mOutStreamUrl, and only onStartRoomInfoGot
     * sets it.
     */
    private PreLiveFragment.PreLiveCallback mPreLiveBtnCb =
            new PreLiveFragment.PreLiveCallback() {
                @Override
                public void onFinishBtnClick() {
                    finish();
                }

                @Override
                public void onProtocalBtnClick() {
                }

                @Override
                public void onStartRoomSuccess() {
                    // This is the start point for the minutes shown on the finish panel.
                    mStartLiveTimeCount = System.currentTimeMillis();
                    Log.d("watchTime", "" + mStartLiveTimeCount);
                    mHandler.sendEmptyMessage(MSG_START_ROOM_SUCCESS);

                }

                // Stores the ids that closeLive, getRoomID and the getRoomId fallback read later.
                @Override
                public void onStartRoomInfoGot(String roomId, String outUrl) {
                    mRoomId = roomId;
                    mOutStreamUrl = outUrl;
                }
            };

    /**
     * Callbacks given to LiveFragment. setViewerNum keeps mViewerNum current for the exit dialog
     * text and for getWatchNum.
     */
    private LiveFragment.BtnCallback mLiveBtnCb =
            new LiveFragment.BtnCallback() {
                @Override
                public void onFlashBtnClick() {
                    onFlashClick();
                }

                @Override
                public void onMirrorBtnClick() {

                }

                @Override
                public void onCameraSwitchBtnClick() {
                    onSwitchCamera();
                }

                @Override
                public void onCloseBtnClick() {
                    showExitTips(mIsShowerLive);
                }

                @Override
                public void onShowerInfoBtnClick() {
                    preShowShowerCardDialog();
                }

                @Override
                public void setViewerNum(int num) {
                    mViewerNum = num;
                }

                // Goes straight to the camera wrapper with no null check, so this button path
                // depends on streamer mode.
                @Override
                public void setLiveMute(boolean isMute) {
                    mCameraPreViewWrapper.setStreamerAudioMute(isMute);
                }
            };
    private FinishLiveFragment.BtnCallback mFinishVieBtnCallback =
            new FinishLiveFragment.BtnCallback() {
                @Override
                public void onFinishBtnClick() {
                    finish();
                }

            };

    /**
     * Camera wrapper events. Once the push stream opens, the start-room request is sent again and
     * its result is ignored.
     */
    private CameraPreViewWrapper.CameraViewCallback mCameraViewCallback =
            new CameraPreViewWrapper.CameraViewCallback() {
                @Override
                public void onCameraInitDone() {
                    // do nothing.
                }

                @Override
                public void onStreamOpenSuccess() {
                    LiveDataManager.getInstance(LiveActivity.this).reRequestStartRoom(
                            new DataManager.IHttpConnectResCallback() {
                                @Override
                                public void getDataRes(boolean connectSuccess) {
                                }
                            }
                    );
                }
            };

    /**
     * Shared by LiveFragment and PlayViewWrapper, so room messages and playback events from either
     * one come back to this activity.
     */
    private LiveActivityCallback mLiveActivityCallback =
            new LiveActivityCallback() {

                @Override
                public String getRoomId() {
                    // The intent room id wins when it is positive. For example, an intent id of
                    // 1234 returns "1234", while 0 falls back to mRoomId, which may still be null.
                    return mIntentRoomId > 0 ? Integer.toString(mIntentRoomId) : mRoomId;
                }

                @Override
                public String getActorId() {
                    return "";
                }

                @Override
                public String getActorName() {
                    return "";
                }

                // The player is told about the close in every mode. Only a streamer also requests
                // the close and stops pushing; isCloseShow stays false on this path, so the finish
                // panel does not appear from it alone.
                @Override
                public void onCloseRoomMsgReceive() {
                    if (mPlayViewWrapper != null) {
                        mPlayViewWrapper.onCloseRoom();
                    }

                    if (mIsShowerLive) {
                        closeLive();
                        stopStream();
                    }
                }

                @Override
                public void onAFKMsgReceive(boolean on) {
                    if (mPlayViewWrapper != null) {
                        mPlayViewWrapper.onAFKMsg(on);
                    }
                }

                @Override
                public int getKeyboardHeight() {
                    return mKeyHeight;
                }

                // Viewers restart playback with the RTMP address stored in the RoomInfo for this
                // room id, if one is cached. The streamer only sets the flag.
                @Override
                public void roomInfoGot() {
                    RoomInfo roomInfo = PlayerDataManager.getInstance(LiveActivity.this).getRoomInfo(getRoomId());
                    if (mLiveType != UI_TYPE_SHOWER_LIVE) {
                        if (roomInfo != null) {
                            mPlayViewWrapper.startPlayLive(roomInfo.getRtmp());
                        }
                    }

                    FLAG_ROOMINFO_GOT = 1;
                }

                @Override
                public void playEnd() {
                    // Playback events are forwarded only while the live panel is current; they are
                    // dropped on the other panels.
                    if (mCurrFragViewWrapper instanceof LiveFragment) {
                        ((LiveFragment) mCurrFragViewWrapper).playLiveEnded();
                    }
                }

                @Override
                public void playStart() {
                    if (mCurrFragViewWrapper instanceof LiveFragment) {
                        ((LiveFragment) mCurrFragViewWrapper).playLiveStarted();
                    }
                }

                @Override
                public void finishActivity() {
                    finish();
                }

            };
    /**
     * Supplies the finish panel with its figures. The name and avatar come from the signed-in
     * user's own data, not from room info.
     */
    private LiveActivityForFinishLiveCallBack mLiveActivityForFinishCallback =
            new LiveActivityForFinishLiveCallBack() {
                @Override
                public String getWatchTime() {
                    // Integer division truncates twice. For example, a start at 1,000,000 and an
                    // end at 1,185,000 give 185,000 ms, then 185 s, then "3" minutes.
                    String connectTime = "" + (int) Math.floor((mOverLiveTimeCount - mStartLiveTimeCount) / 1000 / 60);
                    return connectTime;
                }

                @Override
                public String getWatchNum() {
                    return "" + mViewerNum;
                }

                @Override
                public String getActorName() {
                    return MineDataManager.getInstance(LiveActivity.this).getMineData().getMineName();
                }

                @Override
                public ImageData getAvatarImageData() {
                    return MineDataManager.getInstance(LiveActivity.this).getMineData().getMineImageData();
                }

                @Override
                public String getRoomId() {
                    return mIntentRoomId > 0 ? Integer.toString(mIntentRoomId) : mRoomId;
                }
            };


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown, whether streaming or
        // watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);

        mInflater = LayoutInflater.from(this);
        // 获取输入的roomId,根据roomId与后台交互
        Intent intent = getIntent();
        // A missing room id defaults to 0, which getRoomId and preShowShowerCardDialog treat as
        // "use mRoomId instead".
        mLiveType = intent.getIntExtra(EXTRA_UI_TYPE, UI_TYPE_SHOWER_LIVE);

        mIntentRoomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);
        mLiveRtmp = intent.getStringExtra(EXTRA_LIVE_RTMP);
        mViewerNum = intent.getIntExtra(EXTRA_VIEWER_NUM, 0);

        mRootView = (ViewGroup) findViewById(R.id.live_root_view);
        mCameraPreView = (GLSurfaceView) findViewById(R.id.live_camera_view);
        // Marks a broadcast in progress in app-wide state; onDestroy clears it again for this
        // mode.
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            VshowApp.isLivingNow = true;
            mCameraPreViewWrapper = new CameraPreViewWrapper(this, mCameraPreView, mCameraViewCallback);
        }

        mPreLiveCoverView = findViewById(R.id.pre_live_cover_view);
        mUiViewGroup = (ViewGroup) findViewById(R.id.live_ui_layout);
        mPlayLayout = (FrameLayout) findViewById(R.id.live_play_layout);

        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度

        // This threshold tells a keyboard from ordinary layout changes. For example, a 1920 px
        // display gives 640 px.
        mKeyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // With a 640 px threshold, a bottom edge moving from 1920 to 1100 (820 px up)
                // counts as the keyboard opening, and moving back down by more than 640 px counts
                // as it closing. Zero bottoms are ignored because they come from layouts before
                // the first measure. On the pre-live panel the camera wrapper receives the old
                // full height; any other panel is cast to LiveFragment.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > mKeyHeight)) {
                    if (mCurrFragViewWrapper instanceof PreLiveFragment) {
                        mCameraPreViewWrapper.staticCameraPreViewHeight(oldBottom - oldTop);
                    } else {
                        ((LiveFragment) mCurrFragViewWrapper).keyboardShown();
                    }
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
                    if (!(mCurrFragViewWrapper instanceof PreLiveFragment)) {
                        ((LiveFragment) mCurrFragViewWrapper).keyboardHiden();
                    }
                }
            }
        });


        // Runs on each draw until the preview has a non-zero size. It then replaces the layout
        // params with that fixed pixel size, so later resizes of the root, such as the keyboard
        // shrinking it, no longer change the preview's width and height. isInitCameraView makes
        // this happen once.
        mCameraPreView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                if (!isInitCameraView) {
                    int height = mCameraPreView.getHeight();
                    int width = mCameraPreView.getWidth();

                    if (height != 0 && width != 0) {
                        mCameraPreView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                        isInitCameraView = true;
                    }
                }
            }
        });

        // Same one-time size pin for the player container, guarded by isInitPlayView.
        mPlayLayout.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                if (!isInitPlayView) {
                    int height = mPlayLayout.getHeight();
                    int width = mPlayLayout.getWidth();

                    if (height != 0 && width != 0) {
                        mPlayLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                        isInitPlayView = true;
                    }
                }
            }
        });

        // Every panel swap goes through this manager, which shows each new panel inside
        // mUiViewGroup.
        mFragViewManager = new FragmentViewManager(mUiViewGroup);
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            mCurrFragViewWrapper =
                    new PreLiveFragment(LiveActivity.this,
                            mUiViewGroup, "PreLiveFragment",
                            mPreLiveBtnCb);
            mFragViewManager.showFragmentView(mCurrFragViewWrapper);

            // The streamer never plays a stream, so the player container is taken out of the
            // hierarchy.
            mRootView.removeView(mPlayLayout);
        } else {
            // Only the viewer branch creates mPlayViewWrapper, and the same callback serves both
            // layouts; the last argument is false for the PC type and true otherwise.
            if (mLiveType == UI_TYPE_VIEWER_PC) {
                mPlayViewWrapper = new PlayViewWrapper(LiveActivity.this, mPlayLayout, mLiveActivityCallback, false);
            } else {
                mPlayViewWrapper = new PlayViewWrapper(LiveActivity.this, mPlayLayout, mLiveActivityCallback, true);
            }

            // Playback starts from the intent's RTMP address right away; roomInfoGot may later
            // start it again with the address from room info.
            mPlayViewWrapper.startPlayLive(mLiveRtmp);
            mRootView.removeView(mCameraPreView);
            mRootView.removeView(mPreLiveCoverView);

            switchToLiveUi(false);
        }
    }

    /**
     * Shows the live panel. isShowerLive also becomes mIsShowerLive, which later decides between
     * the exit dialog and the double-back exit. A streamer's panel is marked as started at once,
     * while a viewer's panel gets the count from the intent.
     */
    private void switchToLiveUi(boolean isShowerLive) {
        mIsShowerLive = isShowerLive;
        mCurrFragViewWrapper =
                new LiveFragment(LiveActivity.this, mUiViewGroup,
                        mIsShowerLive,
                        "LiveFragment",
                        mLiveBtnCb,
                        mLiveActivityCallback);
        mFragViewManager.showFragmentView(mCurrFragViewWrapper);

        mPreLiveCoverView.setVisibility(View.INVISIBLE);

        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            ((LiveFragment) mCurrFragViewWrapper).playLiveStarted();
        } else {
            ((LiveFragment) mCurrFragViewWrapper).updateViewerNum(mViewerNum);
        }
    }

    /**
     * Only an intent flagged with gotoplayerroomflag equal to 1 is handled. A streamer who is
     * already live is closed and stopped first. This screen then finishes, and the player screen
     * opens with the new intent's extras, using the PC viewer type when none is given.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int isGotoplayer = intent.getIntExtra("gotoplayerroomflag", 0);
        if (isGotoplayer == 1) {
            if (mIsShowerLive) {
                closeLive();
                stopStream();
            }

            finish();
            ActivitySwitcher.entryPlayActivityFromNnotification(this,
                    intent.getIntExtra(LiveActivity.EXTRA_UI_TYPE, UI_TYPE_VIEWER_PC),
                    intent.getIntExtra(LiveActivity.EXTRA_ROOM_ID, 0),
                    intent.getIntExtra(LiveActivity.EXTRA_VIEWER_NUM, 0),
                    intent.getStringExtra(LiveActivity.EXTRA_LIVE_RTMP)
            );
        }

    }


    /**
     * Removes the camera preview before showing the finish panel, then darkens the status and
     * navigation bars.
     */
    private void switchToOverLiveUi() {

        mRootView.removeView(mCameraPreView);
        mCurrFragViewWrapper = new FinishLiveFragment(LiveActivity.this, mUiViewGroup, "FinishLiveFragment", mFinishVieBtnCallback, mLiveActivityForFinishCallback);
        mFragViewManager.showFragmentView(mCurrFragViewWrapper);
        changeStatusColor();
        // TODO 这里需要等待coverView好了之后再移除吗？or之后的activity需要设置背景嘛
    }

    /**
     * On the live panel, LiveFragment's two back handlers get first chance, and the second one
     * runs only if the first returns false. Only when both decline does a streamer get the exit
     * dialog and a viewer the double-press rule. The pre-live and finish panels simply finish.
     */
    @Override
    public void onBackPressed() {
        if (mCurrFragViewWrapper instanceof LiveFragment) {
            if (!((LiveFragment) mCurrFragViewWrapper).onBackKeyProgram() &&
                    !((LiveFragment) mCurrFragViewWrapper).onBackKeyCloseContributeRankView()) {
                if (mIsShowerLive) {
                    showExitTips(mIsShowerLive);
                } else {
                    showViewerTips();
                }

            }
        } else {
            if (mCurrFragViewWrapper instanceof PreLiveFragment) {
                finish();
            } else if (mCurrFragViewWrapper instanceof FinishLiveFragment) {
                finish();
            }

        }
    }

    /**
     * Exits only on a second press within BACK_PRESS_INTERVAL. For example, presses at 10,000 and
     * 11,500 ms are 1,500 ms apart, so the activity finishes; presses 2,500 ms apart only refresh
     * the stamp and toast again.
     */
    private void showViewerTips() {
        long currMillis = System.currentTimeMillis();
        if (currMillis - mLastBackPressTime < BACK_PRESS_INTERVAL) {
            finish();
        } else {
            mLastBackPressTime = currMillis;
            Toast.makeText(LiveActivity.this, R.string.player_back_pressed_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always closes by mRoomId, the id from the pre-live panel, never by the intent id.
     */
    private void closeLive() {
        LiveDataManager.getInstance(LiveActivity.this).requestCloseLive(mRoomId, closeRoomCallBack);
    }

    /**
     * A streamer sees a confirmation showing the current viewer count; anyone else leaves at once.
     */
    private void showExitTips(Boolean isShowerLive) {
        if (isShowerLive) {
            String content = String.format(getResources().getString(R.string.exit_live_view_tips), mViewerNum);
            showLiveRoomExitDialog(content);
        } else {
            finish();
        }
    }

    /**
     * Builds the close confirmation from the ios_alert_view_with_image layout.
     */
    public void showLiveRoomExitDialog(String content) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog dialog = new Dialog(this, R.style.IosAlertViewstyle);
        View layout = inflater.inflate(R.layout.ios_alert_view_with_image, null);
        dialog.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btnCancel = (Button) layout.findViewById(R.id.cancel_btn);
        Button btnConfirm = (Button) layout.findViewById(R.id.confirm_btn);
        TextView exitListenMsg = (TextView) layout.findViewById(R.id.message);

        exitListenMsg.setText(content);

        // The cancel_btn view performs the close. It stamps the end time for getWatchTime, sends
        // the close request, and sets isCloseShow so that a successful result switches to the
        // finish panel.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                mOverLiveTimeCount = System.currentTimeMillis();
                Log.d("watchTime", "" + mOverLiveTimeCount);
                closeLive();
                isCloseShow = true;

            }
        });

        // The confirm_btn view only dismisses the dialog; the broadcast continues.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Window bar colors can only be set from API 21 on; older devices keep their defaults.
     */
    private void changeStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Fills the streamer card from the cached RoomInfo for roomId: level icon, avatar, id,
     * nickname and badge row.
     */
    private void showMedal(ImageView ubUserLevel, ImageView avatarImg, TextView vsIdTv, TextView nickNameTv, RecyclerView ubBadgeListRv, int roomId) {
        RoomInfo roomInfo = PlayerDataManager.getInstance(LiveActivity.this).getRoomInfo(roomId);
        ArrayList<BadgeData> badge = roomInfo.getBadge();
        ShowerInfoData showerInfoData = roomInfo.getShowerInfoData();
        BadgeDefine badgeDef = new BadgeDefine(LiveActivity.this);
        // The level icon comes from a chain: the shower's code gives badge text, and the text
        // gives a drawable resource.
        ubUserLevel.setImageResource(badgeDef.getResIdByText(BadgeDefine.getTextByBadgeId(roomInfo.getShowerInfoData().getCode())));
        ImageData imageData = showerInfoData.getPicSrcImageData();
        imageData.showImageToView(LiveActivity.this, avatarImg);
        vsIdTv.setText("" + roomInfo.getRoomId());
        nickNameTv.setText(showerInfoData.getNickName());
        if (badge.size() > 0) {
            PlayCardBadgeRecyclerAdapter playCardWeekBadgeRecyclerAdapter = new PlayCardBadgeRecyclerAdapter();
            playCardWeekBadgeRecyclerAdapter.setBitMapListData(badge);
            ubBadgeListRv.setAdapter(playCardWeekBadgeRecyclerAdapter);
            MyLayoutManager linearLayoutManagerHorizontal = new MyLayoutManager(this);
            linearLayoutManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
            ubBadgeListRv.setLayoutManager(linearLayoutManagerHorizontal);
        } else {
            // With no badges, the empty row gets a fixed height of one tenth of the screen width,
            // for example 108 px on a 1080 px wide display.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ubBadgeListRv.getLayoutParams();
            params.height = dm.widthPixels / 10;
            ubBadgeListRv.setLayoutParams(params);
        }
    }

    /**
     * Builds the streamer card dialog, horizontally centered, with its own animation, and closable
     * by touching outside it.
     */
    private void preShowShowerCardDialog() {
        View view = mInflater.inflate(R.layout.player_view_shower_card, null);
        Dialog dialog = new Dialog(this, R.style.transparentWindowStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);

        ImageView ubUserLevel = (ImageView) dialog.findViewById(R.id.user_level_pic);
        ImageView avatarImg = (ImageView) dialog.findViewById(R.id.avatar);
        TextView nickNameTv = (TextView) dialog.findViewById(R.id.nickName);
        TextView vsIdTv = (TextView) dialog.findViewById(R.id.vs_id);
        RecyclerView ubBadgeListRv = (RecyclerView) dialog.findViewById(R.id.player_card_badge_rv);
        // The card is shown only when a positive room id can be found, first from the intent and
        // then by parsing mRoomId; otherwise the dialog is built but never shown.
        if (mIntentRoomId > 0) {
            showMedal(ubUserLevel, avatarImg, vsIdTv, nickNameTv, ubBadgeListRv, mIntentRoomId);
            dialog.show();
        } else {
            if (Integer.valueOf(mRoomId) > 0) {
                showMedal(ubUserLevel, avatarImg, vsIdTv, nickNameTv, ubBadgeListRv, Integer.parseInt(mRoomId));
                dialog.show();
            }
        }

    }

    public interface LiveActivityForFinishLiveCallBack {
        String getWatchTime();

        String getWatchNum();

        String getActorName();

        ImageData getAvatarImageData();

        String getRoomId();
    }

    /**
     * Badge row adapter. It needs setBitMapListData before it is attached, because getItemCount
     * reads the list size; showMedal calls them in that order.
     */
    class PlayCardBadgeRecyclerAdapter extends RecyclerView.Adapter<PlayCardWeekrBadgeViewHodler> {
        private List<BadgeData> mBadgeDataList;

        @Override
        public PlayCardWeekrBadgeViewHodler onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext().getApplicationContext()).inflate(R.layout.player_card_week_badge, viewGroup, false);
            PlayCardWeekrBadgeViewHodler playCardWeekrBadgeViewHodler = new PlayCardWeekrBadgeViewHodler(view);
            return playCardWeekrBadgeViewHodler;
        }

        @Override
        public void onBindViewHolder(PlayCardWeekrBadgeViewHodler holder, int position) {
            ImageView iv_actor_badge = holder.iv_actor_badge;
            ImageData badgeImageData = mBadgeDataList.get(position).getBadgeImageData();
            badgeImageData.setDefaultSrcId(0);
            badgeImageData.showImageToView(LiveActivity.this, iv_actor_badge);
        }

        @Override
        public int getItemCount() {
            return mBadgeDataList.size();
        }

        /**
         * Keeps the given list reference, so later changes to that list show up in the adapter.
         */
        public void setBitMapListData(List badgeDataList) {
            mBadgeDataList = badgeDataList;
        }
    }

    /**
     * Holds the single badge image view of a player_card_week_badge row.
     */
    class PlayCardWeekrBadgeViewHodler extends RecyclerView.ViewHolder {
        private final ImageView iv_actor_badge;

        public PlayCardWeekrBadgeViewHodler(View itemView) {
            super(itemView);
            iv_actor_badge = (ImageView) itemView.findViewById(R.id.actor_badge_iv);
        }
    }

    /**
     * Result hook for the close-room request; true means the request succeeded.
     */
    public interface CloseRoomCallBack {
        void getDataRes(boolean connectSuccess);
    }

    /**
     * Contract between this activity and the live panel and player wrapper.
     */
    public interface LiveActivityCallback {
        String getRoomId();

        String getActorId();

        String getActorName();

        void onCloseRoomMsgReceive();

        void onAFKMsgReceive(boolean on);

        int getKeyboardHeight();

        void roomInfoGot();

        void playEnd();

        void playStart();

        void finishActivity();
    }


    /**
     * Each resume checks the network first. It then resumes the camera for a streamer and passes
     * the resume on to the current panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNetworkStatus();
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            mCameraPreViewWrapper.onActivityResume();
        }
        if (mCurrFragViewWrapper instanceof PreLiveFragment) {
            // The static share-return flag is consumed once: the start request is sent and the
            // flag is cleared, so the next resume does not send it again.
            if (PreLiveFragment.FLAG_IS_AFTER_SHARE_BACK) {
                ((PreLiveFragment) mCurrFragViewWrapper).requestForStartLiveAfterShare();
                PreLiveFragment.FLAG_IS_AFTER_SHARE_BACK = false;
            }
        } else if (mCurrFragViewWrapper instanceof LiveFragment) {
            ((LiveFragment) mCurrFragViewWrapper).onActivityResume();
        }
    }

    /**
     * Pauses the camera in streamer mode and tells the live panel, if that panel is current.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            mCameraPreViewWrapper.onActivityPause();
        }

        if (mCurrFragViewWrapper instanceof LiveFragment) {
            ((LiveFragment) mCurrFragViewWrapper).onActivityPause();
        }

    }


    /**
     * The live panel is told first. A streamer's push is stopped and the app-wide live flag is
     * cleared before the camera wrapper is released; a viewer's playback is stopped. The framework
     * teardown runs last.
     */
    @Override
    public void onDestroy() {
        if (mCurrFragViewWrapper instanceof LiveFragment) {
            ((LiveFragment) mCurrFragViewWrapper).onActivityDestroy();
        }

        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            stopStream();

            VshowApp.isLivingNow = false;
            mCameraPreViewWrapper.onActivityDestroy();
        } else {
            mPlayViewWrapper.stopPlayLive();
        }

        super.onDestroy();
    }

    /**
     * Pushes to whatever mOutStreamUrl holds and records mRecording; it does nothing in viewer
     * modes.
     */
    private void startStream() {
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            mCameraPreViewWrapper.startStream(mOutStreamUrl);
            mRecording = true;
        }
    }

    /**
     * The same mode guard lets the close paths call this in any mode.
     */
    private void stopStream() {
        if (mLiveType == UI_TYPE_SHOWER_LIVE) {
            mCameraPreViewWrapper.stopStream();
            mRecording = false;
        }
    }

    private void onSwitchCamera() {
        mCameraPreViewWrapper.switchCamera();
    }

    /**
     * Flips the stored torch state and sends the new value, so the first tap turns the torch on.
     */
    private void onFlashClick() {
        if (isFlashOpened) {
            mCameraPreViewWrapper.toggleTorch(false);
            isFlashOpened = false;
        } else {
            mCameraPreViewWrapper.toggleTorch(true);
            isFlashOpened = true;
        }
    }


    /**
     * Activity results go to whichever panel is current, so a result arriving after a panel swap
     * reaches the new panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrFragViewWrapper instanceof PreLiveFragment) {
            ((PreLiveFragment) mCurrFragViewWrapper).onActivityResult(requestCode, resultCode, data);
        }
        if (mCurrFragViewWrapper instanceof LiveFragment) {
            ((LiveFragment) mCurrFragViewWrapper).onActivityResult(requestCode, resultCode, data);
        }
        if (mCurrFragViewWrapper instanceof FinishLiveFragment) {
            ((FinishLiveFragment) mCurrFragViewWrapper).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Adds nothing to the default key handling; back presses reach onBackPressed through the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One-shot guards for the size pinning in the draw listeners added in onCreate.
     */
    private boolean isInitCameraView;
    private boolean isInitPlayView;

    /**
     * When offline, shows a dialog that cannot be cancelled; its only button dismisses it and
     * finishes the activity. Because onResume calls this, each resume while offline shows a new
     * dialog.
     */
    private void checkNetworkStatus() {
        if (!Utils.isNetworkConnected(LiveActivity.this)) {
            final Dialog dialog = new Dialog(LiveActivity.this, R.style.IosAlertViewstyle);
            View layout = mInflater.inflate(R.layout.ios_alert_notify_one_btn_dialog, null);
            dialog.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Button btnConfirm = (Button) layout.findViewById(R.id.confirm_btn);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            dialog.setCancelable(false);
            TextView contentView = (TextView) layout.findViewById(R.id.message);
            contentView.setText(R.string.player_no_network_dialog_content);
            dialog.show();
        }
    }

    /**
     * Returns only the id from the pre-live panel, unlike the callbacks' getRoomId, which prefer
     * the intent id.
     */
    public String getRoomID() {
        return mRoomId;
    }

}
