/*
 * Lets the user pick a recharge amount and a payment way, then hands both to the host activity
 * through ChargeCallback. Coin holders are created in onCreate, bound to their tile views in
 * onCreateView, and given amounts and listeners in onViewCreated; that order matters because
 * setChooseCoin and setChecked use views that initView binds. The selected tile
 * (mCurrChooseCoinHolder) and mCurrPayWay are shared state that the tile, pay-way and pay-button
 * listeners all read or write. A custom amount is typed into an overlay edit layout, cleaned by a
 * text watcher, and stored in the "other" holder on confirm. Special charge mode locks every tile
 * and fixes the amount from the fragment arguments.
 */
package com.solrorel.live.yese.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.AndroidBug5497Workaround;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;

public class RechargeFragment extends Fragment implements AndroidBug5497Workaround.KeyboardStatusListener{

    /**
     * Zero marks the "other" tile as having no custom amount yet: setChooseCoin shows the
     * other-coin label for it, and the pay button refuses it.
     */
    private static final int CHOOSE_CHINA_COIN6 = 0;// 其他
    /**
     * Preset amounts for the five fixed tiles; each tile shows the amount and the amount times
     * COINS_RATIO, so 50 is shown alongside 5000.
     */
    private static final int CHOOSE_CHINA_COIN1 = 10;
    private static final int CHOOSE_CHINA_COIN2 = 50;
    private static final int CHOOSE_CHINA_COIN3 = 100;
    private static final int CHOOSE_CHINA_COIN4 = 500;
    private static final int CHOOSE_CHINA_COIN5 = 1000;

    private static final int COINS_RATIO = 100;// 人民币和元气币的兑观比率 1:100

    /**
     * Overlay for typing a custom amount; it is shown by clicking the other tile and hidden on
     * confirm, on a dismiss-area click or when the keyboard hides.
     */
    private ViewGroup mChargeEditLayout;
    private View mChargeDismissView;
    private EditText mChargeEditText;
    private Button mChargeEditConfirmBtn;

    private ChargeCallback mChargeCallback;

    private TextView mBalanceTv;
    private TextView mChooseCoinsTv;

    private ChooseCoinHolder mCurrChooseCoinHolder;
    private ChooseCoinHolder mChooseCoinHolder1;
    private ChooseCoinHolder mChooseCoinHolder2;
    private ChooseCoinHolder mChooseCoinHolder3;
    private ChooseCoinHolder mChooseCoinHolder4;
    private ChooseCoinHolder mChooseCoinHolder5;
    private ChooseCoinHolder mChooseCoinOtherHolder;

    private ViewGroup mZhifubaoWayVg;
    private CheckBox mZhifubaoWayCb;
    private ViewGroup mWeixinWayVg;
    private CheckBox mWeixinWayCb;

    public static final int PAY_WAY_ZHIFUBAO = 1;
    public static final int PAY_WAY_WEIXIN = 2;
    /**
     * Zero means no way is chosen. onViewCreated preselects PAY_WAY_ZHIFUBAO, and the pay button
     * refuses zero.
     */
    private int mCurrPayWay = 0;

    private Button mPayBtn;

    private MineDataManager mMineDataManager;

    /**
     * Filled from the arguments only when newInstance received special mode; mPayPalance must then
     * parse as an int in onViewCreated.
     */
    private boolean mIsSpecialChargeMode;
    private String mPayPalance;

    /**
     * Bounds for the custom amount; setting either one to -1 turns off the range checks in the
     * watcher.
     */
    private int MIN_MARK = 0;
    private int MAX_MARK = 999999;

    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check runs only when the edit starts past the second character, so text of at
            // least three characters. Typing the seventh digit of 1234567 gives start 6 and num
            // above 999999, so the text is replaced with "999999". A value too large for an int
            // fails to parse and is left unchanged here.
            if (start > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
                int num;
                try {
                    num = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (num > MAX_MARK) {
                    s = String.valueOf(MAX_MARK);
                    mChargeEditText.setText(s);
                } else if (num < MIN_MARK) {
                    s = String.valueOf(MIN_MARK);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips leading zeros, so "007" becomes "7" and "000" becomes empty. Each delete
            // re-enters the watcher, but the loop stops once the first character is not '0'. If
            // parsing fails, markVal stays 0 and no cap is applied.
            if (!TextUtils.isEmpty(s)) {
                while (s.length() > 0 && s.charAt(0) == '0')
                    s.delete(0, 1);
                if (!TextUtils.isEmpty(s) && MIN_MARK != -1 && MAX_MARK != -1) {
                    int markVal = 0;
                    try {
                        markVal = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {

                    }
                    if (markVal > MAX_MARK)
                        mChargeEditText.setText(String.valueOf(MAX_MARK));
                }
            }
        }
    };

    private View.OnClickListener mChargeBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty or unparsable entry only shows a toast. Stripping leading zeros means a
            // bare "0" arrives here as empty.
            String chargeEditStr = mChargeEditText.getText().toString();
            if (!TextUtils.isEmpty(chargeEditStr)) {
                int coin;
                try {
                    coin = Integer.parseInt(mChargeEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), R.string.recharge_please_entry_charge_coins, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay opens only from a click on the other tile, and that same click makes
                // it the current holder. The total therefore reflects the new value: entering 25
                // shows 2500.
                mChooseCoinOtherHolder.setChooseCoin(coin);
                mChooseCoinsTv.setText(Integer.toString(mCurrChooseCoinHolder.chineseCoins * COINS_RATIO));
                // The field is cleared after reading so that the overlay opens empty next time;
                // the keyboard is then hidden and the overlay hidden.
                mChargeEditText.setText("");
                mChargeEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mChargeEditText.getWindowToken(), 0);
                mChargeEditLayout.setVisibility(View.INVISIBLE);

            } else {
                Toast.makeText(getContext(), R.string.recharge_please_entry_charge_coins, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Updates the balance text on each balance change. Exceptions are swallowed, such as getString
     * throwing when the fragment is not attached.
     */
    private BalanceListener mBalanceListener = new BalanceListener() {
        @Override
        public void mineBalanceChanged(int balance) {
            try {
                mBalanceTv.setText(String.format(getString(R.string.recharge_balance_des), balance));
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume for analytics page tracking.
        MobclickAgent.onPageEnd("RechargeActivity_RechargeFragment");
    }

    /**
     * In normal mode the bundle stays empty, so onCreate reads special mode as false and
     * mPayPalance as null.
     */
    public static RechargeFragment newInstance(boolean isSpecialChargeMode, String productId, String payBanlance) {
        RechargeFragment fragment = new RechargeFragment();
        Bundle args = new Bundle();
        if (isSpecialChargeMode) {
            args.putBoolean("special_charge", isSpecialChargeMode);
            args.putString("product_id", productId);
            args.putString("pay_balance", payBanlance);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChargeCallback; otherwise this cast throws
        // ClassCastException.
        mChargeCallback = (ChargeCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holders exist before any view does; their views are attached later in onCreateView.
        mMineDataManager = MineDataManager.getInstance(getContext());
        mChooseCoinHolder1 = new ChooseCoinHolder();
        mChooseCoinHolder2 = new ChooseCoinHolder();
        mChooseCoinHolder3 = new ChooseCoinHolder();
        mChooseCoinHolder4 = new ChooseCoinHolder();
        mChooseCoinHolder5 = new ChooseCoinHolder();
        mChooseCoinOtherHolder = new ChooseCoinHolder();

        if (getArguments() != null) {
            mIsSpecialChargeMode = getArguments().getBoolean("special_charge");
            mPayPalance = getArguments().getString("pay_balance");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each tile layout reuses the same child ids, so each holder looks up its title and
        // description inside its own layout.
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);

        mBalanceTv = (TextView) rootView.findViewById(R.id.recharge_balance_des);
        mChooseCoinsTv = (TextView) rootView.findViewById(R.id.recharge_choose_coins_tv);

        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout1);
        mChooseCoinHolder1.initView(viewGroup);

        ViewGroup viewGroup1 = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout2);
        mChooseCoinHolder2.initView(viewGroup1);

        ViewGroup viewGroup2 = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout3);
        mChooseCoinHolder3.initView(viewGroup2);

        ViewGroup viewGroup3 = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout4);
        mChooseCoinHolder4.initView(viewGroup3);

        ViewGroup viewGroup4 = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout5);
        mChooseCoinHolder5.initView(viewGroup4);

        ViewGroup viewGroup5 = (ViewGroup) rootView.findViewById(R.id.recharge_choose_coin_layout6);
        mChooseCoinOtherHolder.initView(viewGroup5);

        mZhifubaoWayVg = (ViewGroup) rootView.findViewById(R.id.recharge_zhifubao_way_layout);
        mZhifubaoWayCb = (CheckBox) mZhifubaoWayVg.findViewById(R.id.recharge_zhifubao_way_checkbox);
        mWeixinWayVg = (ViewGroup) rootView.findViewById(R.id.recharge_weixin_way_layout);
        mWeixinWayCb = (CheckBox) mWeixinWayVg.findViewById(R.id.recharge_weixin_way_checkbox);

        // One listener per way is shared by the checkbox and its row, so touching either one
        // selects that way.
        PayWayOnClickListener zhifubaoPWOCListener = new PayWayOnClickListener(RechargeFragment.PAY_WAY_ZHIFUBAO);
        PayWayOnClickListener weixinPWOCListener = new PayWayOnClickListener(RechargeFragment.PAY_WAY_WEIXIN);

        mWeixinWayCb.setOnClickListener(weixinPWOCListener);
        mZhifubaoWayCb.setOnClickListener(zhifubaoPWOCListener);

        mZhifubaoWayVg.setOnClickListener(zhifubaoPWOCListener);
        mWeixinWayVg.setOnClickListener(weixinPWOCListener);

        mPayBtn = (Button) rootView.findViewById(R.id.recharge_do_btn);

        mChargeEditLayout = (ViewGroup) rootView.findViewById(R.id.charge_edit_layout);
        mChargeDismissView = rootView.findViewById(R.id.charge_edit_dismiss_view);
        mChargeEditText = (EditText) rootView.findViewById(R.id.charge_edit_view);
        mChargeEditConfirmBtn = (Button) rootView.findViewById(R.id.charge_edit_confirm_btn);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment for keyboard show and hide callbacks; keyboadHided relies on
        // this to close the overlay.
        AndroidBug5497Workaround.assistActivity(getActivity(), this);
        mChooseCoinHolder1.setChooseCoin(CHOOSE_CHINA_COIN1);
        mChooseCoinHolder2.setChooseCoin(CHOOSE_CHINA_COIN2);
        mChooseCoinHolder3.setChooseCoin(CHOOSE_CHINA_COIN3);
        mChooseCoinHolder4.setChooseCoin(CHOOSE_CHINA_COIN4);
        mChooseCoinHolder5.setChooseCoin(CHOOSE_CHINA_COIN5);
        mChooseCoinOtherHolder.setChooseCoin(CHOOSE_CHINA_COIN6);
        // The third tile (100) is selected by default, so the total starts at 10000.
        mCurrChooseCoinHolder = mChooseCoinHolder3;
        mCurrChooseCoinHolder.setChecked(true);
        mChooseCoinsTv.setText(Integer.toString(mCurrChooseCoinHolder.chineseCoins * COINS_RATIO));
        mCurrPayWay = RechargeFragment.PAY_WAY_ZHIFUBAO;
        mZhifubaoWayCb.setChecked(true);

        mPayBtn.setOnClickListener(mPayBtnOnClickListener);

        mChargeDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChargeEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mChargeEditText.getWindowToken(), 0);
                mChargeEditLayout.setVisibility(View.INVISIBLE);
            }
        });
        mChargeEditText.addTextChangedListener(mEditTextWatcher);
        mChargeEditConfirmBtn.setOnClickListener(mChargeBtnOnClickListener);

        // Registered here and again in onStart through the same manager call.
        BalanceListenerManager.getInstance(getContext()).addBalanceListener(mBalanceListener);

        // Tiles keep their listeners but become unclickable. The other tile takes the passed
        // amount: "30" makes it show 30 with a total of 3000.
        if (mIsSpecialChargeMode) {
            mChooseCoinHolder1.disableClick();
            mChooseCoinHolder2.disableClick();
            mChooseCoinHolder3.disableClick();
            mChooseCoinHolder4.disableClick();
            mChooseCoinHolder5.disableClick();
            mChooseCoinOtherHolder.disableClick();
            mChooseCoinOtherHolder.setChooseCoin(Integer.parseInt(mPayPalance));
            mCurrChooseCoinHolder.setChecked(false);
            mCurrChooseCoinHolder = mChooseCoinOtherHolder;
            mCurrChooseCoinHolder.setChecked(true);
            mChooseCoinsTv.setText(Integer.toString(mCurrChooseCoinHolder.chineseCoins * COINS_RATIO));

        }
    }

    private View.OnClickListener mPayBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Checks run in this order: network, then amount, then way. Only when all three pass
            // is the charge started.
            if (!Utils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), R.string.recharge_pay_notify_no_network, Toast.LENGTH_SHORT).show();
            } else if (mCurrChooseCoinHolder == null || (mCurrChooseCoinHolder == mChooseCoinOtherHolder && mChooseCoinOtherHolder.chineseCoins == CHOOSE_CHINA_COIN6)) {
                Toast.makeText(getContext(), R.string.recharge_pay_notify_select_coins, Toast.LENGTH_SHORT).show();
            } else if (mCurrPayWay == 0) {
                Toast.makeText(getContext(), R.string.recharge_pay_notify_select_way, Toast.LENGTH_SHORT).show();
            } else {
                // Passes the raw tile amount, not the amount multiplied by COINS_RATIO.
                mChargeCallback.startCharge(mCurrChooseCoinHolder.chineseCoins,mCurrPayWay);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        BalanceListenerManager.getInstance(getContext()).addBalanceListener(mBalanceListener);
    }

    @Override
    public void onResume() {
        // Shows the stored balance on each resume; later changes arrive through mBalanceListener.
        mBalanceTv.setText(String.format(getString(R.string.recharge_balance_des), mMineDataManager.getMineData().getBalanceCoin()));
        super.onResume();
        MobclickAgent.onPageStart("RechargeActivity_RechargeFragment");
    }

    /**
     * Implemented by the host activity, which receives the chosen amount and the PAY_WAY_
     * constant.
     */
    public interface ChargeCallback {
        void startCharge(int coins,int payway);
    }

    /**
     * Inner class that wraps one amount tile. It reads the fragment's resources and selection
     * fields, so it only works while the fragment has a context.
     */
    class ChooseCoinHolder {
        ViewGroup chooseLayout;
        TextView chooseTitleTv;
        TextView chooseDesTv;

        ImageView checkedIv;

        private int chineseCoins;

        public void initView(ViewGroup viewGroup) {
            chooseLayout = viewGroup;
            chooseTitleTv = (TextView) chooseLayout.findViewById(R.id.recharge_choose_china_tv);
            chooseDesTv = (TextView) chooseLayout.findViewById(R.id.recharge_choose_show_tv);
            chooseLayout.setOnClickListener(mChooseLayoutClickListener);
        }

        /**
         * Only changes styling; which tile is selected is held solely in mCurrChooseCoinHolder.
         */
        public void setChecked(boolean isChecked) {
            if (isChecked) {
                chooseLayout.setBackgroundResource(R.drawable.recharge_choose_coin_btn_checked);
                chooseTitleTv.setTextColor(getResources().getColor(R.color.recharge_conins_chooseTitleTv));
                chooseDesTv.setTextColor(getResources().getColor(R.color.recharge_conins_chooseDesTv));
            } else {
                chooseLayout.setBackgroundResource(R.drawable.recharge_choose_coin_btn_nor);
                chooseTitleTv.setTextColor(getResources().getColor(R.color.text_color_normal_black));
                chooseDesTv.setTextColor(getResources().getColor(R.color.text_color_normal_gray));
            }
        }

        /**
         * An amount of 0 shows the other-coin title and hides the description; any other amount
         * fills the title with the amount and the description with the amount times COINS_RATIO.
         */
        public void setChooseCoin(int coins) {
            chineseCoins = coins;
            if (chineseCoins == CHOOSE_CHINA_COIN6) {
                chooseTitleTv.setText(R.string.recharge_choose_other_coin);
                chooseDesTv.setVisibility(View.GONE);
            } else {
                chooseTitleTv.setText(String.format(getString(R.string.recharge_choose_chinese_coin), coins));
                chooseDesTv.setText(String.format(getString(R.string.recharge_choose_show_coin), coins * COINS_RATIO));
            }
        }

        /**
         * Leaves the click listener in place and only makes the layout unclickable.
         */
        public void disableClick() {
            chooseLayout.setClickable(false);
        }

        private View.OnClickListener mChooseLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other tile opens the overlay and keyboard on every click, even when it is
                // already selected. Switching the selection below happens only when a different
                // tile is clicked.
                if (ChooseCoinHolder.this == mChooseCoinOtherHolder) {
                    mChargeEditLayout.setVisibility(View.VISIBLE);
                    mChargeEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mChargeEditText, 0);
                }
                if (ChooseCoinHolder.this != mCurrChooseCoinHolder) {
                    if (mCurrChooseCoinHolder != null) {
                        mCurrChooseCoinHolder.setChecked(false);
                    }
                    mCurrChooseCoinHolder = ChooseCoinHolder.this;
                    mCurrChooseCoinHolder.setChecked(true);
                    mChooseCoinsTv.setText(Integer.toString(mCurrChooseCoinHolder.chineseCoins * COINS_RATIO));
                }
            }
        };
    }

    /**
     * Records the way and keeps the two checkboxes mutually exclusive. A click on an already
     * checked box toggles it off, and this handler then sets it checked again.
     */
    private class PayWayOnClickListener implements View.OnClickListener {
        private int payWayType;

        public PayWayOnClickListener(int payWay) {
            this.payWayType = payWay;
        }

        @Override
        public void onClick(View v) {
            mCurrPayWay = payWayType;
            // A value other than the two constants still sets mCurrPayWay but leaves both boxes
            // unchanged.
            switch (payWayType) {
                case RechargeFragment.PAY_WAY_ZHIFUBAO:
                    mWeixinWayCb.setChecked(false);
                    mZhifubaoWayCb.setChecked(true);
                    break;
                case RechargeFragment.PAY_WAY_WEIXIN:
                    mWeixinWayCb.setChecked(true);
                    mZhifubaoWayCb.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Nothing happens when the keyboard appears.
     */
    @Override
    public void keyboadShown() {

    }

    @Override
    public void keyboadHided() {
        // Hiding the keyboard closes the overlay without confirming, so the typed text is not
        // applied and stays in the field.
        mChargeEditLayout.setVisibility(View.INVISIBLE);
    }
}
