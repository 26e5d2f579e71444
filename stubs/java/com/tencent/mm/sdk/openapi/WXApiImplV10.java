// Stand-in for the legacy WeChat Open SDK's IWXAPI implementation, playing WeChat's part too:
// WeChat counts as installed and new enough. A sign-in request is answered as the WeChat app
// answers it, by starting the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp (ERR_OK,
// a fresh code, the request's transaction and state); a share request is answered the same way
// with a SendMessageToWX.Resp (ERR_OK). handleIntent rebuilds that answer and hands it to the
// event handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

final class WXApiImplV10 implements IWXAPI {

    private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context mContext;
    private String mAppId;

    WXApiImplV10(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean registerApp(String appId) {
        // Only the app id is kept in this stub; the SDK's registerApp also registers the app with
        // the WeChat app.
        mAppId = appId;
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
            authResp.state = ((SendAuth.Req) req).state;
            resp = authResp;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            // Other request types give false here, where the SDK would hand them to WeChat.
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        extras.putInt(KEY_COMMAND_TYPE, resp.getType());
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(KEY_COMMAND_TYPE, 0)) {
            case SendAuth.COMMAND:
                resp = new SendAuth.Resp();
                break;
            case SendMessageToWX.COMMAND:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        // Only responses reach the handler; onReq is never called here, unlike the SDK, which
        // passes requests coming from WeChat to it.
        handler.onResp(resp);
        return true;
    }
}
