/*
 * Callback that is told whether user data changed when a refresh is dispatched.
 */
package com.solrorel.live.yese.mine.listener;

public interface RefreshMineDataListener {
	void getRefresh(boolean isChanged);
}
