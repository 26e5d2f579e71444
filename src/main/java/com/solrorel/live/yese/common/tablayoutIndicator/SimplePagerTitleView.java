/*
 * Single-line, centred text title whose colour switches only on select and deselect. Its content
 * bounds are computed from the measured text, centred in the view, so a line indicator can be
 * sized to the text instead of the whole title.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text title: the selected colour while its page is selected, the normal colour otherwise.
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // 10dp of horizontal padding on each side, converted to pixels.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    /**
     * Left empty: the colour does not blend during a scroll, it only flips in onSelected and
     * onDeselected.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /**
     * Measures the current text with the view's own paint. Every content getter measures again, so
     * the result follows text changes.
     */
    private Rect textBounds() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        return bound;
    }

    @Override
    public int getContentLeft() {
        // Assumes the text is centred, as the gravity set in the constructor makes it. With left
        // 100, width 200 and text width 80, this gives 100 + 100 − 40 = 160, and getContentRight
        // gives 240. Integer division rounds odd sizes down.
        return getLeft() + getWidth() / 2 - textBounds().width() / 2;
    }

    @Override
    public int getContentTop() {
        return getTop() + getHeight() / 2 - textBounds().height() / 2;
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textBounds().width() / 2;
    }

    @Override
    public int getContentBottom() {
        return getTop() + getHeight() / 2 + textBounds().height() / 2;
    }
}
