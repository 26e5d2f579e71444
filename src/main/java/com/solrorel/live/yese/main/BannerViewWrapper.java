/*
 * Builds a looping image banner: a LoopViewPager of tappable pages plus a row of indicator dots
 * along the bottom of a RelativeLayout. Create it through newBannerView, which runs the
 * constructor and then initView. Pages come from the shared LoopBannerData. Auto-scroll is a
 * chain: the handler moves the pager one page ahead, and the resulting onPageSelected calls
 * startAutoLoop to schedule the next move. Each selection also redraws the dots. Replacing the
 * data rebuilds the dots and forces the adapter to recreate every page.
 */
package com.solrorel.live.yese.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.LoopViewPager.LoopViewPager;
import com.solrorel.live.yese.main.data.LoopBannerData;

public class BannerViewWrapper {

    /**
     * In milliseconds, so each page stays for three seconds before the handler advances the pager.
     */
    private static final long AUTO_LOOP_TIME_INTERVAL = 3000;   // 自动滚动切换的时间间隔

    private static final int MSG_START_AUTO_LOOP = 1;

    private Context mContext;
    private int mBannerWidth;
    private int mBannerHeight;
    private LoopBannerData mLoopBannerData;

    private View mRootView;
    private ViewPager mViewPager;
    private LinearLayout mPointGroup;
    private ImageView mCheckedImageView;    // 当前选中的点

    private float mPointSize;

    /**
     * Set by stopAutoLoop so that a move message already being handled does nothing. Cleared again
     * by startAutoLoop.
     */
    private boolean mStopAutoLoopFlag = false;

    /**
     * initView must run before the wrapper is handed out, because getRootView and every point or
     * pager method depend on the views it creates.
     */
    public static BannerViewWrapper newBannerView(Context context, LoopBannerData loopBannerData, int width, int height) {
        BannerViewWrapper bvWrapper = new BannerViewWrapper(context, loopBannerData, width, height);
        bvWrapper.initView();
        return bvWrapper;
    }

    /**
     * The order matters here. The field is assigned first so that getCount, which reads
     * mLoopBannerData, sizes the dot row from the new data. notifyDataSetChanged comes last and,
     * through the adapter's refresh flag, makes every existing page be rebuilt.
     */
    public void setLoopBannerData(LoopBannerData loopBannerData) {
        mLoopBannerData = loopBannerData;
        initPointGroup(mPagerAdapter.getCount());
        checkPoint(0);
        mPagerAdapter.notifyDataSetChanged();
    }

    private BannerViewWrapper(Context context, LoopBannerData loopBannerData, int width, int height) {
        mContext = context;
        mBannerWidth = width;
        mBannerHeight = height;
        mLoopBannerData = loopBannerData;
        // This one dimension drives the padding of every dot in initPointGroup.
        mPointSize = mContext.getResources().getDimension(R.dimen.view_pager_point_size);
    }

    public View getRootView() {
        return mRootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private View initView() {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // AbsListView.LayoutParams are used because the root is returned as a ListView row by the
        // list adapter.
        AbsListView.LayoutParams relativeLp = new AbsListView.LayoutParams(mBannerWidth, mBannerHeight);
        relativeLayout.setLayoutParams(relativeLp);

        mViewPager = new LoopViewPager(mContext);
        mViewPager.setId(R.id.banner_view_pager);
        RelativeLayout.LayoutParams viewPagerLp = new RelativeLayout.LayoutParams(mBannerWidth, mBannerHeight);
        relativeLayout.addView(mViewPager, viewPagerLp);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mPointGroup = new LinearLayout(mContext);
        mPointGroup.setOrientation(LinearLayout.HORIZONTAL);
        mPointGroup.setGravity(Gravity.CENTER);
        mPointGroup.setId(R.id.banner_point_group);
        int pointGroupBgColor = ContextCompat.getColor(mContext, R.color.background_translate_transparent);
        mPointGroup.setBackgroundColor(pointGroupBgColor);
        RelativeLayout.LayoutParams pGRelativelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pGRelativelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,R.id.banner_point_group);
        relativeLayout.addView(mPointGroup, pGRelativelp);
        // The dots are built after the pager has its adapter, so the count matches the pages. An
        // empty or null banner data gives zero dots.
        initPointGroup(mPagerAdapter.getCount());
        checkPoint(0);

        mRootView = relativeLayout;

        return mRootView;
    }

    /**
     * Removes the old dots and adds pointNum new ones, all in the normal state. The casts run
     * before the division. For example, mPointSize 9.5 gives (int)9.5 / 2 = 4px horizontal padding
     * and (int)14.25 = 14px vertical padding, so each dot is spaced out inside a wider touch area.
     */
    private void initPointGroup(int pointNum) {
        mPointGroup.removeAllViewsInLayout();
        for (int i = 0; i < pointNum; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.view_pager_point_normal);
            imageView.setPadding((int)mPointSize / 2, (int)(mPointSize * 1.5), (int)mPointSize / 2, (int)(mPointSize * 1.5));
            mPointGroup.addView(imageView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Resets the previously checked dot, if any, and then marks the dot at position. If no child
     * exists at that index (for example, an empty dot row), getChildAt returns null and no dot is
     * highlighted.
     */
    private void checkPoint(int position) {
        if (mCheckedImageView != null) {
            mCheckedImageView.setImageResource(R.drawable.view_pager_point_normal);
        }
        mCheckedImageView = (ImageView) mPointGroup.getChildAt(position);
        if (mCheckedImageView != null) {
            mCheckedImageView.setImageResource(R.drawable.view_pager_point_checked);
        }
    }

    /**
     * Any pending move is removed first, so repeated calls, such as one from every page selection,
     * leave at most one move scheduled.
     */
    public void startAutoLoop() {
        mStopAutoLoopFlag = false;
        mHandler.removeMessages(MSG_START_AUTO_LOOP);
        mHandler.sendEmptyMessageDelayed(MSG_START_AUTO_LOOP, AUTO_LOOP_TIME_INTERVAL);
    }

    public void stopAutoLoop() {
        mStopAutoLoopFlag = true;
        mHandler.removeMessages(MSG_START_AUTO_LOOP);
    }

    /**
     * The Handler is created without a Looper argument, so it posts to the looper of the thread
     * that builds this wrapper. The pager is touched only there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_AUTO_LOOP:
                    if (!mStopAutoLoopFlag) {
                        // Advancing one page triggers onPageSelected, which schedules the next
                        // move. If the selection does not change, no new move is queued and the
                        // loop stops.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                    break;
            }
        }
    };

    private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Restarting here resets the three-second timer after every page change, including a
            // manual swipe, so a swiped page also gets a full interval.
            startAutoLoop();
            checkPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        // Set by notifyDataSetChanged. Until the pager's update after a notify finishes, every
        // page returns POSITION_NONE and is rebuilt; later calls fall back to the default.
        private boolean refresh = false;

        @Override
        public void notifyDataSetChanged() {
            refresh = true;
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if(refresh) {
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            refresh = false;
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            // A null data object is treated as an empty banner.
            return (mLoopBannerData == null)?0:mLoopBannerData.getBannerNum();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This only holds because instantiateItem returns the page layout itself as the page
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a RelativeLayout holding one full-size ImageView. The layout, not the
            // image, carries the click listener.
            RelativeLayout layout = new RelativeLayout(mContext);
            ImageView imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(imageView, imageLayout);

            // 显示Banner的图像
            mLoopBannerData.getBannerData(position).getImageData().showImageToView(mContext, imageView);
            // 添加点击触发事件
            final int page = position;
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mLoopBannerData.getBannerData(page).onClick(mContext);
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast matches the RelativeLayout returned by instantiateItem.
            container.removeView((RelativeLayout) object);
        }
    };
}
