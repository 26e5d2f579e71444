/*
 * Idle, dragging and settling codes, equal to ViewPager's own values.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

public interface ScrollState {
    int SCROLL_STATE_IDLE = 0;
    int SCROLL_STATE_DRAGGING = 1;
    int SCROLL_STATE_SETTLING = 2;
}
