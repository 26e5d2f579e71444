/*
 * Receives the same page scroll callbacks, plus notices when attached to or detached from a
 * MagicIndicator and when data changes.
 */
package com.solrorel.live.yese.common.tablayoutIndicator;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
