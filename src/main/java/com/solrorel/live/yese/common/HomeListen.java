/*
 * A receiver registered on the given context turns the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS
 * into listener calls. start registers and stop unregisters the same receiver, so each stop must
 * follow a start on the same context; unregistering a receiver that is not registered throws
 * IllegalArgumentException. The listener may be set or changed at any time, because onReceive
 * reads the field on each broadcast.
 */
package com.solrorel.live.yese.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches Home presses through the system-dialogs broadcast that Android sends when the Home key
 * (reason "homekey") or its long press (reason "recentapps") closes the system dialogs.
 */
public class HomeListen {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "recentapps";

    private Context mContext;
    private OnHomeBtnPressLitener mListener;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason, or one arriving before a listener is set, is dropped;
            // reasons other than the two below are ignored.
            if (mListener == null || reason == null) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomeBtnPress();
            } else if (SYSTEM_DIALOG_REASON_LONG_PRESS.equals(reason)) {
                mListener.onHomeBtnLongPress();
            }
        }
    };

    public HomeListen(Context context) {
        mContext = context;
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mListener = listener;
    }

    public void start() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnHomeBtnPressLitener {
        void onHomeBtnPress();

        void onHomeBtnLongPress();
    }
}
