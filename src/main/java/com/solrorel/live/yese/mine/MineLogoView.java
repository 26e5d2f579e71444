/*
 * Header view for the mine page: a circular avatar above an info block that switches between
 * signed-in details and a signed-out prompt. It builds its children in code at construction time,
 * with a height fixed as a share of the window width. The owner then calls setters to fill in the
 * id, name, level image, balance and experience. setLoginStatus swaps which block is visible, and
 * showUserLogo loads the avatar with Picasso.
 */
package com.solrorel.live.yese.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.customView.CircleImageView;
import com.solrorel.live.yese.dataManager.ImageData;

public class MineLogoView extends LinearLayout {
    /**
     * Height is two thirds of the window width, e.g. a 1080 px wide window gives (int)(1080 ×
     * 0.6666667) = 720 px.
     */
    private static final float DEFAULT_HEIGHT_RATIO = 0.6666667f;
    private CircleImageView mLogoImageView;
    private ViewGroup mLoginInfosLayout;
    private Context mContext;
    private TextView mUnloginTitleView;
    private TextView mUnloginDesView;
    private ViewGroup mUnloginInfosLayout;
    private boolean mIsLogin;
    private TextView mUserIdTextView;
    private Button mCopyIdBtn;
    private ImageView mUserBadgeImageView;
    private ImageView mUserLevelImageView;
    private ProgressBar mExpProgressBar;
    private TextView mUserNameTextView;
    private TextView mBalanceTextView;
    private TextView mExpTextView;
    private TextView mExpRaiseTextView;

    public MineLogoView(Context context) {
        super(context);
        // Kept for the clipboard service and the toast in the copy listener.
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int width = Utils.getWindowWidth(context);
        int height = (int) (width * DEFAULT_HEIGHT_RATIO);
        LayoutParams thisLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        setOrientation(VERTICAL);
        setLayoutParams(thisLp);
        setBackgroundResource(R.mipmap.mine_logo_bg);

        // Both layouts are inflated without attaching and then added, so the logo comes first and
        // the info block below it in this vertical layout.
        LinearLayout logoImageLayout = (LinearLayout) inflater.inflate(R.layout.mine_user_logo_layout, this, false);
        this.addView(logoImageLayout);
        mLogoImageView = (CircleImageView) logoImageLayout.findViewById(R.id.mine_user_logo_iv);
        mLogoImageView.setImageResource(R.mipmap.user_logo_default);

        ViewGroup infoLayout = (ViewGroup) inflater.inflate(R.layout.mine_logo_infos, this, false);
        mUnloginInfosLayout = (ViewGroup) infoLayout.findViewById(R.id.unlogin_info_layout);
        mUnloginTitleView = (TextView) infoLayout.findViewById(R.id.mine_unlogin_title_tv);
        mUnloginDesView = (TextView) infoLayout.findViewById(R.id.mine_unlogin_des_tv);

        mLoginInfosLayout = (ViewGroup) infoLayout.findViewById(R.id.login_infos_layout);
        mUserLevelImageView = (ImageView) infoLayout.findViewById(R.id.mine_user_level_iv);
        mUserBadgeImageView = (ImageView) infoLayout.findViewById(R.id.mine_user_badge_iv);
        mExpProgressBar = (ProgressBar) infoLayout.findViewById(R.id.mine_exp_progress_bar);
        mUserNameTextView = (TextView) infoLayout.findViewById(R.id.mine_user_name_tv);
        mBalanceTextView = (TextView) infoLayout.findViewById(R.id.mine_balance_text_view);
        mExpTextView = (TextView) infoLayout.findViewById(R.id.mine_exp_text_view);
        mExpRaiseTextView = (TextView) infoLayout.findViewById(R.id.mine_exp_raise_tv);
        mUserIdTextView = (TextView) infoLayout.findViewById(R.id.mine_user_id_tv);
        mCopyIdBtn = (Button) infoLayout.findViewById(R.id.mine_user_id_copy_btn);

        this.addView(infoLayout);
    }

    public ImageView getLogoImageView() {
        return mLogoImageView;
    }

    public void setLoginStatus(boolean isLogin) {
        mIsLogin = isLogin;
        if (isLogin) {
            mLoginInfosLayout.setVisibility(VISIBLE);
            mUserIdTextView.setVisibility(VISIBLE);
            // The blocks use INVISIBLE so they keep their space and the header does not shift on
            // login. The level image uses GONE when logged out.
            mUnloginInfosLayout.setVisibility(INVISIBLE);
            mUserLevelImageView.setVisibility(VISIBLE);
            mCopyIdBtn.setVisibility(VISIBLE);
        } else {
            mLoginInfosLayout.setVisibility(INVISIBLE);
            mUserIdTextView.setVisibility(INVISIBLE);
            mUnloginInfosLayout.setVisibility(VISIBLE);
            mCopyIdBtn.setVisibility(INVISIBLE);
            mUserLevelImageView.setVisibility(GONE);
            // Logging out resets the avatar to the default image.
            mLogoImageView.setImageResource(R.mipmap.user_logo_default);
        }
    }


    public void setUserId(final String userId) {
        // The id is filled into a format string resource, and the copy button is rebound to this
        // id.
        mUserIdTextView.setText(String.format(getResources().getString(R.string.mine_user_id), userId));
        setCopyIdBtnListener(userId);
    }
    /**
     * Each call replaces the previous listener, so the copy button always copies the latest id
     * passed in.
     */
    private void setCopyIdBtnListener(final String userId){
        mCopyIdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(userId);
                Toast.makeText(mContext, "复制成功", Toast .LENGTH_SHORT).show();
            }
        });
    }
    public void setUserBadgeImageView(int resId) {

    }
    public void setUserLevelImage(int code)
    {
        // Visibility is forced on because setLoginStatus(false) sets it to GONE.
        mUserLevelImageView.setVisibility(VISIBLE);
        mUserLevelImageView.setImageResource(code);

    }
    public void setUserName(String name) {

        mUserNameTextView.setText(name);
    }

    public void showUserLogo(ImageData imageData) {
        // With an empty URL the local logo resource is loaded instead. NO_CACHE skips the disk
        // cache, so a new avatar at an unchanged URL is fetched again.
        if (!TextUtils.isEmpty(imageData.getImageUrl())) {
            Picasso.with(getContext()).load(imageData.getImageUrl()).fit().error(R.mipmap.sys_info_logo)
                    .placeholder(R.mipmap.sys_info_logo).networkPolicy(NetworkPolicy.NO_CACHE).into(mLogoImageView);
        } else {
            Picasso.with(getContext()).load(R.mipmap.sys_info_logo).error(R.mipmap.sys_info_logo)
                    .placeholder(R.mipmap.sys_info_logo).networkPolicy(NetworkPolicy.NO_CACHE).into(mLogoImageView);
        }
    }

    public void setUserExpInfos(long currExp, long nextLevelExp) {
        int progress = 0;
        // Percentage toward the next level, e.g. 30 of 120 gives 100 × 30 / 120 = 25. A zero
        // nextLevelExp leaves the bar at 0.
        if (nextLevelExp != 0) {
            progress = (int) (100 * currExp / nextLevelExp);
        }
        // Experience still needed, e.g. 120 − 30 = 90, shown through a format string resource.
        long raiseExp = nextLevelExp - currExp;

        String progressCntStr = "";
        {
            progressCntStr = Long.toString(currExp);
            mExpTextView.setText(progressCntStr);
        }
        {
            Log.d("progress", String.valueOf(progress));
        }
        mExpProgressBar.setProgress(progress);

        mExpRaiseTextView.setText(String.format(getResources().getString(R.string.mine_exp_raise_text), raiseExp));
    }

    /**
     * The balance is shown as a plain decimal number.
     */
    public void setUserBalanceCoin(long coins) {
        String balanceStr = Long.toString(coins);
        mBalanceTextView.setText(balanceStr);
    }

}
