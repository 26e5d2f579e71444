/*
 * Runs SmileyParser.replace over text holding an emoticon's own string resource and a bracketed
 * badge code, with a size of 40, and checks the spans attached. The images are spans over the
 * original characters, one per token in order of appearance, and the text itself is not changed.
 */
package com.solrorel.live.yese.common.textShow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;

import org.robolectric.RuntimeEnvironment;

import com.solrorel.live.yese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat text with an emoticon and a badge, as ChatViewWrapper shows it: each becomes one image
 * centred on the line, the plain text around them stays.
 */
@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

    @Test
    public void emoticonAndBadgeTextBecomeCentredImages() {
        Context context = RuntimeEnvironment.getApplication();
        String smile = context.getString(R.string.emoticon_weixiao);
        String text = "hi" + smile + "[badge200]!";

        Spanned shown = (Spanned) SmileyParser.getInstance(context).replace(text, 40);

        VerticalImageSpan[] spans = shown.getSpans(0, shown.length(), VerticalImageSpan.class);
        assertEquals(2, spans.length);
        // "hi" takes offsets 0 and 1, so the emoticon span starts at 2 and covers exactly its own
        // characters.
        assertEquals(2, shown.getSpanStart(spans[0]));
        assertEquals(2 + smile.length(), shown.getSpanEnd(spans[0]));
        // The size argument sets the drawable's height: 40 passed in, 40 high.
        assertEquals(40, spans[1].getDrawable().getBounds().height());
        // The spans only overlay the characters; the string content is unchanged.
        assertEquals(text, shown.toString());
    }
}
