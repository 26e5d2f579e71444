/*
 * assistActivity builds an instance that lives on only as the global-layout listener of the
 * content view's first child. On every layout it measures the visible window frame. When that
 * height has changed, it compares it with the root view's height, sets the child's layout height
 * to the visible height or back to MATCH_PARENT, and tells the listener only when the keyboard
 * state flips. It must run after setContentView, because it takes child 0 of android.R.id.content
 * and casts its layout params to FrameLayout.LayoutParams.
 */
package com.solrorel.live.yese.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard shows
 * (Android issue 5497). This watches the visible height of the activity's content view, fits the
 * content to it and tells the listener when the keyboard appears or goes away.
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always goes through the resize path.
     */
    private int mUsableHeightPrevious;
    private boolean mKeyboardShown = false;
    private KeyboardStatusListener mListener;

    public static void assistActivity(Activity activity, KeyboardStatusListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, KeyboardStatusListener listener) {
        mListener = listener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    /**
     * A visible height more than a quarter below the full height means the keyboard is up. Only a
     * change of that state reaches the listener.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // Example: a root height of 1920 and a visible height of 1100 give a difference of 820.
        // That is above 1920 / 4 = 480, so the keyboard counts as shown and the child gets height
        // 1920 - 820 = 1100.
        boolean keyboardShown = heightDifference > usableHeightSansKeyboard / 4;
        if (keyboardShown) {
            mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            mFrameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;

        // A height change that keeps the same state, such as a taller or shorter keyboard, resizes
        // the child but calls no listener method.
        if (keyboardShown != mKeyboardShown) {
            mKeyboardShown = keyboardShown;
            if (keyboardShown) {
                mListener.keyboadShown();
            } else {
                mListener.keyboadHided();
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public interface KeyboardStatusListener {
        void keyboadShown();

        void keyboadHided();
    }
}
