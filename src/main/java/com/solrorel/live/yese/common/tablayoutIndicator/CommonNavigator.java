/*
 * Builds its view tree in init: an indicator layer under a title row, inside one content frame
 * that either fills this view or sits in a horizontal scroll view. init runs on attachment to the
 * magic indicator, on notifyDataSetChanged, on adapter data changes, and when the adapter is
 * replaced after the first build. Each run rebuilds everything from the adapter. After every
 * layout the navigator records each title's bounds and content box and hands them to the
 * indicator, which then moves with the pager callbacks forwarded here. mCurrentIndex survives
 * rebuilds, so the selected title is restored.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles with an indicator drawn behind them. In adjust mode the titles share the width
 * equally; otherwise they keep their own width and the row scrolls. Pager scrolls blend the two
 * titles on either side of the offset (the left one leaves, the right one enters) and move the
 * indicator between them.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter mAdapter;
    /**
     * Read only in init, so a change takes effect at the next rebuild.
     */
    private boolean mAdjustMode;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    private List<PositionData> mPositionDataList = new ArrayList<PositionData>();
    /**
     * Kept across rebuilds, and reset to 0 when the new count no longer includes it.
     */
    private int mCurrentIndex;

    /**
     * Any change the adapter reports rebuilds the whole row.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Setting the same adapter again returns early, so the observer is not registered a second
        // time.
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Before the first build there is nothing to rebuild. The first build then happens on
        // attachment.
        if (mTitleContainer != null) {
            init();
        }
    }

    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    private void init() {
        // Every run discards the old tree, so title views and the indicator are fetched fresh from
        // the adapter.
        removeAllViews();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mIndicatorContainer = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Adjust mode stretches both layers to the available width. Otherwise they wrap their
        // content, so the scroll view can scroll past the visible width.
        int titleWidth = mAdjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        // The indicator layer is added first, so it draws under the titles.
        content.addView(mIndicatorContainer, new LayoutParams(titleWidth, LayoutParams.MATCH_PARENT));
        content.addView(mTitleContainer, new LayoutParams(titleWidth, LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        mIndicator = null;
        mPositionDataList.clear();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (mCurrentIndex >= count) {
            mCurrentIndex = 0;
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            // Position data and pager callbacks are built from the row's children, so only titles
            // added here take part in them.
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    // Zero width with weight 1 splits the row equally. For example, four titles in
                    // 1080 pixels get 270 each.
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                } else {
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                mTitleContainer.addView((View) titleView, lp);
            }
            // Titles start selected or deselected according to mCurrentIndex, before any scroll
            // callback arrives.
            if (i == mCurrentIndex) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The indicator learns the current page at once. Title positions reach it later, in
        // onLayout.
        if (mIndicator != null) {
            mIndicator.onPageSelected(mCurrentIndex);
        }
    }

    /**
     * Once the titles have their places, the indicator learns where each one is.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can run before the first build or without an indicator, and then there is nothing
        // to report.
        if (mTitleContainer == null || mIndicator == null) {
            return;
        }
        mPositionDataList.clear();
        // Child bounds are relative to the title row, which sits at the content frame's origin. In
        // scroll mode they are therefore positions within the scrolling content.
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            // Titles that can measure their content give the text's own box. Other titles use
            // their full bounds as the content box.
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) v;
                data.mContentLeft = measurable.getContentLeft();
                data.mContentTop = measurable.getContentTop();
                data.mContentRight = measurable.getContentRight();
                data.mContentBottom = measurable.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
        mIndicator.onPositionDataProvide(mPositionDataList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleContainer == null) {
            return;
        }
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            // With position 1 and offset 0.3, title 1 leaves at 0.3, title 2 enters at 0.3, and
            // every other title is held fully left at 1.0.
            if (i == position) {
                titleView.onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                titleView.onEnter(i, count, positionOffset, true);
            } else {
                titleView.onLeave(i, count, 1.0f, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The index is stored even before the first build, so init selects it then.
        mCurrentIndex = position;
        if (mTitleContainer == null) {
            return;
        }
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        init();
    }
}
