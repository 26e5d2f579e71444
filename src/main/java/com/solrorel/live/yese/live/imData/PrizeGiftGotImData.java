/*
 * Formats the prize-won chat line from the sender name, the lucky gift name and the prize count,
 * then colors it and makes the sender name clickable. Any exception during the build marks the
 * message unavailable and returns null.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.R;

public class PrizeGiftGotImData extends ImBaseData {
    private String mSenderName;
    private String mSenderVsId;
    private String mLuckyGiftName;
    private int mPrizeNum;
    private boolean isSuperManager;

    public PrizeGiftGotImData(Context context, String senderName, String senderVsId, String luckyGiftName, int prizeNum, boolean isSuperManager) {
        super(context);
        this.mSenderVsId = senderVsId;
        this.mSenderName = senderName;
        this.mLuckyGiftName = luckyGiftName;
        this.mPrizeNum = prizeNum;
        this.isSuperManager = isSuperManager;
    }

    @Override
    protected SpannableStringBuilder buildSpannableString() {
        try {
            // The resource string takes the name, the gift name and the count in that order, and
            // every span offset below is found by searching this formatted result.
            String text = String.format(mContext.getResources().getString(R.string.chat_prize_got_msg), mSenderName, mLuckyGiftName, mPrizeNum);
            ForegroundColorSpan textSpan = new ForegroundColorSpan(mColorPrizeGotText);
            ForegroundColorSpan preSpan = new ForegroundColorSpan(mColorRoseText);
            ForegroundColorSpan numSpan = new ForegroundColorSpan(mColorGiftMsg);

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(textSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // If the name is not in the text, indexOf gives -1 and setSpan throws, which ends in
            // the catch below.
            int senderNameIndex = text.indexOf(mSenderName);
            ssb.setSpan(nameTypeClick(false, mSenderVsId, isSuperManager), senderNameIndex, senderNameIndex + mSenderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Recolors the first two characters with the rose text color, laid over the whole-text
            // color set above.
            ssb.setSpan(preSpan, 0, 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Takes the first place the count's digits appear anywhere in the text, e.g. the
            // string "50" for a count of 50.
            int prizeNumStartIndex = text.indexOf(Integer.toString(mPrizeNum));
            ssb.setSpan(numSpan, prizeNumStartIndex, prizeNumStartIndex + Integer.toString(mPrizeNum).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        } catch (Exception e) {
            cancelShow();
        }
        return null;
    }
}
