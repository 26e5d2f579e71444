/*
 * Runs DataManager's update check against the server that Screens sets up, then reads back the
 * UpdateData it stores. Each test starts from freshProcess. check() clears a shared done flag,
 * starts initUpdateInfoWithHttp, and waits for the callback before reading getUpdateData, so the
 * flag must be cleared before every call. checkWithLists edits the version lists in the served
 * config and registers the edited JSON again with answer before it checks.
 */
package com.solrorel.live.yese;

import static com.solrorel.live.yese.Screens.answer;
import static com.solrorel.live.yese.Screens.freshProcess;
import static com.solrorel.live.yese.Screens.restoreHttp;
import static com.solrorel.live.yese.Screens.server;
import static com.solrorel.live.yese.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.UpdateData;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update check's reading of the server's config: the flag from the channel's forced and
 * normal version lists (this build is version 107), and the fields a channel leaves out taken from
 * the general block.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A one-element array lets the lambda below write to it: the callback sets it and waitUntil
     * polls it.
     */
    private final boolean[] mDone = new boolean[1];
    private final DataManager.IHttpConnectResCallback mCallback = ok -> mDone[0] = ok;

    @Before
    public void fresh() {
        freshProcess();
    }

    @Test
    public void aVersionInTheNormalListIsAdvisedWithTheGeneralTitleAndName() throws Exception {
        JSONObject config = server("/config/android/latest");
        UpdateData update = check();
        // 2 is the advised case, and the list test below expects 1 for forced and 0 for not
        // offered.
        assertEquals(2, update.getFlag());
        assertEquals(config.getJSONObject("selfupdate").getString("title"), update.getTitle());
        assertEquals(config.getJSONObject("selfupdate").getString("verName"), update.getVerName());
        // The same config also carries the sensitive-word version, which the update check stores
        // in getSensitiveData.
        assertEquals(config.getJSONObject("sensitive").getInt("version"),
                DataManager.getInstance(RuntimeEnvironment.getApplication()).getSensitiveData().getVersion());
    }

    @Test
    public void aVersionInTheForcedListIsForcedAndOneInNeitherIsNotOffered() throws Exception {
        // 107 is in the forced list, so the result is 1 even though the normal list is not empty.
        assertEquals(1, checkWithLists("100,107", "108"));
        restoreHttp();
        // 107 is in neither list here. "1070" starts with the digits 107 but is a different entry,
        // so only a whole-entry match gives the expected 0.
        assertEquals(0, checkWithLists("100", "103,1070"));
    }

    private int checkWithLists(String forced, String normal) throws Exception {
        JSONObject config = server("/config/android/latest");
        // The channel block is named cyingyh11, and each list is a comma-separated string.
        config.getJSONObject("selfupdate").getJSONObject("cyingyh11").put("forced", forced).put("normal", normal);
        // The edited config is registered for the config path, so the next check reads these
        // lists.
        answer("config/android/latest", new ArrayList<>(), config.toString());
        return check().getFlag();
    }

    private UpdateData check() {
        // Cleared first so waitUntil does not return at once on an earlier call's true.
        mDone[0] = false;
        DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        dataManager.initUpdateInfoWithHttp(mCallback);
        // A failed check passes false and leaves the flag unset, so the wait itself is where a
        // failure shows up.
        waitUntil(() -> mDone[0]);
        return dataManager.getUpdateData();
    }
}
