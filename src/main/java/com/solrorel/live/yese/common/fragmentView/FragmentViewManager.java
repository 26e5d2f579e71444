/*
 * Tracks the wrapper now shown and a map from each tag to the wrapper last shown under it. Showing
 * a wrapper hides and pauses the current one before attaching and resuming the new one. At most
 * one wrapper is therefore visible and resumed at a time.
 */
package com.solrorel.live.yese.common.fragmentView;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one FragmentViewWrapper at a time in a container. The wrapper shown last is hidden and
 * paused; the new one gets its view on its first show, at once, and is resumed. A new wrapper
 * with a tag already used replaces the old wrapper's view.
 */
public class FragmentViewManager {

    private ViewGroup mContainer;
    private FragmentViewWrapper mCurrent;
    private Map<String, FragmentViewWrapper> mWrappersByTag = new HashMap<String, FragmentViewWrapper>();

    public FragmentViewManager(ViewGroup container) {
        mContainer = container;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public void showFragmentView(FragmentViewWrapper wrapper) {
        // Showing the current wrapper again does nothing, so it is not paused and resumed again.
        if (wrapper == mCurrent) {
            return;
        }
        if (mCurrent != null) {
            mCurrent.getView().setVisibility(View.GONE);
            mCurrent.onPause();
        }
        // put returns the wrapper previously stored under the tag. If the same wrapper comes back,
        // it keeps its view. A different wrapper has its view removed from the container.
        FragmentViewWrapper old = mWrappersByTag.put(wrapper.getTag(), wrapper);
        if (old != null && old != wrapper && old.getView() != null) {
            ((ViewGroup) old.getView().getParent()).removeView(old.getView());
        }
        // attachView must run before getView, because the view does not exist until the first
        // show.
        wrapper.attachView();
        wrapper.getView().setVisibility(View.VISIBLE);
        mCurrent = wrapper;
        wrapper.onResume();
    }
}
