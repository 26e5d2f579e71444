/*
 * Overlays a full-screen layer on an Activity that scrolls gift and congratulation banners from
 * right to left, plus an empty FrameLayout above it for other animations. Callers pass banner data
 * to addRollingSubtitles. When no banner is on screen, the inner MarqueeAnimWraper inflates and
 * animates one at once; otherwise the data waits in a shared FIFO list. Each running banner's
 * animation update listener pulls the next queued entry once the banner has moved far enough left.
 * At the end of its animation the banner removes itself, and the container is hidden once it has
 * no rows left.
 */
package com.solrorel.live.yese.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.player.data.MarqueeAnimData;

import java.util.LinkedList;

public class AnimView extends FrameLayout {

    private static final int MAX_GIFT_NUM_ANIM = 3;
    private LayoutInflater mInflater;
    private FrameLayout mAnimFrameLayout;
    /**
     * Pending banners in arrival order. addRollingSubtitles appends here only while a row is
     * attached, and a running row's update listener takes entries from the head, so banners appear
     * in FIFO order.
     */
    private LinkedList<MarqueeAnimData>mMarqueeAnimTextViewList = new LinkedList<MarqueeAnimData>();
    private MarqueeAnimWraper mMarqueeAnimWraper;
    private Activity mContext;


    /**
     * Only this constructor sets mContext and mInflater and calls initAnimView; the two attribute
     * constructors below do none of these.
     */
    public AnimView(Activity context, int topPadding) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initAnimView();
    }

    public AnimView(final Context context,AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public AnimView(final Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
    }

    /**
     * This is the top layer, and it is null until initAnimView has run.
     */
    public FrameLayout getAnimFrameLayout() {
        return mAnimFrameLayout;
    }

    /**
     * Adds the marquee layer first and mAnimFrameLayout second, so in this FrameLayout the second
     * layer draws on top of the scrolling banners.
     */
    public void initAnimView() {
        //添加跑马灯控件
        mMarqueeAnimWraper = new MarqueeAnimWraper();
        this.addView(mMarqueeAnimWraper.mRootView);

        //添加人张动画控件
        mAnimFrameLayout = new FrameLayout(mContext);
        LayoutParams animFramLayoutLp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mAnimFrameLayout, animFramLayoutLp);
    }


    /**
     * The child count of the rolling container decides the path: with zero children nothing is
     * scrolling, so the banner starts now; otherwise the data is queued for a running row to start
     * later. Because RollItemViewWrapper attaches its row before animating, a second call right
     * after the first already sees one child and queues.
     */
    public void addRollingSubtitles(int type, int number, String giftImage,String showerName,String senderName){
        if(mMarqueeAnimWraper.mRollingRootView.getChildCount() == 0){
            mMarqueeAnimWraper.addAnimView(type,number,giftImage,showerName,senderName);
        }else{
            MarqueeAnimData marqueeAnimData = new MarqueeAnimData(type,number,giftImage,senderName,showerName);
            mMarqueeAnimTextViewList.add(marqueeAnimData);
        }

    }

    class MarqueeAnimWraper {
        boolean isInitStatusBarHeight = false;
        private View mRootView ;

        private ViewGroup mRollingRootView;
        public MarqueeAnimWraper() {
            // Inflated with this view as parent but not attached, so it gets FrameLayout params;
            // initAnimView attaches it.
            mRootView = mInflater.inflate(R.layout.rolling_subtitles,AnimView.this,false);
            mRollingRootView = (ViewGroup) mRootView.findViewById(R.id.fl_danmu);
        }

        public void addAnimView(int type, int number, String giftImage,String showerName,String senderName){
            initStatusBarHeight();
            mRollingRootView.setVisibility(VISIBLE);
            // Each banner gets its own wrapper object; no field keeps it, and the running
            // animator's listeners hold it until the animation ends.
            new RollItemViewWrapper().startAnim(type,number,giftImage,showerName,senderName);


        }

        /**
         * The flag limits this to one run per wrapper. It sizes the spacer view to frame.top of
         * the window's visible display frame, the height taken by the status bar, so banners sit
         * below it. The LinearLayout params type has to match the spacer's parent container.
         */
        public void initStatusBarHeight() {
            if(!isInitStatusBarHeight){
                isInitStatusBarHeight = true;
                View statusBarHeightView = mRootView.findViewById(R.id.fl_status_bar_height_view);
                Rect frame = new Rect();
                mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBarHeightView.setLayoutParams(lp);
                statusBarHeightView.requestLayout();
            }
        }

        /**
         * One scrolling banner row. Field initializers inflate the row with mRollingRootView as
         * parent, so it already has params when the constructor adds it; hasAddNext limits each
         * row to starting at most one queued banner.
         */
        private class RollItemViewWrapper {
            private boolean hasAddNext = false;
            private ImageData giftImageData;
            private View rollItemRootView = mInflater.inflate(R.layout.rolling_subtitle_item,mRollingRootView,false);
            private TextView senderNickname = (TextView)rollItemRootView.findViewById(R.id.sender_nickname);
            private TextView showerNickname = (TextView)rollItemRootView.findViewById(R.id.shower_name);
            private TextView rollingSubtitleFor = (TextView)rollItemRootView.findViewById(R.id.rolling_subtitle_for);
            private TextView senderGiftNum = (TextView)rollItemRootView.findViewById(R.id.sender_gift_num);
            private TextView rollingsubtitleX = (TextView)rollItemRootView.findViewById(R.id.rolling_subtitle_X);
            private ImageView giftImageview = (ImageView)rollItemRootView.findViewById(R.id.gift_imageview);

            RollItemViewWrapper(){
                mRollingRootView.addView(rollItemRootView);
            }

            private void startAnim(int type, int number, String giftImage,String showerName,String senderName){
                // Gift banner: fills the names, gift image and count, then runs the same measure,
                // scroll and hand-off steps as the type 2 branch.
                if(type == 1){//Gift
                    giftImageData = new ImageData(giftImage);

                    senderNickname.setText(senderName);
                    showerNickname.setText(showerName);
                    giftImageData.showImageToView(mContext, giftImageview);
                    senderGiftNum.setText(String.valueOf(number));
                    // Measuring with UNSPECIFIED specs yields the row's natural width, not limited
                    // by the screen. Writing it into the layout params makes layout use the same
                    // width that the scroll distance is computed from.
                    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    rollItemRootView.measure(w, h);
                    final float width = rollItemRootView.getMeasuredWidth();

                    ViewGroup.LayoutParams layoutParams = rollItemRootView.getLayoutParams();
                    layoutParams.width = (int)width;
                    rollItemRootView.setLayoutParams(layoutParams);

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int widthPixels = dm.widthPixels;
                    // Starts with the row's left edge at the screen's right edge and ends with its
                    // right edge at the screen's left edge, so the row travels widthPixels + width
                    // pixels.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rollItemRootView, "translationX"
                            , widthPixels /*translationX属性中的起始值*/
                            , -width /*translationX属性中的结束值*/);
                    // Speed in px/s: (widthPixels + 100) / 4 is integer division, truncated before
                    // becoming a float. For widthPixels 1080 and width 600 the speed is 295, time
                    // is 1680 / 295 ≈ 5.69 s, and the duration is 5694 ms. Speed depends only on
                    // screen width, so every row moves at the same rate.
                    float Voffset = (widthPixels + 100) / 4;
                    float time = (widthPixels + width) / Voffset;
                    objectAnimator.setDuration((long) (time *1000f));
                    final LinearInterpolator linearInterpolator =  new LinearInterpolator();
                    linearInterpolator.getInterpolation(0);
                    objectAnimator.setInterpolator(linearInterpolator);

                    // Hand-off point: the row's right edge is 200 px left of the screen's right
                    // edge. With 1080 and 600 this is 280, reached after 800 px, about 2.7 s. The
                    // next row starts just off the right edge, and both move at one speed, so
                    // consecutive rows stay at least 200 px apart. A row wider than widthPixels -
                    // 200 gives a negative value that still lies above the end value -width.
                    final float startcheckoffset = widthPixels - width -200f;
                    objectAnimator.addListener(new Animator.AnimatorListener(){
                        @Override
                        public void onAnimationStart(Animator animation){
                            rollItemRootView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation){
                            Log.d("anim","mAnimatorSet1onAnimationEnd");
                            // Removing the row is what lets addRollingSubtitles start a banner
                            // directly once the container is empty; the container is hidden only
                            // when no other row is still scrolling.
                            mRollingRootView.removeView(rollItemRootView);
                            if(mRollingRootView.getChildCount() == 0){
                                mRollingRootView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation){

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation){

                        }
                    });
                    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            // animation.getAnimatedValue()得到的是properyname对应的值，是Object类型的，因此要强转,如果参数写错，这里会空指针
                            Float translationX = (Float) animation.getAnimatedValue("translationX");
                            // Checked on every frame until it succeeds, so a banner queued while
                            // this row is still moving is picked up later in its run; hasAddNext
                            // stops a second pull once the row has started a successor.
                            if(translationX <= startcheckoffset && mMarqueeAnimTextViewList.size() > 0 && hasAddNext == false){
                                // Removing the head before addAnimView keeps FIFO order; the new
                                // row starts inside this callback and animates alongside the
                                // current one.
                                MarqueeAnimData marqueeAnimData = mMarqueeAnimTextViewList.remove(0);
                                addAnimView(marqueeAnimData.getType(),marqueeAnimData.getGiftnum(),marqueeAnimData.getGiftImage(),marqueeAnimData.getShowerName(),marqueeAnimData.getSenderName());
                                hasAddNext = true;
                            }
                        }
                    });
                    objectAnimator.start();
                }else if (type == 2){//Congratulation
                    String maxGiftCongratulationString = getResources().getString(R.string.congratulations);
                    SpannableStringBuilder sp = new SpannableStringBuilder(maxGiftCongratulationString+" "+senderName);
                    ForegroundColorSpan sysconspan = new ForegroundColorSpan(getResources().getColor(R.color.mequee_sys_color));
                    sp.setSpan(sysconspan, 0, maxGiftCongratulationString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    senderNickname.setText(sp);
                    rollingSubtitleFor.setText("在");
                    showerNickname.setText(showerName+getResources().getString(R.string.living_room));
                    String contributeString = getResources().getString(R.string.gift_for_leaf);
                    // gift_for_leaf is a format string that takes number, and the result is parsed
                    // as HTML, so markup in that resource styles the count.
                    String contrubutetext = String.format(contributeString,number);
                    senderGiftNum.setText(Html.fromHtml(contrubutetext));
                    // The X stays INVISIBLE and keeps its space, while the gift image is GONE and
                    // drops out of the measured width below.
                    rollingsubtitleX.setVisibility(View.INVISIBLE);
                    giftImageview.setVisibility(View.GONE);


                    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    rollItemRootView.measure(w, h);
                    final float width = rollItemRootView.getMeasuredWidth();

                    ViewGroup.LayoutParams layoutParams = rollItemRootView.getLayoutParams();
                    layoutParams.width = (int)width;
                    rollItemRootView.setLayoutParams(layoutParams);

                    // From here the scroll, timing, removal and hand-off steps repeat the gift
                    // branch with the same numbers.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int widthPixels = dm.widthPixels;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rollItemRootView, "translationX"
                            , widthPixels /*translationX属性中的起始值*/
                            , -width /*translationX属性中的结束值*/);
                    float Voffset = (widthPixels + 100) / 4;
                    float time = (widthPixels + width) / Voffset;
                    objectAnimator.setDuration((long) (time *1000f));

                    final LinearInterpolator linearInterpolator =  new LinearInterpolator();
                    linearInterpolator.getInterpolation(0);
                    objectAnimator.setInterpolator(linearInterpolator);
                    final float startcheckoffset = widthPixels - width -200f;
                    objectAnimator.addListener(new Animator.AnimatorListener(){
                        @Override
                        public void onAnimationStart(Animator animation){
                            rollItemRootView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation){
                            Log.d("anim","mAnimatorSet1onAnimationEnd");
                            mRollingRootView.removeView(rollItemRootView);
                            if(mRollingRootView.getChildCount() == 0){
                                mRollingRootView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation){

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation){

                        }
                    });
                    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            // animation.getAnimatedValue()得到的是properyname对应的值，是Object类型的，因此要强转,如果参数写错，这里会空指针
                            Float translationX = (Float) animation.getAnimatedValue("translationX");
                            if(translationX <= startcheckoffset && mMarqueeAnimTextViewList.size() > 0 && hasAddNext == false){
                                MarqueeAnimData marqueeAnimData = mMarqueeAnimTextViewList.remove(0);
                                addAnimView(marqueeAnimData.getType(),marqueeAnimData.getGiftnum(),marqueeAnimData.getGiftImage(),marqueeAnimData.getShowerName(),marqueeAnimData.getSenderName());
                                hasAddNext = true;
                            }
                        }
                    });
                    objectAnimator.start();
                }

            }

        }

    }


}
