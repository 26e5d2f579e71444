/*
 * Turns live-room chat text, gift, welcome, lucky-prize, rose-level and system notices into one
 * colored SpannableStringBuilder per message, with the sender's name usually made clickable. Each
 * constructor parses its own input format and fills only the fields that message kind needs. When
 * parsing fails, it sets an availability flag to false instead of throwing. Colors live in static
 * fields that initChatColor must fill before messages are built. For text messages,
 * getBadgeTextFix sorts badges by code range into text placed before and after the name, and
 * wrapperMessageExtra builds an extra JSON that the text-message constructor can read back.
 */
package com.solrorel.live.yese.player.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.dataManager.BadgeData;
import com.solrorel.live.yese.mine.data.MineData;

import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间聊天内容的数据处理，数据化内容用于显示
 */
public class ChatMessageData {

    //直播间用户信息提取
    public static final String KEY_SENDER_NAME = "nickName";
    /**
     * In a text message's extra JSON, nickName, userType, vsId and powerType are read from the
     * userInfo object, while the badge keys are read from the top level of the extra.
     */
    public static final String KEY_USER_INFO = "userInfo";
    public static final String KEY_USER_BADGE_LIST = "ubList";
    public static final String KEY_GROUP_BADGE = "ubGroupIcon";
    public static final String KEY_SHOWER_LEVEL_BADGE = "ubShowerLevel";
    public static final String KEY_USER_TITLE_BADGE = "ubUserTitle";
    public static final String KEY_USER_LEVEL_BADGE = "ubUserLevel";
    public static final String KEY_SENDER_VS_ID = "vsId";
    public static final String KEY_SENDER_POWER_TYPE = "powerType";
    public static final String KEY_SENDER_USER_TYPE = "userType";

    /**
     * Gift URL and count are set only by the gift-notice constructor and stay null or 0 for every
     * other message kind.
     */
    private String mGiftUrl;
    private int mGiftNum;
    /**
     * Sender vsId and userType default to 0 whenever the JSON omits them; only a userType of 11
     * sets the isSuperMananger flag.
     */
    private int mSenderVsId;
    private int mSenderUserType;

    private CharSequence mChatMsg;
    private SpannableStringBuilder mChatSpanStrBuilder;
    private String mSenderName;
    private String mSenderUrl;
    private ArrayList<BadgeData> mBadgeList;

    /**
     * Starts true and is cleared only when a constructor's parsing fails, or for gift id 5, so
     * callers check it before displaying the message.
     */
    private boolean isChatDataAvalible = true;
    private boolean isNeedGiftAnim = false;
    private int mGiftId;
    private String mShowerRoomId;
    private int mSenderPowerType;
    private String mShowerName;

    /**
     * Static and shared by all instances; they hold 0 (fully transparent) until initChatColor
     * runs.
     */
    public static int mColorSenderName;
    public static int mColorWelcomeText;
    public static int mColorSystemMain;
    public static int mColorRoseText;
    public static int mColorRoseGotLevelText;
    public static int mColorPrizeGotText;
    public static int mColorChatText;
    public static int mColorGiftMsg;
    public static int mColorShowerName;

    /**
     * Read when a name is clicked, not when the span is built, so it may be set after
     * construction.
     */
    private NameClickListener mNameClickListener;

    /**
     * Filled by the welcome constructor and, for id and message context, by the gift constructor.
     */
    private String mSenderId;
    private String mMsgContext;
    private int mSenderLevel;
    private int mLevelCode;
    private String mVehicleId;
    private String mAffectTime;

    public String getShowerName(){
        return mShowerName;
    }

    /**
     * 玩家礼物升级通知信息
     */
    public ChatMessageData(Context context, CommandNotificationMessage cnm) {
        // The data is a JSON array whose first object must hold userName, reciveLevel, giftNum and
        // userId. A missing key, bad JSON, or any indexOf below returning -1 (which makes setSpan
        // throw) falls into the catch and marks the message unavailable.
        String roseLevelData = cnm.getData();
        try {
            JSONArray giftJa = new JSONArray(roseLevelData);
            JSONObject roseLevelJo = giftJa.getJSONObject(0);
            String userName = roseLevelJo.getString("userName");
            int gotLevel = roseLevelJo.getInt("reciveLevel");
            int roseNum = roseLevelJo.getInt("giftNum");
            final String userId = roseLevelJo.getString("userId");
            mSenderUserType = roseLevelJo.has(KEY_SENDER_USER_TYPE)?roseLevelJo.getInt(KEY_SENDER_USER_TYPE):0;
            boolean isSuperMananger = mSenderUserType==11;

            ForegroundColorSpan roseGotLevelTextSpan = new ForegroundColorSpan(mColorRoseText);
            ForegroundColorSpan levelSpan = new ForegroundColorSpan(mColorRoseGotLevelText);
            ForegroundColorSpan numSpan = new ForegroundColorSpan(mColorRoseGotLevelText);
            String text = String.format(context.getString(R.string.chat_rose_level_complete_msg), userName, gotLevel, roseNum);
            mChatSpanStrBuilder = new SpannableStringBuilder(text);
            // The whole text gets the base rose color first; the narrower level, number and name
            // spans are laid over it.
            mChatSpanStrBuilder.setSpan(roseGotLevelTextSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int userNameStartIndex = text.indexOf(userName);
            String levelStr = "LV" + Integer.toString(gotLevel);
            // Searching from the end of the user name keeps an "LV" inside the name from matching.
            // For example, a name "LV5x" at level 5 would otherwise color part of the name instead
            // of the level.
            int levelTextIndex = text.indexOf(levelStr, userName.length() + userNameStartIndex);
            mChatSpanStrBuilder.setSpan(levelSpan, levelTextIndex, levelTextIndex + levelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //set listener
            String pretext = context.getResources().getString(R.string.congratulations);
            // The name's start is taken as the length of the congratulations string, not found by
            // search. This holds only while the format string begins with exactly that text
            // followed directly by the user name.
            mChatSpanStrBuilder.setSpan(nameTypeClick(false, userId,isSuperMananger), pretext.length(), pretext.length() + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mChatSpanStrBuilder.setSpan(levelSpan, levelTextIndex, levelTextIndex + levelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The rose count is searched after the level text. With level 5 and 5 roses, a search
            // from the start would find the "5" in "LV5"; starting after "LV5" finds the count
            // itself.
            int roseNumStartIndex = text.indexOf(Integer.toString(roseNum), levelStr.length() + levelTextIndex);
            mChatSpanStrBuilder.setSpan(numSpan, roseNumStartIndex, roseNumStartIndex + Integer.toString(roseNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            // Any failure leaves the builder partly styled or null, but the false flag tells
            // callers not to show it.
            isChatDataAvalible = false;
        }
    }

    /**
     * 文本消息
     */
    public ChatMessageData(Context context, TextMessage textMessage) {
        String chatContent = textMessage.getContent();
        String extra = textMessage.getExtra();
        // When no current room is known, showerInfoData stays null. The sender is then never
        // treated as the actor, and the actor level passed to getBadgeTextFix is 0.
        RoomInfo currRoomInfo = PlayerDataManager.getInstance(context).getCurrRoomInfo();
        ShowerInfoData showerInfoData = null;
        if (currRoomInfo != null) {
            showerInfoData = currRoomInfo.getShowerInfoData();
        }
        mChatMsg = chatContent;
        // The list is created before parsing, so getBadgeList is non-null for text messages even
        // when parsing fails.
        mBadgeList = new ArrayList<BadgeData>();
        JSONObject jo;
        try {
            jo = new JSONObject(extra);
            JSONObject userInfoJo = jo.getJSONObject(KEY_USER_INFO);
            mSenderName = userInfoJo.getString(KEY_SENDER_NAME);
            // If powerType is missing it defaults to 3, which matches neither power-badge branch
            // below, so no power badge is shown.
            mSenderUserType = userInfoJo.has(KEY_SENDER_USER_TYPE) ? userInfoJo.getInt(KEY_SENDER_USER_TYPE) : 0;
            mSenderVsId = userInfoJo.has(KEY_SENDER_VS_ID) ? userInfoJo.getInt(KEY_SENDER_VS_ID) : 0;
            mSenderPowerType = userInfoJo.has(KEY_SENDER_POWER_TYPE) ? userInfoJo.getInt(KEY_SENDER_POWER_TYPE) : 3;
            // get user badge
            boolean isActor = false;
            // The sender counts as the actor only when their vsId equals the room shower's mVsId.
            // A sender without a vsId (0) matches only a shower whose vsId is also 0.
            if (showerInfoData != null && mSenderVsId == showerInfoData.mVsId) {
                isActor = true;
            }

            // Non-actors collect the user-level badge, while actors collect the shower-level badge
            // instead, so at most one of the two is ever in the list.
            if (!isActor) {
                JSONObject userLevelBgJo = (jo.has(KEY_USER_LEVEL_BADGE) && !jo.isNull(KEY_USER_LEVEL_BADGE)) ? jo.getJSONObject(KEY_USER_LEVEL_BADGE) : null;
                if (userLevelBgJo != null) {
                    // Each badge is parsed in its own try, so one malformed badge is dropped
                    // without losing the message.
                    try {
                        BadgeData userLevelBadge = BadgeData.paserData(userLevelBgJo);
                        mBadgeList.add(userLevelBadge);
                    } catch (Exception e) {
                    }
                }
            }

            boolean isShowerBgAdded = false;
            boolean isNeedAddShowerBg = false;
            if (isActor) {
                JSONObject showerLevelBgJo = (jo.has(KEY_SHOWER_LEVEL_BADGE) && !jo.isNull(KEY_SHOWER_LEVEL_BADGE)) ? jo.getJSONObject(KEY_SHOWER_LEVEL_BADGE) : null;
                if (showerLevelBgJo != null) {
                    try {
                        BadgeData showerBadge = BadgeData.paserData(showerLevelBgJo);
                        mBadgeList.add(showerBadge);
                        isShowerBgAdded = true;
                    } catch (Exception e) {
                    }
                }
                // When the actor has no usable shower-level badge, getBadgeTextFix is asked to
                // build one from the room shower's level.
                if (!isShowerBgAdded) {
                    isNeedAddShowerBg = true;
                }
            }

            // Group, title and list badges are collected for every sender, in this order. That is
            // also the order their text is appended within each position group.
            JSONObject groupBgJo = (jo.has(KEY_GROUP_BADGE) && !jo.isNull(KEY_GROUP_BADGE)) ? jo.getJSONObject(KEY_GROUP_BADGE) : null;
            if (groupBgJo != null) {
                try {
                    BadgeData groupBadge = BadgeData.paserData(groupBgJo);
                    mBadgeList.add(groupBadge);
                } catch (Exception e) {
                }
            }
            JSONObject userTitleBgJo = (jo.has(KEY_USER_TITLE_BADGE) && !jo.isNull(KEY_USER_TITLE_BADGE)) ? jo.getJSONObject(KEY_USER_TITLE_BADGE) : null;
            if (userTitleBgJo != null) {
                try {
                    BadgeData userTitleBadge = BadgeData.paserData(userTitleBgJo);
                    mBadgeList.add(userTitleBadge);
                } catch (Exception e) {
                }
            }

            JSONArray ubListJa = (jo.has(KEY_USER_BADGE_LIST) && !jo.isNull(KEY_USER_BADGE_LIST)) ? jo.getJSONArray(KEY_USER_BADGE_LIST) : null;
            if (ubListJa != null) {
                for (int i = 0; i < ubListJa.length(); i++) {
                    // getJSONObject(i) sits outside the inner try. A non-object entry in ubList
                    // therefore throws to the outer catch, and the whole message becomes
                    // unavailable.
                    JSONObject badgeJo = ubListJa.getJSONObject(i);
                    try {
                        BadgeData userListBadge = BadgeData.paserData(badgeJo);
                        mBadgeList.add(userListBadge);
                    } catch (Exception e) {
                    }
                }
            }

            // get text for badges
            BadgeTextFix badgeTextFix = getBadgeTextFix(mBadgeList,isNeedAddShowerBg,showerInfoData!=null?showerInfoData.mShowerLevel:0);
            // sender name and content
            String senderName = " " + mSenderName;
            // A super manager (userType 11) gets the super-manager badge and no power badge.
            // Otherwise powerType 1 gives the room-VIP badge and 2 the room-manager badge.
            String userPowerBadge = "";
            String superManangerBadge = "";
            boolean isSuperMananger = false;
            if(mSenderUserType==11){
                superManangerBadge = BadgeDefine.getTextForSuperManagerBadge();
                isSuperMananger = true;
            }else if (mSenderPowerType == 1) {
                userPowerBadge = BadgeDefine.getTextForRoomVipBadge();
            } else if (mSenderPowerType == 2) {
                userPowerBadge = BadgeDefine.getTextForRoomManagerBadge();
            }
            String showerBadge = "";
            if (currRoomInfo != null) {
                try {
                    // If getShowerInfoData returns null, the field access throws and is caught
                    // here, leaving the actor badge empty without failing the message.
                    if (currRoomInfo.getShowerInfoData().mVsId == mSenderVsId) {
                        showerBadge = BadgeDefine.getActorBadgeText();
                    }
                } catch (Exception e) {
                }
            }
            // With no badges, name "Bo" and content "hi", the text is " Bo: hi". The leading space
            // in senderName separates the name from any badge text and falls inside the clickable
            // range.
            String text = superManangerBadge+showerBadge+badgeTextFix.firstPreText+userPowerBadge + badgeTextFix.preText + senderName + badgeTextFix.sufText + ": " + mChatMsg;
            mChatSpanStrBuilder = new SpannableStringBuilder(text);
            ForegroundColorSpan chatColorSpan = new ForegroundColorSpan(mColorChatText);
            mChatSpanStrBuilder.setSpan(chatColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This sum must match exactly the pieces placed before senderName in text. Adding a
            // piece in front of the name requires adding its length here, or the clickable span
            // shifts. Example: a 2-char super-manager badge plus 3 chars of preText puts the span
            // for " Bo" at 5..8.
            int preTextLength = superManangerBadge.length()+showerBadge.length()+badgeTextFix.firstPreText.length()+userPowerBadge.length() + badgeTextFix.preText.length();
            mChatSpanStrBuilder.setSpan(nameTypeClick(isActor, String.valueOf(mSenderVsId),isSuperMananger), preTextLength,
                    preTextLength + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            isChatDataAvalible = false;
        }
    }

    /**
     * 欢迎消息
     */
    public ChatMessageData(Context context, String welcomeJoStr) {
        // The welcome JSON must hold nickName and vsUserId. userLevel and levelCode default to 0,
        // and vehicleId and affectTime default to "", which the getters expose unchanged.
        try {
            JSONObject welcomeJo = new JSONObject(welcomeJoStr);
            mSenderName = welcomeJo.getString(KEY_SENDER_NAME);
            mSenderId = welcomeJo.getString("vsUserId");
            mSenderLevel = welcomeJo.has("userLevel") ? welcomeJo.getInt("userLevel") : 0;
            mLevelCode = welcomeJo.has("levelCode") ? welcomeJo.getInt("levelCode") : 0;
            mVehicleId = welcomeJo.has("vehicleId") ? welcomeJo.getString("vehicleId") : "";
            mAffectTime = welcomeJo.has("affectTime") ? welcomeJo.getString("affectTime") : "";
            mSenderUserType = welcomeJo.has(KEY_SENDER_USER_TYPE) ? welcomeJo.getInt(KEY_SENDER_USER_TYPE) : 0;
            boolean isSuperMananger = mSenderUserType==11;
            String superManangerBadge = "";
            if(isSuperMananger)superManangerBadge = BadgeDefine.getTextForSuperManagerBadge();
            mChatMsg = String.format(context.getResources().getString(R.string.chat_welcome_to_live_room_msg), mSenderName);
            mChatSpanStrBuilder = new SpannableStringBuilder(mChatMsg);
            // If the name is not found, the start falls back to 0 so setSpan is not given -1. The
            // span before the name is then empty.
            int preTextLength = mChatMsg.toString().indexOf(mSenderName);
            if (preTextLength == -1) {
                preTextLength = 0;
            }
            int textLength = mChatMsg.toString().length();
            ForegroundColorSpan nameSpan = new ForegroundColorSpan(mColorSenderName);
            // The clickable span colors the name through updateDrawState with the sender-name
            // color; the two welcome spans cover the text before and after it. Example: a 2-char
            // name at index 3 of 10-char text gives welcome 0..3, name 3..5 and welcome 5..10.
            mChatSpanStrBuilder.setSpan(nameTypeClick(false, mSenderId,isSuperMananger), preTextLength, preTextLength + mSenderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan welcomeTextPreSpan = new ForegroundColorSpan(mColorWelcomeText);
            ForegroundColorSpan welcomeTextSpan = new ForegroundColorSpan(mColorWelcomeText);
            mChatSpanStrBuilder.setSpan(welcomeTextPreSpan, 0, preTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mChatSpanStrBuilder.setSpan(welcomeTextSpan, preTextLength + mSenderName.length(), textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            isChatDataAvalible = false;
        }
    }

    /**
     * 幸运礼物中奖消息
     */
    public ChatMessageData(Context context, String senderName, String luckyGiftName, int prizeNum, String data) {
        try {
            // Only userId and the optional userType come from the JSON array's first object; the
            // names and the prize count come from the arguments.
            JSONArray array = new JSONArray(data);
            JSONObject jsonObject = array.getJSONObject(0);
            final String senderId = jsonObject.getString("userId");
            boolean isSuperMananger = jsonObject.has(KEY_SENDER_USER_TYPE)?jsonObject.getInt(KEY_SENDER_USER_TYPE)==11:false;
            String text = String.format(context.getResources().getString(R.string.chat_prize_got_msg),senderName,luckyGiftName,prizeNum);
            ForegroundColorSpan textSpan = new ForegroundColorSpan(mColorPrizeGotText);
            ForegroundColorSpan preSpan = new ForegroundColorSpan(mColorRoseText);
            ForegroundColorSpan numSpan = new ForegroundColorSpan(mColorGiftMsg);
            mChatSpanStrBuilder = new SpannableStringBuilder(text);
            mChatSpanStrBuilder.setSpan(textSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //set listener
            int senderNameIndex = text.indexOf(senderName);
            // If the sender name is not in the formatted text, indexOf gives -1, setSpan throws,
            // and the catch marks the message unavailable.
            mChatSpanStrBuilder.setSpan(nameTypeClick(false, senderId,isSuperMananger), senderNameIndex, senderNameIndex + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The first two characters get the rose color on top of the prize color. A text
            // shorter than two characters makes setSpan throw into the catch.
            mChatSpanStrBuilder.setSpan(preSpan,0,2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The count is searched from the start of the text, so its first occurrence anywhere
            // in the text is the one colored.
            int prizeNumStartIndex = text.indexOf(Integer.toString(prizeNum));
            mChatSpanStrBuilder.setSpan(numSpan, prizeNumStartIndex, prizeNumStartIndex + Integer.toString(prizeNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            isChatDataAvalible = false;
        }
    }

    /**
     * 礼物通知信息
     */
    public ChatMessageData(Context context, String senderId, String showerName, CommandNotificationMessage cnMessage) {
        // The notification name is only the starting gift name; it is replaced by giftName from
        // the data JSON once that parses.
        String giftName = cnMessage.getName();
        mBadgeList = new ArrayList<BadgeData>();
        String giftData = cnMessage.getData();
        try {
            JSONArray giftJa = new JSONArray(giftData);
            JSONObject giftJo = giftJa.getJSONObject(0);
            // giftId, giftNum, sendUserId, sendUserName, userIcon, giftName, giftUrl and
            // showerName are required. msgContext defaults to "" and showerRoomId to null.
            mGiftId = giftJo.getInt("giftId");
            mGiftNum = giftJo.getInt("giftNum");
            mSenderId = giftJo.getString("sendUserId");
            mSenderName = giftJo.getString("sendUserName");
            mSenderUrl = giftJo.getString("userIcon");
            giftName = giftJo.getString("giftName");
            mMsgContext = giftJo.has("msgContext") ? giftJo.getString("msgContext") : "";
            mGiftUrl = giftJo.getString("giftUrl");
            mShowerRoomId = giftJo.has("showerRoomId") ? giftJo.getString("showerRoomId") : null;
            mShowerName = giftJo.getString("showerName");
            if (mGiftId == 5) {
                // 礼物5不显示文字信息
                isChatDataAvalible = false;
            } else {
                // Only parsed gifts other than id 5 request the gift animation; a failure before
                // this line leaves the flag false.
                isNeedGiftAnim = true;
                mChatMsg = String.format(context.getResources().getString(R.string.player_send_gift_msg_content), giftName, mGiftNum);
                ForegroundColorSpan senderNameDefaultSpan = new ForegroundColorSpan(mColorSenderName);
                // mBadgeList is always empty here, so all three badge texts are "" and senderText
                // is just the sender name, which puts preTextLength at 0.
                BadgeTextFix badgeTextFix = getBadgeTextFix(mBadgeList,false,0);
                String senderName = mSenderName;
                String senderText = badgeTextFix.firstPreText + badgeTextFix.preText + senderName + badgeTextFix.sufText;
                String text = senderText + mChatMsg;
                mChatSpanStrBuilder = new SpannableStringBuilder(text);
                int preTextLength = badgeTextFix.preText.length();

                ForegroundColorSpan giftNameSpan = new ForegroundColorSpan(mColorGiftMsg);
                int showerNameStartIndex = text.indexOf(mShowerName, senderText.length());
                int giftNameStartIndex = text.indexOf(giftName, mShowerName.length() + showerNameStartIndex);
                // The whole text gets the gift color first, then the sender name is recolored over
                // it. The name here is plain colored and not clickable.
                mChatSpanStrBuilder.setSpan(giftNameSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mChatSpanStrBuilder.setSpan(senderNameDefaultSpan, preTextLength, preTextLength + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            // Because mChatSpanStrBuilder is assigned only after every field parses, a failure
            // here leaves it null.
            isChatDataAvalible = false;
        }
    }

    /**
     * ForegroundColorSpans copy the int when constructed, so messages built before this call keep
     * color 0. Name spans from nameTypeClick read these fields each time they draw.
     */
    public static void initChatColor(Context context) {
        mColorSenderName = context.getResources().getColor(R.color.text_color_chat_sender_name);
        mColorWelcomeText = context.getResources().getColor(R.color.text_color_welcome_show_text);
        mColorSystemMain = context.getResources().getColor(R.color.text_color_system_text);
        mColorRoseText = context.getResources().getColor(R.color.text_color_rose_text);
        mColorRoseGotLevelText = context.getResources().getColor(R.color.text_color_rose_got_level_chat_msg);
        mColorPrizeGotText = context.getResources().getColor(R.color.text_color_prize_got_msg);
        mColorChatText = context.getResources().getColor(R.color.text_color_chat_text);
        mColorGiftMsg = context.getResources().getColor(R.color.text_color_gift_msg);
        mColorShowerName = context.getResources().getColor(R.color.text_color_shower_name);
    }

    /**
     * 欢迎消息
     */
    public ChatMessageData(Context context, boolean isLoginUser) {
        // Login state only picks which welcome text follows the title. The title uses the system
        // color and the rest uses the sender-name color, with no clickable name, and mChatMsg
        // stays null.
        String systemTitle = context.getResources().getString(R.string.chat_system_welcome_title);
        ForegroundColorSpan systemTitleSpan = new ForegroundColorSpan(mColorSystemMain);
        ForegroundColorSpan welcomeTextSpan = new ForegroundColorSpan(mColorSenderName);
        mChatSpanStrBuilder = null;
        String systemContent;
        if (isLoginUser) {
            systemContent = context.getString(R.string.chat_system_welcome_msg);
        } else {
            systemContent = context.getString(R.string.chat_system_welcome_visitor_msg);
        }
        String msgContent = systemTitle + systemContent;
        mChatSpanStrBuilder = new SpannableStringBuilder(msgContent);
        mChatSpanStrBuilder.setSpan(systemTitleSpan, 0, systemTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChatSpanStrBuilder.setSpan(welcomeTextSpan, systemTitle.length(), msgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 系统通知：角色变更、禁言、取消禁言
     */
    public ChatMessageData(int msgType, Context context, String data) {
        // msgType 0 is a role change, 1 a gag and 2 a gag removal. Any other value leaves the
        // builder null while the availability flag stays true. Only JSONException is caught here,
        // so a bad span offset throws to the caller.
        if (msgType == 0) {//角色变更
            try {
                JSONArray jsonArray = new JSONArray(data);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {
                    String nickname = jsonObject.getString("nickName");
                    String vsUserId = jsonObject.getString("vsUserId");
                    String ops = "";
                    int op = jsonObject.getInt("op");
                    // op 2 maps to the cancel text and 1 to the add text, anything else to "".
                    // Role type 1 maps to VIP and 2 to admin, while 3 or any other value gives "".
                    if (op == 2) {
                        ops = context.getResources().getString(R.string.cancel);
                    } else if (op == 1) {
                        ops = context.getResources().getString(R.string.add);
                    }

                    String roletype = "";
                    int type = jsonObject.getInt("type");
                    if (type == 3) {
                    } else if (type == 1) {
                        roletype = context.getResources().getString(R.string.vip);
                    } else if (type == 2) {
                        roletype = context.getResources().getString(R.string.admin);
                    }
                    String systemTitle = context.getResources().getString(R.string.chat_system_welcome_title);
                    ForegroundColorSpan systemTitleSpan = new ForegroundColorSpan(mColorSystemMain);
                    ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(mColorSenderName);
                    ForegroundColorSpan defaultTextPreSpan = new ForegroundColorSpan(mColorPrizeGotText);
                    mChatSpanStrBuilder = null;
                    String systemContent = String.format(context.getString(R.string.chat_system_role_change), nickname, ops, roletype);
                    String msgContent = systemTitle + systemContent;
                    mChatSpanStrBuilder = new SpannableStringBuilder(msgContent);
                    mChatSpanStrBuilder.setSpan(systemTitleSpan, 0, systemTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Since msgContent is the title followed by the content, this index always
                    // equals systemTitle.length(). The name span therefore covers
                    // nickname.length() chars right after the title, which requires the format to
                    // start with the nickname.
                    int senderNameStartIndex = msgContent.indexOf(systemContent, systemTitle.length());
                    mChatSpanStrBuilder.setSpan(nickNameSpan, systemTitle.length(), senderNameStartIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChatSpanStrBuilder.setSpan(defaultTextPreSpan, senderNameStartIndex + nickname.length(), msgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isChatDataAvalible = false;
            }
        } else if (msgType == 1) {//禁言
            try {
                JSONArray jsonArray = new JSONArray(data);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {
                    String nickname = jsonObject.getString("vsName");
                    String opvsName = jsonObject.getString("opVsName");
                    String systemTitle = context.getResources().getString(R.string.chat_system_welcome_title);
                    ForegroundColorSpan systemTitleSpan = new ForegroundColorSpan(mColorSystemMain);
                    ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(mColorSenderName);
                    ForegroundColorSpan defaultTextPreSpan = new ForegroundColorSpan(mColorPrizeGotText);
                    mChatSpanStrBuilder = null;
                    // For a gag the operator's name is the first format argument and the gagged
                    // user's name the second.
                    String systemContent = String.format(context.getString(R.string.chat_system_gagNuf_change), opvsName, nickname);
                    String msgContent = systemTitle + systemContent;
                    mChatSpanStrBuilder = new SpannableStringBuilder(msgContent);
                    int senderNameStartIndex = msgContent.indexOf(systemContent, systemTitle.length());
                    mChatSpanStrBuilder.setSpan(systemTitleSpan, 0, systemTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Example: a 3-char title and operator "Al" give the name color at 3..5 and
                    // the default color from 5 to the end.
                    mChatSpanStrBuilder.setSpan(nickNameSpan, systemTitle.length(), senderNameStartIndex + opvsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChatSpanStrBuilder.setSpan(defaultTextPreSpan, senderNameStartIndex + opvsName.length(), msgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The gagged user's name is assumed to start exactly one character after the
                    // operator's name, so the format string must keep a single-character separator
                    // between them.
                    mChatSpanStrBuilder.setSpan(nickNameSpan, senderNameStartIndex + opvsName.length() + 1, senderNameStartIndex + opvsName.length() + 1 + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isChatDataAvalible = false;
            }
        } else if (msgType == 2) {//取消禁言
            try {
                JSONArray jsonArray = new JSONArray(data);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {
                    String nickname = jsonObject.getString("vsName");
                    String opvsName = jsonObject.getString("opVsName");
                    String systemTitle = context.getResources().getString(R.string.chat_system_welcome_title);
                    ForegroundColorSpan systemTitleSpan = new ForegroundColorSpan(mColorSystemMain);
                    ForegroundColorSpan nickNameSpan = new ForegroundColorSpan(mColorSenderName);
                    ForegroundColorSpan defaultTextPreSpan = new ForegroundColorSpan(mColorPrizeGotText);
                    mChatSpanStrBuilder = null;
                    // For a gag removal the order is reversed: the affected user's name comes
                    // first and the operator's name second.
                    String systemContent = String.format(context.getString(R.string.chat_system_gagrollback_change), nickname, opvsName);
                    String msgContent = systemTitle + systemContent;
                    mChatSpanStrBuilder = new SpannableStringBuilder(msgContent);
                    int senderNameStartIndex = msgContent.indexOf(systemContent, systemTitle.length());
                    mChatSpanStrBuilder.setSpan(systemTitleSpan, 0, systemTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChatSpanStrBuilder.setSpan(nickNameSpan, systemTitle.length(), senderNameStartIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChatSpanStrBuilder.setSpan(defaultTextPreSpan, senderNameStartIndex + nickname.length(), msgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The operator's name is assumed to start two characters after the first name,
                    // so the format string must keep exactly two characters between them.
                    mChatSpanStrBuilder.setSpan(nickNameSpan, senderNameStartIndex + nickname.length() + 2, senderNameStartIndex + nickname.length() + 2 + opvsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isChatDataAvalible = false;
            }
        }
    }

    /**
     * Html.ImageGetter that loads each img source as a local file path and gives the drawable
     * fixed bounds, so images render at the given width and height whatever the file's size.
     */
    private class GiftImageGetter implements Html.ImageGetter {
        private int imageWidth;
        private int imageHeight;

        GiftImageGetter(int width, int height) {
            imageWidth = width;
            imageHeight = height;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = Drawable.createFromPath(source);
            drawable.setBounds(0, 0, imageWidth, imageHeight);
            return drawable;
        }
    }

    public int getGiftId() {
        return mGiftId;
    }

    /**
     * False after any constructor parse failure or for gift id 5; such a message's builder may be
     * null or only partly styled.
     */
    public boolean isChatDataAvalible() {
        return isChatDataAvalible;
    }

    /**
     * Only the gift-notice constructor can set this, and only for a gift id other than 5.
     */
    public boolean isNeedGiftAnim() {
        return isNeedGiftAnim;
    }

    public String getShowerRoomId() {
        return mShowerRoomId;
    }

    /**
     * Builds the clickable span used for sender names. Actors draw in the shower-name color and
     * others in the sender-name color, with the underline turned off. A click reports clickNameId
     * together with the super-manager flag.
     */
    public ClickableSpan nameTypeClick(final boolean isActor, final String clickNameId, final boolean isSupermananger) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no listener set, a click on the name does nothing.
                if (mNameClickListener != null) {
                    mNameClickListener.onClick(clickNameId,isSupermananger);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (isActor) {
                    ds.setColor(mColorShowerName);
                } else {
                    ds.setColor(mColorSenderName);
                }
                ds.setUnderlineText(false);
            }
        };
        return span;
    }

    /**
     * For text messages nameId is the sender's vsId as a string; the other message kinds pass the
     * userId or vsUserId string from their JSON.
     */
    public interface NameClickListener {
        void onClick(String nameId, boolean isSupermananger);
    }

    public String getSenderUrl() {
        return mSenderUrl;
    }

    public String getGiftUrl() {
        return mGiftUrl;
    }

    public int getGiftNum() {
        return mGiftNum;
    }

    public void setNameOnClickListener(NameClickListener nameClickListener) {
        mNameClickListener = nameClickListener;
    }

    /**
     * Builds the extra JSON in the shape the text-message constructor reads: userInfo.nickName
     * plus a top-level ubList. Because userType, vsId and powerType are omitted, a reader falls
     * back to 0, 0 and 3. Any exception is swallowed; a null mineData or badge list, for example,
     * throws before anything is put into jo, so "{}" is returned.
     */
    public static String wrapperMessageExtra(MineData mineData, ArrayList<BadgeData> badgeDatas) {
        JSONObject jo = new JSONObject();
        try {
            JSONObject userInfoJo = new JSONObject();
            userInfoJo.put(KEY_SENDER_NAME, mineData.getMineName());

            JSONArray ubListJa = new JSONArray();
            for (int i = 0; i < badgeDatas.size(); i++) {
                ubListJa.put(badgeDatas.get(i).getMessageDataJSONObject());
            }
            jo.put("userInfo", userInfoJo);
            jo.put(KEY_USER_BADGE_LIST, ubListJa);
        } catch (Exception e) {
        }
        return jo.toString();
    }

    /**
     * Null for every message kind except text and gift notices.
     */
    public ArrayList<BadgeData> getBadgeList() {
        return mBadgeList;
    }

    public String getSenderName() {
        return mSenderName;
    }

    /**
     * Boxed from a primitive, so never null; it is 0 unless a welcome message set it.
     */
    public Integer getSenderLevel() {
        return mSenderLevel;
    }

    public Integer getLevelCode() {
        return mLevelCode;
    }

    public String getVehicleId() {
        return mVehicleId;
    }

    public String getAffectTime() {
        return mAffectTime;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getMsgContext(){
        return mMsgContext;
    }

    public int getSenderVsId() {
        return mSenderVsId;
    }

    public int getSenderUserType() {
        return mSenderUserType;
    }

    /**
     * Raw content for text messages and formatted text for welcome and gift messages; null for the
     * other kinds.
     */
    public CharSequence getChatMsg() {
        return mChatMsg;
    }

    /**
     * Null for system msgType values outside 0..2, for gift id 5, or when parsing failed before
     * the builder was assigned.
     */
    public SpannableStringBuilder getChatSpanStrBuilder() {
        return mChatSpanStrBuilder;
    }

    /**
     * Routes each in-use badge's text by numeric code. Codes 800..803 go to secondSuf and any
     * other code of 700 or more to firstPre; 200..399 go to secondPre, 400..499 to firstSuf and
     * 500..699 to secondSuf. Codes below 200 and badges not in use add nothing.
     */
    private BadgeTextFix getBadgeTextFix(ArrayList<BadgeData> badgeList, boolean addActorBg, int actorLevel) {
        String firstPre = "";
        String secondPre = "";
        String firstSuf = "";
        String secondSuf = "";
        for (BadgeData badgeData : badgeList) {
            if (badgeData.isInUse()) {
                // parseInt throws NumberFormatException for a non-numeric code. It is not caught
                // here, so the caller's catch marks the whole message unavailable.
                int badgeId = Integer.parseInt(badgeData.getBadgeCode());
                // specific group
                if (badgeId >= 700) {
                    if (badgeId < 804 && badgeId >= 800) {
                        secondSuf += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
                    }else{
                        firstPre += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
                    }
                    continue;
                } else if (badgeId < 400 && badgeId >= 200) {//side left
                    secondPre += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
                    continue;
                } else if (badgeId < 500 && badgeId >= 400) {//side right
                    firstSuf += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
                    continue;
                } else if (badgeId < 700 && badgeId >= 500) {
                    secondSuf += BadgeDefine.getTextByBadgeId(badgeData.getBadgeCode());
                    continue;
                }
            }
        }
        if(addActorBg){
            // The synthesized actor badge code is 200 + level - 1, so level 3 gives "202", which
            // lands in the secondPre range.
            int actorLevelBgCode = 200+actorLevel-1;
            secondPre += BadgeDefine.getTextByBadgeId(Integer.toString(actorLevelBgCode));
        }
        BadgeTextFix badgeTextFix = new BadgeTextFix();
        badgeTextFix.firstPreText = firstPre;
        badgeTextFix.preText = secondPre;
        // Both suffix groups join firstSuf first, so a 450 badge's text always precedes a 550
        // badge's text whatever their order in the list.
        badgeTextFix.sufText = firstSuf + secondSuf;
        return badgeTextFix;
    }

    /**
     * Holds the badge text for each position around the sender name: firstPreText before the power
     * badge, preText right before the name and sufText right after it.
     */
    private class BadgeTextFix {
        String firstPreText;
        String preText;
        String sufText;
    }
}
