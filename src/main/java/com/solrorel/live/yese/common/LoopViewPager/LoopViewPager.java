/*
 * The caller's adapter is wrapped in LoopAdapter, which maps each inner page to a real position.
 * The pager's own callbacks go through mInnerListener, which translates positions before
 * forwarding them to the listeners in mListeners. Listeners added through addOnPageChangeListener
 * never register with ViewPager itself, so they only ever see translated events. With zero or one
 * page no copies exist and positions pass through unchanged.
 */
package com.solrorel.live.yese.common.LoopViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that goes round: with n > 1 pages it holds a copy of the last page before the first
 * and a copy of the first after the last, and jumps from a copy to the real page once the pager
 * settles there. Callers and listeners only see real positions 0..n-1; setCurrentItem(n) moves on
 * from the last page to the first, and setCurrentItem(-1) back from the first to the last.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter mRealAdapter;
    private LoopAdapter mLoopAdapter;
    private List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
    /**
     * -1 means nothing has been reported yet, so the next selection, whatever its page, reaches
     * the listeners.
     */
    private int mLastRealSelected = -1;
    private int mScrollState = SCROLL_STATE_IDLE;

    public LoopViewPager(Context context) {
        super(context);
        // super is used because the override below only stores listeners in mListeners.
        super.addOnPageChangeListener(mInnerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        mLoopAdapter = new LoopAdapter();
        // Each setAdapter registers a fresh observer on the new adapter. When the real data
        // change, the loop adapter recounts and the pager goes back to the last selected real
        // page.
        mRealAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mLoopAdapter.notifyDataSetChanged();
                showRealPage(mLastRealSelected);
            }
        });
        mLastRealSelected = -1;
        super.setAdapter(mLoopAdapter);
        showRealPage(0);
    }

    /**
     * After the page count changed, stays on the real page shown before (or the first), off the
     * copies.
     */
    private void showRealPage(int realPosition) {
        if (!isLooping()) {
            return;
        }
        // Example: with 4 real pages and realPosition 6, the clamp gives 3 and inner page 4; -1
        // (nothing selected yet) becomes 0, which is inner page 1.
        int inner = Math.max(0, Math.min(realPosition, mRealAdapter.getCount() - 1)) + 1;
        if (super.getCurrentItem() != inner) {
            super.setCurrentItem(inner, false);
        }
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toInnerPosition(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private boolean isLooping() {
        return mRealAdapter != null && mRealAdapter.getCount() > 1;
    }

    private int toRealPosition(int innerPosition) {
        if (!isLooping()) {
            return innerPosition;
        }
        int count = mRealAdapter.getCount();
        // Example with 3 real pages (inner 0..4): inner 0, the copy of the last page, gives ((-1 %
        // 3) + 3) % 3 = 2; inner 4, the copy of the first page, gives 0. Adding count before the
        // second % removes Java's negative remainder.
        return ((innerPosition - 1) % count + count) % count;
    }

    /**
     * Real position -1..n maps onto the inner pages 0..n+1, the two ends being the copies.
     */
    private int toInnerPosition(int realPosition) {
        if (!isLooping()) {
            return realPosition;
        }
        // Values beyond -1..n are clamped: with 3 pages, 5 becomes 3, which is inner page 4, the
        // copy of the first page.
        return Math.max(-1, Math.min(realPosition, mRealAdapter.getCount())) + 1;
    }

    /**
     * Leaves a copy page for the real page it shows, without a visible move.
     */
    private void jumpToRealPage() {
        if (isLooping()) {
            showRealPage(toRealPosition(super.getCurrentItem()));
        }
    }

    private OnPageChangeListener mInnerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only a pager at rest (e.g. after its first layout) leaves a copy here; during a
            // scroll the jump waits for the idle state.
            if (positionOffset == 0 && mScrollState == SCROLL_STATE_IDLE) {
                jumpToRealPage();
            }
            // Between inner pages p and p+1, listeners get the real position of p with the same
            // offset, so a move from the last page onto the first-page copy reads as n-1 moving
            // toward 0.
            int real = toRealPosition(position);
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toRealPosition(position);
            // The jump from a copy to its real page selects the same real position again.
            if (real == mLastRealSelected) {
                return;
            }
            mLastRealSelected = real;
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits for the idle state, when the copy page fills the screen, so the
            // switch to the identical real page is not visible.
            mScrollState = state;
            if (state == SCROLL_STATE_IDLE) {
                jumpToRealPage();
            }
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * The pages of the real adapter plus the two copies; each page is made by the real adapter for
     * its real position.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = mRealAdapter.getCount();
            // One page or none needs no copies; 3 pages give 5 inner pages.
            return count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The copies and their real page come from separate instantiateItem calls, so the real
            // adapter may hold two views for one real position at the same time.
            return mRealAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            return mRealAdapter.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }
    }
}
