/*
 * Builds and drives the live-room gift sheet, where the viewer picks a gift or a horn gift (one
 * whose isHornGift is true, sent together with a typed message), chooses a count and sends it
 * through PlayerDataManager. Construction either sets up the views at once or first fetches the
 * gift list over HTTP and finishes setup when mHandler receives MSG_GIFT_LIST_GOT, with mInited
 * guarding the public methods until then. Gifts are laid out eight per ViewPager page, and each
 * gift's GiftDataViewWrapper reports selection back through mGiftDataSelectCb, which keeps the
 * count checkboxes consistent. Network, balance and send results arrive through callbacks and are
 * posted to mHandler, so all view updates happen on the thread that created the wrapper. Layout
 * changes of the root view are read as keyboard show or hide events, which swap parts of the sheet
 * in and out.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.gift.GiftData;
import com.solrorel.live.yese.player.gift.GiftDefine;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Views exist only after initWrapper has run, so public methods that touch them (keyboardHiden,
 * keyboardShown, showRootLayout, isGiveGiftShown) check mInited first and do nothing before that.
 */
public class GiftLayoutWrapper {

    /**
     * Lets the host know the sheet's visibility changed; this class only ever calls it with false,
     * each time it hides the sheet.
     */
    public interface ViewScrollCallback {
        void onScroll(boolean showing);
    }

    /**
     * Set to true as the last step of initWrapper; until then the layout, edit boxes and pagers
     * are null and the guarded public methods return early.
     */
    private boolean mInited = false;

    private Context mContext;

    private ViewScrollCallback mViewScrollCallback;
    private LiveFragment.LiveFragCallback mLiveFragCallback;
    private LiveActivity.LiveActivityCallback mActivityCallback;

    // 礼物布局
    private ViewGroup mGiveGiftLayout;

    // 礼物布局的父布局
    private ViewGroup mContainer;

    private InputMethodManager mInputMethodManager;

    // 礼物余额的TextView
    private TextView mGiftBalanceTv;

    // 礼物返回区域的View
    private View mGiftDismissView;

    // 礼物布局点数字布局
    private ViewGroup mGiveGiftNumVg;

    /**
     * Result of the gift list request. On success the handler message moves setup onto mHandler's
     * thread, since initWrapper touches views; on failure the same request is issued again with no
     * limit on attempts.
     */
    private DataManager.IHttpConnectResCallback mHttpConnectResCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean result) {
            if (result) {
                mHandler.sendEmptyMessage(MSG_GIFT_LIST_GOT);
            } else {
                initGiftListFromHttp();
            }
        }
    };

    /**
     * Called from the constructor when GiftDefine has no gifts yet, and again from
     * mHttpConnectResCallback after each failed attempt.
     */
    private void initGiftListFromHttp() {
        // 在initWrapper之前调用时mPlayerDataManager尚未初始化
        if (mPlayerDataManager == null) {
            mPlayerDataManager = PlayerDataManager.getInstance(mContext);
        }
        mPlayerDataManager.requestGiftListFromHttp(mHttpConnectResCallback);
    }

    /**
     * Finishes setup once GiftDefine has gift data; initGiveGiftLayout must run first because
     * every findViewById below reads from mGiveGiftLayout. Also registers for balance updates,
     * asks for a fresh balance and only then marks the wrapper ready.
     */
    private void initWrapper() {

        initGiveGiftLayout(mContainer);

        // 礼物编辑框
        mGiftEditLayout = mGiveGiftLayout.findViewById(R.id.gift_edit_bottom_layout);
        mGiftNumEditText = (EditText) mGiveGiftLayout.findViewById(R.id.gift_num_edit_view);
        mGiftEditSendBtn = (Button) mGiveGiftLayout.findViewById(R.id.gift_send_btn);
        // Both the edit-bar send button and the main send button share one listener, so either
        // path ends in sendGiftToActor.
        mGiftEditSendBtn.setOnClickListener(mGiftSendBtnOnClickListener);
        // This watcher copies a typed custom count into the "other" count checkbox's text and tag.
        mGiftNumEditText.addTextChangedListener(mGiftNumTextWatcher);

        mBalanceListenerManager = BalanceListenerManager.getInstance(mContext);
        mBalanceListenerManager.addBalanceListener(mBalanceListener);
        MineDataManager.getInstance(mContext);
        MineDataManager.requestUserBalanceWithHttp(mContext.getApplicationContext());
        mPlayerDataManager = PlayerDataManager.getInstance(mContext);

        // 拦截点击，避免穿透到下层布局
        mGiftEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mInited = true;

    }

    /**
     * Runs setup immediately when GiftDefine already holds gifts; otherwise setup is deferred
     * until the HTTP request succeeds, and the wrapper stays uninitialised if it never does.
     */
    public GiftLayoutWrapper(Context context, ViewGroup container,
                             LiveFragment.LiveFragCallback liveFragCallback,
                             LiveActivity.LiveActivityCallback activityCallback,
                             ViewScrollCallback viewScrollCallback) {

        mContext = context;
        mLiveFragCallback = liveFragCallback;
        mActivityCallback = activityCallback;
        mViewScrollCallback = viewScrollCallback;
        mContainer = container;

        // The inflater and input method manager are set here rather than in initWrapper because
        // initGiftDataViews and the send paths need them whichever setup route is taken.
        mInflater = LayoutInflater.from(mContext);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        GiftDefine giftDefine = GiftDefine.getInstance(mContext);
        if (giftDefine.getGiftDataList().size() == 0) {
            initGiftListFromHttp();
        } else {
            initWrapper();
        }
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params are applied, then adds the
     * view to the parent explicitly. Wires both tab headers, the horn message row, the count
     * checkboxes, the two pagers, the balance line and the dismiss area.
     */
    private void initGiveGiftLayout(ViewGroup parent) {
        mGiveGiftLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.live_gift_layout, parent,
                false);
        parent.addView(mGiveGiftLayout);
        // Returning true consumes every touch that reaches the sheet's root, so touches on its
        // empty parts do not fall through to the live view behind it; child views still receive
        // their own touches first.
        mGiveGiftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mHornPageLayout = mGiveGiftLayout.findViewById(R.id.live_horn_pages_layout);
        mHornViewPager = (ViewPager) mGiveGiftLayout.findViewById(R.id.chat_horn_show_viewpager);
        mHornViewPagePointLayout = (LinearLayout) mGiveGiftLayout.findViewById(R.id.chat_horn_show_point_group);
        mGiftTypeTabTextView = (TextView) mGiveGiftLayout.findViewById(R.id.gift_type_normal_tab_tv);
        mHornTypeTabTextView = (TextView) mGiveGiftLayout.findViewById(R.id.gift_type_horn_tab_tv);
        mGiftTypeTabCheckView = mGiveGiftLayout.findViewById(R.id.gift_type_normal_tab_check_view);
        mHornTypeTabCheckView = mGiveGiftLayout.findViewById(R.id.gift_type_horn_tab_check_view);
        mGiftTypeTabLayout = mGiveGiftLayout.findViewById(R.id.gift_type_tab_layout);
        mHornTypeTabLayout = mGiveGiftLayout.findViewById(R.id.horn_type_tab_layout);

        // Gift tab: shows the gift pager and the count row and hides the horn pager, with the
        // check marks and text colours moved to match.
        mGiftTypeTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGiftTypeTabCheckView.setVisibility(View.VISIBLE);
                mHornTypeTabCheckView.setVisibility(View.INVISIBLE);
                mHornPageLayout.setVisibility(View.INVISIBLE);
                mGiftPageLayout.setVisibility(View.VISIBLE);
                mGiftTypeTabTextView.setTextColor(mContext.getResources().getColor(R.color.color_main));
                mHornTypeTabTextView.setTextColor(mContext.getResources().getColor(R.color.live_gift_item_text));
                showGiftNumLayoutOrWordLayout(true);
            }
        });

        // Horn tab: shows the horn pager and the message row. mGiftNumOrWordLayout is made visible
        // again here because keyboardShown sets it to GONE while the gift tab is active.
        mHornTypeTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGiftTypeTabCheckView.setVisibility(View.INVISIBLE);
                mHornTypeTabCheckView.setVisibility(View.VISIBLE);
                mHornPageLayout.setVisibility(View.VISIBLE);
                mGiftPageLayout.setVisibility(View.INVISIBLE);
                mGiftTypeTabTextView.setTextColor(mContext.getResources().getColor(R.color.live_gift_item_text));
                mHornTypeTabTextView.setTextColor(mContext.getResources().getColor(R.color.color_main));
                mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
                showGiftNumLayoutOrWordLayout(false);
            }
        });

        mGiftNumOrWordLayout = mGiveGiftLayout.findViewById(R.id.gift_word_or_num_layout);
        mGiftWordSentLayout = mGiveGiftLayout.findViewById(R.id.gift_word_edit_layout);
        mGiftWordShowView = (EditText) mGiveGiftLayout.findViewById(R.id.gift_word_view);
        mGiftWordSentBtn = (Button) mGiveGiftLayout.findViewById(R.id.gift_word_send_btn);
        mGiftWordSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: no network only shows a toast, a logged-out user is sent to
                // login, and only then is the message sent and the box cleared.
                if (!Utils.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
                } else if (!MineDataManager.getInstance(mContext).getMineData().isLogin()) {
                    ActivitySwitcher.entryLoginActivity(mContext);
                } else {
                    // An empty box sends an empty string rather than null.
                    String word = "";
                    if (!TextUtils.isEmpty((mGiftWordShowView.getText()))) {
                        word = mGiftWordShowView.getText().toString();
                    }
                    sendWordGiftToActor(word);
                    mGiftWordShowView.setText("");
                }
            }
        });
        mGiftWordShowView.addTextChangedListener(mGiftWordTextWatcher);

        mGiftSelectRootLayout = mGiveGiftLayout.findViewById(R.id.gift_select_root_layout);
        mGiftChargeRootLayout = mGiveGiftLayout.findViewById(R.id.gift_charge_root_layout);;
        mGiftDismissView = mGiveGiftLayout.findViewById(R.id.chat_give_gift_dismiss_view);

        mGiveGiftNumVg = (ViewGroup) mGiveGiftLayout.findViewById(R.id.chat_give_gift_num_layout);

        mFirstGiftNumCb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_1_cb);
        CheckBox giftNum2Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_2_cb);
        CheckBox giftNum3Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_3_cb);
        CheckBox giftNum4Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_4_cb);
        CheckBox giftNum5Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_5_cb);
        CheckBox giftNum6Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_6_cb);
        CheckBox giftNum7Cb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_7_cb);
        mGiftNumOtherCb = (CheckBox) mGiveGiftLayout.findViewById(R.id.chat_gift_num_other_cb);
        mGiftGiveBtn = (Button) mGiveGiftLayout.findViewById(R.id.chat_gift_send_btn);

        mGiftPageLayout = mGiveGiftLayout.findViewById(R.id.live_gift_pages_layout);
        mGiftViewPager = (ViewPager) mGiveGiftLayout.findViewById(R.id.chat_gift_show_viewpager);
        mGiftViewPagePointLayout = (LinearLayout) mGiveGiftLayout.findViewById(R.id.chat_gift_show_point_group);
        mGiftBalanceTv = (TextView) mGiveGiftLayout.findViewById(R.id.chat_give_gift_balance_tv);
        mGiftRechargeView = (ViewGroup) mGiveGiftLayout.findViewById(R.id.chat_give_gift_recharge_layout);
        // The recharge entry is hidden, not removed, when the fragment callback reports
        // isShowerLive, so the surrounding layout keeps its size.
        if (mLiveFragCallback.isShowerLive()) {
            mGiftRechargeView.setVisibility(View.INVISIBLE);
        } else {
            mGiftRechargeView.setVisibility(View.VISIBLE);
        }

        // Each count checkbox stores its count as an Integer tag, which sendGiftToActor reads back
        // as the number to send. The first box, count 1, starts selected and is also the fallback
        // for gifts that do not allow counts.
        mFirstGiftNumCb.setTag(DEFAULT_GIFT_NUM_1);
        mFirstGiftNumCb.setText(Integer.toString(DEFAULT_GIFT_NUM_1));
        mCurrGiftNumCb = mFirstGiftNumCb;
        mCurrGiftNumCb.setChecked(true);
        mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(R.color.color_main));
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
        // A tag of 0 on the "other" box means no custom count has been typed yet; sendGiftToActor
        // answers that case with a toast instead of sending.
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

        initGiftShowLayout();

        // Shows the cached balance straight away; later changes replace it through
        // mBalanceListener and MSG_BALANCE_CHANGED.
        String balanceStr = String.format(mContext.getString(R.string.chat_give_gift_balance),
                MineDataManager.getInstance(mContext).getMineData().getBalanceCoin());
        mGiftBalanceTv.setText(balanceStr);

        mGiftRechargeView.setOnClickListener(mGiftRechargeClickListener);
        // Tapping the area above the sheet hides it. Unlike showRootLayout(false), this leaves the
        // dismiss view's layout params and mGiftDisHeight as they are.
        mGiftDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGiveGiftLayout.setVisibility(View.INVISIBLE);
                mViewScrollCallback.onScroll(false);
            }
        });

        // This listener is what turns soft keyboard show and hide into calls to keyboardShown and
        // keyboardHiden.
        mGiveGiftLayout.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    /**
     * Restores the sheet after the keyboard closes: the message send button goes away, the custom
     * count edit bar is hidden, and the count/message row, the gift selection area and the charge
     * area come back.
     */
    public void keyboardHiden() {
        if (mInited) {
            // 礼物编辑框
            mGiftWordSentBtn.setVisibility(View.GONE);
            mGiftEditLayout.setVisibility(View.INVISIBLE);
            mGiftWordShowView.requestLayout();
            mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
            mGiftSelectRootLayout.setVisibility(View.VISIBLE);
            mGiftChargeRootLayout.setVisibility(View.VISIBLE);
            mGiftDismissView.requestLayout();
        }
    }

    /**
     * Runs only while the sheet is actually on screen. With the horn tab active, the dismiss view
     * gets weight 1 and zero height so it takes up the space left over; with the gift tab active,
     * the count/message row is removed. In both cases the selection and charge areas are removed
     * so the input stays above the keyboard.
     */
    public void keyboardShown() {
        if (mInited && mGiveGiftLayout.isShown()) {
            // 喇叭礼物键盘布局
            if (mHornTypeTabCheckView.isShown()) {
                LinearLayout.LayoutParams mGiftDisLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                mGiftDisLp.weight = 1;
                mGiftDismissView.setLayoutParams(mGiftDisLp);
                mGiftDismissView.requestLayout();
            } else if (mGiftTypeTabCheckView.isShown()) {
                // 默认礼物键盘布局
                mGiftNumOrWordLayout.setVisibility(View.GONE);
            }
            mGiftWordSentBtn.setVisibility(View.VISIBLE);
            mGiftWordShowView.requestLayout();
            mGiftSelectRootLayout.setVisibility(View.GONE);
            mGiftChargeRootLayout.setVisibility(View.GONE);
        }
    }

    // 获取礼物根布局view
    public View getRootView() {
        return mGiveGiftLayout;
    }

    /**
     * The number text watcher writes the typed count into this checkbox's text and tag through
     * this getter.
     */
    public CheckBox getGiftNumOtherCb() {
        return mGiftNumOtherCb;
    }

    /**
     * Replaces the dismiss view's weight-based height with its current measured height, in pixels,
     * the first time it is called after a reset. Later layout passes, such as the one triggered by
     * the keyboard, then leave that height alone. showRootLayout(false) resets mGiftDisHeight to 0
     * so that the next call measures again.
     */
    public void staticDismissViewHeight(){
        if(mGiftDisHeight == 0){
            mGiftDisHeight = mGiftDismissView.getHeight();
            mGiftDismissView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT,mGiftDisHeight));
            mGiftDismissView.requestLayout();
        }
    }

    /**
     * Removes every '/', ':', '*', '?', '<', '>', '|', '"', newline and tab; inside the character
     * class "\\:" is an escaped colon, so a backslash is kept. Example: "a:b?c" becomes "abc". The
     * pattern is compiled again on each call.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[/\\:*?<>|\"\n\t]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");  //将符合条件的字符串替换成空
    }

    /**
     *  显示礼物数字布局或者喇叭礼物输入框布局
     * @param netNumLayout: true： 显示礼物数字布局 false：显示喇叭礼物输入框
     */
    private void showGiftNumLayoutOrWordLayout(boolean netNumLayout) {
        if (netNumLayout) {
            mGiftWordSentLayout.setVisibility(View.INVISIBLE);
            mGiveGiftNumVg.setVisibility(View.VISIBLE);
        } else {
            mGiveGiftNumVg.setVisibility(View.INVISIBLE);
            mGiftWordSentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates fresh containers, fills them through initGiftDataViews and only then attaches the
     * adapters, because the adapters read mGiftPageViews and mHornPageViews for their counts.
     */
    public void initGiftShowLayout(){

        mGiftDataViewWrapMap = new HashMap<String, GiftDataViewWrapper>();
        mGiftPageViews = new ArrayList<View>();
        mHornPageViews = new ArrayList<View>();
        initGiftDataViews();
        mGiftViewPager.setAdapter(mGiftPagerAdapter);
        mHornViewPager.setAdapter(mHornPagerAdapter);
        mGiftViewPager.addOnPageChangeListener(mGiftShowPageChangeListener);
        mHornViewPager.addOnPageChangeListener(mHornShowPageChangeListener);
    }

    /**
     * Builds one wrapper per gift and per horn gift and groups their item views into pages. All
     * wrappers share one map keyed by the gift id as a string, so a later put with an id already
     * present replaces the earlier wrapper.
     */
    private void initGiftDataViews() {
        GiftDefine giftDefine = GiftDefine.getInstance(mContext);
        View pageView;
        View pageItemView;
        // 初始化默认礼物布局
        mGiftDatas = giftDefine.getGiftDataList();
        // i is advanced by hand inside the body, eight slots per page. After each slot, if the
        // list is used up, the partly filled page is added and the loop ends. Example: 19 gifts
        // give pages of 8, 8 and 3, and slots 4 to 8 of the last page get no wrapper. An empty
        // list adds no page at all.
        for (int i = 0; i < mGiftDatas.size(); ) {
            pageView = mInflater.inflate(R.layout.live_gift_viewpager_item,null,false);
            View firstPageItemView = pageView.findViewById(R.id.live_gift_viewpager_item1);
            GiftData firstGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(firstGiftData.getGiftId()), new GiftDataViewWrapper
                    (firstGiftData, firstPageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item2);
            GiftData secondGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(secondGiftData.getGiftId()), new
                    GiftDataViewWrapper (secondGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item3);
            GiftData thirdGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(thirdGiftData.getGiftId()), new
                    GiftDataViewWrapper (thirdGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item4);
            GiftData fourthGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(fourthGiftData.getGiftId()), new
                    GiftDataViewWrapper (fourthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item5);
            GiftData fifthGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(fifthGiftData.getGiftId()), new
                    GiftDataViewWrapper (fifthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item6);
            GiftData sixthGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(sixthGiftData.getGiftId()), new
                    GiftDataViewWrapper (sixthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item7);
            GiftData seventhGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(seventhGiftData.getGiftId()), new
                    GiftDataViewWrapper (seventhGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mGiftDatas.size()) {
                mGiftPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item8);
            GiftData eighthGiftData = mGiftDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(eighthGiftData.getGiftId()), new
                    GiftDataViewWrapper (eighthGiftData, pageItemView,mGiftDataSelectCb));
            // A full page of eight is added here. If the list length is an exact multiple of
            // eight, the loop condition then fails and no empty page follows.
            mGiftPageViews.add(pageView);
            i++;
        }

        // 初始化喇叭礼物布局
        mHornDatas = giftDefine.getHornDataList();
        // Same eight-per-page layout as the gift loop, using the horn list and the horn page list.
        for (int i = 0; i < mHornDatas.size(); ) {
            pageView = mInflater.inflate(R.layout.live_gift_viewpager_item,null,false);
            View firstPageItemView = pageView.findViewById(R.id.live_gift_viewpager_item1);
            GiftData firstGiftData = mHornDatas.get(i);
            mGiftDataViewWrapMap.put(Integer.toString(firstGiftData.getGiftId()), new GiftDataViewWrapper
                    (firstGiftData, firstPageItemView,mGiftDataSelectCb));
            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item2);

            GiftData secondGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(secondGiftData.getGiftId()), new
                    GiftDataViewWrapper (secondGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item3);

            GiftData thirdGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(thirdGiftData.getGiftId()), new
                    GiftDataViewWrapper (thirdGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item4);

            GiftData fourthGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(fourthGiftData.getGiftId()), new
                    GiftDataViewWrapper (fourthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item5);

            GiftData fifthGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(fifthGiftData.getGiftId()), new
                    GiftDataViewWrapper (fifthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item6);

            GiftData sixthGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(sixthGiftData.getGiftId()), new
                    GiftDataViewWrapper (sixthGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item7);

            GiftData seventhGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(seventhGiftData.getGiftId()), new
                    GiftDataViewWrapper (seventhGiftData, pageItemView,mGiftDataSelectCb));

            i++;
            if (i >= mHornDatas.size()) {
                mHornPageViews.add(pageView);
                break;
            }
            pageItemView = pageView.findViewById(R.id.live_gift_viewpager_item8);


            GiftData eighthGiftData = mHornDatas.get(i);

            mGiftDataViewWrapMap.put(Integer.toString(eighthGiftData.getGiftId()), new
                    GiftDataViewWrapper (eighthGiftData, pageItemView,mGiftDataSelectCb));

            mHornPageViews.add(pageView);
            i++;
        }

        // getDimension returns pixels as a float, and the cast drops the fraction.
        int pointSize = (int) mContext.getResources().getDimension(R.dimen.view_pager_point_size);

        // One dot per page, so each dot row's child index equals the page position that
        // onPageSelected reports.
        initShowPointGroup(mHornViewPagePointLayout, mHornPageViews.size(), pointSize);
        initShowPointGroup(mGiftViewPagePointLayout, mGiftPageViews.size(), pointSize);

        // Highlights the first dot of each row. If a list is empty, getChildAt(0) returns null and
        // nothing is highlighted.
        changeHornPageShowPoint(0);
        changeGiftPageShowPoint(0);
    }

    /**
     * removeAllViewsInLayout clears the old dots without requesting a layout for each removal
     * before the new dots are added.
     */
    private void initShowPointGroup(LinearLayout linearLayout, int pointNum, int pointSize) {
        linearLayout.removeAllViewsInLayout();

        for (int i = 0; i < pointNum; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.gift_show_point_nor);
            // The padding sets the spacing around each dot: with pointSize 8 px, each dot gets 4
            // px on the left and right and 12 px above and below.
            imageView.setPadding(pointSize/2, (int) (pointSize * 1.5), pointSize/2, (int) (pointSize * 1.5));
            linearLayout.addView(imageView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Resets the previously highlighted dot, then highlights the dot at position. An out-of-range
     * position leaves mCurrHornPagePointIv null, so nothing stays highlighted.
     */
    private void changeHornPageShowPoint(int position) {
        if (mCurrHornPagePointIv != null) {
            mCurrHornPagePointIv.setImageResource(R.drawable.gift_show_point_nor);
        }
        mCurrHornPagePointIv = (ImageView) mHornViewPagePointLayout.getChildAt(position);
        if (mCurrHornPagePointIv != null) {
            mCurrHornPagePointIv.setImageResource(R.drawable.gift_show_point_checked);
        }
    }

    /**
     * Same as changeHornPageShowPoint, for the gift pager's dot row.
     */
    private void changeGiftPageShowPoint(int position) {
        if (mCurrGiftPagePointIv != null) {
            mCurrGiftPagePointIv.setImageResource(R.drawable.gift_show_point_nor);
        }
        mCurrGiftPagePointIv = (ImageView) mGiftViewPagePointLayout.getChildAt(position);
        if (mCurrGiftPagePointIv != null) {
            mCurrGiftPagePointIv.setImageResource(R.drawable.gift_show_point_checked);
        }
    }

    /**
     * Showing resets the "other" count box to its label and tag 0, so a custom count from an
     * earlier opening is not reused. Hiding also puts the dismiss view back to weight 1 with zero
     * height and clears mGiftDisHeight, so that staticDismissViewHeight measures again next time.
     */
    public void showRootLayout(boolean show) {
        if (mInited) {
            if (show) {
                mGiftNumOtherCb.setText(R.string.chat_give_gift_num_other);
                mGiftNumOtherCb.setTag(0);
                mGiveGiftLayout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams mGiftDisLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                mGiftDisLp.weight = 1;
                mGiftDismissView.setLayoutParams(mGiftDisLp);
                mGiftDismissView.requestLayout();
                mGiftDisHeight = 0;
                mGiveGiftLayout.setVisibility(View.INVISIBLE);
                mViewScrollCallback.onScroll(false);
            }
        }
    }

    /**
     * Horn gifts are always sent one at a time. Unlike the plain gift path, the cached balance is
     * checked before sending, and a shortfall opens the recharge dialog instead of sending.
     */
    private void sendWordGiftToActor(String word) {
        GiftData giftData = GiftDefine.getInstance(mContext).getGiftData(
                ConfigureStorage.getSelectedGiftId(mContext));
        int giftNum = 1;
        // Example: a gift worth 50 coins with giftNum 1 costs 50, so a cached balance of 49 opens
        // the dialog and a balance of 50 sends.
        int payCoins = giftData.getGiftWorth() * giftNum;
        long balanceCoins = MineDataManager.getInstance(mContext).getMineData().getBalanceCoin();

        if (balanceCoins < payCoins) {
            popBalanceNotEnoughDialog(giftNum, giftData.getGiftName());
        } else {
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            // If the activity's room id has no RoomInfo, nothing is sent, but the sheet is still
            // closed and cleared below.
            RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mActivityCallback.getRoomId());
            if (roomInfo != null) {
                mPlayerDataManager.sendGiftToActor(roomInfo.getRoomId(), mineData
                                .getMineId(), mineData.getImId(),
                        roomInfo.getShowerInfoData().getVsId(),
                        giftData.getGiftId(), giftNum, word, giftData.getGiftName(), payCoins,
                        mGiftSendCallback);
            }
            // Closes the sheet, clears both edit boxes and hides the keyboard for each of them,
            // since either box may hold focus.
            mGiveGiftLayout.setVisibility(View.INVISIBLE);
            mViewScrollCallback.onScroll(false);
            mGiftNumEditText.setText("");
            mGiftWordShowView.setText("");
            mInputMethodManager.hideSoftInputFromWindow(mGiftNumEditText.getWindowToken(), 0);
            mInputMethodManager.hideSoftInputFromWindow(mGiftWordShowView.getWindowToken(), 0);

        }
    }

    /**
     * Entry point for both send buttons. The selected gift id comes from ConfigureStorage: horn
     * gifts go through sendWordGiftToActor, and other gifts send the count held in
     * mCurrGiftNumCb's tag, or 1 if the gift does not allow counts.
     */
    public void sendGiftToActor(){
        GiftData giftData = GiftDefine.getInstance(mContext).getGiftData(
                ConfigureStorage.getSelectedGiftId(mContext));

        if (giftData.isHornGift()) {
            String word = "";
            if (!TextUtils.isEmpty((mGiftWordShowView.getText())))
                word = mGiftWordShowView.getText().toString();
            sendWordGiftToActor(word);
        } else {
            int giftNum = 1;
            // Only gifts that allow counts read the checkbox; others always send 1, whatever is
            // checked.
            if (giftData.isNumAvailable()) {
                if (mCurrGiftNumCb == null) {
                    Toast.makeText(mContext, R.string.chat_gift_please_choose_num,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The tag was stored as an Integer, so the cast unboxes it. The "other" box
                    // holds 0 until a positive number has been typed.
                    giftNum = (int) mCurrGiftNumCb.getTag();
                }
            }
            // A count of 0 means the "other" box was chosen without a usable number, so nothing is
            // sent.
            if (giftNum == 0) {
                Toast.makeText(mContext, R.string.chat_gift_please_input_num, Toast
                        .LENGTH_SHORT).show();
            } else {
                // Example: a gift worth 10 coins sent 520 times costs 5200 coins. No local balance
                // check is made on this path; a shortfall reported by the server arrives as
                // balanceEnough false in mGiftSendCallback.
                int payCoins = giftData.getGiftWorth() * giftNum;

                MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mActivityCallback.getRoomId());
                if (roomInfo != null) {
                    mPlayerDataManager.sendGiftToActor(roomInfo.getRoomId(), mineData
                                    .getMineId(), mineData.getImId(),
                            roomInfo.getShowerInfoData().getVsId(),
                            giftData.getGiftId(), giftNum, null, giftData.getGiftName(), payCoins,
                            mGiftSendCallback);
                }
                mGiveGiftLayout.setVisibility(View.INVISIBLE);
                mViewScrollCallback.onScroll(false);
                mGiftNumEditText.setText("");
                mGiftWordShowView.setText("");
                mInputMethodManager.hideSoftInputFromWindow(mGiftNumEditText.getWindowToken(), 0);
                mInputMethodManager.hideSoftInputFromWindow(mGiftWordShowView.getWindowToken(), 0);

            }
        }
    }

    /**
     * Records a gift_click analytics event through MobclickAgent, with the gift id, sender id,
     * receiver id and count passed as strings.
     */
    private void UmengGiftSendSuccess(int giftId, int uId, int actorId, int giftNum) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("gid", String.valueOf(giftId));
        map.put("srcUid",String.valueOf(uId));
        map.put("desUid",String.valueOf(actorId));
        map.put("count",String.valueOf(giftNum));
        MobclickAgent.onEvent(mContext, "gift_click", map);
    }

    /**
     * Tells the user the balance does not cover giftCount of giftName and offers to recharge.
     * Called before sending from the horn path, and from mHandler when the server rejects a send
     * for lack of balance.
     */
    private void popBalanceNotEnoughDialog(int giftCount, String giftName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before setContentView so that the custom layout replaces the content
        // the dialog installs when it is first shown; the window's views can only be looked up
        // after that.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.gift_balance_dialog);
        TextView contentTv = (TextView) window.findViewById(R.id.gift_balance_content_tv);
        Button cancelBtn = (Button) window.findViewById(R.id.gift_balance_cancel_btn);
        Button confirmBtn = (Button) window.findViewById(R.id.gift_balance_recharge_btn);
        String content = String.format(mContext.getString(R.string.chat_gift_balance_dialog_content),
                giftCount, giftName);
        contentTv.setText(content);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                entryRechargeActivity();
            }
        });
    }

    private void entryRechargeActivity() {
        ActivitySwitcher.entryRechargeActivity(mContext);
    }

    /**
     * isShown is true only when the root and all of its ancestors are visible, so hiding a parent
     * container also counts as hidden here.
     */
    public boolean isGiveGiftShown() {
        return mInited && mGiveGiftLayout.isShown();
    }
    /**
     * The recharge entry, hidden when the fragment callback reports isShowerLive.
     */
    private ViewGroup mGiftRechargeView;

    /**
     * Preset counts shown on the seven fixed count checkboxes and stored as their tags.
     */
    private static final int DEFAULT_GIFT_NUM_1 = 1;
    private static final int DEFAULT_GIFT_NUM_2 = 18;
    private static final int DEFAULT_GIFT_NUM_3 = 99;
    private static final int DEFAULT_GIFT_NUM_4 = 520;
    private static final int DEFAULT_GIFT_NUM_5 = 1314;
    private static final int DEFAULT_GIFT_NUM_6 = 3344;
    private static final int DEFAULT_GIFT_NUM_7 = 9999;

    private CheckBox mFirstGiftNumCb;

    /**
     * The count checkbox the user last clicked. mGiftDataSelectCb restores it when a gift that
     * allows counts is selected after one that forced the count to 1.
     */
    private CheckBox mUserSelectNumCb;

    // 礼物数量
    private CheckBox mCurrGiftNumCb = null;

    // 喇叭礼物文字显示布局
    private View mGiftWordSentLayout;

    private View mGiftTypeTabLayout;

    private View mHornTypeTabLayout;

    private View mGiftTypeTabCheckView;

    private TextView mGiftTypeTabTextView;

    private View mHornTypeTabCheckView;

    private TextView mHornTypeTabTextView;

    private Button mGiftWordSentBtn;

    private View mGiftEditLayout;
    private EditText mGiftNumEditText;
    private EditText mGiftWordShowView;
    private Button mGiftEditSendBtn;

    private CheckBox mGiftNumOtherCb;
    // 礼物发送按钮
    private Button mGiftGiveBtn;
    private ViewPager mHornViewPager;

    // 喇叭礼物呈现视图布局
    private View mHornPageLayout;

    // 默认礼物呈现视图布局
    private View mGiftPageLayout;

    private ViewPager mGiftViewPager;
    // 礼物小圆点滚动
    private ImageView mCurrHornPagePointIv;
    private ImageView mCurrGiftPagePointIv;
    private LinearLayout mHornViewPagePointLayout;
    private LinearLayout mGiftViewPagePointLayout;

    private LayoutInflater mInflater;
    private ArrayList<View> mHornPageViews;
    private ArrayList<View> mGiftPageViews;
    private HashMap<String,GiftDataViewWrapper> mGiftDataViewWrapMap;

    private ArrayList<GiftData> mGiftDatas;
    private ArrayList<GiftData> mHornDatas;

    /**
     * Keeps the count checkboxes consistent with the selected gift. Example: the user checks 99,
     * then picks a gift without counts; 99 is remembered in mUserSelectNumCb and the count drops
     * to 1. Picking a gift that allows counts then checks 99 again.
     */
    private GiftDataViewWrapper.SelectedChangeCallback mGiftDataSelectCb
            = new GiftDataViewWrapper.SelectedChangeCallback() {
        @Override
        public void giftSelectedChanged(GiftData giftData) {
            // Selecting a horn gift clears any message typed for the previous one.
            if (giftData.isHornGift()) {
                mGiftWordShowView.setText("");
            }
            if (giftData.isNumAvailable()) {
                // Restores the user's remembered count only when it is not the one already
                // checked, so the checked state is not toggled needlessly.
                if (mUserSelectNumCb != null && mUserSelectNumCb != mCurrGiftNumCb) {
                    mCurrGiftNumCb.setChecked(false);
                    mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                            R.color.text_color_gift_number));
                    mCurrGiftNumCb = mUserSelectNumCb;
                    mCurrGiftNumCb.setChecked(true);
                    mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                            R.color.color_main));
                }
                mGiftNumOrWordLayout.setVisibility(View.VISIBLE);
            } else {
                // The first box is never stored as the user's choice, so an explicit earlier
                // choice survives a stretch of selections that force the count to 1.
                if (mCurrGiftNumCb != null && mCurrGiftNumCb != mFirstGiftNumCb) {
                    mUserSelectNumCb = mCurrGiftNumCb;
                    mCurrGiftNumCb.setChecked(false);
                    mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                            R.color.text_color_gift_number));
                }
                mCurrGiftNumCb = mFirstGiftNumCb;
                mCurrGiftNumCb.setChecked(true);
                mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                        R.color.color_main));
            }

        }
    };

    /**
     * Pixel height fixed by staticDismissViewHeight; 0 means the dismiss view still uses its
     * weight and will be measured on the next call.
     */
    private int mGiftDisHeight = 0;

    private View mGiftChargeRootLayout;
    private View mGiftSelectRootLayout;

    /**
     * Reads the soft keyboard from changes in the sheet's bottom edge. Example: with a keyboard
     * height of 300 px, a bottom moving from 1920 to 1500 (a drop of 420) counts as shown, and
     * moving back counts as hidden. Zero bottoms, as on the first layout, and shifts not larger
     * than the keyboard height are ignored.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int
                oldTop, int oldRight, int oldBottom) {
            // The activity callback supplies the keyboard height used as the threshold, and the
            // fragment callback is told after this wrapper updates its own views.
            if (oldBottom != 0 && bottom != 0 &&
                    (oldBottom - bottom > mActivityCallback.getKeyboardHeight())) {
                keyboardShown();
                mLiveFragCallback.keyboardShown();
            } else if (oldBottom != 0 && bottom != 0 &&
                    (bottom - oldBottom > mActivityCallback.getKeyboardHeight())) {
                keyboardHiden();
                mLiveFragCallback.keyboardHidden();
            }
        }
    };

    private View.OnClickListener mGiftRechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            entryRechargeActivity();
        }
    };

    private View.OnClickListener mGiftSendBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendGiftToActor();
        }
    };

    /**
     * A CheckBox toggles its own checked state before this listener runs, so the listener sets the
     * state it wants explicitly.
     */
    private View.OnClickListener mGiftNumCbOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GiftData giftData = GiftData.getSelectedGiftData();
            // For a selected gift that does not allow counts, clicks only undo the toggle: any box
            // other than the first is turned back off, and the first stays checked. A null
            // selected gift is treated like one that allows counts.
            if (giftData != null && !giftData.isNumAvailable()) {
                if ((CheckBox) view != mFirstGiftNumCb) {
                    ((CheckBox) view).setChecked(false);
                    ((CheckBox) view).setTextColor(mContext.getResources().getColor(
                            R.color.text_color_gift_number));
                } else {
                    ((CheckBox) view).setChecked(true);
                    ((CheckBox) view).setTextColor(mContext.getResources().getColor(
                            R.color.color_main));
                }
            } else {
                // Single-choice behaviour: the previous box is turned off, the clicked one is
                // checked even if the click had just unchecked it, and it is remembered as the
                // user's choice.
                if (mCurrGiftNumCb != null && mCurrGiftNumCb != (CheckBox) view) {
                    mCurrGiftNumCb.setChecked(false);
                    mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                            R.color.text_color_gift_number));
                }
                mCurrGiftNumCb = (CheckBox) view;
                mCurrGiftNumCb.setChecked(true);
                mCurrGiftNumCb.setTextColor(mContext.getResources().getColor(
                        R.color.color_main));
                mUserSelectNumCb = mCurrGiftNumCb;

                // Choosing "other" opens the custom count edit bar and focuses its box; any other
                // choice hides the bar.
                if (mCurrGiftNumCb == mGiftNumOtherCb) {
                    mGiftEditLayout.setVisibility(View.VISIBLE);
                    mGiftNumEditText.requestFocus();
                } else {
                    mGiftEditLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Bounds for a typed custom count. The watchers apply them only when neither is -1, and in
     * practice only the upper bound changes the text.
     */
    private int MIN_MARK = 0;
    private int MAX_MARK = 9999;
    private TextWatcher mGiftNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs only for edits that start at index 2 or later, the third character onward. Text
            // that cannot be parsed as an int is left for afterTextChanged.
            if (start > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
                int num;
                try {
                    num = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Example: typing a fifth digit to make 12345 replaces the text with 9999. The
                // setText call runs this watcher again on the new text.
                if (num > MAX_MARK) {
                    String s1 = String.valueOf(MAX_MARK);
                    mGiftNumEditText.setText(s1);
                } else if (num < MIN_MARK) {
                    String s1 = String.valueOf(MIN_MARK);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 去掉字符串前端所有的0
            while (s.length() > 0 && s.charAt(0) == '0') {
                s.delete(0, 1);
            }
            // After stripping, "007" has become "7". Text made only of zeros becomes empty and
            // leaves the "other" box's tag as it was.
            if (!TextUtils.isEmpty(s)) {
                int num = 0;
                if (MIN_MARK != -1 && MAX_MARK != -1) {
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // 无法解析时数量保持为0
                    }
                    // Text too long to parse as an int leaves num at 0, so neither the cap nor the
                    // copy to the "other" box takes place.
                    if (num > MAX_MARK) {
                        num = MAX_MARK;
                        mGiftNumEditText.setText(String.valueOf(MAX_MARK));
                    }
                }

                // Only positive counts reach the "other" box. Its tag is what sendGiftToActor
                // sends, and its text shows the typed number.
                if (num > 0) {
                    getGiftNumOtherCb().setText(mGiftNumEditText.getText());
                    getGiftNumOtherCb().setTag(num);
                }
            }
        }
    };

    private TextWatcher mGiftWordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips the characters stringFilter removes and caps the message at 25 characters.
            // Each setText runs this watcher again, but the nested pass finds nothing left to
            // change.
            Editable editable = mGiftWordShowView.getText();
            try {
                String str = stringFilter(s.toString());
                if (!s.toString().equals(str)) {
                    // The cursor goes to the end of the inserted text, measured after filtering.
                    // Example: typing "c?" at the end of "ab" gives s "abc?", start 2 and count 2;
                    // the prefix "abc?" filters to "abc", so the text becomes "abc" and the cursor
                    // 3.
                    int cursor = stringFilter(s.subSequence(0, start + count).toString()).length();
                    mGiftWordShowView.setText(str);
                    editable = mGiftWordShowView.getText();
                    Selection.setSelection(editable, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 喇叭最多只能输入25个字
            if (editable.toString().length() > 25) {
                // Truncates to the first 25 characters and keeps the selection end where it was,
                // clamped to the new length: an end at 30 becomes 25.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString().substring(0, 25);
                mGiftWordShowView.setText(newStr);
                editable = mGiftWordShowView.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private ViewPager.OnPageChangeListener mHornShowPageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeHornPageShowPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private ViewPager.OnPageChangeListener mGiftShowPageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeGiftPageShowPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The pages are built in advance by initGiftDataViews, so the adapter only adds and removes
     * those same views. isViewFromObject compares by identity because instantiateItem returns the
     * page view itself.
     */
    private PagerAdapter mGiftPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mGiftPageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mGiftPageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mGiftPageViews.get(position));
            return mGiftPageViews.get(position);
        }
    };

    /**
     * Same fixed-page adapter as mGiftPagerAdapter, backed by mHornPageViews.
     */
    private PagerAdapter mHornPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mHornPageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mHornPageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mHornPageViews.get(position));
            return mHornPageViews.get(position);
        }
    };

    /**
     * The row that holds either the count checkboxes or the horn message box, depending on the
     * active tab.
     */
    private View mGiftNumOrWordLayout;

    // 礼物余额调用listener
    private BalanceListener mBalanceListener = new BalanceListener() {
        @Override
        public void mineBalanceChanged(int balance) {
            Message msg = new Message();
            msg.what = MSG_BALANCE_CHANGED;
            // The int is cast to long before boxing, so the handler's (long) cast unboxes a Long;
            // a boxed Integer there would fail the cast. The update is posted so that the TextView
            // is changed on mHandler's thread.
            msg.obj = (long) balance;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Message codes handled by mHandler; each callback in this class posts one of them instead of
     * touching views directly.
     */
    private static final int MSG_BALANCE_CHANGED = 1;
    private static final int MSG_GIVE_GIFT_SUCCESS = 2;
    private static final int MSG_GIVE_GIFT_FAILED = 3;
    private static final int MSG_GIVE_GIFT_BALANCE_NO_ENOUGH = 4;
    private static final int MSG_GIFT_LIST_GOT = 5;

    private PlayerDataManager mPlayerDataManager;

    private PlayerDataManager.SendGiftResultCallback mGiftSendCallback
            = new PlayerDataManager.SendGiftResultCallback() {
        @Override
        public void sendGiftResult(boolean connectSuccess, boolean balanceEnough, long payCoins,
                                   int vsId, int giftId, int giftNum, String giftName) {
            // Three outcomes: a successful send refreshes the gift's count display and records an
            // analytics event, a balance shortfall opens the recharge dialog with the gift's count
            // and name, and a connection failure posts MSG_GIVE_GIFT_FAILED, which the handler
            // ignores.
            if (connectSuccess) {
                if (balanceEnough) {
                    MineData mineData = MineDataManager.getInstance(mContext).getMineData();
                    Message giftSendMsg = new Message();
                    giftSendMsg.what = MSG_GIVE_GIFT_SUCCESS;
                    // giftId is boxed as an Integer, which the handler unboxes with its (int)
                    // cast.
                    giftSendMsg.obj = giftId;
                    mHandler.sendMessage(giftSendMsg);

                    // 友盟统计礼物成功
                    UmengGiftSendSuccess(giftId, mineData.getMineId(), vsId, giftNum);
                } else {
                    Message noBalanceMsg = new Message();
                    noBalanceMsg.what = MSG_GIVE_GIFT_BALANCE_NO_ENOUGH;
                    Bundle bundle = new Bundle();
                    bundle.putInt("giftNum", giftNum);
                    bundle.putString("giftName", giftName);
                    noBalanceMsg.setData(bundle);
                    mHandler.sendMessage(noBalanceMsg);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_GIVE_GIFT_FAILED);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this wrapper. That thread needs a Looper, and it is where every view change triggered by a
     * callback happens.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_BALANCE_CHANGED:
                    long balances = (long) msg.obj;
                    String balanceStr = String.format(mContext
                            .getString(R.string.chat_give_gift_balance), balances);
                    mGiftBalanceTv.setText(balanceStr);
                    Log.d("MSG_BALANCE_CHANGED", balanceStr);
                    break;
                case MSG_GIVE_GIFT_SUCCESS:
                    // The id string is the same key initGiftDataViews used, so the wrapper for the
                    // gift just sent is found and asked to refresh its shown number.
                    int giftId = (int) msg.obj;
                    GiftDataViewWrapper giftDataViewWrapper =
                            mGiftDataViewWrapMap.get(Integer.toString(giftId));
                    giftDataViewWrapper.syncGiftNumberShow();
                    break;
                case MSG_GIVE_GIFT_FAILED:
                    break;
                case MSG_GIVE_GIFT_BALANCE_NO_ENOUGH:
                    Bundle bundle = msg.getData();
                    int number = bundle.getInt("giftNum");
                    String gName = bundle.getString("giftName");
                    popBalanceNotEnoughDialog(number, gName);
                    break;
                // Deferred setup: the gift list has arrived, so the views can now be built and
                // mInited set.
                case MSG_GIFT_LIST_GOT:
                    initWrapper();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in initWrapper, where mBalanceListener is registered with it.
     */
    private BalanceListenerManager mBalanceListenerManager;
}
