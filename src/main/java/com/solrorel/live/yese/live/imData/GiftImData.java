/*
 * Builds the styled line for a gift message. It is the sender name followed by the gift text
 * formatted with the gift name and count. Gift id 5 produces no line at all; for any other gift
 * the whole line gets the gift colour and the name part also gets the sender colour.
 */
package com.solrorel.live.yese.live.imData;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.solrorel.live.yese.R;

public class GiftImData extends ImBaseData
{
    private String mMsgContext;
    //途中赋值的内容
    private String mGiftName;//礼物名称
    private int mGiftId;//发送礼物id
    private int mGiftNum;//发送礼物数量
    private String mGiftUrl;//礼物Url
    private String mSenderId;//发送者Id
    private String mSenderName;//发送者姓名
    private String mSenderIconUrl;//发送者头像Url
    private String mShowerName;//主播姓名
    private String mShowerRoomId;//直播间id

    public GiftImData(Context context, String giftName, int giftId, int giftNum, String giftUrl, String senderId, String senderName, String senderIconUrl, String showerName, String showerRoomId) {
        super(context);
        mGiftName = giftName;
        mGiftId = giftId;
        mGiftNum = giftNum;
        mGiftUrl = giftUrl;
        mSenderId = senderId;
        mSenderName = senderName;
        mSenderIconUrl = senderIconUrl;
        mShowerName = showerName;
        mShowerRoomId = showerRoomId;
    }

    @Override
    protected SpannableStringBuilder buildSpannableString() {
        SpannableStringBuilder ssb = null;
        try
        {
            //id 为 5 的礼物不显示消息
            if(mGiftId == 5){
                // For gift id 5 no text is built, and null is returned after cancelShow.
                cancelShow();
                ssb = null;
            }else{
                //消息格式: 发送者名字 + 送礼文案
                mMsgContext = String.format(mContext.getResources().getString(R.string.player_send_gift_msg_content),mGiftName,mGiftNum);
                ForegroundColorSpan defaultSpan = new ForegroundColorSpan(mColorSenderName);
                // The name comes first, so the name part of the string is simply the range from 0
                // to the name's length.
                String textContent = mSenderName+mMsgContext;
                ssb = new SpannableStringBuilder(textContent);
                ForegroundColorSpan fColor = new ForegroundColorSpan(mColorGiftMsg);
                ssb.setSpan(fColor,0,textContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This is added after the whole-line span, so the first mSenderName.length()
                // characters carry both colour spans.
                ssb.setSpan(defaultSpan, 0, mSenderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e){
            // A null sender name or a formatting failure ends up here.
            cancelShow();
        }
        return ssb;
    }
}
