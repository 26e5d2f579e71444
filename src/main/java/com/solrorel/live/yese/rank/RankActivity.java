/*
 * Shows the rank screen: a title bar with a back button and a container whose content switches
 * between a refresh view and the rank view. On create it asks RankDataManager to load the main
 * rank data. If that call returns true, a refreshing indicator is shown until the callback
 * reports; otherwise the rank view is shown at once. The callback result passes through a Handler,
 * which shows the rank view on success or a failure state with a retry button.
 */
package com.solrorel.live.yese.rank;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.RefreshFragmentView;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.rank.data.RankDataManager;

public class RankActivity extends Activity {

    private static final int MSG_REFRESH_RANK_DATA_RES = 1;

    private ViewGroup mBackBtn;
    private TextView mRankTitle;
    private ViewGroup mFragmentContainer;
    private RefreshFragmentView mRefreshFragment;
    private FragmentViewManager mFragViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        // initView must run first, because initData uses the container it finds and initEvent uses
        // the back button.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mBackBtn = (ViewGroup)findViewById(R.id.back_btn_layout);
        mRankTitle = (TextView)findViewById(R.id.textView_tab_name);
        mRankTitle.setText(getResources().getText(R.string.player_viewer_tab_name));

        mFragmentContainer = (ViewGroup)findViewById(R.id.rank_view_container);
    }

    private void initData() {
        mFragViewManager = new FragmentViewManager(mFragmentContainer);
        boolean ret = RankDataManager.initMainDataWithHttp(RankActivity.this, mRankFragCallback);
        if (ret) {
            // Created once and kept, so the handler can later show its failure state on the same
            // instance.
            if (null == mRefreshFragment) {
                mRefreshFragment = new RefreshFragmentView(RankActivity.this, mFragmentContainer);
            }
            mFragViewManager.showFragmentView(mRefreshFragment);
            mRefreshFragment.showRefreshing();
        } else {
            // no http request started, show the rank fragment directly
            mFragViewManager.showFragmentView(new RankFragment(RankActivity.this, mFragmentContainer));
        }
    }

    /**
     * Wraps the boolean result in a message so the view switch runs in mHandler rather than inside
     * the callback.
     */
    private DataManager.IHttpConnectResCallback mRankFragCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean result) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_RANK_DATA_RES;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    private RefreshFragmentView.IRefreshBtnClickListener mRankRefreshClickListener = new RefreshFragmentView.IRefreshBtnClickListener() {
        @Override
        public void onRefreshBtnClick() {
            // Retries the same load. Its result comes back through mRankFragCallback, like the
            // first one.
            RankDataManager.initMainDataWithHttp(RankActivity.this, mRankFragCallback);
        }
    };

    /**
     * Created with no looper argument, so it handles messages on the thread that built the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean ret = (Boolean)msg.obj;
            switch (msg.what) {
                case MSG_REFRESH_RANK_DATA_RES:
                    if (ret) {
                        mFragViewManager.showFragmentView(new RankFragment(RankActivity.this, mFragmentContainer));
                    } else {
                        // On failure the refresh view shows its failed state, and the listener
                        // above lets the user retry. If that view was never created, nothing
                        // changes.
                        if (null != mRefreshFragment)
                            mRefreshFragment.showRefreshFailed(mRankRefreshClickListener);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
