/*
 * Builds the web tab of the mine section as a FragmentViewWrapper view. onCreateView inflates the
 * layout, finds the WebView and the tab title, and sets the title text. onViewCreated then
 * registers a login listener and a mine-data refresh listener with their managers and checks the
 * login state. If the shared MineData reports no login, the login activity is started. Both
 * listeners wrap their boolean in a Message for mHandler, so the handling runs on the handler's
 * thread rather than the caller's.
 */
package com.solrorel.live.yese.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListener;
import com.solrorel.live.yese.mine.listener.RefreshMineDataListenerManager;

public class WebMineFragment extends FragmentViewWrapper{
    protected WebView mWebMineContent;
    protected View rootView;

    private TextView mTabTitle;
    private Context mContext;
    private LayoutInflater mInflater;
    private MineDataManager mMineDataManager;

    private MineData mMineData;

    private static final int MSG_REFRESH_LOGIN_STATUS = 1;
    private static final int MSG_REFRESH_MINEDATA = 2;
    /**
     * The string passed to the wrapper is this view's tag.
     */
    public WebMineFragment(Context context, ViewGroup container){
        super(context, container, "WebMineFragment");
    }


    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The manager is fetched with the application context, while mContext keeps the given
        // context for resources and for starting activities.
        mMineDataManager = MineDataManager.getInstance(context.getApplicationContext());
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_mine_web, container, false);
        mWebMineContent = (WebView) rootView.findViewById(R.id.webv_mine_content);
        mTabTitle = (TextView)rootView.findViewById(R.id.textView_tab_name);
        mTabTitle.setText(mContext.getResources().getText(R.string.title_tab_name_mine));
        return rootView;
    }

    @Override
    protected void onViewCreated(){
        LoginListenerManager.getInstance(mContext).addLoginListener(mLoginListener);
        RefreshMineDataListenerManager.getInstance(mContext).addRefreshMineDataListener(mRefreshMineDataListener);
        initData();
    }

    private void initData() {
        MineData mineData = mMineDataManager.getMineData();
        // Only the logged-out case acts here. A logged-in user gets no further setup in this
        // method.
        if (!mineData.isLogin()) {
            popLoginActivity();
        }
    }

    private void popLoginActivity() {
        ActivitySwitcher.entryLoginActivity(mContext);
    }

    RefreshMineDataListener mRefreshMineDataListener = new RefreshMineDataListener() {

        @Override
        public void getRefresh(boolean isChanged) {
            // isChanged is boxed into obj as a Boolean, and the handler casts it back.
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINEDATA;
            msg.obj = isChanged;
            mHandler.sendMessage(msg);
        }
    };

    LoginListener mLoginListener = new LoginListener() {
        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_LOGIN_STATUS;
            msg.obj = isLoginNow;
            mHandler.sendMessage(msg);
        }
    };
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Both cases unbox the Boolean from obj. The refresh case first checks obj for null
            // and logs, while the login case casts without a check.
            switch (msg.what){
                case MSG_REFRESH_MINEDATA:{
                    if (msg.obj != null) {
                        ((Boolean) msg.obj).booleanValue();
                    }
                    Log.d("datastr","MSG_REFRESH_MINEDATA");
                    break;
                }
                case MSG_REFRESH_LOGIN_STATUS:{
                    ((Boolean) msg.obj).booleanValue();
                    break;
                }
            }
        }
    };
}
