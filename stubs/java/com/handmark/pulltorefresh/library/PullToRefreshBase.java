// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), a
// small working replacement: a vertical LinearLayout holding a header, the refreshable view and a
// footer. Dragging down while the view is at its top grows the header, dragging up at its bottom
// grows the footer (as the Mode allows); letting go past the loading height starts a refresh
// (onPullDownToRefresh / onPullUpToRefresh), letting go earlier drops it. setRefreshing() starts one
// from the top (from the bottom in PULL_FROM_END), onRefreshComplete() ends it. The header and
// footer are shown only while pulled or refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    public enum AnimationStyle {
        ROTATE,
        FLIP
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull moves the header or footer by half the finger's distance. */
    private static final float FRICTION = 2.0f;
    private static final int LOADING_HEIGHT_DP = 60;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private Mode mMode = Mode.PULL_FROM_START;
    /** Whether the pull or refresh under way is at the start (header) or the end (footer). */
    private boolean mPullingStart = true;
    private int mState = STATE_RESET;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private LoadingLayoutProxy mLoadingLayoutProxy;
    private OnRefreshListener2<T> mOnRefreshListener;

    private int mTouchSlop;
    private int mLoadingHeight;
    private float mInitialY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * animStyle is ignored here, whereas in the library it chooses the rotating or flipping
     * loading layout.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * Here attrs go only to createRefreshableView, while the library also reads its ptr
     * attributes, such as the mode, from them.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = Math.round(LOADING_HEIGHT_DP * getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mLoadingLayoutProxy = new LoadingLayoutProxy(mHeaderLayout, mFooterLayout);
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        showLoadingHeight(mHeaderLayout, 0);
        showLoadingHeight(mFooterLayout, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    /** The labels of the header and the footer together. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Only the two-way listener is taken here; the library also accepts a single
     * OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setRefreshing() {
        if (mState != STATE_REFRESHING) {
            mPullingStart = mMode != Mode.PULL_FROM_END;
            startRefreshing();
        }
    }

    public final void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            setState(STATE_RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return allows(true) && isReadyForPullStart() || allows(false) && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (mIsBeingDragged) {
                    pullTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop from where the view was last
     * found not ready, towards an end the view shows and the Mode allows.
     */
    private void startDragIfPulled(float y) {
        float diff = y - mInitialY;
        if (diff > mTouchSlop && allows(true) && isReadyForPullStart()) {
            mPullingStart = true;
        } else if (diff < -mTouchSlop && allows(false) && isReadyForPullEnd()) {
            mPullingStart = false;
        } else {
            if (!(allows(true) && isReadyForPullStart()) && !(allows(false) && isReadyForPullEnd())) {
                mInitialY = y;
            }
            return;
        }
        mInitialY = y;
        mIsBeingDragged = true;
    }

    private void pullTo(float y) {
        float distance = mPullingStart ? y - mInitialY : mInitialY - y;
        int size = Math.max(0, Math.round(distance / FRICTION));
        showLoadingHeight(mPullingStart ? mHeaderLayout : mFooterLayout, size);
        setState(size >= mLoadingHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
    }

    private void startRefreshing() {
        setState(STATE_REFRESHING);
        if (mOnRefreshListener != null) {
            if (mPullingStart) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(int state) {
        mState = state;
        LoadingLayout layout = mPullingStart ? mHeaderLayout : mFooterLayout;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                showLoadingHeight(layout, mLoadingHeight);
                layout.refreshing();
                break;
            default:
                mHeaderLayout.reset();
                mFooterLayout.reset();
                showLoadingHeight(mHeaderLayout, 0);
                showLoadingHeight(mFooterLayout, 0);
                break;
        }
    }

    private boolean allows(boolean start) {
        return mMode == Mode.BOTH || mMode == (start ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
    }

    private static void showLoadingHeight(LoadingLayout layout, int height) {
        LayoutParams lp = (LayoutParams) layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
        layout.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
