/*
 * Builds the styled welcome line shown when someone enters the room. The sender name is put into a
 * string resource, and the name is found again in the result so it can be made clickable. The text
 * before and after the name gets the welcome colour.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.R;

public class EntryRoomImData extends ImBaseData
{
    private String mSenderName;//发送者昵称
    private String mSenderVsId;//发送者vsId
    private boolean isSuperManager;//是否是超级管理员

    public EntryRoomImData(Context context, String senderName, String senderVsId, boolean isSuperManager) {
        super(context);
        mSenderName = senderName;
        mSenderVsId = senderVsId;
        this.isSuperManager = isSuperManager;
    }

    @Override
    protected SpannableStringBuilder buildSpannableString() {
        SpannableStringBuilder ssb = null;
        try
        {
            String msgContent = String.format(mContext.getResources().getString(R.string.chat_welcome_to_live_room_msg), mSenderName);
            ssb = new SpannableStringBuilder(msgContent);
            // If the name cannot be found, it is treated as starting at index 0, so the click span
            // then covers the first name-length characters.
            int nameIndex = msgContent.indexOf(mSenderName);
            if(nameIndex == -1) nameIndex = 0;
            int msgLength = msgContent.length();

            //设置名字部分样式
            ForegroundColorSpan senderNameSpan = new ForegroundColorSpan(mColorSenderName);
            // The click handler is always given false for the host flag, because an entry message
            // never treats the sender as the host.
            ssb.setSpan(nameTypeClick(false, mSenderVsId, isSuperManager), nameIndex, nameIndex + mSenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置其他文本样式
            ForegroundColorSpan preSpan = new ForegroundColorSpan(mColorWelcomeText);
            ForegroundColorSpan sufSpan = new ForegroundColorSpan(mColorWelcomeText);
            // With nameIndex 0, this span has zero length and only the text after the name is
            // coloured.
            ssb.setSpan(preSpan, 0, nameIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(sufSpan, nameIndex + mSenderName.length(), msgLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            cancelShow();
        }
        return ssb;
    }
}
