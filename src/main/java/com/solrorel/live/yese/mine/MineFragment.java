/*
 * Builds the "mine" tab: a MineLogoView header placed at the top of the scroll layout, above entry
 * rows for profile, badges, recharge, system info, feedback, help and settings. onCreateView
 * inflates the layout and finds the views. onViewCreated relies on the fields set there: it
 * registers login, balance and refresh listeners with their managers, wires the click handlers and
 * draws the user info. Each listener callback posts a message whose handler calls setUserInfos,
 * which reloads MineData from the manager and redraws the header. The click handlers read that
 * same MineData to choose between opening a page and opening login, and each opened page sends a
 * "usr_func" analytics event.
 */
package com.solrorel.live.yese.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.MineSysInfoData;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListener;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListenerManager;
import com.solrorel.live.yese.storage.UserInfoStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends FragmentViewWrapper {

    /**
     * Message codes posted by the listeners. Both lead the handler to redraw through setUserInfos.
     */
    private static final int MSG_REFRESH_LOGIN_STATUS = 1;
    private static final int MSG_REFRESH_MINEDATA = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared manager instance, obtained in onCreateView with the application context.
     */
    private MineDataManager mMineDataManager;

    // 基本信息指向的控件
    private ViewGroup mInfosViewGroup;
    private ViewGroup mBadgeViewGroup;
    private ViewGroup mRechargeViewGroup;
    private ViewGroup mSysInfoViewGroup;

    private ViewGroup mMineCallFeedbackVg;    //客服与反馈
    private ViewGroup mMineHelpCenterVg;
    private ViewGroup mMineSettingVg;

    private ImageView mMImSysInfo;
    private TextView mTabTitle;
    private MineLogoView mLogoView;
    /**
     * Assigned only by setUserInfos. The click handlers read it, and they are attached in the same
     * onViewCreated call that first fills it.
     */
    private MineData mMineData;

    /**
     * Passes isChanged as a boxed Boolean in msg.obj and leaves the redraw to the handler.
     */
    RefreshMineDataListener mRefreshMineDataListener = new RefreshMineDataListener() {
        @Override
        public void getRefresh(boolean isChanged) {
            Log.d("MineFragmet", "getRefresh");
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINEDATA;
            msg.obj = isChanged;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Sends the new login state in msg.obj. The handler's login case unboxes it, so obj must be
     * set on every message of that type.
     */
    LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            Log.d("MineFragmet", "loginStatusChanged");
            Message msg = new Message();
            msg.what = MSG_REFRESH_LOGIN_STATUS;
            msg.obj = isLoginNow;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Writes the new coin count to the header directly, then posts an empty refresh message so the
     * rest of the header is redrawn from the manager's data.
     */
    private BalanceListener mBalanceListener = new BalanceListener() {
        @Override
        public void mineBalanceChanged(int newBalanceCoin) {
            mLogoView.setUserBalanceCoin(newBalanceCoin);
            Log.d("MineFragmet", "setUserBalanceCoin");
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINEDATA;
            // sendEmptyMessage leaves obj null, which is why the refresh case checks obj before
            // unboxing.
            mHandler.sendEmptyMessage(MSG_REFRESH_MINEDATA);
        }

    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_REFRESH_LOGIN_STATUS:
                    // The cast unboxes a Boolean. A message of this type with a null obj would
                    // throw NullPointerException.
                    boolean isLoginNow = (boolean) msg.obj;
                    Log.d("datastr", "MSG_REFRESH_LOGIN_STATUS");
                    setUserInfos();
                    break;

                case MSG_REFRESH_MINEDATA:
                    // Refresh messages come both with a Boolean, from the refresh listener, and
                    // with no obj, from the balance listener. Unboxing a null obj would throw.
                    if (msg.obj != null) {

                        boolean hasGotMineBalance = (boolean) msg.obj;
                    }
                    Log.d("datastr", "MSG_REFRESH_MINEDATA");
                    setUserInfos();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Logged-in users open MineActivity on page index 0 with the profile title, and the visit is
     * recorded. Logged-out users are sent to login instead.
     */
    private View.OnClickListener mInfosBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mMineData.isLogin()) {

                String title = mContext.getResources().getString(R.string.mine_info_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 0);
                UmengTabEntryMyData();
            } else {

                popLoginActivity();
            }
        }
    };

    /**
     * Same login gate as the profile row, using page index 1 with the badge title.
     */
    private View.OnClickListener mBadgeBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mMineData.isLogin()) {

                String title = mContext.getResources().getString(R.string.mine_badge_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 1);
                UmengTabEntryMyBadge();
            } else {

                popLoginActivity();
            }
        }
    };

    /**
     * Recharge opens its own activity instead of a MineActivity page, and also requires login.
     */
    private View.OnClickListener mRechangeBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mMineData.isLogin()) {

                ActivitySwitcher.entryRechargeActivity(mContext);
                UmengTabEntryRechange();
            } else {

                popLoginActivity();
            }
        }
    };
    /**
     * Page index 2 with the system info title, behind the same login gate.
     */
    private View.OnClickListener mSysInfoBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mMineData.isLogin()) {

                String title = mContext.getResources().getString(R.string.mine_system_info_btn);
                ActivitySwitcher.entryMineActivity(mContext, title, 2);
                UmengTabEntrySysInfo();
            } else {

                popLoginActivity();
            }
        }
    };

    /**
     * Feedback, help and settings open without a login check, unlike the four entries above.
     */
    private View.OnClickListener mMineCallFeedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivitySwitcher.entryFeedbackActivity(mContext);
            UmengTabEntryMineCallFeedback();
        }
    };

    /**
     * Page index 3 of MineActivity, titled with the help center string.
     */
    private View.OnClickListener mMineHelpCenterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = mContext.getResources().getString(R.string.mine_help_center);
            ActivitySwitcher.entryMineActivity(mContext, title, 3);
            UmengTabEntryMineHelpCenter();
        }
    };

    /**
     * Page index 4 of MineActivity, titled with the settings string.
     */
    private View.OnClickListener mMineSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = mContext.getResources().getString(R.string.mine_settings);
            ActivitySwitcher.entryMineActivity(mContext, title, 4);
            UmengTabEntryMineSettings();
        }
    };

    /**
     * Passes "MineFragment" as the wrapper's name along with the context and parent view.
     */
    public MineFragment(Context context, ViewGroup parentView) {
        super(context, parentView, "MineFragment");
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Stores the context and manager for later use by the listeners, click handlers and
        // setUserInfos.
        mMineDataManager = MineDataManager.getInstance(context.getApplicationContext());

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_mine, container, false);

        LinearLayout layout = (LinearLayout) viewGroup.findViewById(R.id.mine_scroll_layout);

        // The header is built in code and inserted at child index 0, so it sits above every row
        // defined in the layout's scroll container.
        mLogoView = new MineLogoView(mContext);
        layout.addView(mLogoView, 0);

        mInfosViewGroup = (ViewGroup) viewGroup.findViewById(R.id.mine_infos_layout);
        mBadgeViewGroup = (ViewGroup) viewGroup.findViewById(R.id.mine_badge_layout);
        mRechargeViewGroup = (ViewGroup) viewGroup.findViewById(R.id.mine_recharge_layout);
        mSysInfoViewGroup = (ViewGroup) viewGroup.findViewById(R.id.mine_sys_info_layout);
        mMImSysInfo = (ImageView) viewGroup.findViewById(R.id.sysinfo_im);
        mMineCallFeedbackVg = (ViewGroup) viewGroup.findViewById(R.id.mine_call_feedback_layout);
        mMineHelpCenterVg = (ViewGroup) viewGroup.findViewById(R.id.mine_help_center_layout);
        mMineSettingVg = (ViewGroup) viewGroup.findViewById(R.id.mine_setting_layout);

        mTabTitle = (TextView) viewGroup.findViewById(R.id.textView_tab_name);
        mTabTitle.setText(mContext.getResources().getText(R.string.title_tab_name_mine));

        // The three settings rows share the same child ids. Because init searches only inside the
        // given row group, each holder finds that row's own image and text.
        SettingBtnHolder  mineCallFeedbackBtn = new SettingBtnHolder();
        mineCallFeedbackBtn.init(mMineCallFeedbackVg);
        mineCallFeedbackBtn.showButton(R.mipmap.mine_call_feedback, R.string.mine_call_center_and_feedback);

        SettingBtnHolder  mineHelpCenterBtn = new SettingBtnHolder();
        mineHelpCenterBtn.init(mMineHelpCenterVg);
        mineHelpCenterBtn.showButton(R.mipmap.mine_help_center, R.string.mine_help_center);

        SettingBtnHolder  mineSettingBtn = new SettingBtnHolder();
        mineSettingBtn.init(mMineSettingVg);
        mineSettingBtn.showButton(R.mipmap.mine_settings, R.string.mine_settings);

        return viewGroup;
    }

    @Override
    protected void onViewCreated() {
        // Registration comes before wiring and the first draw, so a login or balance change
        // reported from this point on triggers a redraw.
        LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
        BalanceListenerManager.getInstance(mContext).addBalanceListener(mBalanceListener);
        RefreshMineDataListenerManager.getInstance(mContext).addRefreshMineDataListener(mRefreshMineDataListener);

        mInfosViewGroup.setOnClickListener(mInfosBtnOnClickListener);
        mBadgeViewGroup.setOnClickListener(mBadgeBtnOnClickListener);
        mRechargeViewGroup.setOnClickListener(mRechangeBtnOnClickListener);

        mSysInfoViewGroup.setOnClickListener(mSysInfoBtnOnClickListener);

        mMineCallFeedbackVg.setOnClickListener(mMineCallFeedbackListener);
        mMineHelpCenterVg.setOnClickListener(mMineHelpCenterListener);
        mMineSettingVg.setOnClickListener(mMineSettingsListener);

        // Tapping the avatar opens login only when logged out. When logged in, the tap does
        // nothing.
        mLogoView.getLogoImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!mMineData.isLogin()) {

                    ActivitySwitcher.entryLoginActivity(mContext);
                }
            }
        });

        // First draw. This is also what first sets mMineData, which the click handlers need.
        setUserInfos();
    }

    /**
     * Reloads MineData on every call instead of reusing the cached field, so each redraw reflects
     * the manager's latest state. When logged out, only setLoginStatus(false) updates the header,
     * and the other header values are left unchanged.
     */
    private void setUserInfos() {

        mMineData = mMineDataManager.getMineData();
        boolean isLogin = mMineData.isLogin();
        Log.d("MineFragmet", "执行setUserINfos");
        mLogoView.setLoginStatus(isLogin);

        if (isLogin) {
            mLogoView.setUserExpInfos(mMineData.getNowExp(), mMineData.getLevelExp());
            Log.d("MineFragmet", "isLogin");
            mLogoView.setUserBalanceCoin(mMineData.getBalanceCoin());
            mLogoView.showUserLogo(mMineData.getMineImageData());
            mLogoView.setUserName(mMineData.getMineName());
            mLogoView.setUserId(Integer.toString(mMineData.getMineId()));
            BadgeDefine mBadgeDefine = new BadgeDefine(mContext);
            // A stored user code of 0 means no level badge. Otherwise the code is turned into
            // badge text and then into an image resource, and the image is set only when a
            // resource is found.
            int userCode = UserInfoStorage.getUserCode(mContext.getApplicationContext());

            if (userCode != 0 && mBadgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(String.valueOf(userCode))) != null) {

                mLogoView.setUserLevelImage(mBadgeDefine.getResIdByText(BadgeDefine.getTextByBadgeId(String.valueOf(userCode))));
            }

            // The highlighted system info icon is used when this is the first login or when new
            // system info has not been checked, and the normal icon otherwise.
            if (UserInfoStorage.getIsFirstLogin(mContext.getApplicationContext()) == true || UserInfoStorage.getNewSysInfoNotChecked(mContext.getApplicationContext()) == true) {

                mMImSysInfo.setImageResource(R.mipmap.sys_info_im);
            } else {

                mMImSysInfo.setImageResource(R.mipmap.mine_system_info);
            }
        } else {
            Log.d("datastr", "登录失败，mMineData.isLogin=fasle");
        }
    }

    /**
     * Turns a JSON array string into MineSysInfoData items. Null input returns an empty list. A
     * missing "id", "mIsDelete" or "misRead" defaults to 0, while "notes" and "title" are
     * required. A missing required key throws JSONException, which is caught, so the list keeps
     * only the items parsed before the bad one. For example, [{"title":"a","notes":"b"}] gives one
     * item with id 0, read 0 and delete 0.
     */
    private ArrayList parseSysInfoStringToBean(String readedSysInfoStr) {
        ArrayList list = new ArrayList();

        if (readedSysInfoStr != null) {
            JSONArray jArrary = null;
            try {
                jArrary = new JSONArray(readedSysInfoStr);
                for (int i = 0; i < jArrary.length(); i++) {
                    JSONObject jObject = jArrary.getJSONObject(i);
                    long id = jObject.has("id") == true ? jObject.getLong("id") : 0l;
                    String notes = jObject.getString("notes");
                    String title = jObject.getString("title");
                    int mIsDelete = jObject.has("mIsDelete") == true ? jObject.getInt("mIsDelete") : 0;
                    int mIsReaded = jObject.has("misRead") == true ? jObject.getInt("misRead") : 0;
                    MineSysInfoData temp = new MineSysInfoData(mIsReaded, id, title, notes, mIsDelete);
                    list.add(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }


    /**
     * Shared fallback for the login-gated rows.
     */
    private void popLoginActivity() {

        ActivitySwitcher.entryLoginActivity(mContext);
    }

    /**
     * Each event method sends "usr_func" with the user id and the row's label as type. The id
     * comes from the manager's current MineData, not the cached field.
     */
    private void UmengTabEntryMyBadge() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_badge_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a recharge visit, labelled with the recharge button string.
     */
    private void UmengTabEntryRechange() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_recharge_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a system info visit, labelled with the system info button string.
     */
    private void UmengTabEntrySysInfo() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_system_info_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a feedback visit, labelled with the call center and feedback string.
     */
    private void UmengTabEntryMineCallFeedback() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_call_center_and_feedback));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a help center visit, labelled with the help center string.
     */
    private void UmengTabEntryMineHelpCenter() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_help_center));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a profile visit, labelled with the profile button string.
     */
    private void UmengTabEntryMyData() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_info_btn));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Records a settings visit, labelled with the settings string.
     */
    private void UmengTabEntryMineSettings() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext.getApplicationContext()).getMineData().getMineId()));
        map.put("type", mContext.getResources().getString(R.string.mine_settings));
        MobclickAgent.onEvent(mContext.getApplicationContext(), "usr_func", map);
    }

    /**
     * Binds the icon and label of one settings-style row. init must run before showButton, which
     * otherwise dereferences null views.
     */
    private class SettingBtnHolder {

        private ImageView imageView;
        private TextView textView;

        public void init(ViewGroup setBtnVg) {
            imageView = (ImageView) setBtnVg.findViewById(R.id.mine_setting_image);
            textView = (TextView) setBtnVg.findViewById(R.id.mine_setting_name);

        }

        /**
         * Takes resource ids, not loaded values: a mipmap or drawable id for the icon and a string
         * id for the label.
         */
        public void showButton(int ImageId, int TextId) {
            imageView.setImageResource(ImageId);
            textView.setText(TextId);
        }
    }

}
