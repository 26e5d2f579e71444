/*
 * Formats the chat line saying a user reached a rose level, colors the level tag and the rose
 * count, and makes the user name clickable. Failures are caught and mark the message unavailable.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.R;

public class RoseGotImData extends ImBaseData {
    private boolean isSuperManager;
    private int mGotLevel;
    private int mGotNum;
    private String mGotUserName;
    private String mGotUserVsId;

    public RoseGotImData(Context context, int gotLevel, int gotNum, String userName, String userVsId, boolean isSuperManager) {
        super(context);
        this.mGotLevel = gotLevel;
        this.mGotNum = gotNum;
        this.mGotUserName = userName;
        this.mGotUserVsId = userVsId;
        this.isSuperManager = isSuperManager;
    }

    @Override
    protected SpannableStringBuilder buildSpannableString() {
        SpannableStringBuilder ssb = null;
        try {
            ForegroundColorSpan roseGotLevelTextSpan = new ForegroundColorSpan(mColorRoseText);

            ForegroundColorSpan levelSpan = new ForegroundColorSpan(mColorRoseGotLevelText);
            ForegroundColorSpan numSpan = new ForegroundColorSpan(mColorRoseGotLevelText);

            // The resource string takes the user name, the level and the count in that order.
            String text = String.format(mContext.getString(R.string.chat_rose_level_complete_msg), mGotUserName, mGotLevel, mGotNum);

            ssb = new SpannableStringBuilder(text);
            ssb.setSpan(roseGotLevelTextSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int userNameStartIndex = text.indexOf(mGotUserName);
            String levelStr = "LV" + Integer.toString(mGotLevel);
            // The "LV" tag is searched for only after the name, so a name that itself contains,
            // say, LV3 is not matched.
            int levelTextIndex = text.indexOf(levelStr, userNameStartIndex + mGotUserName.length());
            ssb.setSpan(levelSpan, levelTextIndex, levelTextIndex + levelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String pretext = mContext.getResources().getString(R.string.congratulations);
            // The clickable range starts at the length of the congratulations string, so it covers
            // the name only when the formatted text begins with that string followed directly by
            // the name.
            ssb.setSpan(nameTypeClick(false, mGotUserVsId, isSuperManager), pretext.length(), pretext.length() + mGotUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(levelSpan, levelTextIndex, levelTextIndex + levelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Searching after the level tag keeps the count from matching digits inside it: with
            // level 12 and count 1, a search from the start would find the 1 in LV12.
            int roseNumStartIndex = text.indexOf(Integer.toString(mGotNum), levelTextIndex + levelStr.length());
            ssb.setSpan(numSpan, roseNumStartIndex, roseNumStartIndex + Integer.toString(mGotNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // The builder may already hold text and some spans at this point, and it is still
            // returned after the message is marked unavailable.
            cancelShow();
        }
        return ssb;
    }
}
