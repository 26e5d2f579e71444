/*
 * Drives FragmentViewManager with a FrameLayout container, a RefreshFragmentView and a Page that
 * records its lifecycle. Creating a page does not touch the container. showFragmentView builds a
 * page's view on its first show, adds it to the container and hides the previous page's view.
 * Pausing happens only when the shown page actually changes. Pages are identified by tag, so a new
 * page under a tag already in use replaces the old one instead of adding a child.
 */
package com.solrorel.live.yese.common.fragmentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.RefreshFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the home tabs switch pages: the refreshing view first, then the content page; a page's view
 * is usable right after showFragmentView, and only the page shown is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentViewManagerTest {

    /** A page that records its lifecycle, as HotFragment starts and stops its banner there. */
    static class Page extends FragmentViewWrapper {
        /**
         * An append-only log of lifecycle calls, compared as a whole string so both the order and
         * the count are checked.
         */
        String events = "";

        Page(Context context, ViewGroup container, String tag) {
            super(context, container, tag);
            events += "new;";
        }

        @Override
        protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
            events += "create;";
            // A plain view is enough, since the test only counts children and checks visibility.
            return new View(context);
        }

        @Override
        protected void onViewCreated() {
            events += "created;";
        }

        @Override
        public void onResume() {
            events += "resume;";
        }

        @Override
        public void onPause() {
            events += "pause;";
        }
    }

    @Test
    public void viewsAreMadeOnFirstShowAndOnlyTheShownPageIsResumed() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        FragmentViewManager manager = new FragmentViewManager(container);

        RefreshFragmentView refresh = new RefreshFragmentView(context, container);
        Page hot = new Page(context, container, "HotFragment");
        // Constructing a page inflates and attaches nothing.
        assertEquals(0, container.getChildCount());
        assertEquals("new;", hot.events);

        manager.showFragmentView(refresh);
        View refreshView = container.getChildAt(0);
        // The refresh page's view is inflated and attached at once, since its button can be found
        // right after the call.
        assertNotNull(refreshView.findViewById(R.id.refresh_btn));

        manager.showFragmentView(hot);
        assertEquals("new;create;created;resume;", hot.events);
        assertEquals(View.GONE, refreshView.getVisibility());

        // Showing the page already on top again adds no second resume; the log below has exactly
        // one resume and one pause.
        manager.showFragmentView(hot);
        manager.showFragmentView(refresh);
        assertEquals("new;create;created;resume;pause;", hot.events);
        assertEquals(View.VISIBLE, refreshView.getVisibility());
        // Switching back shows the existing refresh view again rather than adding a third child.
        assertEquals(2, container.getChildCount());

        // RankActivity shows a fresh page under a tag already used: it takes the old one's place.
        Page newHot = new Page(context, container, "HotFragment");
        manager.showFragmentView(newHot);
        assertEquals(2, container.getChildCount());
        // The count stays at 2 and the refresh view keeps index 0, so the new page's view took the
        // old page's place.
        assertSame(refreshView, container.getChildAt(0));
    }
}
