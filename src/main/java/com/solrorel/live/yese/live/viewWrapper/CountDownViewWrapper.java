/*
 * Shows a 110 dp frame animation centred on a full-size layer added over the container, then
 * removes that layer once the animation reaches its last frame. After starting the animation, it
 * waits 3000 ms and then checks every 40 ms whether the drawable's current frame is the last one.
 * An attach listener drops pending checks while the layer is detached and restarts them on
 * reattach if none are waiting.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;

public class CountDownViewWrapper {

    private final static int MSG_CHECK_ANIM_FINISH = 1;

    private Context mContext;
    private ViewGroup mContainer;
    private RelativeLayout mLayout;
    private ImageView mCountDownIv;
    private AnimationDrawable mCountDownAnimDrawable;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_ANIM_FINISH:
                    // Compares the current frame drawable with the last frame by identity; until
                    // they match, the message re-posts itself to check again after 40 ms.
                    if (mCountDownAnimDrawable.getCurrent() != mCountDownAnimDrawable.getFrame(mCountDownAnimDrawable.getNumberOfFrames() - 1)) {
                        sendEmptyMessageDelayed(MSG_CHECK_ANIM_FINISH, 40);
                    } else {
                        mContainer.removeView(mLayout);
                    }
                    break;
            }
        }
    };

    public CountDownViewWrapper(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;

        mLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(mLayout, layoutLp);
        mCountDownIv = new ImageView(mContext);
        int width = Utils.dipToPx(mContext, 110);
        RelativeLayout.LayoutParams countDownIvLp = new RelativeLayout.LayoutParams(width, width);
        countDownIvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLayout.addView(mCountDownIv, countDownIvLp);
        mCountDownIv.setImageResource(R.drawable.live_count_down_anim);
        mCountDownAnimDrawable = (AnimationDrawable) mCountDownIv.getDrawable();
        mCountDownAnimDrawable.start();
        // The first check waits 3000 ms; after that the handler keeps polling on its own.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_ANIM_FINISH, 3000);
        mLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The hasMessages guard keeps a reattach from starting a second polling chain next
                // to one already queued.
                if (!mHandler.hasMessages(MSG_CHECK_ANIM_FINISH)) {
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_ANIM_FINISH, 40);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // With pending checks removed, nothing touches the layer while it is off screen.
                mHandler.removeMessages(MSG_CHECK_ANIM_FINISH);
            }
        });
    }
}
