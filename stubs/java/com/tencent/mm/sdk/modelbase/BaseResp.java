// Stand-in for the legacy WeChat Open SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer
// to a request, carried to the app's WXEntryActivity as Intent extras and rebuilt by
// IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /**
     * The SDK's ErrCode also defines ERR_COMM (-1), ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5),
     * which are missing here.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    public int errCode;
    public String transaction;

    /** The command this answer belongs to, written to the Intent so handleIntent can rebuild it. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERRCODE, errCode);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERRCODE);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
