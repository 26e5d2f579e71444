/*
 * Abstract base activity for screens that load data over HTTP: a title bar with a back button sits
 * above one container that shows either a RefreshFragment or the subclass's data fragment. On each
 * resume the subclass starts loading in initDataWithHttp and says whether the refresh view should
 * show first. It later reports the result through mHttpConResCallback, which posts to mHandler so
 * the fragment swap runs on the activity's thread. Success replaces the refresh view with the data
 * fragment; failure asks the refresh view to show its failed state, and its button runs
 * initDataWithHttp again.
 */
package com.solrorel.live.yese.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.RefreshFragment;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.dataManager.DataManager;

import java.lang.ref.WeakReference;

/**
 * 有标题和返回按钮的基类Activity
 * 用来连接http的Activity需要继承自这个基类Activity
 */
public abstract class BackTitleActivity extends FragmentActivity
        implements RefreshFragment.IRefreshBtnClickListener {
    public static final String EXTRA_TITLE_NAME = "titleName";
    private static final int MSG_REFRESH_DATA_RES = 0;
    private static final String DATA_FRAGMENT_TAG = "dataFragmentTag";

    private ViewGroup mTitleBackBtn;
    private TextView mTitleNameTv;
    private ViewGroup mFragmentContainer;
    private FragmentManager mFragmentManager;
    private RefreshFragment mRefreshFragment;
    /**
     * Weak reference to whichever fragment is currently shown in the container; showFragment sets
     * it before any posted result is handled.
     */
    private WeakReference<Fragment> mCurrFragment;
    private FragmentViewWrapper mShowFragment;
    private FragmentViewManager mFragViewManager;

    /**
     * It may be called from any thread because it only posts a message and leaves the fragment
     * work to mHandler.
     */
    protected DataManager.IHttpConnectResCallback mHttpConResCallback
            = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean refreshRes) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_DATA_RES;
            msg.obj = refreshRes;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, which is
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the boxed Boolean from getDataRes and is unboxed here.
            boolean refreshRes = (boolean) msg.obj;
            switch (msg.what) {
                case MSG_REFRESH_DATA_RES : {
                    // Results are acted on only while the refresh view is showing; if the data
                    // fragment is already visible, a late result is ignored.
                    if (mCurrFragment.get() instanceof RefreshFragment) {
                        if (refreshRes) {
                            if (mCurrFragment != null && mCurrFragment.get() != null
                                    && mCurrFragment.get() instanceof RefreshFragment) {
                                FragmentTransaction fragmentTransaction
                                        = mFragmentManager.beginTransaction();
                                fragmentTransaction.hide(mCurrFragment.get());
                                mCurrFragment = new WeakReference<>(
                                        mFragmentManager.findFragmentByTag(DATA_FRAGMENT_TAG));
                                if (mCurrFragment.get() == null) {
                                    mCurrFragment = new WeakReference<>(getDataFragment());
                                    fragmentTransaction.add(R.id.fragment_parent_layout,
                                            mCurrFragment.get(), DATA_FRAGMENT_TAG);
                                } else {
                                    fragmentTransaction.attach(mCurrFragment.get());
                                    fragmentTransaction.show(mCurrFragment.get());
                                }

                                // commitAllowingStateLoss avoids the IllegalStateException a plain
                                // commit throws after onSaveInstanceState, at the price of the
                                // change being lost if the state is restored.
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        } else {
                            RefreshFragment refreshFragment
                                    = (RefreshFragment) mCurrFragment.get();
                            refreshFragment.showRefreshFailed(BackTitleActivity.this);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title);

        mFragmentManager = getSupportFragmentManager();
        mTitleBackBtn = (ViewGroup)findViewById(R.id.back_btn_layout);
        mTitleNameTv = (TextView)findViewById(R.id.textView_tab_name);
        mTitleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives null, and the title view then shows no text.
        String titleName = getIntent().getStringExtra(EXTRA_TITLE_NAME);
        mTitleNameTv.setText(titleName);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Checked before loading so that a pending home-key return can route through StartActivity
        // first.
        ActivitySwitcher.entryStartActivityOrNot(this);
        // showFragment runs after initDataWithHttp, but any result the callback posts in the
        // meantime is handled only after onResume returns, so mCurrFragment is set by then.
        boolean showRefreshFragment
                = initDataWithHttp(mHttpConResCallback);
        showFragment(showRefreshFragment);
        super.onResume();
    }

    /**
     * Hides whichever of the two tagged fragments should not show, then shows the other, adding it
     * on first use or attaching and showing the existing one; both branches leave mCurrFragment on
     * the visible fragment.
     */
    private void showFragment(boolean showRefreshFragment) {
        FragmentTransaction fragmentTransaction
                = mFragmentManager.beginTransaction();
        if (showRefreshFragment) {
            mCurrFragment = new WeakReference<>(
                    mFragmentManager.findFragmentByTag(DATA_FRAGMENT_TAG));
            if (mCurrFragment.get() != null) {
                fragmentTransaction.hide(mCurrFragment.get());
            }
            mCurrFragment = new WeakReference<>(
                    mFragmentManager.findFragmentByTag("refreshFragmentTag"));
            if (mCurrFragment.get() == null) {
                mCurrFragment = new WeakReference<>(RefreshFragment.newInstance());
                fragmentTransaction.add(R.id.fragment_parent_layout,
                        mCurrFragment.get(), "refreshFragmentTag");
            } else {
                fragmentTransaction.attach(mCurrFragment.get());
                fragmentTransaction.show(mCurrFragment.get());
            }
        } else {
            mCurrFragment = new WeakReference<>(
                    mFragmentManager.findFragmentByTag("refreshFragmentTag"));
            if (mCurrFragment.get() != null) {
                fragmentTransaction.hide(mCurrFragment.get());
            }
            mCurrFragment = new WeakReference<>(
                    mFragmentManager.findFragmentByTag(DATA_FRAGMENT_TAG));
            if (mCurrFragment.get() == null) {
                mCurrFragment = new WeakReference<>(getDataFragment());
                fragmentTransaction.add(R.id.fragment_parent_layout,
                        mCurrFragment.get(), DATA_FRAGMENT_TAG);
            } else {
                fragmentTransaction.attach(mCurrFragment.get());
                fragmentTransaction.show(mCurrFragment.get());
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onRefreshBtnClick() {
        // The return value is ignored here; the refresh view stays until the posted result
        // arrives.
        initDataWithHttp(mHttpConResCallback);
    }

    /**
     * Starts loading and must report through callback; returning true shows the refresh view until
     * a result comes, and false shows the data fragment at once.
     */
    protected abstract boolean initDataWithHttp(
            DataManager.IHttpConnectResCallback callback);

    /**
     * Called only when no fragment with the data tag exists yet.
     */
    protected abstract Fragment getDataFragment();
}
