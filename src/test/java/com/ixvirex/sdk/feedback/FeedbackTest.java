/*
 * Opens the feedback screen through the app's advice entry, sends a feedback and checks the listed
 * row. It then has the test server reply and checks that the reloaded list shows that reply.
 * Results land on the main looper after network work, so each wait polls a condition and runs the
 * looper between checks.
 */
package com.ixvirex.sdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.common.ActivitySwitcher;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SdkService;

/** The mine page's advice entry: the feedback screen sends a feedback and shows the reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Runs up to 250 rounds of a 20 ms sleep followed by the queued main-looper tasks, about five
     * seconds in all. It then fails unless the condition holds.
     */
    private static void awaitOnMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.getAsBoolean());
    }

    private static String replyShown(DroiFeedbackActivity activity, int row, int textId) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Builds the row with no view to reuse, so the text comes straight from the adapter's
        // current data, not from a child already laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void adviceEntrySendsFeedbackAndShowsTheReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivitySwitcher.entryAdviceActivity(app, 1024);
        // entryAdviceActivity only records a start, so that intent is used to build the real
        // feedback activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        final DroiFeedbackActivity activity = Robolectric.buildActivity(DroiFeedbackActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.droi_feedback_content)).setText("直播间经常卡顿");
        ((EditText) activity.findViewById(R.id.droi_feedback_contact)).setText("13800000000");
        activity.findViewById(R.id.droi_feedback_send).performClick();
        awaitOnMain(() -> activity.findViewById(android.R.id.list) != null
                && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 1);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("直播间经常卡顿", replyShown(activity, 0, R.id.droi_feedback_content_textview));
        assertEquals("暂无回复", replyShown(activity, 0, R.id.droi_feedback_reply_textview));

        // feedbackIds looks up what the server stored for 1024, the id given to
        // entryAdviceActivity.
        List<Integer> ids = SdkService.get().feedbackIds("1024");
        SdkService.get().reply(ids.get(0), "已优化线路，请再试试");
        // Once the reply is stored, the test goes back, clicks submit_btn and waits until row 0
        // shows the reply text instead of the placeholder.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.droi_feedback_submit_btn).performClick();
        awaitOnMain(() -> activity.findViewById(android.R.id.list) != null
                && ((ListView) activity.findViewById(android.R.id.list)).getCount() == 1
                && "已优化线路，请再试试".equals(replyShown(activity, 0, R.id.droi_feedback_reply_textview)));
    }
}
