/*
 * Adds size to the inherited colour transition. The title is full size when selected, minScale
 * when deselected, and in between it follows the enter or leave percent. Each callback calls super
 * first, so the colour changes with the scale.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;

/**
 * A colour-blending title that also grows from minScale to full size as its page comes in.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    /**
     * Both axes get the same factor, scaled around the view's pivot.
     */
    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(mMinScale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Grows linearly from minScale to 1. With minScale 0.75 and enterPercent 0.4, the scale is
        // 0.75 + 0.25 × 0.4 = 0.85.
        setScale(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Shrinks linearly from 1 to minScale. With minScale 0.75 and leavePercent 0.4, the scale
        // is 1 − 0.25 × 0.4 = 0.9.
        setScale(1.0f + (mMinScale - 1.0f) * leavePercent);
    }
}
