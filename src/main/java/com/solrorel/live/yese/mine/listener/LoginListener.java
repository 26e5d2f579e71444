/*
 * Callback that is told whether the user is logged in after the state changes.
 */
package com.solrorel.live.yese.mine.listener;

public interface LoginListener {
    void loginStatusChanged(boolean isLoginNow);
}
