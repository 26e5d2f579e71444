/*
 * Drives the analytics SDK's event, error and crash-log uploads and checks what the test
 * collection server SdkService received. Each test notes how many messages were already collected,
 * triggers the SDK, then polls for a new message of the expected type. The crash test first lays
 * out on disk what a crash would leave.
 */
package com.ixvirex.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvirex.sdk.core.AnalyticsCoreHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SdkService;

/** The analytics SDK's messages reach the replacement collection server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before each test so the SDK's sender works with the test application's context.
        DataSender.context = context;
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds) and returns the first match. It
     * looks only at messages after index before, so a message of the same type from an earlier
     * test cannot satisfy it.
     */
    private static SdkService.Collected awaitMessage(String type, int before) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            List<SdkService.Collected> all = SdkService.get().collected();
            for (SdkService.Collected c : all.subList(before, all.size())) {
                if (c.type.equals(type)) {
                    return c;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type + " message");
    }

    @Test
    public void postedEventReachesTheServer() throws Exception {
        int before = SdkService.get().collected().size();
        // The arguments appear in the m05 body: the event id as eid, the last argument 2 as num,
        // the time 1234 as t, and the map as the first kv entry.
        new EventManager(context, "live_share", 1, Collections.singletonMap("room", "1024"), 2).postEvent(1234L);

        JsonObject mc = awaitMessage("m05", before).body.getAsJsonObject("mc");
        assertEquals("live_share", mc.get("eid").getAsString());
        assertEquals(2, mc.get("num").getAsInt());
        assertEquals(1234L, mc.get("t").getAsLong());
        assertEquals("1024", mc.getAsJsonArray("kv").get(0).getAsJsonObject().get("room").getAsString());
        assertEquals(AnalyticsCoreHelper.getDeviceId(), mc.get("did").getAsString());
    }

    @Test
    public void postedErrorReachesTheServer() throws Exception {
        int before = SdkService.get().collected().size();
        // The trace holds a newline, a tab and Chinese text, so comparing the decoded st field
        // checks that all three survive the round trip.
        new ErrorManager(context).postError("java.lang.NullPointerException\n\tat 直播", 99L);

        assertEquals("java.lang.NullPointerException\n\tat 直播", awaitMessage("m07", before).decoded("st"));
    }

    @Test
    public void writtenLogIsUploadedWithACrashReport() throws Exception {
        LoggerManager.init();
        LoggerManager.writeLog(Log.INFO, "Room", "entered 1024");
        File log = new File(FileUtils.getRootDir(), "logger/logger.log.0");
        // The log file shows up only after writeLog returns, so the test waits up to about five
        // seconds for it.
        for (int i = 0; i < 250 && !log.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(FileUtils.readFile(log.getPath()).endsWith(" I/Room: entered 1024\n"));

        // What the SDK's crash handler leaves: the crash report and the logs kept with it.
        File kept = new File(FileUtils.getRootDir(), "ziplogger/crash1");
        kept.mkdirs();
        FileUtils.moveFile(log.getPath(), new File(kept, "logger.log.0").getPath());
        new File(FileUtils.getRootDir(), "crashlog").mkdirs();
        FileUtils.appendText(FileUtils.getRootDir() + "/crashlog/crash1", "{\"mt\":\"m06\",\"mc\":{\"st\":\"trace\"}}");
        int before = SdkService.get().collected().size();
        // postCrashLog is expected to pick up the crashlog entry crash1 and the logs kept under
        // ziplogger/crash1. It should send them as one m06 message with the log text in plog and
        // leave crashlog empty.
        LoggerManager.postCrashLog();

        SdkService.Collected crash = awaitMessage("m06", before);
        assertTrue(crash.decoded("plog").endsWith(" I/Room: entered 1024\n"));
        assertFalse(FileUtils.hasFiles(new File(FileUtils.getRootDir(), "crashlog")));
    }
}
