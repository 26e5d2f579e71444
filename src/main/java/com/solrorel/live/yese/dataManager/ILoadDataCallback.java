/*
 * Callbacks for finished loads or refreshes, flagging whether to show an error.
 */
package com.solrorel.live.yese.dataManager;

public interface ILoadDataCallback {
	public abstract void loadDataFinish(boolean willShowError);
	public abstract void refreshDataFinish(boolean willShowError);
}
