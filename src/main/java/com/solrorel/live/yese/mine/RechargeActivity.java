/*
 * Runs a Ping++ recharge. RechargeFragment calls startCharge, which posts a charge JSON either to
 * the plain charge endpoint or, in special-charge mode with a product id, to the car purchase
 * endpoint. The charge returned is passed to Pingpp.createPayment, and its order number is kept in
 * mLastOrderNo. The payment result comes back in onActivityResult. On "success", the matching
 * order-status endpoint is polled every 5000 ms until it confirms or the retry limit is reached.
 * Every outcome ends in mHandler, which dismisses the waiting dialog, refreshes the balance and
 * shows a toast, while Umeng events record the amount, channel and user id.
 */
package com.solrorel.live.yese.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.storage.UserInfoStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BackTitleActivity implements RechargeFragment.ChargeCallback {

    /**
     * Intent extra keys read in onCreate: a boolean that turns on car mode, plus the product id
     * and amount passed to RechargeFragment.
     */
    public static final String TYPE_SPECIAL_CHARGE = "special_charge";
    public static final String PRODUCT_ID = "product_id";     // 商品ID
    public static final String PAY_BALANCE = "pay_balance";     // 支付的金额

    /**
     * Codes handled by mHandler; both order-status polls and both HTTP callbacks post them.
     */
    private static final int MSG_CHARGE_STATUS_SUCCESS = 1;
    private static final int MSG_CHARGE_STATUS_ERROR = 2;
    private static final int MSG_BUY_USER_PRODUCT_SUCCESS = 3;
    /**
     * An order still unconfirmed after this many checks, 5000 ms apart, is reported as an error.
     */
    private static final int CHECK_ORDER_MAX_TIMES = 12;
    /**
     * Written by whichever charge callback handled the last request, and read by the order-status
     * polls.
     */
    private String mLastOrderNo;
    /**
     * Reset to 0 on each "success" result and increased once per unconfirmed poll response.
     */
    private int mCheckOrderTimes;
    private ProgressDialog mWaitingDialog;
    /**
     * The values below are set in startCharge and reused by the Umeng success and failure events.
     */
    private int mAmount;
    /**
     * Stays null until startCharge sees payWay 1 or 2. While it is null, the success event is
     * skipped.
     */
    private String mChannel;
    private int mVsId;
    private MineDataManager mMineDataManager;

    /**
     * 是否是座驾模式
     */
    private boolean isSpecialChargeMode;
    private String mProductId;
    private String mPayBanlance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMineDataManager = MineDataManager.getInstance(this);
        Intent intent = getIntent();
        // The product id and balance are read only in car mode; otherwise they stay null when
        // handed to RechargeFragment.newInstance.
        isSpecialChargeMode = intent.getBooleanExtra(TYPE_SPECIAL_CHARGE, false);
        if (isSpecialChargeMode) {
            mProductId = intent.getStringExtra(PRODUCT_ID);
            mPayBanlance = intent.getStringExtra(PAY_BALANCE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onPageStart in onResume, so Umeng times this page while it is in the
        // foreground.
        MobclickAgent.onPageEnd("RechargeActivity");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("RechargeActivity");
    }

    @Override
    protected Fragment getDataFragment() {
        return RechargeFragment.newInstance(isSpecialChargeMode, mProductId, mPayBanlance);
    }

    @Override
    protected boolean initDataWithHttp(DataManager.IHttpConnectResCallback iHttpConnectResCallback) {
        // Returns false without using the callback; this screen loads nothing over HTTP through
        // this hook.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checked for every request code, so any canceled result logs a "canceled" failure event
        // and closes the waiting dialog.
        if (resultCode == Activity.RESULT_CANCELED) {
            UmengSendRechargeFailedInfo("canceled", null);
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        }

        /** 支付页面返回处理 */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the intent must carry extras with pay_result, or these reads throw.
                String result = data.getExtras().getString("pay_result");
                System.out.println("zfz" + result);
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                // The poll matching the mode is started with a zeroed counter. The balance refresh
                // fires at once, before the server confirms; mHandler refreshes again after
                // confirmation.
                if (result.equals("success")) {
                    mCheckOrderTimes = 0;
                    if (isSpecialChargeMode) {
                        checkSpecialChargeOrderNo();
                    } else {
                        checkChargeOrderNo();
                    }
                    requestHttpToRefreshBalance();
                } else if (result.equals("invalid")) {
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, R.string.recharge_wx_way_error_notify, Toast.LENGTH_SHORT).show();
                    UmengSendRechargeFailedInfo("failed", getString(R.string.recharge_wx_way_error_notify));
                } else if (result.equals("fail")) {
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, R.string.recharge_status_error_notify, Toast.LENGTH_SHORT).show();
                    UmengSendRechargeFailedInfo("failed", getString(R.string.recharge_status_error_notify));
                } else if (result.equals("cancel")) {
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, R.string.recharge_status_cancel_notify, Toast.LENGTH_SHORT).show();
                    UmengSendRechargeFailedInfo("cancel", getString(R.string.recharge_status_cancel_notify));
                }
            }
        }
    }

    /**
     * 请求确认订单状态的Handler
     */
    private Handler mHandler = new Handler() {
        // Created on the main thread, so HTTP callbacks reach the views and toasts only through
        // its queue.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHARGE_STATUS_SUCCESS:
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    MineDataManager.requestUserBalanceWithHttp(RechargeActivity.this);
                    UmengSendRechargeSuccessInfo();

                    Toast.makeText(RechargeActivity.this, R.string.recharge_success_notify, Toast.LENGTH_SHORT).show();
                    UserInfoStorage.setNewSysInfoNotChecked(true, getApplicationContext());
                    break;
                case MSG_CHARGE_STATUS_ERROR:
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, R.string.recharge_status_error_notify, Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj is the server's errorMessage text from the car order check. It is shown
                // as the toast, and the user's product list is reloaded along with the balance.
                case MSG_BUY_USER_PRODUCT_SUCCESS:
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    String errorMessage = (String) msg.obj;
                    MineDataManager.requestUserBalanceWithHttp(RechargeActivity.this);
                    MineDataManager.getUserProduct();
                    ToastUtil.show(errorMessage);
                    UserInfoStorage.setNewSysInfoNotChecked(true, getApplicationContext());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 我的座驾 http回调
     */
    private HttpManager.HttpRespCallback mSpecialPayRespCallback = new HttpManager.HttpRespCallback() {

        // A 200 errorCode means errorMessage holds the charge JSON. That JSON is passed to Ping++
        // and then parsed for order_no, which the car order poll needs after a "success" result.
        // Any other code, a parse error or a connection failure posts MSG_CHARGE_STATUS_ERROR.
        @Override
        public void connectResponse(String respStr, boolean connectSuccess) {
            if (connectSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    String errorMessage = jsonObject.getString("errorMessage");
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 200) {
                        Pingpp.createPayment(RechargeActivity.this, errorMessage);
                        JSONObject jsonObject1 = new JSONObject(errorMessage);
                        mLastOrderNo = jsonObject1.getString("order_no");
                    } else {
                        mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                    e.printStackTrace();
                }

            } else {
                mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
            }
        }
    };

    /**
     * 充值http 回调
     */
    private HttpManager.HttpRespCallback ChargeHttpRespCb = new HttpManager.HttpRespCallback() {
        // Here order_no is read before createPayment, so a response without it never opens the
        // payment screen. Instead it posts an error and a "parsejsonfailed" event.
        @Override
        public void connectResponse(String respStr, boolean connectSuccess) {
            if (connectSuccess) {
                try {
                    JSONObject respJo = new JSONObject(respStr);
                    mLastOrderNo = respJo.getString("order_no");
                    Pingpp.createPayment(RechargeActivity.this, respStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                    UmengSendRechargeFailedInfo("parsejsonfailed", e.toString());
                }
            } else {
                mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                UmengSendRechargeFailedInfo("connectfailed", null);
            }
        }
    };

    /**
     * 检查充值订单状态
     */
    private void checkChargeOrderNo() {
        // The app channel comes from the manifest meta-data entry UMENG_CHANNEL.
        String appChannel = Utils.getAppMetaData(this, "UMENG_CHANNEL");
        HttpManager.getInstance().requestCheckChargeOrderNo(mLastOrderNo, appChannel, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject respJo = new JSONObject(respStr);
                        int errorCode = respJo.getInt("errorCode");
                        // Any code other than 200 retries after 5000 ms, up to
                        // CHECK_ORDER_MAX_TIMES checks. Polling also stops on a 200, a parse error
                        // or a connection failure.
                        if (errorCode == 200) {
                            mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_SUCCESS);
                        } else if (++mCheckOrderTimes >= CHECK_ORDER_MAX_TIMES) {
                            mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkChargeOrderNo();
                                }
                            }, 5000);
                        }
                    } catch (Exception e) {
                        // Catches JSON errors as well as anything else thrown while reading the
                        // reply, ending the polling with an error.
                        mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                        e.printStackTrace();
                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                }
            }
        });
    }

    /**
     * 检查座驾充值订单状态
     */
    private void checkSpecialChargeOrderNo() {
        String appChannel = Utils.getAppMetaData(this, "UMENG_CHANNEL");
        // Uses the same counter and limit as checkChargeOrderNo; only one of the two polls is
        // started per "success" result.
        HttpManager.getInstance().checkCarOrderStatus(mLastOrderNo, new HttpManager.HttpRespCallback() {
            @Override
            public void connectResponse(String respStr, boolean connectSuccess) {
                if (connectSuccess) {
                    try {
                        JSONObject respJo = new JSONObject(respStr);
                        int errorCode = respJo.getInt("errorCode");
                        // errorMessage is read before the code is checked, so a reply without it
                        // is treated as an error even when the code is 200.
                        String errorMessage = respJo.getString("errorMessage");
                        if (errorCode == 200) {
                            Message msg = new Message();
                            msg.obj = errorMessage;
                            msg.what = MSG_BUY_USER_PRODUCT_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else if (++mCheckOrderTimes >= CHECK_ORDER_MAX_TIMES) {
                            mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                        } else {
                            // Same bounded 5000 ms retry as checkChargeOrderNo, against the car
                            // order status.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkSpecialChargeOrderNo();
                                }
                            }, 5000);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                        e.printStackTrace();
                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_CHARGE_STATUS_ERROR);
                }
            }
        });
    }

    /**
     * Reports the amount as the event value, together with the channel and user id, only when a
     * channel was chosen.
     */
    private void UmengSendRechargeSuccessInfo() {
        if (mChannel != null) {
            int number = mAmount;
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("type", mChannel);
            map_value.put("uid", String.valueOf(mVsId));
            MobclickAgent.onEventValue(this, "purchase_money", map_value, number);
        }
    }

    /**
     * Records a failed or canceled purchase. The channel and msg values may be null, which HashMap
     * accepts.
     */
    private void UmengSendRechargeFailedInfo(String status, String msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", mChannel);
        map.put("uid", String.valueOf(mVsId));
        map.put("money", String.valueOf(mAmount));
        map.put("status", status);
        map.put("msg", msg);
        MobclickAgent.onEvent(this, "purchase_click", map);
    }

    /**
     * Requests a balance refresh right after Ping++ reports success, ahead of the server-confirmed
     * refresh in mHandler.
     */
    private void requestHttpToRefreshBalance() {
        MineDataManager mineDataManager = MineDataManager.getInstance(this);
        mineDataManager.requestUserBalanceWithHttp(this);
    }

    @Override
    public void startCharge(int amount, int payWay) {
        mAmount = amount;
        // 2: 微信, 1: 支付宝
        if (payWay == 2) {
            mChannel = "wx";
        } else if (payWay == 1) {
            mChannel = "alipay";
        }

        JSONObject chargeJo = new JSONObject();
        try {
            // Every field is sent as a string. For example, amount 6 with payWay 1 builds amount
            // "6", currency "cny", channel "alipay", plus vsId and appChannel.
            mVsId = MineDataManager.getInstance(this).getMineData().getMineId();
            chargeJo.put("vsId", Integer.toString(mVsId));
            chargeJo.put("amount", Integer.toString(amount));
            chargeJo.put("currency", "cny");
            chargeJo.put("channel", mChannel);
            chargeJo.put("appChannel", Utils.getAppMetaData(this, "UMENG_CHANNEL"));

            // The car endpoint needs both car mode and a product id; car mode without a product id
            // falls back to a plain charge.
            if (isSpecialChargeMode && mProductId != null) {
                HttpManager.getInstance().buyCarWhenChargeOver(String.valueOf(mVsId), mProductId, chargeJo.toString(), mSpecialPayRespCallback);
            } else {
                HttpManager.getInstance().requestChargeData(chargeJo.toString(), ChargeHttpRespCb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UmengSendRechargeFailedInfo("parsejsonfailed", e.toString());
            Toast.makeText(RechargeActivity.this, R.string.recharge_status_error_notify, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown after the request is sent and not cancelable by the user. It closes only in
        // mHandler or in the canceled, invalid, fail and cancel paths of onActivityResult.
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage(getResources().getString(R.string.recharge_waiting_dialog_content));
        mWaitingDialog.setIndeterminate(false);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.show();
    }
}
