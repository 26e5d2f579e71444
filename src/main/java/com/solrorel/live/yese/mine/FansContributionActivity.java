/*
 * Shows the fan contribution ranking for one room. onCreate builds a ContributeRankViewWarppar in
 * code and puts it in the layout's root view in its default state. It then asks the shared
 * PlayerDataManager for the viewer rank of the room whose id arrives as an intent extra. When the
 * request reports back, the day, week and all-time lists held by that manager are handed to the
 * rank view on the main thread, and the back button closes the screen.
 */
package com.solrorel.live.yese.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.customView.ContributeRankViewWarppar;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;

public class FansContributionActivity extends Activity {
    /**
     * Intent extra key; the value is read as a String and parsed to an int before the request is
     * made.
     */
    public final static String ROOM_ID = "roomId";

    protected LinearLayout mMFansContributionRootView;
    private ContributeRankViewWarppar mContributeRankViewWarppar;
    private RelativeLayout mBackBtn;


    private PlayerDataManager mPlayerDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_fans_contribution);
        // Fetched before initData because the rank request goes through this manager and the
        // callback later reads its lists.
        mPlayerDataManager = PlayerDataManager.getInstance(this);
        // initView must run before initData so the rank view already exists when the callback's
        // posted runnable touches it.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // Created in code rather than inflated, in the UI_INMINEPAGE mode, and only becomes
        // visible once added to the root layout below.
        mContributeRankViewWarppar = new ContributeRankViewWarppar(this, ContributeRankViewWarppar.UI_INMINEPAGE);
        mMFansContributionRootView = (LinearLayout) findViewById(R.id.mFansContributionRootView);
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn_layout);

        mMFansContributionRootView.addView(mContributeRankViewWarppar);
        // The default view stays on screen until the rank callback delivers lists, or for good if
        // no request is sent.
        mContributeRankViewWarppar.setDefultView();
    }

    private void initData() {
        String roomId = getIntent().getStringExtra(ROOM_ID);
        // Without the extra no request is made and the default view remains; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException, e.g. "1024" becomes 1024.
        if (roomId != null) {
            mPlayerDataManager.requestPlayerViewerRank(Integer.valueOf(roomId), dataGetCallback);
        }
    }

    private void initEvent() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * isSuccess is not checked, so the three lists are passed to the view after failures as well
     * as successes.
     */
    private DataManager.IHttpConnectResCallback dataGetCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean isSuccess) {
            // Posting through a Handler on the main looper keeps the view update on the UI thread
            // whichever thread calls getDataRes.
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContributeRankViewWarppar.showRankList(mPlayerDataManager.getDayHotDataList(),
                            mPlayerDataManager.getWeekHotDataList(), mPlayerDataManager.getAllHotDataList());
                }
            });

        }
    };

}
