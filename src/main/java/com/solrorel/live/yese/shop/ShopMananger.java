/*
 * A process-wide singleton that sends a buy-now request through HttpManager and reports the
 * outcome through OperateStatus. On a successful connection it parses errorCode and errorMessage
 * from the JSON body and passes them on unchanged; a failed connection is reported as code 404
 * with the localized connect_net text.
 */
package com.solrorel.live.yese.shop;

import android.content.Context;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMananger {
    private Context mContext;
    private static ShopMananger mSelf = null;
    public static ShopMananger getInstance(Context context) {
        if (mSelf == null) {
            // Double-checked locking on the ImDataManager class object; only the application
            // context is kept, so no activity is held.
            synchronized (ImDataManager.class) {
                if (mSelf == null) {
                    mSelf = new ShopMananger(context.getApplicationContext());
                }
            }
        }
        return mSelf;
    }

    private ShopMananger(Context context) {
        mContext = context;
    }

    public void buyCarNow (int vsId , int productId, final ShopMananger.OperateStatus operateStatus) {

        // Ids are sent as decimal strings, e.g. 42 becomes "42".
        HttpManager.getInstance().buyCarNow(String.valueOf(vsId), String.valueOf(productId), new HttpManager.HttpRespCallback() {

            @Override
            public void connectResponse(String respStr, boolean status) {
                if (status) {
                    try {
                        JSONObject jsonObject = new JSONObject(respStr);
                        int errorCode = jsonObject.getInt("errorCode");
                        String errorMessage = jsonObject.getString("errorMessage");
                        operateStatus.getStatus(errorCode,errorMessage);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    operateStatus.getStatus(404,mContext.getResources().getString(R.string.connect_net));
                }
            }
        });
    }

    public interface OperateStatus {
        void getStatus (int errorCode,String errorMessage);
    }
}
