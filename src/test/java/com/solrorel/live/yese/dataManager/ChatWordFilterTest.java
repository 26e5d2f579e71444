/*
 * Runs the update check and then the sensitive-word download through DataManager. It compares the
 * message content that ImDataManager.sendMsgToRoom returns before and after the download. The
 * download needs the file URL that the update check stores in the sensitive data, so the two
 * requests run in that order, each awaited on its own flag.
 */
package com.solrorel.live.yese.dataManager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrorel.live.yese.FeatureOption;
import com.solrorel.sensitive.SimpleKWSeekerProcessor;

import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat text goes through the sensitive-word list the update check downloads: a listed word is
 * masked, other text passes, and without a list the message is sent as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWordFilterTest {
    /**
     * Index 0 holds the update check's result and index 1 the word list's; each callback writes
     * only its own slot.
     */
    private final boolean[] result = new boolean[2];
    private final DataManager.IHttpConnectResCallback updateDone = ok -> result[0] = ok;
    private final DataManager.IHttpConnectResCallback wordsDone = ok -> result[1] = ok;

    private static void await(boolean[] flags, int index) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about five seconds in all, then fails if the flag is
        // still false.
        for (int i = 0; i < 250 && !flags[index]; i++) {
            Thread.sleep(20);
        }
        assertEquals(true, flags[index]);
    }

    private static String sent(Context context, String text) {
        // Sends to room "1" with no send callback; only the content of the returned message is
        // used.
        return ImDataManager.getInstance(context).sendMsgToRoom(Conversation.ConversationType.CHATROOM, "1", text, "{}", null).getContent();
    }

    @Test
    public void listedWordIsMaskedOnceTheListIsDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Before any download there is no seeker for this word type, which is why the first send
        // goes out as typed.
        assertEquals(null, SimpleKWSeekerProcessor.newInstance(context).getKWSeeker(FeatureOption.KW_SEEKER_WORDTYPE));
        assertEquals("你是笨蛋吗", sent(context, "你是笨蛋吗"));

        DataManager dataManager = DataManager.getInstance(context);
        dataManager.initUpdateInfoWithHttp(updateDone);
        await(result, 0);
        dataManager.initSensitiveWordWithHttp(dataManager.getSensitiveData().getFileUrl(), wordsDone);
        await(result, 1);

        // The listed two-character word becomes two asterisks, and the rest of the sentence is
        // kept.
        assertEquals("你是**吗", sent(context, "你是笨蛋吗"));
        assertEquals("你好，主播", sent(context, "你好，主播"));
    }
}
