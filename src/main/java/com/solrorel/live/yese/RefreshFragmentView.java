/*
 * Has the same two display states as RefreshFragment: a looping loading animation, or a failure
 * image with title, description and retry button. It is built on FragmentViewWrapper, whose
 * constructor receives FRAG_TAG. Unlike the fragment, onCreateView applies the loading state
 * directly, so the animation runs and mAnimDrawable is set as soon as the view exists. Later
 * changes go through showRefreshing and showRefreshFailed, which post to mHandler. The retry
 * button is wired in onViewCreated; a tap queues loading and notifies the weakly held listener
 * from the last failure. Pause stops the animation, and resume restarts it only while it is still
 * the displayed drawable.
 */
package com.solrorel.live.yese;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

import java.lang.ref.WeakReference;

public class RefreshFragmentView extends FragmentViewWrapper {
    /**
     * Same value as RefreshFragment.FRAG_TAG, and passed to the superclass constructor.
     */
    public static final String FRAG_TAG = "refreshFragmentTag";

    private static final int MSG_SHOW_REFRESHING = 0;
    private static final int MSG_SHOW_REFRESH_FAILED = 1;

    private ImageView mImageView;
    private AnimationDrawable mAnimDrawable;
    private TextView mRefreshTitleTv;
    private TextView mRefreshDesTv;
    private Button mRefreshBtn;

    /**
     * Weak, so once the listener is collected a retry tap only shows loading.
     */
    private WeakReference<IRefreshBtnClickListener> mRefreshClickListener;

    /**
     * Bound to the looper of the thread that constructs this object. The views must be created
     * before any message is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_REFRESHING:
                    mImageView.setImageResource(R.drawable.refresh_loading);
                    // Requires the resource to be an AnimationDrawable; with one-shot off it loops
                    // until stop() is called.
                    mAnimDrawable = (AnimationDrawable) mImageView.getDrawable();
                    mAnimDrawable.setOneShot(false);
                    mAnimDrawable.start();

                    mRefreshTitleTv.setVisibility(View.GONE);
                    mRefreshDesTv.setVisibility(View.GONE);
                    mRefreshBtn.setVisibility(View.GONE);
                    break;

                case MSG_SHOW_REFRESH_FAILED:
                    // Stops the loop so it does not keep running once the failure image replaces
                    // it.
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

    public RefreshFragmentView(Context context, ViewGroup parentView) {
        super(context, parentView, FRAG_TAG);
    }

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup parentView) {
        View fragmentView = inflater.inflate(R.layout.fragment_refresh, parentView, false);

        mImageView = (ImageView) fragmentView.findViewById(R.id.refresh_image_view);
        mRefreshTitleTv = (TextView) fragmentView.findViewById(R.id.refresh_title_tv);
        mRefreshDesTv = (TextView) fragmentView.findViewById(R.id.refresh_failed_des_tv);
        mRefreshBtn = (Button) fragmentView.findViewById(R.id.refresh_btn);

        // Applied synchronously rather than through showRefreshing, so no message is pending when
        // onCreateView returns and the animation starts at once.
        mImageView.setImageResource(R.drawable.refresh_loading);
        mAnimDrawable = (AnimationDrawable) mImageView.getDrawable();
        mAnimDrawable.setOneShot(false);
        mAnimDrawable.start();

        mRefreshTitleTv.setVisibility(View.GONE);
        mRefreshDesTv.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);

        return fragmentView;
    }

    @Override
    protected void onViewCreated() {
        // Retry first queues the loading state and then calls the listener, so the listener's work
        // begins with loading already requested.
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshing();
                if (mRefreshClickListener != null && mRefreshClickListener.get() != null) {
                    mRefreshClickListener.get().onRefreshBtnClick();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on pause; restarted on resume if the loading image is still shown.
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if the image view still shows this animation; after a failure the failure
        // drawable is displayed and the old animation stays stopped.
        if (mAnimDrawable != null && mImageView != null && mImageView.getDrawable() == mAnimDrawable) {
            mAnimDrawable.start();
        }
    }

    public void showRefreshing() {
        mHandler.sendEmptyMessage(MSG_SHOW_REFRESHING);
    }

    public void showRefreshFailed(IRefreshBtnClickListener refreshClickListener) {
        // Each call replaces the listener, so only the latest one is notified; passing null means
        // a retry tap notifies no one.
        mRefreshClickListener = new WeakReference<IRefreshBtnClickListener>(refreshClickListener);
        mHandler.sendEmptyMessage(MSG_SHOW_REFRESH_FAILED);
    }

    public interface IRefreshBtnClickListener {
        void onRefreshBtnClick();
    }
}
