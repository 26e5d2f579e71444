/*
 * Starts ChatEditTextActivity with its text and show-type extras and taps send. It then checks the
 * result the page finishes with: the typed text and a send flag in keyboard mode, and a number
 * capped at 9999 in gift-count mode.
 */
package com.solrorel.live.yese.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrorel.live.yese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The full-screen chat edit page started with its extras, returning what was typed. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditTextActivityTest {

    private static ChatEditTextActivity open(String text, int showType) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The intent names the activity by package and class, and the page reads its initial text
        // and mode from these two extras.
        intent.setClassName("com.solrorel.live.yese", ChatEditTextActivity.class.getName());
        intent.putExtra(ChatEditTextActivity.EXTRA_KEY_EDIT_TEXT, text);
        intent.putExtra(ChatEditTextActivity.EXTRA_SHOW_TYPE, showType);
        return Robolectric.buildActivity(ChatEditTextActivity.class, intent).setup().get();
    }

    @Test
    public void returnsTheEditedTextWithTheSendClick() {
        ChatEditTextActivity page = open("你好", ChatEditTextActivity.SHOW_TYPE_KEYBOARD);
        EditText edit = (EditText) page.findViewById(R.id.chat_edit_view);
        assertEquals("你好", edit.getText().toString());

        edit.append("呀");
        page.findViewById(R.id.chat_send_btn).performClick();

        ShadowActivity shadow = shadowOf(page);
        assertTrue(page.isFinishing());
        // A send finishes the page with RESULT_FIRST_USER. The extra holds the prefilled text plus
        // what was typed, "你好" + "呀".
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        assertEquals("你好呀", shadow.getResultIntent().getCharSequenceExtra(ChatEditTextActivity.EXTRA_KEY_EDIT_TEXT).toString());
        assertTrue(shadow.getResultIntent().getBooleanExtra(ChatEditTextActivity.EXTRA_SEND_CLICK, false));
    }

    @Test
    public void giftCountModeReturnsTheNumberCappedAt9999() {
        // In gift-count mode there is no starting text, so a null text extra is passed.
        ChatEditTextActivity page = open(null, ChatEditTextActivity.SHOW_TYPE_GIFT_NUM);
        EditText edit = (EditText) page.findViewById(R.id.chat_edit_view);

        edit.setText("12345");
        page.findViewById(R.id.chat_send_btn).performClick();

        // A typed 12345 is clamped in the field itself to 9999, and 9999 is also returned as the
        // int extra.
        assertEquals("9999", edit.getText().toString());
        assertEquals(9999, shadowOf(page).getResultIntent().getIntExtra(ChatEditTextActivity.EXTRA_GIFT_NUM, 0));
    }
}
