/*
 * Draws the indicator as one rounded rectangle. Its bounds are recomputed on every scroll callback
 * and painted in onDraw. Title bounds arrive through onPositionDataProvide. The latest position
 * and offset are stored on every scroll, so the bar can be placed as soon as bounds arrive, even
 * if scrolling started first. The scroll state is tracked so that onPageSelected only moves the
 * bar itself while the pager is idle; during a scroll, onPageScrolled keeps placing it.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rounded bar along the bottom that slides from one title to the next as the pager scrolls. Its
 * left edge follows the start interpolator and its right edge the end one. MODE_MATCH_EDGE spans
 * the whole title, MODE_WRAP_CONTENT only the title's text.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private int mMode = MODE_MATCH_EDGE;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    /**
     * Distance between the bar's bottom edge and the view's bottom edge, in pixels.
     */
    private float mYOffset;
    private float mLineHeight;
    private float mRoundRadius;
    /**
     * While this list is empty the paint's colour is never set, so a new Paint keeps its default
     * colour.
     */
    private List<Integer> mColors = new ArrayList<Integer>();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mLineRect = new RectF();
    private List<PositionData> mPositionDataList;

    private int mPosition;
    private float mPositionOffset;
    private int mScrollState = ScrollState.SCROLL_STATE_IDLE;

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        // Default bar height is 3dp converted to pixels; at density 2.0 that is 6 px.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        // Arrays.asList gives a fixed-size list backed by the array. Calling this with no
        // arguments leaves an empty list, which turns off colour blending.
        mColors = Arrays.asList(colors);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // These are stored before the null check so onPositionDataProvide can replay the last
        // scroll once bounds exist.
        mPosition = position;
        mPositionOffset = positionOffset;
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        // Both indexes are clamped to the last title, so on the last page current and next are the
        // same and the bar stays put. With 3 titles and position 2, both read index 2.
        PositionData current = mPositionDataList.get(Math.min(position, last));
        PositionData next = mPositionDataList.get(Math.min(position + 1, last));

        float leftX = mMode == MODE_WRAP_CONTENT ? current.mContentLeft : current.mLeft;
        float rightX = mMode == MODE_WRAP_CONTENT ? current.mContentRight : current.mRight;
        float nextLeftX = mMode == MODE_WRAP_CONTENT ? next.mContentLeft : next.mLeft;
        float nextRightX = mMode == MODE_WRAP_CONTENT ? next.mContentRight : next.mRight;

        // Each edge moves from the current title towards the next by its own interpolated
        // fraction. With left 0, next left 100 and offset 0.5 under a linear interpolator, the
        // left edge is at 50. Different start and end interpolators make the bar stretch and then
        // shrink.
        mLineRect.left = leftX + (nextLeftX - leftX) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = rightX + (nextRightX - rightX) * mEndInterpolator.getInterpolation(positionOffset);
        // The vertical bounds come from the view's current height, so before layout (height 0) the
        // bar lies above the view.
        mLineRect.top = getHeight() - mLineHeight - mYOffset;
        mLineRect.bottom = getHeight() - mYOffset;

        if (!mColors.isEmpty()) {
            // Colours repeat by page index. With two colours, position 3 uses colours[1] and the
            // next page uses colours[0].
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            // positionOffset is passed as the blend fraction between the current page's colour and
            // the next page's colour.
            mPaint.setColor(ColorTransitionPagerTitleView.blendColor(currentColor, nextColor, positionOffset));
        }
        // The new bounds and colour show only after this redraw.
        invalidate();
    }

    /**
     * A selection made while the pager is at rest (no scroll follows) puts the bar there at once.
     */
    @Override
    public void onPageSelected(int position) {
        if (mScrollState == ScrollState.SCROLL_STATE_IDLE) {
            onPageScrolled(position, 0, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
        // Replays the last stored scroll so the bar appears as soon as the title bounds are known.
        onPageScrolled(mPosition, mPositionOffset, 0);
    }
}
