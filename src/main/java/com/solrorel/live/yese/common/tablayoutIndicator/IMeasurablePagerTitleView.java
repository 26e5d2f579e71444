/*
 * Adds accessors for the four content edges to the title-view callbacks.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

public interface IMeasurablePagerTitleView extends IPagerTitleView{

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
