/*
 * Extends the simple title by overriding only the two scroll callbacks. Each one recolours the
 * text by blending the normal and selected colours held by the parent class. Selecting and
 * deselecting keep the inherited behaviour.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import android.content.Context;
import android.graphics.Color;

/**
 * A text title whose colour blends between normal and selected while the pager scrolls.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving runs from the selected colour at 0 to the normal colour at 1, and entering runs
        // the other way. Two neighbouring titles therefore trade colours as the offset crosses.
        setTextColor(blendColor(mSelectedColor, mNormalColor, leavePercent));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blendColor(mNormalColor, mSelectedColor, enterPercent));
    }

    /**
     * The colour fraction of the way from start to end, channel by channel.
     */
    static int blendColor(int start, int end, float fraction) {
        // Each channel moves linearly and is truncated toward zero. For example, red from 0 to 255
        // at fraction 0.5 gives 127.
        return Color.argb(
                (int) (Color.alpha(start) + (Color.alpha(end) - Color.alpha(start)) * fraction),
                (int) (Color.red(start) + (Color.red(end) - Color.red(start)) * fraction),
                (int) (Color.green(start) + (Color.green(end) - Color.green(start)) * fraction),
                (int) (Color.blue(start) + (Color.blue(end) - Color.blue(start)) * fraction));
    }
}
