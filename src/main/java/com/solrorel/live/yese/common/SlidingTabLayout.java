/*
 * Draws a row of equal-width tabs for a ViewPager, each an icon followed by a label, with a
 * coloured indicator bar that slides under the tabs while pages scroll, a full-width bottom line
 * and vertical dividers between tabs. setViewPager clears the row, installs an internal page
 * listener and builds one tab per adapter page, reading names and icons from the adapter, which
 * must also implement TabItem. Scroll callbacks update mSelectedPosition and mSelectionOffset and
 * invalidate, and onDraw reads those same two fields to place the indicator. Clicking a tab moves
 * the pager, and an optional outside listener receives every pager callback.
 */
package com.solrorel.live.yese.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;

import java.util.ArrayList;

public class SlidingTabLayout extends LinearLayout {
    private static final String TAB_TEXT_VIEW_TAG = "tabTextViewTag";
    private static final String TAB_IMAGE_VIEW_TAG = "tabImageViewTag";
    private final int DEFAULT_INDICATOR_COLOR = 0xffff00ff;
    private final int DEFAULT_DIVIDER_COLOR = 0xff000000;

    private final int DEFAULT_TEXT_SIZE = 16;
    private final int DEFAULT_TEXT_PADDING = 16;
    private final int DEFAULT_DIVIDER_WIDTH = 1;
    private final int DEFAULT_INDICATOR_HEIGHT = 5;
    private final int DEFAULT_BOTTOM_LINE_HEIGHT = 2;
    private final int DEFAULT_DIVIDER_MARGIN = 8;
    private final int DEFAULT_BOTTOM_LINE_COLOR = 0xff000000;

    /**
     * These fields start at the raw constants, so a size with no XML attribute is in pixels, not
     * dp; only an attribute value goes through getDimension.
     */
    private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
    private int mDividerColor = DEFAULT_DIVIDER_COLOR;
    private int mDividerMargin = DEFAULT_DIVIDER_MARGIN;
    private int mBottomLineColor = DEFAULT_BOTTOM_LINE_COLOR;
    private int mBottomLineHeight = DEFAULT_BOTTOM_LINE_HEIGHT;
    private int mIndicatorHeight = DEFAULT_INDICATOR_HEIGHT;
    private int mDividerWidth = DEFAULT_DIVIDER_WIDTH;

    private Paint mDividerPaint;
    private Paint mIndicatorPaint;
    private Paint mBottomPaint;

    private int mDefaultTextColor;
    /**
     * Index of the highlighted tab, shared by the scroll callback, selectedTabChange and onDraw;
     * it is also an index into mTabViewHolders.
     */
    private int mSelectedPosition;
    /**
     * Fraction from 0 to 1 of the way from mSelectedPosition toward the next tab, as last reported
     * by onPageScrolled.
     */
    private float mSelectionOffset;

    private ViewPager mViewPager;
    private TabItem mTabItem;

    private ViewPager.OnPageChangeListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        int ip = typedArray.getIndexCount();
        Log.v("tabdbg", "=========getIndexCount=========" + ip);
        // getIndexCount and getIndex visit only the attributes actually set in XML, so each case
        // runs only for a present attribute and the default argument is a fallback for a bad
        // value.
        for (int i = 0; i < ip; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.SlidingTabLayout_bottom_line_color:
                    mBottomLineColor = typedArray.getColor(attr, DEFAULT_BOTTOM_LINE_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_bottom_line_height:
                    mBottomLineHeight = (int) typedArray.getDimension(attr, DEFAULT_BOTTOM_LINE_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
                case R.styleable.SlidingTabLayout_divider_color:
                    mDividerColor = typedArray.getColor(attr, DEFAULT_DIVIDER_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_divider_margin:
                    mDividerMargin = (int) typedArray.getDimension(attr, DEFAULT_DIVIDER_MARGIN * getResources().getDisplayMetrics().density);
                    Log.v("tabdbg", "=========mDividerMargin=========" + mDividerMargin);
                    break;
                case R.styleable.SlidingTabLayout_divider_width:
                    mDividerWidth = (int) typedArray.getDimension(attr, DEFAULT_DIVIDER_WIDTH * getResources().getDisplayMetrics().density);
                    break;
                case R.styleable.SlidingTabLayout_indicator_color:
                    mIndicatorColor = typedArray.getColor(attr, DEFAULT_INDICATOR_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_indicator_height:
                    mIndicatorHeight = (int) typedArray.getDimension(attr, DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
            }
        }
        typedArray.recycle();

        initView();
    }

    private void initView() {
        // ViewGroups skip onDraw by default; clearing this flag is what lets the indicator, bottom
        // line and dividers appear.
        setWillNotDraw(false);
        // Must run after the attribute loop, because each paint takes the colour and width already
        // read into the fields.
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(mDividerColor);
        mDividerPaint.setStrokeWidth(mDividerWidth);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);

        mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomPaint.setColor(mBottomLineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to measure before setViewPager has added tabs, and getChildAt would return null.
        if (getChildCount() == 0) return;
        int height = getHeight();
        View selectView = getChildAt(mSelectedPosition);
        int left = selectView.getLeft();
        int right = selectView.getRight();

        // Interpolate the indicator between the current and the next tab while scrolling
        if (mSelectionOffset > 0f) {
            // A positive offset comes from the pager only while a page to the right exists, so the
            // next child is expected here.
            View nextView = getChildAt(mSelectedPosition + 1);
            // Linear blend of the two tabs' edges, e.g. current left 0, next left 200, offset 0.25
            // gives 0.25*200 + 0.75*0 = 50.
            left = (int) (mSelectionOffset * nextView.getLeft() + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextView.getRight() + (1.0f - mSelectionOffset) * right);
        }

        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        // Drawn after the indicator, so where the bottom line is the taller of the two it covers
        // the indicator's lower strip.
        canvas.drawRect(0, height - mBottomLineHeight, getWidth(), height, mBottomPaint);

        // Stops one short so dividers fall only between tabs: at each child's right edge, inset by
        // mDividerMargin from top and bottom.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getRight(), mDividerMargin, child.getRight(), height - mDividerMargin, mDividerPaint);
        }
    }

    /**
     * Supplied by the pager's adapter: a label and an unselected and a selected image resource for
     * each page index.
     */
    public interface TabItem {
        String getTabName(int index);

        int getImageId(int index);

        int getSelectImageId(int index);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears existing tabs first so repeated calls rebuild the row instead of appending; a
        // null pager is then rejected with a RuntimeException.
        removeAllViews();
        if (viewPager == null) {
            throw new RuntimeException("ViewPager不能为空");
        }
        mViewPager = viewPager;
        // Replaces any listener already on the pager; outside code should register through
        // setViewPagerOnChangeListener to keep receiving callbacks.
        mViewPager.setOnPageChangeListener(new InternalViewPagerChange());
        populateTabLayout();
    }

    /**
     * Looked up on every callback, so it can be set before or after setViewPager; null simply
     * disables forwarding.
     */
    public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener pagerOnChangeListener) {
        mListener = pagerOnChangeListener;
    }

    private TextView mVierTextView;
    /**
     * Kept parallel to the child views: holder i belongs to tab i because createTabView adds it
     * just before addView.
     */
    private ArrayList<TabViewHolder> mTabViewHolders;

    private class TabViewHolder {
        private ImageView tabImageView;
        private TextView tabTextView;
    }

    private void populateTabLayout() {
        mTabViewHolders = new ArrayList<TabViewHolder>();
        PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabOnClickListener = new TabOnClickListener();
        // The adapter must already be set on the pager and must implement TabItem, or this cast
        // fails.
        mTabItem = (TabItem) adapter;
        // Keeps a selection left from a larger adapter in range, e.g. position 4 with a new count
        // of 3 resets to 0.
        if (mSelectedPosition >= adapter.getCount()) {
            mSelectedPosition = 0;
            mSelectionOffset = 0f;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout tabLayout = createTabView(getContext());
            tabLayout.setOnClickListener(tabOnClickListener);
            ImageView imageView = (ImageView) tabLayout.findViewWithTag(TAB_IMAGE_VIEW_TAG);
            TextView tabTextView = (TextView) tabLayout.findViewWithTag(TAB_TEXT_VIEW_TAG);
            if (mSelectedPosition == i) {
                // Only the icon is set for the initial selection; the highlight text colour is
                // applied later by selectedTabChange.
                imageView.setImageResource(mTabItem.getSelectImageId(i));
            } else {
                imageView.setImageResource(mTabItem.getImageId(i));
            }
            if (i == 0) {
                // The first tab's label is remembered so refreshWhenGotViewerNum can rewrite it;
                // that method needs populateTabLayout to have run.
                mVierTextView = (TextView) tabLayout.findViewWithTag(TAB_TEXT_VIEW_TAG);
            }
            tabTextView.setText(mTabItem.getTabName(i));
            addView(tabLayout);
        }
    }

    public void refreshWhenGotViewerNum(int num) {
        mVierTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Builds the name string followed by the count in brackets, e.g. 35 becomes name + "(35)".
        SpannableString spanText = new SpannableString(getResources().getString(R.string.player_chat_tab_name) + "(" + String.valueOf(num) + ")");
        // Everything from the third character to the end, the count included, is drawn at 10 dp
        // because the span's dip flag is true.
        spanText.setSpan(new AbsoluteSizeSpan(10, true), 2, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mVierTextView.setText(spanText);
    }

    private LinearLayout createTabView(Context context) {
        TabViewHolder tabViewHolder = new TabViewHolder();
        mTabViewHolders.add(tabViewHolder);

        LinearLayout tabLayout = new LinearLayout(context);
        // Width 0 with weight 1 splits the row evenly among all tabs.
        LayoutParams tabLayoutLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        tabLayoutLp.weight = 1;
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER);
        tabLayout.setLayoutParams(tabLayoutLp);

        tabViewHolder.tabImageView = new ImageView(context);
        tabViewHolder.tabImageView.setTag(TAB_IMAGE_VIEW_TAG);
        LayoutParams imageViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabLayout.addView(tabViewHolder.tabImageView, imageViewLp);

        tabViewHolder.tabTextView = new TextView(context);
        tabViewHolder.tabTextView.setTag(TAB_TEXT_VIEW_TAG);
        // A 2 dp left gap separates the label from the icon placed before it.
        tabViewHolder.tabTextView.setPadding(Utils.dipToPx(context, 2), 0, 0, 0);
        tabViewHolder.tabTextView.setTextSize(DEFAULT_TEXT_SIZE);
        // The first label's stock colour is saved once and used to restore tabs that lose the
        // highlight.
        if (mDefaultTextColor == 0) {
            mDefaultTextColor = tabViewHolder.tabTextView.getCurrentTextColor();
        }
        LayoutParams textViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabLayout.addView(tabViewHolder.tabTextView, textViewLp);

        return tabLayout;
    }

    private class TabOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the clicked tab by identity among the children; the index equals the page
            // index because tabs were added in adapter order.
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private class InternalViewPagerChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.v("tabdbg", "=============position=" + position + ",====positionOffset=" + positionOffset);
            // Selection follows the position reported here, which is the left page of the pair
            // being scrolled, so it updates on every scroll frame rather than waiting for
            // onPageSelected.
            viewPagerChange(position, positionOffset);

            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int i) {

            if (mListener != null) {
                mListener.onPageSelected(i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(i);
            }
        }
    }

    private void selectedTabChange(int changeTabIndex) {
        // Resets the old tab to the stored colour and plain icon before marking the new one; when
        // both indices match the same tab is reset and then re-highlighted.
        TabViewHolder tabViewHolder = mTabViewHolders.get(mSelectedPosition);
        tabViewHolder.tabTextView.setTextColor(mDefaultTextColor);
        tabViewHolder.tabImageView.setImageResource(mTabItem.getImageId(mSelectedPosition));

        mSelectedPosition = changeTabIndex;
        tabViewHolder = mTabViewHolders.get(mSelectedPosition);
        tabViewHolder.tabTextView.setTextColor(getResources().getColor(R.color.color_main));
        tabViewHolder.tabImageView.setImageResource(mTabItem.getSelectImageId(mSelectedPosition));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);


        textView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textView.setLayoutParams(layoutParams);

        // Converts dp to pixels, e.g. density 2 gives 16 * 2 = 32 px on each side.
        int padding = (int) (getResources().getDisplayMetrics().density * DEFAULT_TEXT_PADDING);
        textView.setPadding(padding, padding, padding, padding);

        textView.setAllCaps(true);
        return textView;
    }

    private void viewPagerChange(int position, float positionOffset) {
        // Runs before the offset is stored so onDraw sees a matching position and offset pair
        // after invalidate.
        selectedTabChange(position);

        mSelectionOffset = positionOffset;
        invalidate();
    }

}
