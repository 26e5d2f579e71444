/*
 * Broadcast receiver that shows a short "登录失败" (login failed) toast for every broadcast it
 * receives, ignoring the intent's contents.
 */
package com.solrorel.live.yese.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class LoginFailedBroadCast extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
    }
}
