/*
 * Shows a queue of vehicle-entry banners that slide from right to left across a container, each
 * with a nickname, vehicle name and optional level badge. Callers use only addRollingSubtitles. If
 * no banner is on screen, it starts one at once. Otherwise it appends the data to carAnimDatas.
 * Each running banner, once it has scrolled far enough in, takes the oldest queued entry and
 * starts it, so banners follow each other with a gap and several can be on screen at once. The
 * inner wrapper owns the shared rolling layout. Each item wrapper inflates, animates and removes a
 * single banner.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.player.data.CarAnimData;

import java.util.LinkedList;

/**
 * funciton: 座驾滚动动画视图包装器
 */
public class RollCarAnimViewWrapper {
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private MarqueeAnimWraper mMarqueeAnimWraper;
    /**
     * FIFO of banners waiting their turn; items are added at the tail by addRollingSubtitles and
     * taken from the head by a running banner's update listener.
     */
    private LinkedList<CarAnimData> carAnimDatas = new LinkedList<>();


    /**
     * Inflates the rolling layout once and attaches it to the container, so the container must be
     * able to take a child at construction time.
     */
    public RollCarAnimViewWrapper(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
        mInflater = LayoutInflater.from(context);
        mMarqueeAnimWraper = new MarqueeAnimWraper();
        mContainer.addView(mMarqueeAnimWraper.mRootView);
    }

    public void addRollingSubtitles(String levelCode, String nickName, String productName){

        // An empty rolling layout means nothing is animating and nothing would drain the queue, so
        // the banner starts directly; otherwise it waits and is started later by the banner
        // currently scrolling.
        if(mMarqueeAnimWraper.mRollingRootView.getChildCount()==0){
            mMarqueeAnimWraper.addAnimView(levelCode,nickName,productName);
        }else{
            final CarAnimData carAnimData = new CarAnimData(levelCode,nickName,productName);
            carAnimDatas.add(carAnimData);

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
         * Makes the rolling layout visible again, since the last finished banner hides it, then
         * creates and starts one banner.
         */
        public void addAnimView(String levelCode, String nickName, String productName){
            mRollingRootView.setVisibility(View.VISIBLE);
            final RollItemViewWrapper rollItemViewWrapper = new RollItemViewWrapper();
            rollItemViewWrapper.startAnim(levelCode,nickName,productName);
        }
        /**
         * One banner: its view is added to the rolling layout as soon as it is built, and its
         * animator removes it again at the end.
         */
        private class RollItemViewWrapper{
            private View rollItemRootView;
            private TextView senderNickname;
            private TextView carName;
            private ImageView userLevel;

            /**
             * Per-banner flag so each banner starts at most one queued successor, even though its
             * update listener fires on every frame past the threshold.
             */
            private boolean hasAddNext=false;
            RollItemViewWrapper(){

                rollItemRootView = mInflater.inflate(R.layout.rolling_car_item, mRollingRootView, false);
                senderNickname = (TextView) rollItemRootView.findViewById(R.id.tv_sender_nickname);
                carName = (TextView) rollItemRootView.findViewById(R.id.tv_car_name);
                userLevel = (ImageView) rollItemRootView.findViewById(R.id.iv_user_level);
                mRollingRootView.addView(rollItemRootView);
            }
            private  void startAnim(String levelCode, String nickName, String productName){
                senderNickname.setText(nickName);
                carName.setText(productName);
                // The badge is shown only for a non-empty level code; otherwise the view keeps
                // whatever visibility the layout gives it.
                if(!TextUtils.isEmpty(levelCode)) {
                    userLevel.setVisibility(View.VISIBLE);
                    BadgeDefine  mBadgeDefine = new BadgeDefine(mContext);
                    userLevel.setImageResource(mBadgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(String.valueOf(levelCode))));

                }
                // Measuring with UNSPECIFIED on both axes yields the banner's natural size, which
                // sets both the animation distance and the start threshold.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                rollItemRootView.measure(w, h);
                float rollItemWidth = rollItemRootView.getMeasuredWidth();
                // The layout params come from inflating against the rolling layout. The width is
                // pinned to the measured value so layout keeps the same width the animation was
                // computed for.
                ViewGroup.LayoutParams para = rollItemRootView.getLayoutParams();
                para.width= (int) rollItemWidth;

                rollItemRootView.setLayoutParams(para);
                int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // Slides from just off the right edge (translation equals screen width) to fully
                // off the left edge (minus its own width).
                final ObjectAnimator animator = ObjectAnimator.ofFloat(rollItemRootView, "translationX", screenwidth, -rollItemWidth);
                int speend=4;
                 // Integer division, so any remainder is dropped. The speed is a quarter of screen
                 // width plus 100 pixels per second, independent of banner width; for a 1080 px
                 // screen that is 295 px/s.
                 final float Voffset = (screenwidth+ 100)/speend;
                // Seconds to cover the whole path at that speed. Example: a 400 px banner on a
                // 1080 px screen travels 1480 px, 1480/295 ≈ 5.017 s, so the duration is 5016 ms.
                float time=(screenwidth+rollItemWidth)/(Voffset);

                animator.setDuration((long)(time*1000));

                LinearInterpolator interpolator = new LinearInterpolator();
                interpolator.getInterpolation(0f);
                animator.setInterpolator(interpolator);

                // once the item has scrolled this far in, the next queued item may start
                final float startcheckoffset= screenwidth-rollItemWidth-200;
                // The banner becomes visible when the animation starts. On end it is removed, and
                // the rolling layout is hidden only when no other banner is still on it. Cancel
                // does nothing.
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

                // Polls the current translation each frame. In the example above the threshold is
                // 1080−400−200 = 480, reached about 2 s in.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float curValue = (Float)animation.getAnimatedValue("translationX");
                        // The translation only decreases, so once past the threshold the check
                        // stays true. An entry queued later, while this banner is still moving, is
                        // still picked up.
                        if(curValue<=startcheckoffset&&carAnimDatas.size()>0&&!hasAddNext){
                            CarAnimData carAnimData=carAnimDatas.remove(0);
                            // Starting the next banner adds a child to the rolling layout. While
                            // this runs, addRollingSubtitles keeps queuing instead of starting
                            // directly.
                            addAnimView(carAnimData.getLevelCode(),carAnimData.getNickName(),carAnimData.getProductName());
                            hasAddNext=true;
                        }
                    }
                });

                animator.start();

            }

        }
    }
}
