/*
 * Shows a bottom-anchored share sheet whose four buttons send a live-room link to WeChat chat,
 * WeChat Moments, QQ and QQ Zone through ShareUtils. showDialog first loads the link, text and
 * thumbnail into fields via initData, then shows the dialog and drops each button in with a
 * staggered, overshooting slide driven by KickBackAnimator and a main-thread Handler. closeDialog
 * runs the reverse slide, and AnimDialog's dismiss override uses the static FIRST_DIALOG_DISMISS
 * flag so a dismiss request plays that animation before the real dismiss. QQ results arrive
 * through onActivityResult, which hands them to the SDK with mIUiListener and then closes the
 * sheet.
 */
package com.solrorel.live.yese.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;

public class ShareDialog {

    private Activity mContext;

    private AnimDialog mAnimDialog;

    /**
     * Bound to the activity's main looper, so the delayed show, hide and dismiss runnables change
     * views on the UI thread.
     */
    private Handler mHandler;

    private LinearLayout mWXFriendsBtn;

    private LinearLayout mWXFriendsGroupBtn;

    private LinearLayout mQQFriendsBtn;

    private LinearLayout mQQFieldBtn;

    /**
     * Copied from VshowApp in init; onActivityResult forwards QQ results only when it is non-null.
     */
    private Tencent mTencent;

    /**
     * Filled by initData; it is null when no shower name was given, which makes ShareUtils fall
     * back to its default description resource.
     */
    private String mShareContentString;

    private String mShareUrl;

    private String mAvatarUrl;

    private Bitmap mAvatarBitmap;

    private View mCloseBtn;

    /**
     * Static, so it is shared by every ShareDialog. showDialog sets it to true, AnimDialog.dismiss
     * clears it on the first call, and only a later call really dismisses.
     */
    private static boolean FIRST_DIALOG_DISMISS = true;

    /**
     * WeChat buttons close the sheet right after handing the request to WeChat; the false returned
     * when WeChat is missing or unsupported is not checked.
     */
    private View.OnClickListener mWXFriendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareUtils.shareToWX(mContext, null, mShareContentString, mShareUrl, mAvatarBitmap);
            closeDialog();
        }
    };

    private View.OnClickListener mWXFriendGroupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareUtils.shareToWXMoments(mContext, null, mShareContentString, mShareUrl, mAvatarBitmap);
            closeDialog();
        }
    };

    /**
     * QQ buttons leave the sheet open. It closes when the result reaches onActivityResult, and
     * mIUiListener shows the outcome toast.
     */
    private View.OnClickListener mQQFreendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareUtils.shareToQQ(mContext, null, mShareContentString, mShareUrl, mAvatarUrl, mIUiListener);
        }
    };

    private View.OnClickListener mQQFieldListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareUtils.shareToQQZone(mContext, null, mShareContentString, mShareUrl, mAvatarUrl, mIUiListener);
        }
    };

    public ShareDialog(Activity context) {
        mAnimDialog = new AnimDialog(context);
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        init();
    }

    private void init() {
        mAnimDialog.setCancelable(true);
        mAnimDialog.setCanceledOnTouchOutside(true);
        // The content must be set before the window attributes and the findViewById calls below,
        // because the buttons come from this layout.
        mAnimDialog.setContentView(R.layout.dialog_share);
        Window childWin = mAnimDialog.getWindow();
        WindowManager.LayoutParams childWinAttributes = childWin.getAttributes();
        // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge of the screen.
        childWinAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        childWinAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        childWinAttributes.gravity = Gravity.BOTTOM;
        childWin.setAttributes(childWinAttributes);
        mTencent = VshowApp.mTencent;

        mWXFriendsBtn = (LinearLayout) mAnimDialog.findViewById(R.id.share_weixin_friends_btn);
        mWXFriendsGroupBtn = (LinearLayout) mAnimDialog.findViewById(R.id.share_weixin_friends_group_btn);
        mQQFriendsBtn = (LinearLayout) mAnimDialog.findViewById(R.id.share_qq_friends_btn);
        mQQFieldBtn = (LinearLayout) mAnimDialog.findViewById(R.id.share_qq_field_btn);
        mWXFriendsBtn.setOnClickListener(mWXFriendListener);
        mWXFriendsGroupBtn.setOnClickListener(mWXFriendGroupListener);
        mQQFriendsBtn.setOnClickListener(mQQFreendListener);
        mQQFieldBtn.setOnClickListener(mQQFieldListener);
    }

    /**
     * All four share fields are reassigned on every show, so values from a previous room do not
     * carry over. With package info present the link continues &verCode=...&verName=..., and
     * roomId "77" then adds &roomId=77 at the end.
     */
    private void initData(String roomId, String showerName, String avatarUrl, Bitmap avatarBitmap) {

        mShareUrl = "http://www.liveshare.example/video_list/list.html?channel=" + Utils.getAppMetaData(mContext, "UMENG_CHANNEL");
        PackageInfo pInfo = Utils.getPackageInfo(mContext);
        // When package info is unavailable the version parameters are left out, and the link holds
        // only the channel and, if given, the room id.
        if (pInfo != null) {
            mShareUrl = mShareUrl + "&verCode=" + pInfo.versionCode + "&verName=" + pInfo.versionName;
        }

        mAvatarUrl = avatarUrl;
        mAvatarBitmap = avatarBitmap;

        mShareContentString = ShareUtils.getShareContent(mContext, showerName);

        // A null roomId shares the plain list page with no room parameter.
        if (roomId != null) {
            mShareUrl = mShareUrl + "&roomId=" + roomId;
        }
    }

    /**
     * Slides the buttons out 50 ms apart. Only the WeChat-friends button's call schedules the
     * dialog dismiss, which comes 380 ms after this call.
     */
    public void closeDialog() {
        closeAnim(mWXFriendsBtn, 100, 380);
        closeAnim(mWXFriendsGroupBtn, 150, 430);
        closeAnim(mQQFriendsBtn, 200, 480);
        closeAnim(mQQFieldBtn, 250, 530);
    }

    /**
     * Resetting the flag first means the next dismiss request animates before closing, whether it
     * comes from a button or from a cancel by back key or outside touch. Each button is hidden at
     * once and drops in after 150 to 300 ms.
     */
    public void showDialog(String roomId, String showerName, String avatarUrl, Bitmap avatarBitmap) {
        FIRST_DIALOG_DISMISS = true;
        initData(roomId, showerName, avatarUrl, avatarBitmap);
        // Calling this while the sheet is already open only refreshes the data and replays the
        // entrance slide.
        if (!mAnimDialog.isShowing()) {
            mAnimDialog.show();
        }
        showAnim(mWXFriendsBtn, 150);
        showAnim(mWXFriendsGroupBtn, 200);
        showAnim(mQQFriendsBtn, 250);
        showAnim(mQQFieldBtn, 300);
    }

    /**
     * TypeEvaluator that maps the animator's fraction onto a back ease-out curve between the start
     * and end values.
     */
    private class KickBackAnimator implements TypeEvaluator<Float> {

        private final float overshoot = 1.70158f;

        /**
         * Must be non-zero, because calculate divides the scaled time by it and a zero duration
         * yields NaN. Time is the fraction multiplied by this value, so the curve depends only on
         * the fraction.
         */
        float mDuration = 0.0f;

        public void setDuration(float duration) {
            mDuration = duration;
        }

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            float time = mDuration * fraction;
            float start = (float) startValue;
            float end = (float) endValue;
            return calculate(time, start, end - start, mDuration);
        }

        // Back ease-out: overshoots the target slightly before settling
        public Float calculate(float t, float b, float c, float d) {
            // With t running from -1 to 0, fraction 0 returns b and fraction 1 returns b + c. At
            // fraction 0.5, t = -0.5 gives about 1.0877, so a slide from -1000 to 0 sits near +88
            // px, past the target, before easing back to 0.
            return c * ((t = t / d - 1) * t * ((overshoot + 1) * t + overshoot) + 1) + b;
        }
    }

    /**
     * Uses the bottom dialog style. As an inner class it can reach closeDialog and the shared flag
     * from dismiss.
     */
    public class AnimDialog extends Dialog {

        public AnimDialog(Context context) {
            super(context, R.style.BottomDialog);
        }

        // The first dismiss plays the closing animation, which dismisses again afterwards
        @Override
        public void dismiss() {
            // A second dismiss before showDialog resets the flag closes the dialog at once, with
            // no animation.
            if (FIRST_DIALOG_DISMISS) {
                FIRST_DIALOG_DISMISS = false;
                closeDialog();
            } else {
                super.dismiss();
            }
        }
    }

    /**
     * The button is made invisible right away so it stays hidden during the delay. It then slides
     * from 1000 px above to its resting place over 600 ms.
     */
    private void showAnim(View view, int delay) {
        view.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view, "translationY", -1000.0f, 0f);
                fadeAnim.setDuration(600);
                KickBackAnimator kickAnimator = new KickBackAnimator();
                kickAnimator.setDuration(600f);
                fadeAnim.setEvaluator(kickAnimator);
                fadeAnim.start();
                fadeAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        view.clearAnimation();

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });

            }
        }, delay);
    }

    /**
     * delay sets when this button starts sliding 1000 px down. dismissDelay matters only for the
     * button whose id is checked below.
     */
    private void closeAnim(View view, int delay, int dismissDelay) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view, "translationY", 0f, 1000.0f);
                fadeAnim.setDuration(600);
                KickBackAnimator kickAnimator = new KickBackAnimator();
                kickAnimator.setDuration(600f);
                fadeAnim.setEvaluator(kickAnimator);
                fadeAnim.start();
                fadeAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Hidden at the end, so a finished button stays out of sight until
                        // showAnim runs again.
                        view.setVisibility(View.INVISIBLE);
                        view.clearAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });

            }
        }, delay);

        // Tying dismissal to one button schedules it once per closeDialog rather than four times.
        // At 380 ms this button has slid for 280 of its 600 ms, so the dialog is dismissed while
        // the slides are still running.
        if (view.getId() == R.id.share_weixin_friends_btn) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAnimDialog.dismiss();
                }
            }, dismissDelay);
        }
    }

    /**
     * The host activity passes its results here. The SDK routes QQ replies to mIUiListener, and
     * the sheet closes whether or not a listener method was called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        closeDialog();
    }

    /**
     * Shows a success or failure toast for QQ shares; a cancel shows nothing.
     */
    private IUiListener mIUiListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            ToastUtil.show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.show("分享失败");
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Reports the underlying dialog's state. It stays true during the closing animation, until the
     * real dismiss runs.
     */
    public boolean isShowning() {
        return mAnimDialog.isShowing();
    }
}
