/*
 * Receives broadcasts sent to this receiver and reads each intent's action string; onReceive does
 * nothing else with it.
 */
package com.solrorel.live.yese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WeShowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }

}
