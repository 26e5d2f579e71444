/*
 * Starts ShareActivity with the extras PlayerActivity's share button passes and follows one QQ
 * share and one WeChat share. For QQ, the test runs the started AssistActivity itself and hands
 * its result back, so the sheet sees a finished share. For WeChat, the test only checks the
 * activity started from the app and that the sheet closes.
 */
package com.solrorel.live.yese.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The share sheet started as PlayerActivity's share button starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends PlayerTestBase {

    /**
     * Uses the same extras PlayerActivity puts on its share intent: room id, actor name and avatar
     * URL.
     */
    private ShareActivity sheet() {
        Intent intent = new Intent(mApp, ShareActivity.class);
        intent.putExtra("roomId", "20001");
        intent.putExtra("showName", "小美");
        intent.putExtra("avatarUrl", stubserver.StubServer.start() + "/img/user-10001.png");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void qqShareSendsTheRoomLinkAndSaysItWorked() {
        ShareActivity sheet = sheet();

        sheet.findViewById(R.id.share_qq_friends_btn).performClick();
        // The QQ share is started for a result, and its share parameters travel in a bundle under
        // KEY_PARAMS.
        ShadowActivity.IntentForResult toQQ = shadowOf(sheet).getNextStartedActivityForResult();
        Bundle params = toQQ.intent.getBundleExtra(AssistActivity.KEY_PARAMS);
        assertTrue(params.getString("targetUrl"), params.getString("targetUrl").endsWith("&roomId=20001"));
        assertTrue(params.getString("summary"), params.getString("summary").contains("小美"));
        ShadowActivity qq = shadowOf(Robolectric.buildActivity(AssistActivity.class, toQQ.intent).create().get());
        // The result AssistActivity set on create is delivered back to the sheet, which then shows
        // the success toast and finishes.
        shadowOf(sheet).receiveResult(toQQ.intent, qq.getResultCode(), qq.getResultIntent());

        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void weChatShareGoesToWeChatAndClosesTheSheet() {
        ShareActivity sheet = sheet();
        // The WeChat friends label must fit on one line.
        assertEquals(1, ((TextView) sheet.findViewById(R.id.share_weixin_friends_btn)).getLineCount());

        sheet.findViewById(R.id.share_weixin_friends_group_btn).performClick();

        // The WeChat start is recorded on the application, not on the sheet, so it is read from
        // shadowOf(mApp).
        Intent fromWeChat = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        assertTrue(sheet.isFinishing());
    }
}
