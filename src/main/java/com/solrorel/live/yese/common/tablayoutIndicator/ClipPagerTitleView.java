/*
 * Re-measures its text with the paint on each measure and draw, sizes itself to the text plus
 * horizontal padding, and centres the text when drawn. The clip percent is set by the navigator's
 * select and scroll callbacks. It widens a clip rectangle from the left edge, over which the text
 * is drawn a second time in the clip colour. The content getters report the text's own box in the
 * parent's coordinates, so an indicator can fit the text rather than the whole view.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A title drawn as text in the text colour, with the part covered by its page (the clip percent,
 * from the left) drawn again in the clip colour.
 */
public class ClipPagerTitleView extends View implements IMeasurablePagerTitleView {

    /**
     * Starts empty, so measuring and drawing before setText work on a zero-length string.
     */
    private String mText = "";
    private int mTextColor;
    private int mClipColor;
    private float mClipPercent;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTextBounds = new Rect();

    public ClipPagerTitleView(Context context) {
        super(context);
        // The text is 16 scaled pixels, which follow the user's font scale, and the side padding
        // is 10 density-independent pixels. Both are converted through the display metrics.
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setText(String text) {
        mText = text;
        // New text can change the view's size, so this asks for layout and not just a redraw.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setClipColor(int clipColor) {
        mClipColor = clipColor;
        invalidate();
    }

    private void measureText() {
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureText();
        int width = mTextBounds.width() + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The height uses the font's ascent-to-descent span rather than the text's bounds, so
        // titles with different letters share one height.
        int height = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureText();
        // Subtracting the bounds' left offset centres the ink rather than the drawing origin. For
        // example, a width of 100 and ink 60 wide with left 2 give x 18.
        float x = (getWidth() - mTextBounds.width()) / 2.0f - mTextBounds.left;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so this centres the ascent-to-descent band. For example, height 40,
        // ascent -30 and descent 8 give a baseline at y 31.
        float y = (getHeight() - fm.descent - fm.ascent) / 2.0f;

        mPaint.setColor(mTextColor);
        canvas.drawText(mText, x, y, mPaint);

        canvas.save();
        // The clip spans the view's width times the percent. At 0 the second pass is hidden, and
        // at 1 it covers everything. At 0.5 on a 100-wide view, the left 50 pixels show the clip
        // colour.
        canvas.clipRect(0, 0, getWidth() * mClipPercent, getHeight());
        mPaint.setColor(mClipColor);
        canvas.drawText(mText, x, y, mPaint);
        canvas.restore();
    }

    private void setClipPercent(float clipPercent) {
        mClipPercent = clipPercent;
        invalidate();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setClipPercent(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setClipPercent(0.0f);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving from selected, the clip shrinks as leavePercent grows, while the entering
        // title's clip grows with enterPercent. The clip colour therefore sweeps across from one
        // title to the next.
        setClipPercent(1.0f - leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setClipPercent(enterPercent);
    }

    @Override
    public int getContentLeft() {
        // getLeft plus half the width puts the content box in the parent's coordinates, which
        // matches the child bounds the navigator collects. The integer halves can shift the box by
        // one pixel.
        return getLeft() + getWidth() / 2 - mTextBounds.width() / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Top and bottom use the same ascent-to-descent height as onMeasure, centred on the view's
        // middle.
        return (int) (getTop() + getHeight() / 2 - (fm.descent - fm.ascent) / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + mTextBounds.width() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (int) (getTop() + getHeight() / 2 + (fm.descent - fm.ascent) / 2);
    }
}
