/*
 * Places the content at x 0 and the delete view just past the row's right edge, then reveals it by
 * scrolling the whole group horizontally. scrollX runs from 0 (closed) to the delete view's width
 * (open). Touches are stolen only once a mostly horizontal move passes the touch slop. Drags then
 * follow the finger within that range, and a release animates through a Scroller that
 * computeScroll steps frame by frame. mOpen keeps the last settled state, so settle reports only
 * real changes.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row of two children: the content (first), as wide as the row, and the delete view
 * (second) to its right. Swiping left reveals the delete view; a release past half of it opens
 * the row, otherwise it closes again. A tap on the content is reported as onClick.
 */
public class SlideDelete extends ViewGroup {

    /**
     * Both are taken by child index in onFinishInflate, so the layout must declare the content
     * first and the delete view second.
     */
    private View mContent;
    private View mDelete;
    private Scroller mScroller;
    private int mTouchSlop;
    /**
     * mDownX and mDownY mark the gesture start for the slop tests. mLastX is the previous event's
     * x, so each move scrolls by the finger's step.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /**
     * The last settled state. It is set as soon as a settle animation starts, not when it ends.
     */
    private boolean mOpen;
    private OnSlideDeleteListener mListener;

    public SlideDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDeleteListener(OnSlideDeleteListener listener) {
        mListener = listener;
    }

    /**
     * Opens (true) or closes (false) the row from code; the listener is not told, since the caller
     * keeps its own account of open rows.
     */
    public void isShowDelete(boolean showDelete) {
        mOpen = showDelete;
        // The target is the delete view's measured width, so this needs a measured row. The
        // animation starts from wherever the row sits now.
        smoothScrollTo(showDelete ? mDelete.getMeasuredWidth() : 0);
    }

    /**
     * Where a swipe ends the row opens or closes, and the listener hears of a change.
     */
    private void settle(boolean open) {
        // changed must be read before isShowDelete overwrites mOpen. For example, nudging an open
        // row and releasing past half re-opens it without notifying the listener.
        boolean changed = open != mOpen;
        isShowDelete(open);
        if (changed) {
            if (mListener != null) {
                if (open) {
                    mListener.onOpen(this);
                } else {
                    mListener.onClose(this);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mDelete = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content is forced to the row's full width and picks its own height, which becomes
        // the row height. The delete view picks its own width and is forced to that height.
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mContent.getMeasuredHeight();
        mDelete.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = mContent.getMeasuredWidth();
        int height = mContent.getMeasuredHeight();
        mContent.layout(0, 0, width, height);
        // The delete view lies beyond the group's right edge and shows only when scrollX is above
        // 0. For example, content 720 wide and a delete view 160 wide puts the delete view at
        // 720..880, fully shown at scrollX 160.
        mDelete.layout(width, 0, width + mDelete.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is recorded but never stolen, so children still get their taps
                // when no drag follows.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Only a move past the slop that is more horizontal than vertical is stolen, so
                // vertical motion stays with the children and the parent.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Once the row is dragging, the parent, such as a scrolling list, may no
                    // longer take over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Consuming the down event makes sure the rest of the gesture arrives here when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left lowers x and raises scrollX. For example, scrollX 40,
                    // last x 300 and new x 280 give a target of 60, which is then clamped to
                    // 0..the delete width.
                    int target = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, mDelete.getMeasuredWidth())), 0);
                }
                // mLastX updates even before dragging starts. The first drag step is therefore
                // only the movement since the previous event, not the whole slop distance.
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // The threshold is half the delete width, using integer division. With a width
                    // of 160, a release at scrollX 81 opens the row and one at 80 closes it.
                    settle(getScrollX() > mDelete.getMeasuredWidth() / 2);
                } else if (mListener != null && ev.getX() + getScrollX() < mContent.getRight()) {
                    mListener.onClick(mContent);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles the same way as a release, so the row never stays half
                // open. A cancelled tap reports nothing.
                if (mDragging) {
                    settle(getScrollX() > mDelete.getMeasuredWidth() / 2);
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // Animates over 200 ms from the current scrollX. invalidate leads to a draw pass, which
        // calls computeScroll.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current x and invalidates again, until the Scroller
        // reports the animation is finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    public interface OnSlideDeleteListener {
        void onOpen(SlideDelete slideDelete);

        void onClose(SlideDelete slideDelete);

        void onClick(View content);
    }
}
