/*
 * Callback that receives the new coin balance when BalanceListenerManager dispatches a change.
 */
package com.solrorel.live.yese.mine.listener;

public interface BalanceListener {
    void mineBalanceChanged(int newBalance);
}
