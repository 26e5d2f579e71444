/*
 * Builds and drives a gift-sending panel inside the player screen: two horizontal lists (regular
 * gifts and horn gifts) behind a pair of tabs, a row of count checkboxes, a word field for horn
 * gifts, a balance line, and recharge and dismiss areas. A tap on a list item marks the gift
 * selected in three places: GiftData's selected flag, the highlighted icon in mChosenItemView, and
 * the gift id stored through ConfigureStorage. The send paths read that stored id back, check the
 * local coin balance, and call PlayerDataManager with a result callback. Callbacks and balance
 * changes are posted as messages to mHandler, so toasts, dialogs and list refreshes happen in
 * handleMessage. The constructor inflates and wires every view before it registers the balance
 * listener and requests a fresh balance.
 */
package com.solrorel.live.yese.player.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.live.viewWrapper.GiftDataViewWrapper;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.player.ChatEditLayoutWrapper;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftSendViewWrapper {
    /**
     * Message codes for mHandler. The send callbacks and the balance listener only post one of
     * these, and handleMessage does the matching UI work.
     */
    private static final int MSG_BALANCE_CHANGED = 0x01;
    private static final int MSG_GIVE_GIFT_SUCCESS = 0x02;
    private static final int MSG_GIVE_GIFT_FAILED = 0X03;
    private static final int MSG_GIVE_GIFT_BALANCE_NO_ENOUGH = 0X04;
    private static final int MSG_ROSE_SENT_SUCCESS = 0x05;
    private static final int MSG_ROSE_SENT_FAILED = 0x06;

    /**
     * Preset counts for the seven fixed count checkboxes. Each value is stored as its box's tag
     * and shown as its text, and sendGiftToActor reads the tag back as the count to send.
     */
    private static final int DEFAULT_GIFT_NUM_1 = 1;
    private static final int DEFAULT_GIFT_NUM_2 = 18;
    private static final int DEFAULT_GIFT_NUM_3 = 99;
    private static final int DEFAULT_GIFT_NUM_4 = 520;
    private static final int DEFAULT_GIFT_NUM_5 = 1314;
    private static final int DEFAULT_GIFT_NUM_6 = 3344;
    private static final int DEFAULT_GIFT_NUM_7 = 9999;

    private Activity mActivity;

    private ViewGroup mGiveGiftLayout;
    private ViewGroup mGiveGiftNumVg;
    private CheckBox mFirstGiftNumCb;
    private CheckBox mGiftNumOtherCb;
    /**
     * The single count box that is checked and drawn in the main colour. Every path that checks a
     * new box first unchecks this one, so at most one box looks selected. It starts as the first
     * box, which means a count of 1.
     */
    private CheckBox mCurrGiftNumCb = null;
    private Button mGiftGiveBtn;
    private RecyclerView mHornGiftListView;
    private RecyclerView mGiftListView;
    private View mGiftTypeTabCheckView;
    private View mHornTypeTabCheckView;
    private View mGiftTypeTabLayout;
    private View mHornTypeTabLayout;
    private TextView mGiftBalanceTv;
    private ViewGroup mGiftRechargeView;
    private View mGiftDismissView;


    private View mGiftNumOrWordLayout;
    private View mGiftWordSentLayout;
    private EditText mGiftWordShowView;
    private Button mGiftWordSentBtn;
    private View mGiftSelectRootLayout;
    private View mGiftChargeRootLayout;

    /**
     * Minimum change in the panel's bottom edge, in pixels, that the layout listener treats as the
     * soft keyboard opening or closing. It is set to one third of the screen height.
     */
    private int mKeyHeight = 0;

    private GiftRecycleViewAdapter mGiftRecycleViewAdapter;
    private HornRecycleViewAdapter mHornRecycleViewAdapter;
    private ChatEditLayoutWrapper mChatEditLayoutWrapper;
    private GiftDataViewWrapper mSelectGiftDataViewWrapper;
    private PlayerDataManager mPlayerDataManager;
    private BalanceListenerManager mBalanceListenerManager;

    private ArrayList<GiftData> mGiftDatas;
    private ArrayList<GiftData> mHornDatas;

    private ArrayList<View> mGiftShowPageViewList;

    /**
     * Icon view that currently carries the selected background. Both click listeners and both
     * adapters read and write it, so a new pick in either list can clear the old highlight even
     * when that highlight is in the other list.
     */
    private View mChosenItemView;


    // Limits the horn word to 25 characters, keeping the cursor in range
    private TextWatcher mGiftWordTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText's own Editable rather than s. Text longer than 25 characters is
            // cut to its first 25, and setText then calls this watcher again with 25 characters,
            // which changes nothing further. The cursor is clamped to the new length: pasting at
            // the end to reach 30 characters gives selection end 30, which becomes 25.
            Editable editable = mGiftWordShowView.getText();
            if (editable.toString().length() > 25) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString().substring(0, 25);
                mGiftWordShowView.setText(newStr);
                editable = mGiftWordShowView.getText();
                int newLen = editable.length();
                if(selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Selection handler for the horn list. It moves the highlight and the selected flag to the
     * tapped item and stores its id. Unlike the regular gift handler, it leaves the count boxes
     * alone.
     */
    private OnItemClickLitener mHornItemOnClickListener = new OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {

            GiftData giftData = mHornDatas.get(position);

            // The previous highlight is cleared only if one exists. Its GiftData flag is cleared
            // through the static selected-gift lookup, because the previous item may belong to
            // either list.
            if(mChosenItemView != null) {
                mChosenItemView.setBackgroundColor(0);
                GiftData chosenData = GiftData.getSelectedGiftData();
                if(chosenData != null) {
                    chosenData.setSelected(false);
                    // A word typed for a horn gift is cleared when the selection moves away from
                    // it, so it does not carry over to the next gift.
                    if(chosenData.isHornGift()) {
                        mGiftWordShowView.setText("");
                    }
                }
            }

            // The icon view is looked up by the same id the adapters use, so a later rebind and
            // this listener agree on which view holds the highlight.
            mChosenItemView = view.findViewById(R.id.chat_gift_show_item_iv);

            mChosenItemView.setBackgroundResource(R.drawable.gift_selected_bg);
            giftData.setSelected(true);

            // Both send methods look the gift up by this stored id, not by the highlight or the
            // selected flag, so this write is what decides what gets sent.
            ConfigureStorage.setSelectedGiftId(mActivity, giftData.getGiftId());
        }
    };

    /**
     * Selection handler for the regular gift list. Besides moving the highlight and storing the
     * id, it shows the count/word row for gifts that allow a count. For gifts that do not, it
     * forces the count back to the first box.
     */
    private OnItemClickLitener mGiftItemOnClickListener = new OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {

            GiftData giftData = mGiftDatas.get(position);

            if(mChosenItemView != null) {
                mChosenItemView.setBackgroundColor(0);
                GiftData chosenData = GiftData.getSelectedGiftData();
                if(chosenData != null) {
                    chosenData.setSelected(false);

                    if(chosenData.isHornGift()) {
                        mGiftWordShowView.setText("");
                    }
                }
            }

            mChosenItemView = view.findViewById(R.id.chat_gift_show_item_iv);

            mChosenItemView.setBackgroundResource(R.drawable.gift_selected_bg);
            giftData.setSelected(true);

            ConfigureStorage.setSelectedGiftId(mActivity, giftData.getGiftId());

            if(giftData.isNumAvailable()) {
                mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
            }
            else {
                // The first box is skipped here because it is re-checked just below. Unchecking it
                // first would only make it flicker.
                if(mCurrGiftNumCb != null && mCurrGiftNumCb != mFirstGiftNumCb) {
                    mCurrGiftNumCb.setChecked(false);
                    mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.text_color_gift_number));
                }
                // sendGiftToActor already uses a count of 1 for gifts without counts. Resetting
                // the boxes keeps the visible choice in line with that.
                mCurrGiftNumCb = mFirstGiftNumCb;
                mCurrGiftNumCb.setChecked(true);
                mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.color_main));
            }
        }
    };

    /**
     * Pixel height frozen by staticDismissViewHeight. Zero means not yet frozen, and
     * showRootLayout(false) sets it back to zero so the next showing measures again.
     */
    private int mGiftDisHeight = 0;



    /**
     * Java runs the field initializers first, so mBalanceListener, mHandler and the other listener
     * fields already exist when this body uses them. The layout is built before the listener is
     * registered, so a balance message always finds mGiftBalanceTv assigned.
     */
    public GiftSendViewWrapper(Activity activity, ViewGroup givenGiftRootLayout, ChatEditLayoutWrapper chatEditLayoutWrapper) {
        mActivity = activity;
        mChatEditLayoutWrapper = chatEditLayoutWrapper;

        initGiveGiftLayout(givenGiftRootLayout);

        mBalanceListenerManager = BalanceListenerManager.getInstance(mActivity);

        mBalanceListenerManager.addBalanceListener(mBalanceListener);

        // The instance is obtained before the static balance request, and its return value is not
        // kept.
        MineDataManager.getInstance(mActivity);

        MineDataManager.requestUserBalanceWithHttp(mActivity.getApplicationContext());

        mPlayerDataManager = PlayerDataManager.getInstance(mActivity);
    }


    private View.OnClickListener mGiftRechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            entryRechargeActivity();

        }
    };

    private View.OnClickListener mGiftSendBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            sendGiftToActor();

        }
    };

    /**
     * Radio-style handler shared by all eight count boxes. A CheckBox toggles its own checked
     * state before onClick runs, so every branch below sets that state explicitly again.
     */
    private View.OnClickListener mGiftNumCbOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GiftData selectedGiftData = GiftData.getSelectedGiftData();
            // With no selection, or a gift that allows a count, the tapped box becomes the only
            // checked one.
            if (selectedGiftData == null || selectedGiftData.isNumAvailable()) {
                if (mCurrGiftNumCb != null && mCurrGiftNumCb != v) {
                    mCurrGiftNumCb.setChecked(false);
                    mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.text_color_gift_number));
                }
                mCurrGiftNumCb = (CheckBox) v;
                mCurrGiftNumCb.setChecked(true);
                mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.color_main));

                // Only the custom box opens the chat edit area, after passing true to
                // changeEditInputType. Any preset box hides that area again.
                if (mCurrGiftNumCb == mGiftNumOtherCb) {
                    mChatEditLayoutWrapper.changeEditInputType(true);
                    mChatEditLayoutWrapper.showEditRootView(true);
                } else {
                    mChatEditLayoutWrapper.showEditRootView(false);
                }
            }
            else {
                // For a gift without counts, the toggle the tap already made is undone: other
                // boxes go back to unchecked, and the first box stays checked and highlighted.
                if(v != mFirstGiftNumCb) {
                    ((CheckBox)v).setChecked(false);
                    ((CheckBox)v).setTextColor(mActivity.getResources().getColor(R.color.text_color_gift_number));
                }
                else {
                    ((CheckBox)v).setChecked(true);
                    ((CheckBox)v).setTextColor(mActivity.getResources().getColor(R.color.color_main));
                }
            }
        }
    };

    /**
     * Callback for rose sends. Only connectSuccess is looked at; the balance flag and the other
     * arguments are ignored, and the result is posted to mHandler.
     */
    private PlayerDataManager.SendGiftResultCallback mRoseSendCallback = new PlayerDataManager.SendGiftResultCallback() {
        @Override
        public void sendGiftResult(boolean connectSuccess, boolean balanceEnough, long payCoins, int showerVsId, int giftId, int giftNum, String giftName) {
            if(connectSuccess) {
                mHandler.sendEmptyMessage(MSG_ROSE_SENT_SUCCESS);
            }
            else {
                mHandler.sendEmptyMessage(MSG_ROSE_SENT_FAILED);
            }
        }
    };

    /**
     * Callback for regular and horn gift sends, with three outcomes: sent, refused for balance, or
     * connection failure. The balance case packs the count and gift name into a Bundle so the
     * dialog can name them.
     */
    private PlayerDataManager.SendGiftResultCallback mGiftSendCallback = new PlayerDataManager.SendGiftResultCallback() {
        @Override
        public void sendGiftResult(boolean connectSuccess, boolean balanceEnough, long payCoins, int showerVsId, int giftId, int giftNum, String giftName) {
            if(connectSuccess) {
                if(balanceEnough) {

                    // The user's data is read here only to supply the sender id for the analytics
                    // event below.
                    MineData mineData = MineDataManager.getInstance(mActivity).getMineData();

                    mHandler.sendEmptyMessage(MSG_GIVE_GIFT_SUCCESS);
                    //添加礼物赠送统计
                    UmengGiftSendSuccess(giftId, mineData.getMineId(), showerVsId, giftNum);
                }
                else {
                    Message msg = new Message();
                    msg.what = MSG_GIVE_GIFT_BALANCE_NO_ENOUGH;

                    Bundle bundle = new Bundle();
                    bundle.putInt("giftNum", giftNum);
                    bundle.putString("giftName", giftName);

                    msg.setData(bundle);

                    mHandler.sendMessage(msg);

                    return;
                }
            }
            else {
                mHandler.sendEmptyMessage(MSG_GIVE_GIFT_FAILED);
                return;
            }
        }
    };

    /**
     * Forwards balance changes to mHandler. The int is widened to long before boxing, so msg.obj
     * holds a Long. handleMessage casts it with (Long), and a boxed Integer would fail that cast
     * with ClassCastException.
     */
    private BalanceListener mBalanceListener = new BalanceListener() {

        @Override
        public void mineBalanceChanged(int balance) {
            Message msg = new Message();
            msg.what = MSG_BALANCE_CHANGED;
            msg.obj = (long)balance;

            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * this wrapper. Every case below touches views or shows toasts and dialogs.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BALANCE_CHANGED:
                    long balances = (Long) msg.obj;
                    // The Long balance fills the format argument of the chat_give_gift_balance
                    // string.
                    String balanceStr = String.format(mActivity.getString(R.string.chat_give_gift_balance), balances);
                    mGiftBalanceTv.setText(balanceStr);
                    Log.d("MSG_BALANCE_CHANGED", balanceStr);
                    break;

                case MSG_ROSE_SENT_SUCCESS:
                    // The local rose count drops by one only after the server has accepted the
                    // send. A failed send leaves the count unchanged.
                    GiftDefine.getInstance(mActivity).updateRoseNumber(-1);
                    break;

                case MSG_ROSE_SENT_FAILED:
                    Toast.makeText(mActivity, R.string.chat_sent_rose_failed, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_GIVE_GIFT_SUCCESS:

                    // Both lists are rebound after a successful send. Rebinding re-applies the
                    // selected highlight and redraws the free counts from the current GiftData
                    // values.
                    mHornRecycleViewAdapter.notifyDataSetChanged();
                    mGiftRecycleViewAdapter.notifyDataSetChanged();

                    Toast.makeText(mActivity, R.string.player_send_gift_success, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_GIVE_GIFT_FAILED:
                    Toast.makeText(mActivity, R.string.player_send_gift_failed, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_GIVE_GIFT_BALANCE_NO_ENOUGH:

                    // The count and name come from the Bundle built in mGiftSendCallback. The keys
                    // must match "giftNum" and "giftName" exactly.
                    Bundle noEnoughBundle = msg.getData();
                    int giftNum = noEnoughBundle.getInt("giftNum");
                    String giftName = noEnoughBundle.getString("giftName");

                    popBalanceNotEnoughDialog(giftNum, giftName);
                    break;

                default:
                    break;
            }
        }
    };



    public View getRootView() {

        return mGiveGiftLayout;
    }

    public CheckBox getGiftNumOtherCb() {
        return mGiftNumOtherCb;
    }

    /**
     * Replaces the dismiss view's layout params with a fixed height equal to its current height,
     * which drops any weight it had. This runs only while mGiftDisHeight is 0, so repeated calls
     * do nothing until showRootLayout(false) resets it.
     */
    public void staticDismissViewHeight() {
        if (mGiftDisHeight == 0) {
            mGiftDisHeight = mGiftDismissView.getHeight();
            mGiftDismissView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGiftDisHeight));
            mGiftDismissView.requestLayout();
        }
    }

    /**
     * The listeners attached here refer to fields that are assigned further down this method, such
     * as mGiftListView and mGiftWordSentBtn. That works because the listeners run only on later
     * touch and layout events.
     */
    private void initGiveGiftLayout(ViewGroup givenGiftRootLayout) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        int screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920 px tall screen gives a threshold of 640 px, so the bottom edge must
        // move by more than 640 px between two layouts.
        mKeyHeight = screenHeight/3;

        // With attachToRoot false, the root's layout params are applied to the inflated panel
        // without adding it; the next line adds it.
        mGiveGiftLayout = (ViewGroup)inflater.inflate(R.layout.gift_show_send, givenGiftRootLayout, false);

        givenGiftRootLayout.addView(mGiveGiftLayout);

        // Returning true consumes every touch on the panel's own area, so taps there do not reach
        // the views underneath.
        mGiveGiftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mGiveGiftLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero bottom in either layout is skipped, which excludes the first layout pass.
                // Example: with a threshold of 640, the bottom moving from 1920 to 1100 (a drop of
                // 820) counts as the keyboard opening, and 1100 back to 1920 counts as closing.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > mKeyHeight)) {
                    //soft kbd is shown
                    if(mGiveGiftLayout.isShown()) {
                        // On the horn tab, the dismiss view goes back to weight 1 with zero height
                        // so it absorbs the lost space. On the gift tab, the count/word row is
                        // hidden instead.
                        if (mHornTypeTabCheckView.isShown()) {
                            LinearLayout.LayoutParams giftDismissLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                            giftDismissLp.weight = 1.0f;
                            mGiftDismissView.setLayoutParams(giftDismissLp);
                            mGiftDismissView.requestLayout();
                        } else if (mGiftTypeTabCheckView.isShown()) {
                            mGiftNumOrWordLayout.setVisibility(View.GONE);
                        }
                    }
                    // While the keyboard is up, only the word field and its send button stay
                    // useful. The selection and recharge areas are hidden.
                    mGiftWordSentBtn.setVisibility(View.VISIBLE);
                    mGiftWordShowView.requestLayout();
                    mGiftSelectRootLayout.setVisibility(View.GONE);
                    mGiftChargeRootLayout.setVisibility(View.GONE);
                    mGiftDismissView.requestLayout();

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
                    //soft kbd is hidden
                    mGiftWordSentBtn.setVisibility(View.GONE);
                    mGiftWordShowView.requestLayout();
                    // Every section hidden when the keyboard opened is shown again, including the
                    // count/word row on the gift tab.
                    mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
                    mGiftSelectRootLayout.setVisibility(View.VISIBLE);
                    mGiftChargeRootLayout.setVisibility(View.VISIBLE);
                    mGiftDismissView.requestLayout();

                }
            }
        });

        mHornGiftListView = (RecyclerView)mGiveGiftLayout.findViewById(R.id.chat_horn_show_recyclerview);

        mGiftTypeTabCheckView = mGiveGiftLayout.findViewById(R.id.gift_type_normal_tab_check_view);
        mHornTypeTabCheckView = mGiveGiftLayout.findViewById(R.id.gift_type_horn_tab_check_view);

        mGiftTypeTabLayout = mGiveGiftLayout.findViewById(R.id.gift_type_tab_layout);

        mHornTypeTabLayout = mGiveGiftLayout.findViewById(R.id.horn_type_tab_layout);

        //tab 选择事件
        mGiftTypeTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs swap between INVISIBLE and VISIBLE rather than GONE, so both lists keep
                // their space and switching does not resize the panel.
                mGiftTypeTabCheckView.setVisibility(View.VISIBLE);
                mHornTypeTabCheckView.setVisibility(View.INVISIBLE);

                mHornGiftListView.setVisibility(View.INVISIBLE);
                mGiftListView.setVisibility(View.VISIBLE);

                showGiftNumLayoutOrWordLayout(true);

            }
        });



        mHornTypeTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftTypeTabCheckView.setVisibility(View.INVISIBLE);
                mHornTypeTabCheckView.setVisibility(View.VISIBLE);

                mHornGiftListView.setVisibility(View.VISIBLE);
                mGiftListView.setVisibility(View.INVISIBLE);

                // The row is made visible explicitly because the gift tab or the keyboard branch
                // may have hidden it, and the word layout lives inside it.
                mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
                showGiftNumLayoutOrWordLayout(false);

            }
        });

        mGiftNumOrWordLayout = mGiveGiftLayout.findViewById(R.id.gift_word_or_num_layout);
        mGiftWordSentLayout = mGiveGiftLayout.findViewById(R.id.gift_word_edit_layout);

        mGiftWordShowView = (EditText) mGiveGiftLayout.findViewById(R.id.gift_word_view);
        mGiftWordSentBtn = (Button) mGiveGiftLayout.findViewById(R.id.gift_word_send_btn);

        // The word button checks the network and the login before sending. If the user is not
        // logged in, it opens the login screen and sends nothing.
        mGiftWordSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkConnected(mActivity)) {
                    Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
                    return;
                }

                MineData mineData = MineDataManager.getInstance(mActivity).getMineData();
                if(!mineData.isLogin()) {
                    ActivitySwitcher.entryLoginActivity(mActivity);
                    return;
                }

                String word = "";
                // TextUtils.isEmpty is true for null or zero-length text, and in that case an
                // empty word is sent.
                if (!TextUtils.isEmpty(mGiftWordShowView.getText())) {
                    word = mGiftWordShowView.getText().toString();
                }

                sendWordGiftToActor(word);

                // The field is cleared once the send has been handed off, whatever
                // sendWordGiftToActor then decided.
                mGiftWordShowView.setText("");

            }
        });
        // The 25-character limit is attached only once the field has been found.
        mGiftWordShowView.addTextChangedListener(mGiftWordTextWatcher);

        mGiftSelectRootLayout = mGiveGiftLayout.findViewById(R.id.gift_select_root_layout);

        mGiftChargeRootLayout = mGiveGiftLayout.findViewById(R.id.gift_charge_root_layout);

        mGiftDismissView = mGiveGiftLayout.findViewById(R.id.chat_give_gift_dismiss_view);

        mGiveGiftNumVg = (ViewGroup)mGiveGiftLayout.findViewById(R.id.chat_give_gift_num_layout);

        mFirstGiftNumCb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_1_cb);
        CheckBox giftNum2Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_2_cb);
        CheckBox giftNum3Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_3_cb);
        CheckBox giftNum4Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_4_cb);
        CheckBox giftNum5Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_5_cb);
        CheckBox giftNum6Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_6_cb);
        CheckBox giftNum7Cb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_7_cb);
        mGiftNumOtherCb = (CheckBox)mGiveGiftLayout.findViewById(R.id.chat_gift_num_other_cb);
        mGiftGiveBtn = (Button)mGiveGiftLayout.findViewById(R.id.chat_gift_send_btn);

        mGiftListView = (RecyclerView) mGiveGiftLayout.findViewById(R.id.chat_gift_show_recyclerview);
        mGiftBalanceTv = (TextView)mGiveGiftLayout.findViewById(R.id.chat_give_gift_balance_tv);
        mGiftRechargeView = (ViewGroup)mGiveGiftLayout.findViewById(R.id.chat_give_gift_recharge_layout);

        // Each tag is an autoboxed Integer, and sendGiftToActor unboxes it with an (Integer) cast,
        // so tags on these boxes must stay Integers.
        mFirstGiftNumCb.setTag(DEFAULT_GIFT_NUM_1);
        mFirstGiftNumCb.setText(Integer.toString(DEFAULT_GIFT_NUM_1));

        // The first box starts checked, so a count of 1 is in effect before the user taps any box.
        mCurrGiftNumCb = mFirstGiftNumCb;
        mCurrGiftNumCb.setChecked(true);
        mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.color_main));

        giftNum2Cb.setTag(DEFAULT_GIFT_NUM_2);
        giftNum2Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_2));

        giftNum3Cb.setTag(DEFAULT_GIFT_NUM_3);
        giftNum3Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_3));

        giftNum4Cb.setTag(DEFAULT_GIFT_NUM_4);
        giftNum4Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_4));

        giftNum5Cb.setTag(DEFAULT_GIFT_NUM_5);
        giftNum5Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_5));

        giftNum6Cb.setTag(DEFAULT_GIFT_NUM_6);
        giftNum6Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_6));

        giftNum7Cb.setTag(DEFAULT_GIFT_NUM_7);
        giftNum7Cb.setText(Integer.toString(DEFAULT_GIFT_NUM_7));
        
        // Tag 0 on the custom box means no count has been entered yet. sendGiftToActor answers a
        // count of 0 with a prompt instead of sending.
        mGiftNumOtherCb.setTag(0);

        mFirstGiftNumCb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum2Cb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum3Cb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum4Cb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum5Cb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum6Cb.setOnClickListener(mGiftNumCbOnClickListener);
        giftNum7Cb.setOnClickListener(mGiftNumCbOnClickListener);
        mGiftNumOtherCb.setOnClickListener(mGiftNumCbOnClickListener);

        mGiftGiveBtn.setOnClickListener(mGiftSendBtnOnClickListener);

        // Needs mGiftListView and mHornGiftListView, which were assigned above, and
        // mGiftNumOrWordLayout, which later bind calls use.
        initNewerGiftShowLayout();

        //update balance num
        String balanceStr = String.format(mActivity.getString(R.string.chat_give_gift_balance), MineDataManager.getInstance(mActivity).getMineData().getBalanceCoin());

        mGiftBalanceTv.setText(balanceStr);

        mGiftRechargeView.setOnClickListener(mGiftRechargeClickListener);

        // Closing goes through the chat edit wrapper rather than hiding the panel here, so the
        // wrapper handles the hide.
        mGiftDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatEditLayoutWrapper.showGiveGiftLayout(false);
            }
        });
    }

    /**
     * The count row and the word layout share one area and only one is visible at a time. Word
     * mode also resets the chat edit input type and hides its edit area, which the custom count
     * box may have opened.
     */
    private void showGiftNumLayoutOrWordLayout(boolean showNumLayout) {
        if(showNumLayout) {
            mGiftWordSentLayout.setVisibility(View.INVISIBLE);
            mGiveGiftNumVg.setVisibility(View.VISIBLE);
        }
        else {
            mGiveGiftNumVg.setVisibility(View.INVISIBLE);
            mGiftWordSentLayout.setVisibility(View.VISIBLE);
            mChatEditLayoutWrapper.changeEditInputType(false);
            mChatEditLayoutWrapper.showEditRootView(false);
        }
    }

    /**
     * Rebuilds both adapters from GiftDefine's current lists, replacing any earlier adapters and
     * reattaching the click listeners. Each list scrolls to the selected gift if it contains it.
     * indexOf gives -1 otherwise, including when no gift is selected and the list holds no null,
     * and then no scroll happens.
     */
    public void initNewerGiftShowLayout() {
        GiftDefine giftDefine = GiftDefine.getInstance(mActivity);
        mGiftDatas = giftDefine.getGiftDataList();
        mGiftListView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mGiftRecycleViewAdapter = new GiftRecycleViewAdapter(mActivity, mGiftDatas);
        mGiftRecycleViewAdapter.setOnItemClickLitener(mGiftItemOnClickListener);
        mGiftListView.setAdapter(mGiftRecycleViewAdapter);

        GiftData giftData = GiftData.getSelectedGiftData();

        int selectedIndex = mGiftDatas.indexOf(giftData);
        if(selectedIndex != -1) {
            mGiftListView.scrollToPosition(selectedIndex);
        }

        mHornDatas = giftDefine.getHornDataList();
        mHornGiftListView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mHornRecycleViewAdapter = new HornRecycleViewAdapter(mActivity, mHornDatas);
        mHornRecycleViewAdapter.setOnItemClickLitener(mHornItemOnClickListener);
        mHornGiftListView.setAdapter(mHornRecycleViewAdapter);

        selectedIndex = mHornDatas.indexOf(giftData);
        if(selectedIndex != -1) {
            mHornGiftListView.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Showing resets the count to the first box, and resets the custom box's text and its tag to
     * 0, so a custom count from an earlier showing is not reused. Hiding restores the weighted
     * dismiss area and clears mGiftDisHeight so staticDismissViewHeight measures again. INVISIBLE
     * keeps the panel's layout space.
     */
    public void showRootLayout(boolean show) {

        if(show) {
            if(mCurrGiftNumCb != null && mCurrGiftNumCb !=mFirstGiftNumCb) {
                mCurrGiftNumCb.setChecked(false);
                mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.text_color_gift_number));
            }
            mCurrGiftNumCb = mFirstGiftNumCb;
            mCurrGiftNumCb.setChecked(true);
            mCurrGiftNumCb.setTextColor(mActivity.getResources().getColor(R.color.color_main));

            mGiftNumOtherCb.setText(R.string.chat_give_gift_num_other);
            mGiftNumOtherCb.setTag(0);

            mGiveGiftLayout.setVisibility(View.VISIBLE);

        }
        else {
            LinearLayout.LayoutParams giftDismissLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            giftDismissLp.weight = 1.0f;
            mGiftDismissView.setLayoutParams(giftDismissLp);
            mGiftDismissView.requestLayout();
            mGiftDisHeight  = 0;

            mGiveGiftLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A rose send checks only the local rose count, not the coin balance. It sends a count of 1
     * with no word and 0 coins. Unlike the other sends, it passes the chat wrapper's room id to
     * both the lookup and the send. If no RoomInfo is found, nothing is sent and no message is
     * shown.
     */
    public void sendRoseToActor(){

        GiftDefine.RoseGiftData roseGiftData = GiftDefine.getInstance(mActivity).getRoseGiftData();

        if(roseGiftData.currRoseNum <= 0) {
            Toast.makeText(mActivity, R.string.chat_sent_rose_failed_with_num_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        MineData mineData = MineDataManager.getInstance(mActivity).getMineData();

        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mChatEditLayoutWrapper.getRoomId());

        if(roomInfo != null) {
            mPlayerDataManager.sendGiftToActor(mChatEditLayoutWrapper.getRoomId(),
                    mineData.getMineId(), mineData.getImId(), roomInfo.getShowerInfoData().getVsId(),
                    roseGiftData.giftId, 1, null, roseGiftData.giftName, 0L, mRoseSendCallback);
        }

    }

    /**
     * Horn gifts are always sent one at a time with the typed word. The balance is checked locally
     * first. For example, a worth of 100 against a balance of 80 shows the dialog for one of that
     * gift and returns without sending.
     */
    private void sendWordGiftToActor(String word) {

        GiftData giftData = GiftDefine.getInstance(mActivity).getGiftData(ConfigureStorage.getSelectedGiftId(mActivity));
        // No gift list yet: nothing is selected to send.
        if (giftData == null) {
            return;
        }

        int payCoins = giftData.getGiftWorth()* 1;

        long balanceCoins = MineDataManager.getInstance(mActivity).getMineData().getBalanceCoin();

        if(balanceCoins < payCoins) {
            popBalanceNotEnoughDialog(1, giftData.getGiftName());
            return;
        }

        MineData mineData = MineDataManager.getInstance(mActivity).getMineData();

        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mChatEditLayoutWrapper.getRoomId());

        if(roomInfo != null) {
            mPlayerDataManager.sendGiftToActor(roomInfo.getRoomId(),
                    mineData.getMineId(), mineData.getImId(), roomInfo.getShowerInfoData().getVsId(),
                    giftData.getGiftId(), 1, word, giftData.getGiftName(), payCoins, mGiftSendCallback);
        }

        // The panel closes here even when no RoomInfo was found and nothing was sent.
        mChatEditLayoutWrapper.showGiveGiftLayout(false);
    }

    /**
     * Entry point for the send button. A horn gift takes the word path. Any other gift uses the
     * checked box's tag as its count, or 1 when the gift has no counts. For example, a worth of 10
     * with the 520 box checked costs 5200 coins, which is compared with the long balance.
     */
    public void sendGiftToActor() {
        GiftData giftData = GiftDefine.getInstance(mActivity).getGiftData(ConfigureStorage.getSelectedGiftId(mActivity));
        if (giftData == null) {
            return;
        }

        if(giftData.isHornGift()) {
            String word = "";
            if (!TextUtils.isEmpty(mGiftWordShowView.getText())) {
                word = mGiftWordShowView.getText().toString();
            }

            sendWordGiftToActor(word);
        }
        else {
            int giftNum;

            if(giftData.isNumAvailable()) {
                if (mCurrGiftNumCb == null) {
                    Toast.makeText(mActivity, R.string.chat_gift_please_choose_num, Toast.LENGTH_SHORT).show();
                    return;
                }
                giftNum = (Integer) mCurrGiftNumCb.getTag();
            }
            else {
                giftNum = 1;
            }

            // A count of 0 comes from the custom box's default tag. The user is prompted and the
            // chat edit input type is switched, and the panel stays open.
            if(giftNum == 0) {
                Toast.makeText(mActivity, R.string.chat_gift_please_input_num, Toast.LENGTH_SHORT).show();
                mChatEditLayoutWrapper.changeEditInputType(true);
            } else {

                int payCoins = giftData.getGiftWorth()*giftNum;

                long balanceCoins = MineDataManager.getInstance(mActivity).getMineData().getBalanceCoin();

                if(balanceCoins < payCoins) {
                    popBalanceNotEnoughDialog(giftNum, giftData.getGiftName());
                    return;
                }

                MineData mineData = MineDataManager.getInstance(mActivity).getMineData();

                RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mChatEditLayoutWrapper.getRoomId());

                if(roomInfo != null) {
                    mPlayerDataManager.sendGiftToActor(roomInfo.getRoomId(),
                            mineData.getMineId(), mineData.getImId(), roomInfo.getShowerInfoData().getVsId(),
                            giftData.getGiftId(), giftNum, null, giftData.getGiftName(), payCoins, mGiftSendCallback);
                }
                // The panel closes as soon as the request is issued, before the callback reports a
                // result.
                mChatEditLayoutWrapper.showGiveGiftLayout(false);
            }
        }
    }

    /**
     * 保存礼物的统计数据
     */
    private void UmengGiftSendSuccess(int giftId, int userId, int ActorId, int count) {
        // Event attributes are string values: gift id, sender id, receiver id and count. They are
        // recorded under the "gift_click" event name through MobclickAgent.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("gid" , String.valueOf(giftId));
        map.put("srcUid" , String.valueOf(userId));
        map.put("desUid", String.valueOf(ActorId));
        map.put("count", String.valueOf(count));

        MobclickAgent.onEvent(mActivity, "gift_click", map);
    }


    /**
     * show() is called before the window content is replaced, because the dialog installs its own
     * content when it is first shown. Replacing it afterwards keeps gift_balance_dialog on screen.
     * The views are then looked up from the window.
     */
    private void popBalanceNotEnoughDialog(int giftNum, String giftName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();

        window.setContentView(R.layout.gift_balance_dialog);

        TextView contentTv = (TextView)window.findViewById(R.id.gift_balance_content_tv);
        Button cancelBtn = (Button)window.findViewById(R.id.gift_balance_cancel_btn);
        Button confirmBtn = (Button)window.findViewById(R.id.gift_balance_recharge_btn);

        // The format takes the count first and then the name, for example (520, giftName) from the
        // regular send path, or (1, giftName) from the horn path.
        String content = String.format(mActivity.getString(R.string.chat_gift_balance_dialog_content), giftNum, giftName);

        contentTv.setText(content);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                entryRechargeActivity();

            }
        });
    }

    /**
     * Shared by the recharge area and the dialog's confirm button.
     */
    private void entryRechargeActivity() {
        ActivitySwitcher.entryRechargeActivity(mActivity);
    }

    /**
     * isShown is true only while the panel and all its ancestors are visible and attached, so an
     * INVISIBLE panel reports false.
     */
    public boolean isGiveGiftShown() {
        return mGiveGiftLayout.isShown();
    }

    /**
     * Adapter for the regular gift list. It binds icon, name, price or free count, flag badge and
     * free-count badge, and it writes the outer mChosenItemView when the selected gift is bound.
     */
    class GiftRecycleViewAdapter extends RecyclerView.Adapter<GiftRecycleViewAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<GiftData> mDatas;
        private Context mContext;

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public GiftRecycleViewAdapter(Context context, List<GiftData> datats) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.mDatas = datats;
        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View recycleviewItem = mInflater.inflate(R.layout.chat_gift_show_item, parent, false);

            ViewGroup.LayoutParams layoutParams = recycleviewItem.getLayoutParams();

            // Each item is a fixed fraction of the window width. For example, 1080 / 5.5 = 196.36,
            // which truncates to 196 px, so five full items and half of a sixth fit across.
            layoutParams.width = (int)(Utils.getWindowWidth(mActivity) / 5.5);

            recycleviewItem.setLayoutParams(layoutParams);


            ViewHolder viewHolder = new ViewHolder(recycleviewItem);


            viewHolder.mGiftIconIv = (ImageView)recycleviewItem.findViewById(R.id.chat_gift_show_item_iv);
            viewHolder.mGiftNameTv = (TextView)recycleviewItem.findViewById(R.id.chat_gift_show_name_tv);
            viewHolder.mGiftWorthTv = (TextView)recycleviewItem.findViewById(R.id.chat_gift_show_coin_tv);

            viewHolder.mHornLayout = recycleviewItem.findViewById(R.id.horn_layout);
            viewHolder.mHornBriefTv = (TextView)recycleviewItem.findViewById(R.id.horn_text_view);

            viewHolder.mGiftFlagIv = (ImageView)recycleviewItem.findViewById(R.id.chat_gift_flag_iv);

            viewHolder.mGiftFreeNumTv = (TextView)recycleviewItem.findViewById(R.id.gift_free_num_tv);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            GiftData giftData = mDatas.get(position);

            // Binding the selected gift points mChosenItemView at this holder's icon, so the
            // highlight reference follows whichever holder last showed the selected gift.
            // Rebinding after a send re-shows the count row for gifts that allow counts.
            if(giftData.isSelected()) {
                holder.mGiftIconIv.setBackgroundResource(R.drawable.gift_selected_bg);
                mChosenItemView =  holder.itemView.findViewById(R.id.chat_gift_show_item_iv);
                if(giftData.isNumAvailable()) {
                    mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mGiftIconIv.setBackgroundColor(0);
            }

            // Holders are recycled, so every per-item state is set on each bind. In this list the
            // horn area is always hidden.
            holder.mHornLayout.setVisibility(View.INVISIBLE);

            giftData.getGiftIconImageData().showImageToView(mContext, holder.mGiftIconIv);

            holder.mGiftNameTv.setText(giftData.getGiftName());

            // A positive worth shows the coin price. Otherwise the free count is formatted into
            // the no-price text, and the first occurrence of its digits is coloured. For example,
            // with a count of 3, the first "3" in the formatted string gets the main colour.
            if(giftData.getGiftWorth() > 0) {
                holder.mGiftWorthTv.setText(giftData.getGiftWorth() + mContext.getString(R.string.user_show_coin));
            } else {

                String worthText = String.format(mContext.getString(R.string.chat_gift_no_price_text), giftData.getGiftNum());
                String numStr = Integer.toString(giftData.getGiftNum());
                int numStartIndex = worthText.indexOf(numStr);
                SpannableStringBuilder ssb = new SpannableStringBuilder(worthText);
                ForegroundColorSpan numSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main));
                ssb.setSpan(numSpan, numStartIndex, numStartIndex + numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mGiftWorthTv.setText(ssb);
            }

            // Flag type 2 shows gift_flag_lucky and 1 shows gift_flag_week_star. Any other value
            // hides the badge.
            int flagType = giftData.getFlagType();

            if (flagType == 2) {
                holder.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_lucky);
                holder.mGiftFlagIv.setVisibility(View.VISIBLE);
            } else if (flagType == 1){
                holder.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_week_star);
                holder.mGiftFlagIv.setVisibility(View.VISIBLE);
            } else {
                holder.mGiftFlagIv.setVisibility(View.INVISIBLE);
            }

            if(giftData.getGiftNum() > 0) {
                holder.mGiftFreeNumTv.setText(Integer.toString(giftData.getGiftNum()));
                holder.mGiftFreeNumTv.setVisibility(View.VISIBLE);
            } else {
                holder.mGiftFreeNumTv.setVisibility(View.INVISIBLE);
            }

            // The click listener is attached during binding and reports this holder's root view
            // together with the position it was bound at.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }



        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            public ImageView mGiftIconIv;
            public ImageView mGiftFlagIv;

            public TextView mGiftNameTv;
            public TextView mGiftWorthTv;

            public View mHornLayout;
            public TextView mHornBriefTv;

            public TextView mGiftFreeNumTv;

            public ViewHolder(final View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Item callback used by both adapters. It receives the tapped item's root view, from which the
     * listeners find the icon, and its bound position in the adapter's list.
     */
    interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Adapter for the horn list. It uses the same item layout as the gift list, with items a fifth
     * of the window width (for example, 1080 / 5 = 216 px). It shows the horn brief text, always
     * hides the free-count badge, and does not touch the count row when the selected item is
     * bound.
     */
    class HornRecycleViewAdapter extends RecyclerView.Adapter<HornRecycleViewAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<GiftData> mDatas;
        private Context mContext;

        private OnItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public HornRecycleViewAdapter(Context context, List<GiftData> datats) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.mDatas = datats;
        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View recycleviewItem = mInflater.inflate(R.layout.chat_gift_show_item, parent, false);

            ViewGroup.LayoutParams layoutParams = recycleviewItem.getLayoutParams();

            layoutParams.width = Utils.getWindowWidth(mActivity) / 5;
            recycleviewItem.setLayoutParams(layoutParams);


            ViewHolder viewHolder = new ViewHolder(recycleviewItem);


            viewHolder.mGiftIconIv = (ImageView)recycleviewItem.findViewById(R.id.chat_gift_show_item_iv);
            viewHolder.mGiftNameTv = (TextView)recycleviewItem.findViewById(R.id.chat_gift_show_name_tv);
            viewHolder.mGiftWorthTv = (TextView)recycleviewItem.findViewById(R.id.chat_gift_show_coin_tv);

            viewHolder.mHornLayout = recycleviewItem.findViewById(R.id.horn_layout);
            viewHolder.mHornBriefTv = (TextView)recycleviewItem.findViewById(R.id.horn_text_view);

            viewHolder.mGiftFlagIv = (ImageView)recycleviewItem.findViewById(R.id.chat_gift_flag_iv);

            viewHolder.mGiftFreeNumTv = (TextView)recycleviewItem.findViewById(R.id.gift_free_num_tv);

            return viewHolder;

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            GiftData giftData = mDatas.get(position);

            if(giftData.isSelected()) {
                holder.mGiftIconIv.setBackgroundResource(R.drawable.gift_selected_bg);
                // As in the gift adapter, binding the selected item moves the shared
                // mChosenItemView reference to this holder's icon.
                mChosenItemView =  holder.itemView.findViewById(R.id.chat_gift_show_item_iv);
            } else {
                holder.mGiftIconIv.setBackgroundColor(0);
            }

            holder.mHornBriefTv.setText(giftData.getBrief());
            holder.mHornLayout.setVisibility(View.VISIBLE);

            giftData.getGiftIconImageData().showImageToView(mContext, holder.mGiftIconIv);

            holder.mGiftNameTv.setText(giftData.getGiftName());

            if(giftData.getGiftWorth() > 0) {
                holder.mGiftWorthTv.setText(giftData.getGiftWorth() + mContext.getString(R.string.user_show_coin));
            } else {

                String worthText = String.format(mContext.getString(R.string.chat_gift_no_price_text), giftData.getGiftNum());
                String numStr = Integer.toString(giftData.getGiftNum());
                int numStartIndex = worthText.indexOf(numStr);
                SpannableStringBuilder ssb = new SpannableStringBuilder(worthText);
                ForegroundColorSpan numSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main));
                ssb.setSpan(numSpan, numStartIndex, numStartIndex + numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mGiftWorthTv.setText(ssb);
            }

            int flagType = giftData.getFlagType();

            if (flagType == 2) {
                holder.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_lucky);
                holder.mGiftFlagIv.setVisibility(View.VISIBLE);
            } else if (flagType == 1){
                holder.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_week_star);
                holder.mGiftFlagIv.setVisibility(View.VISIBLE);
            } else {
                holder.mGiftFlagIv.setVisibility(View.INVISIBLE);
            }

            // Horn items never show the free-count badge, whatever getGiftNum returns.
            holder.mGiftFreeNumTv.setVisibility(View.INVISIBLE);

            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }



        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            public ImageView mGiftIconIv;
            public ImageView mGiftFlagIv;

            public TextView mGiftNameTv;
            public TextView mGiftWorthTv;

            public View mHornLayout;
            public TextView mHornBriefTv;

            public TextView mGiftFreeNumTv;

            public ViewHolder(final View itemView) {
                super(itemView);
            }
        }
    }
}
