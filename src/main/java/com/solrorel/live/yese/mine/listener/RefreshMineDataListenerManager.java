/*
 * Singleton that tells registered listeners that user data was refreshed and whether it changed.
 * notifyMineDataChanged posts the flag to a Handler. When the message runs, each live listener
 * gets getRefresh with the flag, and entries whose listener has been collected are removed.
 * Listeners are held weakly in a map keyed by hashCode.
 */
package com.solrorel.live.yese.mine.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RefreshMineDataListenerManager {

	private static final int MSG_REFRESH_MINEDATA = 7;
	private static RefreshMineDataListenerManager mSelf = null;
	private Context mContext;
	private HashMap<Integer, WeakReference<RefreshMineDataListener>> mListenerMap;

	public static RefreshMineDataListenerManager getInstance(Context context) {
		if (mSelf == null) {
			synchronized (RefreshMineDataListenerManager.class) {
				if (mSelf == null) {
					mSelf = new RefreshMineDataListenerManager(context);
				}
			}
		}
		return mSelf;
	}

	private RefreshMineDataListenerManager(Context context) {
		// Only the application context is kept, even when an Activity is passed to getInstance.
		mContext = context.getApplicationContext();
		mListenerMap = new HashMap<Integer, WeakReference<RefreshMineDataListener>>();
	}

	/**
	 * The no-argument Handler constructor binds dispatch to the Looper of the thread that first
	 * calls getInstance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_MINEDATA:
				boolean isChanged = (Boolean) msg.obj;
				Set<Map.Entry<Integer, WeakReference<RefreshMineDataListener>>> entries = mListenerMap
						.entrySet();
				Iterator<Map.Entry<Integer, WeakReference<RefreshMineDataListener>>> iterator = entries
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, WeakReference<RefreshMineDataListener>> entry;
					entry = iterator.next();
					WeakReference<RefreshMineDataListener> listener = entry
							.getValue();
					if (listener == null || listener.get() == null) {
						// Removal goes through the iterator so the HashMap can change mid-loop
						// without ConcurrentModificationException.
						iterator.remove();
					} else {
						listener.get().getRefresh(isChanged);
					}

				}
				break;
			}

		}
	};

	public void addRefreshMineDataListener(RefreshMineDataListener listener) {
		// Adding the same listener again replaces its entry instead of adding a second one.
		int hash = listener.hashCode();
		mListenerMap.put(hash, new WeakReference<RefreshMineDataListener>(
				listener));
	}

	public void notifyMineDataChanged(boolean isChanged) {
		Message msg = new Message();
		msg.what = MSG_REFRESH_MINEDATA;
		msg.obj = isChanged;
		mHandler.sendMessage(msg);
	}

}
