/*
 * Runs a right-to-left scrolling marquee of gift announcements inside a container. There are two
 * item styles: type 1 shows sender, receiver, gift image and count, and type 2 shows a
 * congratulation line with a formatted count and no gift image. addRollingSubtitles starts an item
 * at once only when the rolling layout is empty. Otherwise it appends to mMarqueeAnimTextViewList.
 * Each running item, once past a threshold, pops the oldest queued entry and starts it, so items
 * chain one after another with overlap. Each item's animator removes its view when done and hides
 * the layout after the last one.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.player.data.MarqueeAnimData;

import java.util.LinkedList;

/**
 * funciton: 飘屏动画视图包装器
 */
public class RollWordsAnimViewWrapper {
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private MarqueeAnimWraper mMarqueeAnimWraper;
    /**
     * FIFO of announcements waiting to be shown; appended by addRollingSubtitles and drained from
     * the head by the update listener of the item currently scrolling.
     */
    private LinkedList<MarqueeAnimData> mMarqueeAnimTextViewList = new LinkedList<>();


    /**
     * Builds the shared rolling layout once and adds it to the given container right away.
     */
    public RollWordsAnimViewWrapper(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
        mInflater = LayoutInflater.from(context);
        mMarqueeAnimWraper = new MarqueeAnimWraper();
        mContainer.addView(mMarqueeAnimWraper.mRootView);
    }

    /**
     * The direct start happens only when the rolling layout has no children, because only a
     * running item ever starts queued entries. Queuing with nothing on screen would leave the
     * entry waiting.
     */
    public void addRollingSubtitles(int type, int number, String giftImage, String showerName, String senderName){

        if(mMarqueeAnimWraper.mRollingRootView.getChildCount()==0){
            mMarqueeAnimWraper.addAnimView(type,number,giftImage,showerName,senderName);
        }else{
            // Queued data is wrapped in MarqueeAnimData and replayed later through that class's
            // getters.
            MarqueeAnimData marqueeAnimData = new MarqueeAnimData(type,number,giftImage,senderName,showerName);
            mMarqueeAnimTextViewList.add(marqueeAnimData);
        }

    }

    class MarqueeAnimWraper{
        private View mRootView;
        private ViewGroup mRollingRootView;

        MarqueeAnimWraper() {
            mRootView = mInflater.inflate(R.layout.rolling_subtitles, mContainer, false);
            mRollingRootView = (ViewGroup) mRootView.findViewById(R.id.fl_danmu);
        }
        /**
         * Re-shows the rolling layout, which the previous item hid when it was the last to finish,
         * then builds and starts one item.
         */
        public void addAnimView(int type, int number, String giftImage, String showerName, String senderName){
            mRollingRootView.setVisibility(View.VISIBLE);
            final RollItemViewWrapper rollItemViewWrapper = new RollItemViewWrapper();
            rollItemViewWrapper.startAnim(type,number,giftImage,showerName,senderName);
        }
        /**
         * A single announcement view. Its constructor adds it to the rolling layout, so it counts
         * as a child before its animation starts.
         */
        private class RollItemViewWrapper{
            private View rollItemRootView;
            private TextView senderNickname;
            private TextView showerNickname;
            private TextView rollingSubtitleFor;
            private TextView senderGiftNum;
            private TextView rollingsubtitleX;
            private ImageView giftImageview;
            private ImageData giftImageData;
            /**
             * Ensures each item hands over to at most one queued entry, since the update listener
             * runs on every frame.
             */
            private boolean hasAddNext=false;
            RollItemViewWrapper(){

                rollItemRootView = mInflater.inflate(R.layout.rolling_subtitle_item, mRollingRootView, false);
                senderNickname = (TextView) rollItemRootView.findViewById(R.id.sender_nickname);
                showerNickname = (TextView) rollItemRootView.findViewById(R.id.shower_name);
                rollingSubtitleFor = (TextView) rollItemRootView.findViewById(R.id.rolling_subtitle_for);
                senderGiftNum = (TextView) rollItemRootView.findViewById(R.id.sender_gift_num);
                rollingsubtitleX = (TextView) rollItemRootView.findViewById(R.id.rolling_subtitle_X);
                giftImageview = (ImageView) rollItemRootView.findViewById(R.id.gift_imageview);
                mRollingRootView.addView(rollItemRootView);
            }
            private void startAnim(int type, int number, String giftImage, String showerName, String senderName){
                // Type 1 is the gift style, type 2 is the congratulation style. For any other type
                // nothing is set up or animated, yet the item's view has already been added to the
                // rolling layout.
                if(type==1){
                     // The image is loaded into the gift view through ImageData before measuring.
                     // The measured width therefore depends on the image view's size at that
                     // moment.
                     giftImageData = new ImageData(giftImage);
                    senderNickname.setText(senderName);
                    showerNickname.setText(showerName);
                     giftImageData.showImageToView(mContext, giftImageview);
                    senderGiftNum.setText(String.valueOf(number));
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // UNSPECIFIED measure gives the item's natural width, used for the end
                    // position, duration and handover threshold.
                    rollItemRootView.measure(w, h);
                    float rollItemWidth = rollItemRootView.getMeasuredWidth();
                    ViewGroup.LayoutParams para = rollItemRootView.getLayoutParams();
                    // Fixes the width in the params from inflation so the laid-out item matches
                    // the width the animation was computed from.
                    para.width= (int) rollItemWidth;

                    rollItemRootView.setLayoutParams(para);
                    int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    // Moves the item from the right edge of the screen to fully past the left
                    // edge.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(rollItemRootView, "translationX", screenwidth, -rollItemWidth);
                    int speend=4;
                    // Integer arithmetic: (screen width + 100) / 4 px per second, truncated. Speed
                    // does not depend on item width, so wider items simply take longer.
                    final float Voffset = (screenwidth+ 100)/speend;
                    // Duration in seconds is path length over speed. Example: screen 1080, item
                    // 600 gives speed 295 and time 1680/295 ≈ 5.69 s, so the duration is 5694 ms.
                    float time=(screenwidth+rollItemWidth)/(Voffset);

                    animator.setDuration((long)(time*1000));

                    LinearInterpolator interpolator = new LinearInterpolator();
                    interpolator.getInterpolation(0f);
                    animator.setInterpolator(interpolator);

                    // once the item has scrolled this far in, the next queued item may start
                    final float startcheckoffset= screenwidth-rollItemWidth-200;
                    // Visibility is set when the animation starts. On end the view is removed, and
                    // the rolling layout is hidden only if it became empty.
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            rollItemRootView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.d("anim", "mAnimatorSet1onAnimationEnd");
                            mRollingRootView.removeView(rollItemRootView);
                            if(mRollingRootView.getChildCount()==0){
                                mRollingRootView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    // Threshold example: 1080 − 600 − 200 = 280. The next queued entry starts once
                    // this item's left edge has moved 800 px in from its start.
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float curValue = (Float)animation.getAnimatedValue("translationX");
                            // The translation keeps falling after the threshold, so an entry
                            // queued any time before this item ends is still started by it.
                            if(curValue<=startcheckoffset&&mMarqueeAnimTextViewList.size()>0&&!hasAddNext){
                                MarqueeAnimData marqueeAnimData=mMarqueeAnimTextViewList.remove(0);
                                addAnimView(marqueeAnimData.getType(),marqueeAnimData.getGiftnum(),marqueeAnimData.getGiftImage(),marqueeAnimData.getShowerName(),marqueeAnimData.getSenderName());
                                hasAddNext=true;
                            }
                        }
                    });

                    animator.start();
                }else if (type==2){
                    // The congratulation prefix and the sender name are joined with a space. Only
                    // the prefix characters get the colour span, and exclusive flags keep later
                    // insertions at either end from taking on the colour.
                    String s= mContext.getResources().getString(R.string.congratulations);
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(s+" "+senderName);
                    ForegroundColorSpan yellowSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.mequee_sys_color));
                    builder1.setSpan(yellowSpan,0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    senderNickname.setText( builder1);
                    // The connector view, the receiver name and the room suffix are reused to form
                    // a location phrase instead of the gift-style wording.
                    rollingSubtitleFor.setText("在");
                    showerNickname.setText(showerName+mContext.getResources().getString(R.string.living_room));

                    String leaf = mContext.getResources().getString(R.string.gift_for_leaf);
                    // The count is inserted into the format resource, and the result is parsed as
                    // HTML so the resource's markup becomes styling in the text view.
                    String format = String.format(leaf,number);
                    senderGiftNum.setText(Html.fromHtml(format));
                    // The multiplier is made INVISIBLE, so it still takes space in the measured
                    // width. The gift image is GONE, so it takes none.
                    rollingsubtitleX.setVisibility(View.INVISIBLE);
                    giftImageview.setVisibility(View.GONE);

                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // Measured after the text and visibility changes so the width reflects the
                    // type 2 content.
                    rollItemRootView.measure(w, h);
                    float rollItemWidth = rollItemRootView.getMeasuredWidth();
                    ViewGroup.LayoutParams para = rollItemRootView.getLayoutParams();
                    para.width= (int) rollItemWidth;

                    rollItemRootView.setLayoutParams(para);
                    int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    // Same path as type 1: from the screen width to minus the item width.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(rollItemRootView, "translationX", screenwidth, -rollItemWidth);
                    int speend=4;
                    // Same speed rule as type 1: truncated (screen width + 100) / 4 px per second.
                    final float Voffset = (screenwidth+ 100)/speend;
                    // Same timing rule as type 1: seconds equal (screen width + item width)
                    // divided by that speed.
                    float time=(screenwidth+rollItemWidth)/(Voffset);

                    animator.setDuration((long)(time*1000));

                    LinearInterpolator interpolator = new LinearInterpolator();
                    interpolator.getInterpolation(0f);
                    animator.setInterpolator(interpolator);

                    // once the item has scrolled this far in, the next queued item may start
                    final float startcheckoffset= screenwidth-rollItemWidth-200;
                    // Same lifecycle as type 1: removal on end, and the shared layout is hidden
                    // when no items remain.
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            rollItemRootView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.d("anim", "mAnimatorSet1onAnimationEnd");
                            mRollingRootView.removeView(rollItemRootView);
                            if(mRollingRootView.getChildCount()==0){
                                mRollingRootView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    // Same handover as type 1, using this item's own threshold and flag. A queued
                    // entry of either type can follow.
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float curValue = (Float)animation.getAnimatedValue("translationX");
                            if(curValue<=startcheckoffset&&mMarqueeAnimTextViewList.size()>0&&!hasAddNext){
                                MarqueeAnimData marqueeAnimData=mMarqueeAnimTextViewList.remove(0);
                                addAnimView(marqueeAnimData.getType(),marqueeAnimData.getGiftnum(),marqueeAnimData.getGiftImage(),marqueeAnimData.getShowerName(),marqueeAnimData.getSenderName());
                                hasAddNext=true;
                            }
                        }
                    });

                    // Both branches end by starting their own animator. The item's visibility then
                    // switches to visible in onAnimationStart.
                    animator.start();
                }


            }

        }
    }
}
