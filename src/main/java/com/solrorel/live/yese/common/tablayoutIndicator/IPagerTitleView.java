/*
 * Per-title callbacks: enter and leave carry a percent and a direction for one index of
 * totalCount, alongside selection changes.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

public interface IPagerTitleView {

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
