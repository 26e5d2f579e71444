/*
 * Builds the styled line for one chat message. Role prefixes, badge text from getBadgeTextFixById,
 * the sender name and the message are joined into one string. The whole line gets the chat colour,
 * and a click span returned by nameTypeClick covers exactly the name.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.common.textShow.BadgeDefine;

public class ChatImData extends ImBaseData
{
    private String mChatContent;//消息内容
    private String mSenderVsId;//发送者id
    private String mSenderName;//发送者昵称
    private String mShowerVsId;//当前直播间主播的Id
    private int[]  mBadgeList;//徽章id
    private boolean isSuperManager;//是否是超级管理员
    private int mSenderPowerType;//发送者权限类型

    public ChatImData(Context context, String chatContent, String senderVsId, String senderName, String showerVsId, int[] badgeList, boolean isSuperManager, int senderPowerType) {
        super(context);
        mChatContent = chatContent;
        mSenderVsId = senderVsId;
        mSenderName = senderName;
        mShowerVsId = showerVsId;
        mBadgeList = badgeList;
        this.isSuperManager = isSuperManager;
        mSenderPowerType = senderPowerType;
    }

    @Override
    protected SpannableStringBuilder buildSpannableString() {
        SpannableStringBuilder ssb = null;
        try
        {
            //发送者是主播时 type = true
            boolean type = false;
            // A null sender id throws here. The exception is caught below, which calls cancelShow.
            if(mSenderVsId.equals(mShowerVsId))
                type = true;

            BadgeTextFix fix = getBadgeTextFixById(mBadgeList);
            String sufName = "";//权限徽章(管理员/vip)
            // Super manager takes precedence: when it is set, the vip or room-manager text is not
            // used, whatever the power type is.
            String preName = "";//管理员徽章(超级管理员)

            //根据不同类呢和权限发送者获取相应的前缀
            if(isSuperManager)
                preName = BadgeDefine.getTextForSuperManagerBadge();
            else if(mSenderPowerType == 1)
                sufName = BadgeDefine.getTextForRoomVipBadge();
            else if(mSenderPowerType == 2)
                sufName = BadgeDefine.getTextForRoomManagerBadge();

            //主播徽章
            String wrapStr = "";
            try{
                // This repeats the sender-is-host test so that the host badge text is placed in
                // front of the name.
                if(mShowerVsId.equals(mSenderVsId))
                {
                    wrapStr = BadgeDefine.getActorBadgeText();
                }
            }catch (Exception ignore){}

            // The order of these pieces must match the sum used for nameStartIndex below, or the
            // click span will cover the wrong characters.
            String usePrepose = preName+wrapStr+fix.firstPreText+sufName+fix.preText+mSenderName+ fix.sufText;
            String textContent = usePrepose + ": "+mChatContent;

             ssb = new SpannableStringBuilder(textContent);
            //设置整个文本的颜色
            ForegroundColorSpan defaultSpan = new ForegroundColorSpan(mColorChatText);
            ssb.setSpan(defaultSpan, 0, textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //对昵称部分设置自定义点击事件
            int nameStartIndex = preName.length()+wrapStr.length()+fix.firstPreText.length()+sufName.length()+fix.preText.length();
            // Worked example: with preName empty, a 2-char wrapStr, empty firstPreText, a 3-char
            // sufName and empty preText, the name starts at index 5 and its span ends at 5 plus
            // the name length.
            ssb.setSpan(nameTypeClick(type, String.valueOf(mSenderVsId), isSuperManager), nameStartIndex, nameStartIndex + mSenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            // If the failure comes after ssb is built, the partly styled text is still returned
            // after cancelShow.
            cancelShow();
        }

        return ssb;
    }
}
