/*
 * Central table of HTTP endpoint strings for the API server and web pages. Every constant is built
 * once, during class initialisation, so a system property changed afterwards has no effect on
 * them. API endpoints are the server base plus a fixed path, mostly in "name!method" form, while
 * browser pages use a separate web base. Entries containing %s or %d are format templates that
 * need their arguments filled in before a request is made, and the two login entries carry
 * uppercase placeholder tokens that must be replaced instead.
 */
package com.solrorel.live.yese.dataManager.http;

public class HttpUrlDefine {

    /**
     * Read from the system property yese.server, with a built-in default used when the property is
     * unset.
     */
    private static final String VSHOW_SERVER_ADDRESS = System.getProperty("yese.server", "http://api.streaming.example");
    /**
     * Fixed; unlike the API base, no property overrides it.
     */
    private static final String VSHOW_WEB_ADDRESS = "http://web.streaming.example";
    /**
     * Reads the same yese.server key as the API base, so setting that property points self-update
     * at the API host too; only when it is unset does self-update use its own default host and
     * port.
     */
    public static final String SELFUPDATE_URL = System.getProperty("yese.server", "http://files.streaming.example:8080") + "/config/android/latest";
    public static final String LATEST_LIVES_URL = VSHOW_SERVER_ADDRESS + "/room!getNewRoomList";
    public static final String MAIN_LIVES_URL = VSHOW_SERVER_ADDRESS + "/room!getRoomListForMobile";
    public static final String MAIN_BANNER_URL = VSHOW_SERVER_ADDRESS + "/banner!getBanner";
    public static final String SUBSCRIBE_LIVES_URL = VSHOW_SERVER_ADDRESS + "/room!getCollectionHomePage";
    public static final String SUBSCRIBE_RECOMMEND_LIVES_URL = VSHOW_SERVER_ADDRESS + "/room!getCollectionRecommendHomePage";
    public static final String USER_SUBSCRIBE_TAGS_GET_URL = VSHOW_SERVER_ADDRESS + "/user_info/collectId_list";
    public static final String SEND_GIFT_URL = VSHOW_SERVER_ADDRESS + "/gift!sendGift.action";
    public static final String USER_BADGES_GOT_URL = VSHOW_SERVER_ADDRESS + "/room!getAllBadge";
    public static final String USER_BADGE_STATUS_SET_URL = VSHOW_SERVER_ADDRESS + "/room!modifyBadgeStatus";
    public static final String PLAYER_CHECK_ATTENTION_URL = VSHOW_SERVER_ADDRESS + "/room!checkCollection";
    public static final String PLAYER_GET_ROOM_INFO_URL = VSHOW_SERVER_ADDRESS + "/room!getRoomInfo";
    public static final String ATTENTION_ADD_URL = VSHOW_SERVER_ADDRESS + "/room!addCollection";
    public static final String ATTENTION_CANCEL_URL = VSHOW_SERVER_ADDRESS + "/room!cancelCollection";
    public static final String PLAYER_ATTENTION_NUM_URL = VSHOW_SERVER_ADDRESS + "/room!getCollectionPushDetail";
    /**
     * OPENID, NICKNAME, HEADIMGURL, SEX, PROVINCE, CITY and APPCHANNEL are literal tokens to
     * replace with real values, and registerType is fixed in the string.
     */
    public static final String WX_LOGIN_URL = VSHOW_SERVER_ADDRESS + "/weixin!weixinMobileAccess.action?imsi=OPENID&nickName=NICKNAME&" +
            "headimgurl=HEADIMGURL&sex=SEX&registerType=6&province=PROVINCE&city=CITY&appChannel=APPCHANNEL";
    /**
     * Same token scheme as the WeChat login, plus SIGN and TIME; registerType is again fixed in
     * the string, with a different value.
     */
    public static final String QQ_LOGIN_URL = VSHOW_SERVER_ADDRESS + "/qq!qqMobileAccess.action?openId=OPENID&" +
            "sign=SIGN&time=TIME&nickName=NICKNAME&headimgurl=HEADIMGURL&sex=SEX&registerType=3&province=PROVINCE&city=CITY&appChannel=APPCHANNEL";
    public static final String GET_USERINFO_URL = VSHOW_SERVER_ADDRESS + "/login!getUserInfo.action";
    public static final String GET_USER_BALANCE_URL = VSHOW_SERVER_ADDRESS + "/login!getUserAccountInfo.action";
    public static final String GET_CHARGE_JSON_URL = VSHOW_SERVER_ADDRESS + "/pingplus!getPingppCharge.action";
    public static final String CHECK_CHATGE_ORDER_NO_URL = VSHOW_SERVER_ADDRESS + "/pingplus!getPayStatus.action";
    public static final String ROSE_CHECK_URL = VSHOW_SERVER_ADDRESS + "/gift!checkUserViewStatus.action";
    /**
     * Resolves to the same endpoint as GET_GIFT_LIST_URL below.
     */
    public static final String ROSE_CURR_BALANCE_URL = VSHOW_SERVER_ADDRESS + "/gift!getGiftInfo";
    public static final String RANK_MAIN_LIST_URL = VSHOW_SERVER_ADDRESS + "/rank!getRankMenuForMobi.action";
    public static final String RANK_GIFT_STAR_URL = VSHOW_SERVER_ADDRESS + "/giftRank!getNewGiftStars.action";
    public static final String ROSE_GOT_URL = VSHOW_SERVER_ADDRESS + "/gift!receiveGift";
    public static final String GET_GIFT_LIST_URL = VSHOW_SERVER_ADDRESS + "/gift!getGiftInfo";
    public static final String IM_TOKEN_URL = VSHOW_SERVER_ADDRESS + "/im!getImToken.action";
    /**
     * Two %s slots filled in order: first vsShowerId, then vsUserId.
     */
    public static final String GETUSERROLE = VSHOW_SERVER_ADDRESS + "/room!getUserRole?vsShowerId=%s&vsUserId=%s";
    public static final String DO_EDIT_NICKNAME = VSHOW_SERVER_ADDRESS + "/user_edit/do_edit_nick";
    public static final String GAG_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!doGag";
    public static final String GAGGM_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!doGagGM";
    public static final String UNSET_GAGGM_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!cancelGagGM";
    public static final String ADD_ROOM_VIP_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!addRoomVip";
    public static final String CANCEL_ROOM_VIP_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!canelRoomVip";
    public static final String ADD_ROOM_MANAGER_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!addRoomManager";
    public static final String CANCEL_ROOM_MANAGER_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!canelRoomManager";
    public static final String UNSET_GAG_CILCKNAME = VSHOW_SERVER_ADDRESS + "/room!cancelGag";
    public static final String LIVE_VIEWER_LIST = VSHOW_SERVER_ADDRESS + "/room!getRoomUserList2";
    public static final String ALTER_AVATAR_URL = VSHOW_SERVER_ADDRESS + "/user_edit/edit_avatar";
    public static final String GET_CILCKNAME_USERINFO_URL = VSHOW_SERVER_ADDRESS + "/room!getUserInfoAll";
    public static final String GET_SYSINFO_URL = VSHOW_SERVER_ADDRESS + "/sendMsg!getSystemMsg";
    /**
     * The first slot is %d, so with String.format the vsId argument must be an integer type, or an
     * IllegalFormatConversionException is thrown; the id slot takes any value through %s.
     */
    public static final String DELETESYSINFO = VSHOW_SERVER_ADDRESS + "/room!delSystemMsg?vsId=%d&id=%s";
    /**
     * Built on the web base, like the shop and mine pages; the single %s takes vsId.
     */
    public static final String ACTIVITY_PAGE_URL = VSHOW_WEB_ADDRESS + "/lucky?vsId=%s";
    public static final String PRE_EDIT_NICKNAME = VSHOW_SERVER_ADDRESS + "/user_edit/pre_edit_nick";
    public static final String SHOP_PAGE_URL = VSHOW_WEB_ADDRESS + "/shoppingMall/index.html?vsId=%s";
    public static final String MINE_PAGE_URL = VSHOW_WEB_ADDRESS + "/my/user.html?vsId=%s";
    public static final String GET_LIVE_CLOSE_ROOM_INFO = VSHOW_SERVER_ADDRESS + "/vshow_room/play_room_info";
    public static final String LIVE_START_ROOM = VSHOW_SERVER_ADDRESS + "/vshow_room/start_room";
    public static final String LIVE_OPEN_ROOM = VSHOW_SERVER_ADDRESS + "/vshow_room/open_room";
    public static final String LIVE_CLOSE_ROOM = VSHOW_SERVER_ADDRESS + "/vshow_room/close_room";
    public static final String PLAYER_VIEWER_RANK_URL = VSHOW_SERVER_ADDRESS + "/rank!getRankForMobi.action";
    public static final String RANK_ROSE_LIST_URL = VSHOW_SERVER_ADDRESS + "/rank!roseRankList.action";
    public static final String RANK_RICH_LIST_URL = VSHOW_SERVER_ADDRESS + "/rank!userRankList.action";
    public static final String RANK_SHOWER_LIST_URL = VSHOW_SERVER_ADDRESS + "/rank!showerRankList.action";
    /**
     * Two literals joined into one template built on the API server base, not the web base; the
     * slots take vsId and then status, in that order.
     */
    public static final String AUTH_URl = VSHOW_SERVER_ADDRESS + "/avcp-h5/auth/verify.html?vsId=%s" + "&status=%s";
    public static final String CHECK_AUTH = VSHOW_SERVER_ADDRESS + "/user!checkAuth";


    /**
     * Shop endpoints for the user's products, order status checks, charging and immediate
     * purchase.
     */
    public static final String SHOP_GET_USER_PRODUCT = VSHOW_SERVER_ADDRESS + "/mall!getUserProduct";
    public static final String SHOP_CHECK_ORDER_STATUS = VSHOW_SERVER_ADDRESS + "/mall!checkPayStatus";
    public static final String SHOP_BUT_CAR_WHEN_CHARGE_OVER = VSHOW_SERVER_ADDRESS + "/mall!getMallCharge";
    public static final String SHOP_BUY_CAR_NOW = VSHOW_SERVER_ADDRESS + "/mall!buyProduct";

    public static final String GET_NEW_USERBADGE_LIST = VSHOW_SERVER_ADDRESS + "/badge!getUserBadgeList";

    /**
     * Fan and followed lists, plus room search, all on the API server base.
     */
    public static final String GET_FANS_LIST = VSHOW_SERVER_ADDRESS + "/collection!getFansList";
    public static final String GET_SUBSCRIBE_LIST = VSHOW_SERVER_ADDRESS + "/collection!getFocusList";
    public static final String GET_SERCH_RESULT = VSHOW_SERVER_ADDRESS + "/room!searchRoomList";
}
