/*
 * Builds ChatMessageData from a Rong TextMessage whose extra carries a sender card and a badge
 * list, then checks the rendered line and the clickable span over the name. The helpers write the
 * extra JSON by hand, so each test controls exactly which badges and user fields the parser sees.
 */
package com.solrorel.live.yese.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;

import com.solrorel.live.yese.player.data.ChatMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.message.TextMessage;

/** A chat line built from a received text message: badge texts around the name, the name link. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageDataTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Returns one badge object for the ubList array; only code and inUse vary, and the first test
     * shows that a badge with inUse 0 (code 401) is left out of the line.
     */
    private static String badge(String code, int inUse) {
        return "{\"id\":1,\"code\":\"" + code + "\",\"type\":1,\"inUse\":" + inUse + ",\"isSet\":1,\"name\":\"b\","
                + "\"pic_src\":\"\",\"remark\":\"\",\"createTime\":\"\",\"validTime\":\"null\"}";
    }

    /**
     * The extra nests the card under userInfo and the badges under ubList; an empty badges string
     * gives an empty array.
     */
    private ChatMessageData line(String userInfo, String badges) {
        TextMessage message = TextMessage.obtain("晚上好");
        message.setExtra("{\"userInfo\":" + userInfo + ",\"ubList\":[" + badges + "]}");
        return new ChatMessageData(mContext, message);
    }

    /** The text the name link covers. */
    private static String linked(ChatMessageData data) {
        SpannableStringBuilder text = data.getChatSpanStrBuilder();
        // Takes the first ClickableSpan found, so these tests rely on the name link being the only
        // or the first span in the line.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void badgesGoBeforeAndAfterTheNameInTheirGroupsAndTheLinkCoversTheName() {
        ChatMessageData data = line("{\"nickName\":\"阿杰\",\"vsId\":10002,\"powerType\":1}",
                badge("700", 1) + "," + badge("205", 1) + "," + badge("400", 1) + "," + badge("500", 1) + ","
                        + badge("801", 1) + "," + badge("401", 0));

        assertTrue(data.isChatDataAvalible());
        // Expected order: badge 700, then the room VIP text, then 205, then the space and the
        // name, then 400, 500 and 801, then ": " and the content.
        assertEquals("[badge700]" + com.solrorel.live.yese.common.textShow.BadgeDefine.getTextForRoomVipBadge()
                        + "[badge205] 阿杰[badge400][badge500][badge801]: 晚上好",
                data.getChatSpanStrBuilder().toString());
        // The link covers the leading space as well as the name, so " 阿杰" is compared and not
        // "阿杰".
        assertEquals(" 阿杰", linked(data));
    }

    @Test
    public void aPlainLineLinksTheNameAndASuperManagerGetsItsBadgeFirst() {
        assertEquals(" 糖糖", linked(line("{\"nickName\":\"糖糖\",\"vsId\":10003}", "")));

        // A card with userType 11 is expected to put the super manager badge text ahead of every
        // other badge, here 700.
        ChatMessageData manager = line("{\"nickName\":\"巡查员\",\"vsId\":10005,\"userType\":11}", badge("700", 1));
        String text = manager.getChatSpanStrBuilder().toString();
        assertTrue(text, text.startsWith(com.solrorel.live.yese.common.textShow.BadgeDefine.getTextForSuperManagerBadge() + "[badge700]"));
        assertEquals(" 巡查员", linked(manager));
    }

    @Test
    public void aMessageWithoutASenderNameIsDropped() {
        // The card has a vsId but no nickName, which is enough to make the line unavailable.
        assertFalse(line("{\"vsId\":10002}", "").isChatDataAvalible());
    }
}
