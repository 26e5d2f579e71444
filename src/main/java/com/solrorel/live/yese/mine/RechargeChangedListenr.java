/*
 * Callback that reports, through one boolean, whether a recharge change succeeded.
 */
package com.solrorel.live.yese.mine;

public interface RechargeChangedListenr {
    void rechargeChangedSuccess(boolean isRechargeChangedSuccess);
}
