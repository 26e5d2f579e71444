/*
 * Shows the about screen: a title, a back button, the version name and the UMENG_CHANNEL manifest
 * value. The channel view is revealed only by tapping the logo quickly. Each logo tap records its
 * uptime in a ten-slot history. When the oldest of the last ten taps is within two seconds of now,
 * the channel becomes visible and a toast reports the version code, plus the update download URL
 * when the DataManager holds update data. onResume and onPause mark the start and end of the page
 * for MobclickAgent analytics.
 */
package com.solrorel.live.yese.mine;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.DataManager;

public class AboutUsActivity extends AppCompatActivity{
    private DataManager mDataManager;
    private TextView mTitleView;
    private ViewGroup mBackBtn;
    private ImageView mImageView;
    private TextView mChannelView;
    private TextView mVerNameTv;

    /**
     * Uptime stamps of the last ten logo taps, oldest at index 0. The slots hold 0 until ten taps
     * have been made.
     */
    private long[] mHints = new long[10];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        mDataManager = DataManager.getInstance(this);
        mBackBtn = (ViewGroup)findViewById(R.id.back_btn_layout);
        mTitleView = (TextView)findViewById(R.id.textView_tab_name);
        mImageView = (ImageView)findViewById(R.id.vshow_logo_iv);
        mChannelView = (TextView)findViewById(R.id.about_us_channel);

        mTitleView.setText(R.string.setting_about_us);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        mImageView.setOnClickListener(imageViewOnClicklistenr);

        mVerNameTv = (TextView) findViewById(R.id.about_us_version_name);
        mVerNameTv.setText(Utils.getVersionName());

        mChannelView.setText(Utils.getAppMetaData(AboutUsActivity.this, "UMENG_CHANNEL"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutUsActivity");
        MobclickAgent.onResume(this);

        ActivitySwitcher.entryStartActivityOrNot(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutUsActivity");
        MobclickAgent.onPause(this);
    }

    View.OnClickListener imageViewOnClicklistenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shifts every stamp one slot toward index 0, dropping the oldest, so the newest tap
            // fills the last slot. The check then passes only when ten taps span at most 2000 ms,
            // e.g. the first tap at 1000 ms and the tenth at 2900 ms.
            System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
            mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
                mChannelView.setVisibility(View.VISIBLE);
                if (mDataManager.getUpdateData() != null) {
                    Toast.makeText(AboutUsActivity.this, "版本号：" + Utils.getVersionCode() + ",updateTestSwitch=" + String.valueOf(false) + "updateUrl:" + mDataManager.getUpdateData().getDownloadUrl(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(AboutUsActivity.this, "版本号：" + Utils.getVersionCode() + ",updateTestSwitch=" + String.valueOf(false), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
