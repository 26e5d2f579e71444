/*
 * Holds the context, container and tag given at construction, and the view once it is created. The
 * manager reads the tag and view through package-private getters and calls attachView before every
 * show. Subclasses supply onCreateView, which must return the view without adding it to the
 * container, because attachView adds it. Subclasses also supply onViewCreated for one-time setup.
 */
package com.solrorel.live.yese.common.fragmentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment made of a plain view, shown by a FragmentViewManager. The constructor builds no view:
 * the manager makes it on first show, in the container given here, and then calls onViewCreated.
 * onResume and onPause follow the wrapper being shown and hidden.
 */
public abstract class FragmentViewWrapper {

    private Context mContext;
    private ViewGroup mContainer;
    private String mTag;
    private View mView;

    public FragmentViewWrapper(Context context, ViewGroup container, String tag) {
        mContext = context;
        mContainer = container;
        mTag = tag;
    }

    protected abstract View onCreateView(Context context, LayoutInflater inflater, ViewGroup container);

    protected abstract void onViewCreated();

    /**
     * Empty hooks by default. The manager calls onResume after the view is made visible, and
     * onPause after it is set to GONE.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    String getTag() {
        return mTag;
    }

    View getView() {
        return mView;
    }

    /**
     * Inflates the view once and adds it to the container, then runs onViewCreated. A view taken
     * out of the container (replaced under its tag) is added back.
     */
    void attachView() {
        if (mView == null) {
            mView = onCreateView(mContext, LayoutInflater.from(mContext), mContainer);
            mContainer.addView(mView);
            onViewCreated();
        } else if (mView.getParent() == null) {
            mContainer.addView(mView);
        }
    }
}
