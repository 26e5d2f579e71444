/*
 * Shows one of two states over a single image view: a looping loading animation with the texts and
 * retry button hidden, or a failure image with title, description and retry button visible.
 * Callers switch state only through showRefreshing and showRefreshFailed. Both post a message to
 * mHandler, so the views change when the handler's looper processes it, in the order the messages
 * were posted. showRefreshFailed also stores a listener weakly, and tapping retry returns to
 * loading and then notifies that listener if it still exists. Stop and hide halt the animation,
 * while start and unhide restart it only if the loading drawable is still on screen.
 */
package com.solrorel.live.yese;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class RefreshFragment extends Fragment {
    /**
     * Same value as RefreshFragmentView.FRAG_TAG.
     */
    public static final String FRAG_TAG = "refreshFragmentTag";

    /**
     * Message codes read by mHandler; each selects one display state.
     */
    private static final int MSG_SHOW_REFRESHING = 0;
    private static final int MSG_SHOW_REFRESH_FAILED = 1;

    public static RefreshFragment newInstance() {
        RefreshFragment fragment = new RefreshFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private ImageView mImageView;
    /**
     * The loading animation last set on mImageView. It stays null until the first loading message
     * is handled, and it still points at the old animation after the failure image replaces it.
     */
    private AnimationDrawable mAnimDrawable;
    private TextView mRefreshTitleTv;
    private TextView mRefreshDesTv;
    private Button mRefreshBtn;

    /**
     * Held weakly so this fragment does not keep the listener alive; once the listener is
     * collected, a retry tap only shows the loading state.
     */
    private WeakReference<IRefreshBtnClickListener> mRefreshClickListener;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment; the view fields it touches must already be set by onCreateView when a
     * message arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_REFRESHING:
                    mImageView.setImageResource(R.drawable.refresh_loading);
                    // The cast holds only while R.drawable.refresh_loading inflates to an
                    // AnimationDrawable; setOneShot(false) makes its frames repeat until stop() is
                    // called.
                    mAnimDrawable = (AnimationDrawable) mImageView.getDrawable();
                    mAnimDrawable.setOneShot(false);
                    mAnimDrawable.start();

                    mRefreshTitleTv.setVisibility(View.GONE);
                    mRefreshDesTv.setVisibility(View.GONE);
                    mRefreshBtn.setVisibility(View.GONE);
                    break;

                case MSG_SHOW_REFRESH_FAILED:
                    // Null when failure is shown before any loading message has run, in which case
                    // there is nothing to stop.
                    if (mAnimDrawable != null) {
                        mAnimDrawable.stop();
                    }
                    mImageView.setImageResource(R.mipmap.loading_failed);

                    mRefreshTitleTv.setVisibility(View.VISIBLE);
                    mRefreshTitleTv.setText(R.string.refresh_data_got_failed_title);
                    mRefreshDesTv.setVisibility(View.VISIBLE);
                    mRefreshBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_refresh, container, false);

        mImageView = (ImageView) fragmentView.findViewById(R.id.refresh_image_view);
        mRefreshTitleTv = (TextView) fragmentView.findViewById(R.id.refresh_title_tv);
        mRefreshDesTv = (TextView) fragmentView.findViewById(R.id.refresh_failed_des_tv);
        mRefreshBtn = (Button) fragmentView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is queued before the listener runs, so the retry work starts with the
                // loading state already requested.
                showRefreshing();
                if (mRefreshClickListener != null && mRefreshClickListener.get() != null) {
                    mRefreshClickListener.get().onRefreshBtnClick();
                }
            }
        });

        // The failure image shows first because showRefreshing only queues its change; the loading
        // animation replaces it once that message is handled.
        mImageView.setImageResource(R.mipmap.loading_failed);
        showRefreshing();

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        restartLoadingAnimIfShown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopped here; onStart restarts it while the loading image is still shown.
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    private void restartLoadingAnimIfShown() {
        // Identity check: after a failure the view holds the failure drawable, so a stale
        // animation is not restarted; a non-null mAnimDrawable also means onCreateView has already
        // set mImageView.
        if (mAnimDrawable != null && mImageView.getDrawable() == mAnimDrawable) {
            mAnimDrawable.start();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the animation; showing again restarts it only under the same condition used
        // by onStart.
        if (hidden && mAnimDrawable != null) {
            mAnimDrawable.stop();
        } else if (!hidden) {
            restartLoadingAnimIfShown();
        }
    }

    public void showRefreshing() {
        // Queued behind any messages already posted, so a failure posted earlier is shown first
        // and then replaced.
        mHandler.sendEmptyMessage(MSG_SHOW_REFRESHING);
    }

    public void showRefreshFailed(IRefreshBtnClickListener refreshClickListener) {
        // Each call replaces the stored listener, so only the latest caller is notified on the
        // next retry tap; a null argument gives a reference whose get() is null, and no one is
        // notified.
        mRefreshClickListener = new WeakReference<IRefreshBtnClickListener>(refreshClickListener);
        mHandler.sendEmptyMessage(MSG_SHOW_REFRESH_FAILED);
    }

    public interface IRefreshBtnClickListener {
        void onRefreshBtnClick();
    }
}
