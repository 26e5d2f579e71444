/*
 * Single-method callback with no arguments, used for logout notification.
 */
package com.solrorel.live.yese.mine.listener;

public interface LogoutCallBack {
	void logoutCallback();
}
