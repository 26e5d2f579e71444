/*
 * Singleton that broadcasts login state changes to weakly held listeners. notifyLoginStatusChanged
 * posts the flag to a Handler. On that Handler's thread, each live listener receives the flag in
 * registration order, and cleared references are removed.
 */
package com.solrorel.live.yese.mine.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通知登录状态改变的监听器管理者
 * 
 */
public class LoginListenerManager {

	private static final int MSG_LOGIN_STATUS_CHANGED = 0;

	private static LoginListenerManager mSelf = null;

	private Context mContext;
	private List<WeakReference<LoginListener>> mListenerMap;

	public static LoginListenerManager getInstance(Context context) {
		if (mSelf == null) {
			synchronized (LoginListenerManager.class) {
				if (mSelf == null) {
					mSelf = new LoginListenerManager(context);
				}
			}
		}
		return mSelf;
	}

	private LoginListenerManager(Context context) {
		mContext = context;
		// With a copy-on-write list, iteration walks a snapshot, so adding or removing listeners
		// during dispatch does not disturb the loop.
		mListenerMap = new CopyOnWriteArrayList<WeakReference<LoginListener>>();
	}

	/**
	 * Bound to the Looper of the thread that constructs the singleton, because the no-argument
	 * Handler constructor is used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_STATUS_CHANGED: {
				boolean isCurrLogin = (Boolean) (msg.obj);
				Iterator<WeakReference<LoginListener>> iterator = mListenerMap.iterator();
				while (iterator.hasNext()) {
					WeakReference<LoginListener> listener = iterator.next();
					if (listener == null || listener.get() == null) {
						// The snapshot iterator does not support remove, so the entry is removed
						// from the list itself.
						mListenerMap.remove(listener);
					} else {
						listener.get().loginStatusChanged(isCurrLogin);
					}

				}
				break;
			}
			}

		}
	};

	public void addLoginListener(LoginListener listener) {
		listener.hashCode();
		// There is no duplicate check, so a listener added twice is notified twice.
		mListenerMap.add(new WeakReference<LoginListener>(listener));
	}

	public void notifyLoginStatusChanged(boolean isLoginNow) {
		Message msg = new Message();
		msg.what = MSG_LOGIN_STATUS_CHANGED;
		msg.obj = isLoginNow;
		mHandler.sendMessage(msg);
	}
}
