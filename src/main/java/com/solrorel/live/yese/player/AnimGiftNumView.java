/*
 * Draws a gift count of up to four digits from digit bitmaps and counts it up from 1 to the number
 * set with setGiftNumber. When the count reaches a new value, the digits that changed are drawn
 * once at 1.2 times their size and then at normal size. After setGiftNumber and
 * setAnimFinishCallback, startAnimShow begins a loop: each onDraw posts mAnimRunable, which moves
 * the count on and asks for a redraw. Once the count passes the target, onDraw posts the finish
 * callback one second later.
 */
package com.solrorel.live.yese.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;

public class AnimGiftNumView extends View {
    private static final int[] NumberIconList = new int[] {R.mipmap.gift_anim_0, R.mipmap.gift_anim_1,
            R.mipmap.gift_anim_2, R.mipmap.gift_anim_3, R.mipmap.gift_anim_4, R.mipmap.gift_anim_5,
            R.mipmap.gift_anim_6, R.mipmap.gift_anim_7, R.mipmap.gift_anim_8, R.mipmap.gift_anim_9};

    private static final float NUM_IMAGE_WIDTH_HEIGHT_RATIO = 0.8227848F;
    private static final int NUM_IMAGE_HEIGHT = 24; //多少dp
    private static final int NUM_IMAGE_WIDTH = 19; //多少dp

    /**
     * Time between animation ticks; each number takes two ticks, one scaled and one normal.
     */
    private static final int ANIM_DELAY_MILLIS = 75; //放大第一阶段的时长

    interface AnimFinishCallback {
        void animFinished(View animView);
    }

    private boolean isAnimFinished;
    private AnimFinishCallback mAnimFinishCb;
    private int mGiftNumber;
    /**
     * Digits of the count being drawn, thousands first; it starts at 1.
     */
    private int[] mIconList = new int[] {0, 0, 0, 1};
    /**
     * Digits drawn on the previous pass; a digit that differs from mIconList is the one drawn
     * scaled.
     */
    private int[] mShowIconList = new int[] {0, 0, 0, 1};

    private int mNumImgNorWidth;
    private int mNumImgNorHeight;
    private int mNumImgScaleWidth;
    private int mNumImgScaleHeight;
    private int mPaddingBottom;

    private Runnable mFinishRunable = new Runnable() {
        @Override
        public void run() {
            // Calls the callback without a null check, so setAnimFinishCallback must come before
            // the count ends.
            mAnimFinishCb.animFinished(AnimGiftNumView.this);
        }
    };

    //动画变化开关标记
    private int mShowNumber;
    /**
     * True on the tick that shows a new number scaled, and false on the tick after it.
     */
    private boolean mScaleNow;

    /**
     * 0 means the animation has not started; startAnimShow sets it.
     */
    private long mLastAnimRunMillis = 0;
    private Runnable mAnimRunable = new Runnable() {
        @Override
        public void run() {
            if (mLastAnimRunMillis == 0)
                return;
            // Every onDraw posts another runnable, so ticks closer than 70 ms to the last one are
            // dropped to keep a steady pace.
            if (System.currentTimeMillis() - mLastAnimRunMillis < ANIM_DELAY_MILLIS - 5)
                return;

            mLastAnimRunMillis = System.currentTimeMillis();
            // The count goes up only when the toggle turns on, so with a target of 3 the ticks
            // show 2 scaled, 2 normal, 3 scaled, 3 normal; on the fifth tick mShowNumber is 4.
            mScaleNow = !mScaleNow;
            if (mScaleNow)
                mShowNumber++;
            int currShowNumber = getCurrShowNumber();
            syncShowIconList(currShowNumber);

            // Past the target, or when still at 1, no scaled pass is drawn; the last shown value
            // stays the clamped target.
            if (mShowNumber > currShowNumber || currShowNumber == 1)
                mScaleNow = false;

            AnimGiftNumView.this.postInvalidate();
        }
    };

    private boolean isInitYet;
    private boolean isStartAnim;


    public AnimGiftNumView(Context context) {
        super(context, null);
    }

    public AnimGiftNumView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AnimGiftNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowNumber = 1;
        mScaleNow = false;
        isInitYet = false;
        isStartAnim = false;
    }

    public void setAnimFinishCallback(AnimFinishCallback cb) {
        mAnimFinishCb = cb;
    }

    public void setGiftNumber(int number) {
        mGiftNumber = number;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int viewHeight = 0;
        // The pixel sizes are worked out on the first draw and kept for later draws.
        if (!isInitYet) {
            isInitYet = true;
            mPaddingBottom = Utils.dipToPx(getContext(), 4);
            mNumImgNorHeight = Utils.dipToPx(getContext(), NUM_IMAGE_HEIGHT);
            mNumImgNorWidth = Utils.dipToPx(getContext(), NUM_IMAGE_WIDTH);
            mNumImgScaleHeight = Utils.dipToPx(getContext(), NUM_IMAGE_HEIGHT * 1.2f);
            mNumImgScaleWidth = Utils.dipToPx(getContext(), NUM_IMAGE_WIDTH * 1.2f);
        }
        viewHeight = canvas.getHeight();

        float currLeft = 0;
        boolean isOk1stIcon = false;
        if (mIconList != null) {
            for (int i = 0; i < mIconList.length; i++) {
                //处于第1显示位置时，丢前0，即：当最高位有0时不进行绘制
                if (mIconList[i] <= 0 && !isOk1stIcon) {
                    // A count of 0 therefore draws no digit at all.
                    continue;
                }

                int iconHeight = 0;
                int iconWidth = 0;
                isOk1stIcon = true;

                // The scaled size is used only on the pass where the digit changed; copying it
                // into mShowIconList makes the next pass normal size.
                if (mIconList[i] == mShowIconList[i]) {
                    iconHeight = mNumImgNorHeight;
                    iconWidth = mNumImgNorWidth;
                } else {
                    if (mScaleNow) {
                        iconHeight = mNumImgScaleHeight;
                        iconWidth = mNumImgScaleWidth;
                    } else {
                        iconHeight = mNumImgNorHeight;
                        iconWidth = mNumImgNorWidth;
                    }
                    mShowIconList[i] = mIconList[i];
                }

                float currRight = currLeft + iconWidth;
                // Digits are aligned to the bottom edge less 4 dp, so a scaled digit grows upward,
                // and its larger width pushes the digits after it to the right.
                float currTop = viewHeight - iconHeight - mPaddingBottom;
                float currBottom = currTop + iconHeight;
                // Decodes the bitmap on every draw and recycles it right after drawing.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), NumberIconList[mIconList[i]]);
                canvas.drawBitmap(bitmap, null,
                        new RectF(currLeft, currTop, currRight, currBottom), null);
                currLeft = currRight + 1; // 偏移量，图片坐标轴上的关系
                bitmap.recycle();
            }
        }

        // Keeps the loop going while mShowNumber <= mGiftNumber; with a target of 3 the finish
        // runnable is posted once mShowNumber reaches 4.
        if (isStartAnim) {
            if (mShowNumber <= mGiftNumber) {
                this.postDelayed(mAnimRunable, ANIM_DELAY_MILLIS);
            } else {
                postDelayed(mFinishRunable, 1000);
            }
        }
    }

    /**
     * Marks the start time that mAnimRunable compares against, and asks for a first draw to start
     * the loop.
     */
    public void startAnimShow() {
        isStartAnim = true;
        mLastAnimRunMillis = System.currentTimeMillis();
        postInvalidate();
    }

    /**
     * Calling this more than once starts the loop only on the first call.
     */
    public void resumeAnimShow() {
        if (!isStartAnim) {
            startAnimShow();
        }
    }

    /**
     * Limits the shown number to the target, since mShowNumber can go one past it.
     */
    private int getCurrShowNumber() {
        return mShowNumber <= mGiftNumber ? mShowNumber : mGiftNumber;
    }

    /**
     * Splits the number into thousands, hundreds, tens and units: 1234 becomes {1,2,3,4} and 57
     * becomes {0,0,5,7}.
     */
    private void syncShowIconList(int number) {
        int i = number / 1000;
        int j = number % 1000;
        mIconList[0] = i;

        i = j / 100;
        j %= 100;
        mIconList[1] = i;

        i = j / 10;
        j %= 10;
        mIconList[2] = i;

        mIconList[3] = j;
    }
}
