/*
 * Callbacks an indicator implements to follow page scrolling, selection and scroll-state changes,
 * and to receive a PositionData list.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
