/*
 * A started service that cannot be bound and watches the home button through a HomeListen it
 * creates and starts in onCreate and stops in onDestroy. A short or a long press both call
 * ActivitySwitcher.exitWithHomeKey and then stopSelf, which leads to onDestroy and ends the
 * listening.
 */
package com.solrorel.live.yese.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.HomeListen;

public class WeShowService extends Service implements HomeListen.OnHomeBtnPressLitener{

    private HomeListen mHomeListen;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs while started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHomeListen=new HomeListen(this);
        mHomeListen.setOnHomeBtnPressListener(this);
        mHomeListen.start();
    }

    @Override
    public void onDestroy() {
        mHomeListen.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHomeBtnPress() {
        ActivitySwitcher.exitWithHomeKey(WeShowService.this);
        stopSelf();
    }

    @Override
    public void onHomeBtnLongPress() {
        ActivitySwitcher.exitWithHomeKey(WeShowService.this);
        stopSelf();
    }
}
