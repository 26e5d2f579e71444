/*
 * Reports an operation's outcome: success, failure with its exception, or progress counts.
 */
package com.solrorel.live.yese.dataManager;

public interface ResponseCallback {
    public void onSuccess();
    public void onFailure(Exception e);
    public void onLoading(long count, long current);
}
