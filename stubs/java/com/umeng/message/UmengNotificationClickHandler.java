// Stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler): the app's
// handler for a tapped push notification. No push service is reached, so no notification arrives
// to call it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
