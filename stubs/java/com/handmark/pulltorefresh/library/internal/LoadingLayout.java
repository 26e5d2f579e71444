// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.internal.LoadingLayout):
// the header or footer of a PullToRefreshBase, built in code: a spinner shown while refreshing, the
// label for the current state (pull / release / refreshing) and the last-updated label under it.
// A label set while its state shows is shown at once.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final ProgressBar mProgressBar;
    private final TextView mLabel;
    private final TextView mSubLabel;

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private int mState = STATE_PULL;

    /** start: the header (pulled down from the top); otherwise the footer. */
    public LoadingLayout(Context context, boolean start) {
        super(context);
        // The layout is built in code with only a spinner and two labels; the library's layout
        // also has a pull indicator image, which is absent here.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams progressLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLp.rightMargin = dp(8);
        addView(mProgressBar, progressLp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mLabel);
        mSubLabel = new TextView(context);
        mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mSubLabel.setVisibility(View.GONE);
        texts.addView(mSubLabel);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The labels are fixed strings chosen by header or footer, whereas the library reads its
        // defaults from string resources.
        if (start) {
            mPullLabel = "下拉刷新";
            mReleaseLabel = "释放立即刷新";
            mRefreshingLabel = "正在刷新…";
        } else {
            mPullLabel = "上拉加载更多";
            mReleaseLabel = "释放立即加载";
            mRefreshingLabel = "正在加载…";
        }
        reset();
    }

    public final void pullToRefresh() {
        showState(STATE_PULL);
    }

    public final void releaseToRefresh() {
        showState(STATE_RELEASE);
    }

    public final void refreshing() {
        showState(STATE_REFRESHING);
    }

    public final void reset() {
        showState(STATE_PULL);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        showState(mState);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        showState(mState);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        showState(mState);
    }

    private void showState(int state) {
        mState = state;
        switch (state) {
            case STATE_RELEASE:
                mLabel.setText(mReleaseLabel);
                break;
            case STATE_REFRESHING:
                mLabel.setText(mRefreshingLabel);
                break;
            default:
                mLabel.setText(mPullLabel);
                break;
        }
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
