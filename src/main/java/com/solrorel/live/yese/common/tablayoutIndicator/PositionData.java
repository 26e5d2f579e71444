/*
 * Plain holder of one title's pixel bounds, relative to its parent; LinePagerIndicator reads the
 * whole-view pair or the content pair of left and right from it.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

/**
 * Bounds of one title in its navigator: the whole title view, and its content (the text).
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;
}
