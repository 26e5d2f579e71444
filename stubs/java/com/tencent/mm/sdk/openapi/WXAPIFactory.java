// Stand-in for the legacy WeChat Open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the
// IWXAPI stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here; in the SDK it turns on checking the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImplV10(context, appId);
    }
}
