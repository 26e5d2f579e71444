/*
 * Builds a live-stream player in code: a FrameLayout that stacks the ijk video surface, a cover
 * image, a blurred room image, a rotating waiting icon and a control layer with back, title,
 * streamer info, full-screen, mute, share and rose widgets. The inner PlayStatusControl owns the
 * video and cover views and moves them between ready, playing, paused, empty, error and ended
 * looks. Those moves are driven by the player's completion, error and info callbacks and by the
 * host's start, stop, pause and error calls. Button taps reach the host through OperateCallback,
 * and a Handler shows rose toasts and hides the controls after a delay.
 */
package com.solrorel.live.yese.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrorel.image.gpuimage.ImageBlur;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.customView.CircleImageView;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerView extends FrameLayout {
    /**
     * Delay before the control layer hides itself; showing the controls restarts it, so each tap
     * that reveals them keeps them up for another 5000 ms.
     */
    private static final long HIDE_OPERATION_BTNS_MILLIS = 5000L;

    /**
     * Message codes for mHandler: a rose count to show as a toast, and the automatic hiding of the
     * controls.
     */
    private static final int MSG_ROSE_GOT_SUCCESS  = 1;
    private static final int MSG_HIDE_OPERATION_BTNS = 2;


    //utility
    private LayoutInflater mInflater;
    //play button operate group

    private CircleImageView mLogoLevelIv;

    private TextView mRoomTitleTv;
    private TextView mActorNameTv;
    private ImageView mFullScreenBtn;
    private ImageView mMuteBtn;
    private ImageView mShareBtn;
    private ViewGroup mBackBtn;

    //TextView
    private TextView mRoseTimeTv;

    //ImageView
    private ImageView mRoseGotIv;

    //layout
    private RelativeLayout mPlayerOpRl;
    private LinearLayout mActorDeslayout;

    //callback
    private OperateCallback mCallback;
    private String mRoomImageUrl;

    private int mRoomId;
    //status control
    private boolean isOnlySound = false;
    private PlayStatusControl mPlayStatusControl;

    /**
     * Set once in the constructor; the info listener subtracts it from the time taken at buffering
     * end.
     */
    private final long mEntryPlayerViewTime;//直接打入播放控制器时间

    private long mStartPlayerViewTime;//开始播放时间
    //ui handler
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ROSE_GOT_SUCCESS:{
                    // obj holds the boxed int set in gotRoseSuccess, which is put into the
                    // localized toast text.
                    int roseNum = (Integer) msg.obj;
                    String roseToast = String.format(getResources().getString(R.string.chat_got_rose_toast), roseNum);
                    Toast.makeText(getContext(), roseToast, Toast.LENGTH_SHORT).show();
                }break;

                case MSG_HIDE_OPERATION_BTNS:{
                    showOperationBtnOrNot(false);
                }break;

                default:break;
            }
        }
    };

    /**
     * Order matters: mRoomId must be set before PlayStatusControl is built, since its constructor
     * reads it. initView must run before initRoseTimeGotControl and initOperation, because it
     * creates the widgets they use. mCallback must be non-null because the button listeners call
     * it without a check.
     */
    public PlayerView(Context context, String roomImageUrl, int roomId,OperateCallback operateCallback) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mCallback = operateCallback;
        mRoomId = roomId;
        mRoomImageUrl = roomImageUrl;
        mPlayStatusControl = new PlayStatusControl(context);
        initView();
        initRoseTimeGotControl(mPlayStatusControl.mRoseGotStatusControl);
        mEntryPlayerViewTime = SystemClock.currentThreadTimeMillis();

        // Only the icon is restored from the stored preference here; the zero volume itself is
        // applied in playStarted, once the video renders.
        mMuteBtn.setImageResource(ConfigureStorage.isMuteVolume(context) ? R.mipmap.player_mute_btn_checked : R.mipmap.player_mute_btn_nor);
        initOperation();

        // A tap on any part of the player not covered by a clickable child toggles the control
        // layer; the title's visibility stands in for the whole group's.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomTitleTv.isShown()){
                    showOperationBtnOrNot(false);
                }else {
                    showOperationBtnOrNot(true);
                }
            }
        });
        // Runs last because it starts the spinner and the blur on views that exist only after
        // initView.
        mPlayStatusControl.readyToPlay();

        // First auto-hide: the controls start visible and go away after 5000 ms unless a tap
        // reschedules this message.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_BTNS, HIDE_OPERATION_BTNS_MILLIS);
    }

    /**
     * Showing drops any pending hide message and queues a new one, so the 5000 ms count starts
     * again at each show. Hiding uses INVISIBLE rather than GONE, so the widgets keep their place
     * in the layout and nothing moves when they reappear.
     */
    private void showOperationBtnOrNot(boolean isShow){
        if (isShow){
            mHandler.removeMessages(MSG_HIDE_OPERATION_BTNS);
            mBackBtn.setVisibility(View.VISIBLE);
            mRoomTitleTv.setVisibility(View.VISIBLE);
            mActorDeslayout.setVisibility(View.VISIBLE);

            mFullScreenBtn.setVisibility(View.VISIBLE);
            mMuteBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);

            mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_BTNS, HIDE_OPERATION_BTNS_MILLIS);
        }else {
            mBackBtn.setVisibility(View.INVISIBLE);
            mRoomTitleTv.setVisibility(View.INVISIBLE);
            mActorDeslayout.setVisibility(View.INVISIBLE);

            mFullScreenBtn.setVisibility(View.INVISIBLE);
            mMuteBtn.setVisibility(View.INVISIBLE);
            mShareBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host: full-screen, back and share taps are passed on as they are, with no
     * state kept in this view.
     */
    public interface OperateCallback{
        public void entryFullScreen();
        public void backBtnPressed();
        public void shareLive();
    }

    /**
     * Children are added in drawing order, so each later view sits on top: video, cover image,
     * blur view, waiting icon, then the control layer. PlayStatusControl's view fields are filled
     * here, which is why it must exist before this runs.
     */
    private void initView(){
        //init video view(ijk)
        mPlayStatusControl.mIjkVideoView = new IjkVideoView(getContext());
        LayoutParams ijkVideoViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPlayStatusControl.mIjkVideoView, ijkVideoViewLp);

        //init cover imageview
        mPlayStatusControl.mVieoCoverIv = new android.widget.ImageView(getContext());
        LayoutParams videoCoverLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPlayStatusControl.mVieoCoverIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mPlayStatusControl.mVieoCoverIv, videoCoverLp);

        //gauss image view
        mPlayStatusControl.mGaussImageView = new GPUImageView(getContext());
        LayoutParams gaussImageViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPlayStatusControl.mGaussImageView, gaussImageViewLp);

        //animation cover initView
        mPlayStatusControl.mAnimCoverIv = new ImageView(getContext());
        // The waiting icon is a 48 dp square centred over the video; showReadyToPlayStatus later
        // switches its scale type to CENTER_INSIDE.
        int animWidth = Utils.dipToPx(getContext(), 48);
        LayoutParams animCoverLp = new LayoutParams(animWidth, animWidth);
        animCoverLp.gravity = Gravity.CENTER;
        mPlayStatusControl.mAnimCoverIv.setScaleType(ImageView.ScaleType.FIT_XY);
        mPlayStatusControl.mAnimCoverIv.setImageResource(R.mipmap.play_waiting_icon);
        addView(mPlayStatusControl.mAnimCoverIv, animCoverLp);


        mPlayerOpRl = new RelativeLayout(getContext());
        LayoutParams playerOpRlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int padding = Utils.dipToPx(getContext(), 10);

        addView(mPlayerOpRl, playerOpRlLp);

        ImageView backImageView = new ImageView(getContext());
        int backImageHeight = Utils.dipToPx(getContext(), 32);
        RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(backImageHeight, backImageHeight);
        backImageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backImageView.setImageResource(R.mipmap.player_back_btn);

        mBackBtn = new RelativeLayout(getContext());
        // The touch area is larger than the icon: with a 32 dp icon and 10 dp padding it is 32 + 2
        // × 10 = 52 dp square, with the icon centred in it.
        int backBtnHeight = backImageHeight + padding * 2;
        RelativeLayout.LayoutParams backBtnLp = new RelativeLayout.LayoutParams(backBtnHeight, backBtnHeight);
        backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mBackBtn.addView(backImageView, backImageLp);
        mPlayerOpRl.addView(mBackBtn, backBtnLp);

        mRoomTitleTv = new TextView(getContext());
        mRoomTitleTv.setBackgroundResource(R.drawable.player_text_bg);
        RelativeLayout.LayoutParams roomTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        roomTitleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roomTitleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margin is padding × 1.5, which is 15 dp; the cast to int drops any fraction left
        // after the dip conversion.
        roomTitleLp.setMargins(0, (int) (padding * 1.5), 0, 0);
        mRoomTitleTv.setPadding(8, 0, 8, 0);
        mRoomTitleTv.setTextColor(Color.WHITE);
        mPlayerOpRl.addView(mRoomTitleTv, roomTitleLp);

        // Inflated with a null root, so actorDesLp below supplies the layout params; the avatar
        // and name views are then looked up inside it by id.
        mActorDeslayout = (LinearLayout) mInflater.inflate(R.layout.player_actor_des_layout, null, false);
        mActorDeslayout.setOrientation(LinearLayout.HORIZONTAL);
        mActorDeslayout.setGravity(Gravity.CENTER_VERTICAL);
        mActorDeslayout.setPadding(padding, 0, 0, (int) (padding * 1.5));
        RelativeLayout.LayoutParams actorDesLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actorDesLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        actorDesLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPlayerOpRl.addView(mActorDeslayout, actorDesLp);

        mLogoLevelIv = (CircleImageView) mActorDeslayout.findViewById(R.id.actor_icon_circle_image_view);
        mActorNameTv = (TextView) mActorDeslayout.findViewById(R.id.actor_des_name_text_view);

        LinearLayout rightBtnGroupLayout = new LinearLayout(getContext());
        // A full-height column on the right. Its top padding is 20 dp and its right and bottom
        // padding are 10 dp each.
        RelativeLayout.LayoutParams rightBtnGroupLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightBtnGroupLayout.setOrientation(LinearLayout.VERTICAL);
        rightBtnGroupLayout.setPadding(0, padding * 2, padding, padding);
        rightBtnGroupLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPlayerOpRl.addView(rightBtnGroupLayout, rightBtnGroupLp);

        int btnWidth = Utils.dipToPx(getContext(), 32);
        mFullScreenBtn = new ImageView(getContext());
        // Height 0 with weight 1 on each of the three buttons makes them split equally the column
        // height left after the wrap-content rose block at the bottom.
        LinearLayout.LayoutParams fullScreenLp = new LinearLayout.LayoutParams(btnWidth, 0);
        fullScreenLp.weight = 1;
        mFullScreenBtn.setImageResource(R.mipmap.player_full_screen_btn_nor);
        mFullScreenBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightBtnGroupLayout.addView(mFullScreenBtn, fullScreenLp);

        mMuteBtn = new ImageView(getContext());
        LinearLayout.LayoutParams muteLp = new LinearLayout.LayoutParams(btnWidth, 0);
        muteLp.weight = 1;
        mMuteBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightBtnGroupLayout.addView(mMuteBtn, muteLp);

        mShareBtn = new ImageView(getContext());
        LinearLayout.LayoutParams shareLp = new LinearLayout.LayoutParams(btnWidth, 0);
        shareLp.weight = 1;
        mShareBtn.setImageResource(R.drawable.player_share_btn);
        mShareBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightBtnGroupLayout.addView(mShareBtn, shareLp);

        // The rose block stacks a small timer text over a 32 dp rose image; both views are handed
        // to the rose controller and never touched again here.
        LinearLayout roseLayout = new LinearLayout(getContext());
        roseLayout.setOrientation(LinearLayout.VERTICAL);
        roseLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams roseLayoutLp = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRoseTimeTv = new TextView(getContext());
        mRoseTimeTv.setTextSize(10);
        mRoseTimeTv.setTextColor(getResources().getColor(R.color.color_main));
        LinearLayout.LayoutParams timeTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        roseLayout.addView(mRoseTimeTv, timeTvLp);
        mRoseGotIv = new ImageView(getContext());
        mRoseGotIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams roseGotLp = new LinearLayout.LayoutParams(btnWidth, btnWidth);
        roseLayout.addView(mRoseGotIv, roseGotLp);

        rightBtnGroupLayout.addView(roseLayout, roseLayoutLp);
    }

    /**
     * Passes the rose timer text and image to the controller, which updates them itself; this
     * needs initView to have run first.
     */
    public void initRoseTimeGotControl(RoseGotStatusControl roseGotStatusControl){
        roseGotStatusControl.initRoseGotView(mRoseTimeTv, mRoseGotIv);
    }

    public PlayStatusControl getPlayStatusControl(){
        return mPlayStatusControl;
    }

    /**
     * Only swaps the full-screen icon; the host is expected to call this on each orientation
     * change, and the layout is left as it is.
     */
    public void orientationChanged(boolean isLandscape) {
        if (isLandscape) {
            mFullScreenBtn.setImageResource(R.mipmap.player_full_screen_btn_checked);
        } else {
            mFullScreenBtn.setImageResource(R.mipmap.player_full_screen_btn_nor);
        }
    }

    /**
     * Wires the button listeners and then the player listeners; it needs initView to have run
     * first.
     */
    private void initOperation() {
        mFullScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.entryFullScreen();
            }
        });

        mMuteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute stores the current stream volume and sets the player to 0; unmute reads the
                // stored volume back into the player. For example, at stream volume 7 a tap passes
                // (true, 7) to setMuteStatus and sets the player to 0. The next tap reads the
                // stored volume, sets the player to it, and passes false with that value.
                boolean isMute = ConfigureStorage.isMuteVolume(getContext());

                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int muteVolume;
                if (isMute) {
                    muteVolume = ConfigureStorage.getMuteVolume(getContext());
                    mPlayStatusControl.setPlayVolume(muteVolume);
                } else {
                    muteVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mPlayStatusControl.setPlayVolume(0);
                }

                ConfigureStorage.setMuteStatus(getContext(), !isMute, muteVolume);
                isMute = !isMute;
                if (isMute)
                    mMuteBtn.setImageResource(R.mipmap.player_mute_btn_checked);
                else
                    mMuteBtn.setImageResource(R.mipmap.player_mute_btn_nor);
            }
        });

        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.shareLive();
            }
        });

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.backBtnPressed();
            }
        });

        // Player callbacks are attached only after the views exist, since they drive the cover and
        // spinner.
        mPlayStatusControl.initVideoViewListener();
    }

    public void setPlayRoomTitle(String roomTitle){
        mRoomTitleTv.setText(roomTitle);
    }

    /**
     * A null logo is ignored and the avatar keeps whatever image it has.
     */
    public void setActorLevelLogo(ImageData imageData){
        if (imageData !=  null){
            imageData.showImageToView(getContext(), mLogoLevelIv);
        }
    }

    public void setActorName(String actorName){
        mActorNameTv.setText(actorName);
    }

    /**
     * Inner (non-static) class, so it reads the outer view's room id, room image URL, handler and
     * entry time. It turns player events and host calls into a status value plus a matching look
     * of the cover, blur and spinner views.
     */
    public class PlayStatusControl{
        private static final int STATUS_READY = 0;
        private static final int STATUS_PLAYING = 1;
        private static final int STATUS_PAUSE = 2;
        private static final int STATUS_RTMP_EMPTY = 3;
        private static final int STATUS_PLAY_ERROR = 4;
        private static final int STATUS_PLAY_END = 5;

        private Context mContext;

        /**
         * Written by each state change; only syncAnimationAndGuass reads it.
         */
        private int mCurrStatus;

        private IjkVideoView mIjkVideoView;
        private ImageView mVieoCoverIv;
        private GPUImageView mGaussImageView;
        private ImageView mAnimCoverIv;

        private Animation mAnimation;

        private String mRtmpPath;

        /**
         * Allows one automatic reconnect per start: set when a retry begins, cleared in
         * playStarted.
         */
        private boolean mRetried;

        private RoseGotStatusControl mRoseGotStatusControl;

        /**
         * The rose controller gets the room id as a string; its success callback goes through
         * mHandler rather than making a Toast directly.
         */
        PlayStatusControl(Context context){
            mContext = context;
            mRoseGotStatusControl = new RoseGotStatusControl(mContext, Integer.toString(mRoomId), new RoseGotStatusControl.RoseGotCallback() {
                @Override
                public void gotRoseSuccess(int roseNum) {
                    Message msg = new Message();
                    msg.what = MSG_ROSE_GOT_SUCCESS;
                    msg.obj = roseNum;
                    mHandler.sendMessage(msg);
                }
            });

            // A linear interpolator gives the waiting icon a constant speed of rotation instead of
            // easing at each turn.
            mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.waiting_play_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            mAnimation.setInterpolator(lin);
        }

        public String getRtmpPath(){
            return mRtmpPath;
        }

        private void initVideoViewListener(){
            mIjkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    playEnd();
                }
            });
            mIjkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // retry the stream once while the network is up, otherwise show the error state
                    if (Utils.isNetworkConnected(mContext) && !TextUtils.isEmpty(mRtmpPath) && !mRetried){
                        // Because playStarted clears the flag, the single retry is armed again
                        // after every successful start; a second error before the video renders
                        // goes to playError.
                        mRetried = true;
                        startPlayLive(mRtmpPath);
                    }else {
                        playError();
                    }
                    // Returning true tells the player that the error has been handled here.
                    return true;
                }
            });
            mIjkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Rendering start and buffering end both count as playing, so the cover and
                    // spinner go away after a stall as well as on first frame; buffering start
                    // brings the spinner back.
                    switch (what){
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                            playStarted();
                        }break;

                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            showBufferringStatus();
                        }break;

                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            playStarted();
                            // Timestamp for the time between entering the player and playback
                            // resuming; only the difference below uses it.
                            mStartPlayerViewTime = SystemClock.currentThreadTimeMillis();

                            long mostPlayTime = mStartPlayerViewTime - mEntryPlayerViewTime;
                        }break;

                        default:break;
                    }
                    return false;
                }
            });

            mIjkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                }
            });
        }

        /**
         * Shows a blurred copy of the room image behind the spinner. The image is cached on
         * external storage under a name built from the MD5 of its URL. A cached file is blurred at
         * once; otherwise Picasso downloads it, the bitmap is written as PNG, and that file is
         * blurred. With a null URL only the view's visibility changes, and a failed download or
         * write leaves it without a blurred image.
         */
        public void startGaussImageShow(){
            mGaussImageView.setVisibility(View.VISIBLE);

            if (mRoomImageUrl != null){
                String tcardPath =  Environment.getExternalStorageDirectory().getAbsolutePath();
                final File cacheDir = new File(tcardPath + "/VShow/ImageCache");
                if (!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                // Same URL, same file: e.g. any URL whose MD5 is h maps to
                // .../VShow/ImageCache/h.png, so a later visit to the room skips the download.
                final String imageFilePath = cacheDir + "/" + Utils.stringMD5(mRoomImageUrl) + ".png";
                final File imageCacheFile = new File(imageFilePath);

                if (imageCacheFile.exists()){
                    ImageBlur.sharedInstance.blur(mGaussImageView, imageCacheFile);
                }else {
                    Picasso.with(mContext).load(mRoomImageUrl).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            File cacheFile = new File(imageFilePath);

                            try{
                                FileOutputStream ostream = new FileOutputStream(cacheFile);
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // saved bytes.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.close();
                                ImageBlur.sharedInstance.blur(mGaussImageView, imageCacheFile);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
            }
        }

        /**
         * Restores the blur and the spinner rotation on request. Only the READY state gets the
         * blur again, so a player that is already playing or in an end state is not covered. The
         * animation restarts only if the icon is currently shown.
         */
        public void syncAnimationAndGuass(){
            if (this.mCurrStatus == STATUS_READY) {
                startGaussImageShow();
            }

            if (mAnimCoverIv.isShown()){
                mAnimCoverIv.startAnimation(mAnimation);
            }
        }

        private void setPlayVolume(int volume) {
            mIjkVideoView.setVolume(volume);
        }

        public void resumePlay(){
            mIjkVideoView.start();
        }

        public void pausePlay(){
            mIjkVideoView.pause();
            mCurrStatus = STATUS_PAUSE;
        }

        /**
         * Ignored while the player is already playing, and in that case the new path is not
         * stored. Otherwise the path is kept for the error retry and played with the hard-decode
         * choice read from storage.
         */
        public void startPlayLive(String rtmp){
            if (!mIjkVideoView.isPlaying()){
                mRtmpPath = rtmp;
                mIjkVideoView.setVideoPath(rtmp, ConfigureStorage.getHardDecodeStatus(mContext));
                mIjkVideoView.start();
            }
        }

        /**
         * Stops playback and removes the spinner; the cover and blur are left as they are.
         */
        public void stopPlayLive(){
            mIjkVideoView.stopPlayback();

            if (mAnimation != null){
                mAnimCoverIv.setVisibility(View.GONE);
                mAnimCoverIv.clearAnimation();
            }
        }

        private void readyToPlay(){
            mCurrStatus = STATUS_READY;
            showReadyToPlayStatus();
        }

        /**
         * Clears the retry flag and applies the stored mute to the player before switching to the
         * playing look.
         */
        private void playStarted(){
            mRetried = false;
            if (ConfigureStorage.isMuteVolume(mContext)) {
                setPlayVolume(0);
            }
            mCurrStatus = STATUS_PLAYING;
            showPlayingStatus();
        }

        public void rtmpIsEmpty(){
            mCurrStatus = STATUS_RTMP_EMPTY;
            showRtmpEmptyStatus();
        }

        public void playError(){
            mCurrStatus = STATUS_PLAY_ERROR;
            showPlayErrorStatus();
        }

        private void playEnd(){
            mCurrStatus = STATUS_PLAY_END;
            showPlayEndStatus();
        }

        //status showed
        private void showReadyToPlayStatus(){
            // The ready look: a plain cover background, the rotating waiting icon and the blurred
            // room image, shown until the first frame arrives.
            mVieoCoverIv.setBackgroundColor(mContext.getResources().getColor(R.color.player_cover_bg));
            mAnimCoverIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mAnimCoverIv.setImageResource(R.mipmap.play_waiting_icon);
            mAnimCoverIv.startAnimation(mAnimation);
            startGaussImageShow();
        }

        /**
         * The visibility check keeps repeated buffering-start events from restarting the rotation
         * already in progress.
         */
        private void showBufferringStatus(){
            if (!mAnimCoverIv.isShown()){
                mAnimCoverIv.setVisibility(View.VISIBLE);
                mAnimCoverIv.startAnimation(mAnimation);
            }
        }

        /**
         * Hides every layer over the video: the spinner and cover become GONE, the blur INVISIBLE.
         * The rose controller is then told the live show is playing.
         */
        private void showPlayingStatus(){
            if (mAnimation != null){
                mAnimCoverIv.setVisibility(View.GONE);
                mAnimCoverIv.clearAnimation();
            }

            if (mGaussImageView.isShown()){
                mGaussImageView.setVisibility(View.INVISIBLE);
            }

            if (mVieoCoverIv.isShown()){
                mVieoCoverIv.setVisibility(View.GONE);
            }

            mRoseGotStatusControl.liveStartPlaying();
        }

        /**
         * Stream address missing: stops the spinner, hides the blur and shows the not-started
         * image on the cover. The rose controller is told the live show has ended.
         */
        private void showRtmpEmptyStatus(){
            mAnimCoverIv.clearAnimation();
            mGaussImageView.setVisibility(View.INVISIBLE);
            mAnimCoverIv.setVisibility(View.GONE);

            mVieoCoverIv.setImageResource(R.mipmap.player_actor_not_start_yet);
            mVieoCoverIv.setVisibility(View.VISIBLE);
            mRoseGotStatusControl.liveEndPlaying();
        }

        /**
         * Same teardown as the other end states, but with the network-error image, centred without
         * scaling.
         */
        private void showPlayErrorStatus(){
            mAnimCoverIv.clearAnimation();
            mGaussImageView.setVisibility(View.INVISIBLE);
            mAnimCoverIv.setVisibility(View.GONE);

            mVieoCoverIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mVieoCoverIv.setImageResource(R.mipmap.player_net_error);
            mVieoCoverIv.setVisibility(View.VISIBLE);

            mRoseGotStatusControl.liveEndPlaying();
        }

        /**
         * Reached from the completion listener; it shows the same not-started image as the
         * empty-address state and also ends the rose timer.
         */
        private void showPlayEndStatus(){
            mAnimCoverIv.clearAnimation();
            mGaussImageView.setVisibility(View.INVISIBLE);
            mAnimCoverIv.setVisibility(View.GONE);

            mVieoCoverIv.setImageResource(R.mipmap.player_actor_not_start_yet);
            mVieoCoverIv.setVisibility(View.VISIBLE);
            mRoseGotStatusControl.liveEndPlaying();
        }
    }
}
