/*
 * Feedback and call-centre screen: it sets the title, wires the back button to finish, and makes
 * the copy button put the app_name string on the clipboard, then confirms with a custom toast
 * centred on screen. onResume and onPause report the page's start and end to MobclickAgent
 * analytics under the same page name, and each resume also calls
 * ActivitySwitcher.entryStartActivityOrNot with this activity.
 */
package com.solrorel.live.yese.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AppCompatActivity {
    private TextView mTitleView;
    private ViewGroup mBackBtn;

    //weixin
    private ImageView mWeixinQrIv;
    private Button mWeixinCopyBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_feedback);
        //上方导航栏
        mBackBtn = (ViewGroup) findViewById(R.id.back_btn_layout);
        mTitleView = (TextView) findViewById(R.id.textView_tab_name);
        // The title comes from a string resource, so its text changes with the device language.
        mTitleView.setText(R.string.mine_call_center_and_feedback);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });

        //weixin
        mWeixinQrIv = (ImageView) findViewById(R.id.about_us_weixin_qr_iv);
        mWeixinCopyBtn = (Button) findViewById(R.id.about_us_weixin_copy_btn);
        mWeixinCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //copy string to clipboard
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is null and the copied text is the app_name resource string, not text
                // taken from any view on screen.
                cmb.setPrimaryClip(ClipData.newPlainText(null,
                        getResources().getString(R.string.app_name)));
                //show toast
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent, so the root's XML layout params are not applied;
                // the Toast shows the view as it is given.
                View layout = inflater.inflate(R.layout.white_toast_layout, null);
                // A Toast built with a constructor and setView rather than makeText, so the text
                // has to be set on the inflated view by hand.
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);//设置layout
                TextView text = (TextView) layout.findViewById(R.id.toast_text_view);
                text.setText(R.string.copy_success_toast);
                // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the
                // screen instead of its usual lower position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPageEnd so the analytics library can pair the
        // start with its end.
        MobclickAgent.onPageStart("FeedbackActivity");
        MobclickAgent.onResume(this);
        ActivitySwitcher.entryStartActivityOrNot(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page opened in onResume; the page name and the onPause call mirror the two
        // resume calls.
        MobclickAgent.onPageEnd("FeedbackActivity");
        MobclickAgent.onPause(this);
    }
}
