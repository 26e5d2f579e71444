/*
 * Builds and caches the styled text of one live-room chat message. Subclasses supply
 * buildSpannableString, and getSpanStrBuilder runs it once and keeps the result. Chat colors are
 * loaded from resources into static fields when the first instance is constructed, and every
 * subclass then reads them. nameTypeClick makes clickable, colored name spans that report the
 * clicked id to this message's listener. The two badge helpers sort badge codes by numeric range
 * into prefix and suffix text.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;

import java.util.ArrayList;

public abstract class ImBaseData {
    /**
     * These are resolved color values and stay zero until initChatColor has run; because they are
     * static, they are set once and shared by every subclass's spans.
     */
    protected static int mColorSenderName = 0;
    protected static int mColorWelcomeText = 0;
    protected static int mColorSystemMain = 0;
    protected static int mColorRoseText = 0;
    protected static int mColorRoseGotLevelText = 0;
    protected static int mColorPrizeGotText = 0;
    protected static int mColorChatText = 0;
    protected static int mColorGiftMsg = 0;
    protected static int mColorShowerName = 0;

    private static boolean isColorInited = false;

    private boolean isAvailable = true;

    /**
     * Reads the colors only on the first call, and later calls keep those first values, even with
     * a different Context, because the static flag stays set.
     */
    public static void initChatColor(Context mContext) {
        if (!isColorInited) {
            mColorSenderName = mContext.getResources().getColor(R.color.text_color_chat_sender_name);
            mColorWelcomeText = mContext.getResources().getColor(R.color.text_color_welcome_show_text);
            mColorSystemMain = mContext.getResources().getColor(R.color.text_color_system_text);
            mColorRoseText = mContext.getResources().getColor(R.color.text_color_rose_text);
            mColorRoseGotLevelText = mContext.getResources().getColor(R.color.text_color_rose_got_level_chat_msg);
            mColorPrizeGotText = mContext.getResources().getColor(R.color.text_color_prize_got_msg);
            mColorChatText = mContext.getResources().getColor(R.color.text_color_chat_text);
            mColorGiftMsg = mContext.getResources().getColor(R.color.text_color_gift_msg);
            mColorShowerName = mContext.getResources().getColor(R.color.text_color_shower_name);
            isColorInited = true;
        }
    }

    protected Context mContext;

    ImBaseData(Context context) {
        this.mContext = context;
        // Calling it here makes sure the colors are loaded before any subclass builds spans.
        initChatColor(mContext);
    }

    /**
     * Nothing in this class sets the flag back to true, so once a message is cancelled it stays
     * unavailable.
     */
    protected void cancelShow() {
        isAvailable = false;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    private SpannableStringBuilder mSpanStrBuilder = null;

    /**
     * A build that returns null leaves the cache empty, so the next call runs buildSpannableString
     * again.
     */
    public SpannableStringBuilder getSpanStrBuilder() {
        if (mSpanStrBuilder == null) {
            mSpanStrBuilder = buildSpannableString();
        }
        return mSpanStrBuilder;
    }

    public void setNameOnClickListener(NameClickListener listener) {
        this.mNameClickListener = listener;
    }

    /**
     * Colors the name with the shower color when isActor is true and the sender color otherwise,
     * with no underline. The listener field is read at click time, so a listener set after the
     * text was built still gets clicks.
     */
    public ClickableSpan nameTypeClick(final boolean isActor, final String clickNameId, final boolean isSupermananger) {
        return new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                if (isActor) {
                    ds.setColor(mColorShowerName);
                } else {
                    ds.setColor(mColorSenderName);
                }
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (mNameClickListener != null) {
                    mNameClickListener.onClick(clickNameId, isSupermananger);
                }
            }
        };
    }

    /**
     * Sorts badges that are in use by numeric code: 700 and up go to firstPreText, 200-399 to
     * preText, and 400-499 then 500-699 to sufText, while codes below 200 add nothing. For
     * example, codes 512, 405, 701 and 150 give firstPreText of 701, an empty preText and a
     * sufText of 405 followed by 512. A code that is not an integer makes parseInt throw
     * NumberFormatException out of this method.
     */
    protected BadgeTextFix getBadgeTextFix(ArrayList<BadgeData> badgeList) {
        String firstPre = "", secondPre = "", firstSuf = "", secondSuf = "";
        for (BadgeData badgeData : badgeList) {
            if (!badgeData.isInUse())
                continue;
            int badgeCode = Integer.parseInt(badgeData.getBadgeCode());
            if (badgeCode >= 700) {
                firstPre += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
            } else if (badgeCode < 400 && badgeCode >= 200) {
                secondPre += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
            } else if (badgeCode < 500 && badgeCode >= 400) {
                firstSuf += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
            } else if (badgeCode < 700 && badgeCode >= 500) {
                secondSuf += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
            }
        }

        BadgeTextFix fixData = new BadgeTextFix();
        fixData.firstPreText = firstPre;
        fixData.preText = secondPre;
        fixData.sufText = firstSuf + secondSuf;
        return fixData;
    }

    /**
     * Uses the same ranges and order as getBadgeTextFix, but takes raw codes without an in-use
     * check and turns each code back into a string for the lookup.
     */
    protected BadgeTextFix getBadgeTextFixById(int[] badgeList) {
        String firstPre = "", secondPre = "", firstSuf = "", secondSuf = "";
        for (int code : badgeList) {
            Integer badgeCode = code;
            if (badgeCode >= 700) {
                firstPre += BadgeDefine.getTextByBadgeId(Integer.toString(badgeCode));
            } else if (badgeCode < 400 && badgeCode >= 200) {
                secondPre += BadgeDefine.getTextByBadgeId(Integer.toString(badgeCode));
            } else if (badgeCode < 500 && badgeCode >= 400) {
                firstSuf += BadgeDefine.getTextByBadgeId(Integer.toString(badgeCode));
            } else if (badgeCode < 700 && badgeCode >= 500) {
                secondSuf += BadgeDefine.getTextByBadgeId(Integer.toString(badgeCode));
            }
        }
        BadgeTextFix fixData = new BadgeTextFix();
        fixData.firstPreText = firstPre;
        fixData.preText = secondPre;
        fixData.sufText = firstSuf + secondSuf;
        return fixData;
    }

    protected class BadgeTextFix {
        String firstPreText;
        String preText;
        String sufText;
    }

    public interface NameClickListener {
        void onClick(String nameId, boolean isSuperManager);
    }

    private NameClickListener mNameClickListener;

    protected abstract SpannableStringBuilder buildSpannableString();
}
