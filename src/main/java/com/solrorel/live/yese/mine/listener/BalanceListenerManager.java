/*
 * Process-wide singleton that broadcasts coin balance changes. notifyLoginStatusChanged posts the
 * balance to a Handler. When that message runs, the balance is first written into
 * MineDataManager's MineData and then passed to each live registered listener. Listeners are held
 * weakly and keyed by hashCode, so registering does not keep them alive, and cleared references
 * are dropped during dispatch.
 */
package com.solrorel.live.yese.mine.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrorel.live.yese.mine.data.MineDataManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BalanceListenerManager {
    private static final int MSG_BALANCE_CHANGED = 0;
    private static BalanceListenerManager mSelf = null;
    private Context mContext;
    private HashMap<Integer, WeakReference<BalanceListener>> mListenerMap;

    /**
     * Keeps the application context, so an Activity passed in is not retained.
     */
    public static BalanceListenerManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (BalanceListenerManager.class) {
                if (mSelf == null) {
                    mSelf = new BalanceListenerManager(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    private BalanceListenerManager(Context context) {
        mContext = context;
        mListenerMap = new HashMap<Integer, WeakReference<BalanceListener>>();
    }

    /**
     * The no-argument Handler constructor binds this Handler to the Looper of the thread that
     * first calls getInstance, so that thread needs a Looper. Every dispatch runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BALANCE_CHANGED: {
                    // The balance is stored before listeners are notified, so listeners that read
                    // MineData see the new value.
                    int mCurrBalance = (Integer) (msg.obj);
                    MineDataManager.getInstance(mContext).getMineData().setBalanceCoin(mCurrBalance);
                    Set<Map.Entry<Integer, WeakReference<BalanceListener>>> entries = mListenerMap.entrySet();
                    Iterator<Map.Entry<Integer, WeakReference<BalanceListener>>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, WeakReference<BalanceListener>> entry = iterator.next();
                        WeakReference<BalanceListener> listener = entry.getValue();
                        if (listener == null || listener.get() == null) {
                            // Removal goes through the iterator, because removing through the map
                            // mid-loop would throw ConcurrentModificationException.
                            iterator.remove();
                        } else {
                            listener.get().mineBalanceChanged(mCurrBalance);
                        }

                    }
                    break;
                }
            }

        }
    };

    public void addBalanceListener(BalanceListener listener) {
        // Entries are keyed by hashCode, so registering the same listener twice keeps one entry.
        int hash = listener.hashCode();
        mListenerMap.put(hash, new WeakReference<BalanceListener>(listener));
    }

    public void notifyLoginStatusChanged(int balance) {
        Message msg = new Message();
        msg.what = MSG_BALANCE_CHANGED;
        msg.obj = balance;
        mHandler.sendMessage(msg);
    }
}
