/*
 * Static helpers that build an Intent for each screen of the app and start it from the given
 * Context, so callers pass only typed arguments while the extra keys and flags stay in one place.
 * Most helpers copy their arguments into extras and call startActivity right away; a few pick
 * flags or the UI type from their parameters. The home-key pair shares one persisted flag in
 * ConfigureStorage: exitWithHomeKey sets it, and entryStartActivityOrNot reads it to decide
 * whether to route through StartActivity first. BackTitleActivity calls entryStartActivityOrNot on
 * each resume.
 */
package com.solrorel.live.yese.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvirex.sdk.feedback.DroiFeedback;
import com.solrorel.live.yese.LoginActivity;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.StartActivity;
import com.solrorel.live.yese.TestActivity;
import com.solrorel.live.yese.VshowActivity;
import com.solrorel.live.yese.WebViewActivity;
import com.solrorel.live.yese.checkAuth.AuthCheckActivity;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.mine.AboutUsActivity;
import com.solrorel.live.yese.mine.FansContributionActivity;
import com.solrorel.live.yese.mine.FeedbackActivity;
import com.solrorel.live.yese.mine.MineActivity;
import com.solrorel.live.yese.mine.MyBadgeActivity;
import com.solrorel.live.yese.mine.MyFansActivity;
import com.solrorel.live.yese.mine.MyFollowActivity;
import com.solrorel.live.yese.mine.RechargeActivity;
import com.solrorel.live.yese.player.ShareActivity;
import com.solrorel.live.yese.rank.GiftStarDetailActivity;
import com.solrorel.live.yese.rank.RankActivity;
import com.solrorel.live.yese.rank.RankDetailActivity;
import com.solrorel.live.yese.search.SearchActivity;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.live.yese.subscribe.AllSubscribeActivity;

public class ActivitySwitcher {

    public  static final int LOGINED = 0;
    private static ImDataManager mImDataManager;


    public static void startWeShowLiveActivity(Context context) {
        Intent intent = new Intent(context, VshowActivity.class);
        // CLEAR_TOP brings an existing VshowActivity in the task to the front and finishes every
        // activity stacked above it, instead of pushing a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only records the flag; nothing is launched here, and the effect comes on the next
     * entryStartActivityOrNot call.
     */
    public static void exitWithHomeKey(Context context) {
        ConfigureStorage.saveHomeKeyPressedFlag(context, true);
    }
    /**
     * Reads but does not reset the home-key flag, so while it stays true each call launches
     * StartActivity again; the false extra is passed under StartActivity's own key.
     */
    public static void entryStartActivityOrNot(Context context) {
        if (ConfigureStorage.getHomeKeyPressedFlag(context)) {
            Intent intent = new Intent(context, StartActivity.class);
            intent.putExtra(StartActivity.EXTRA_ENTRY_MAIN_ACTIVITY_FLAG, false);
            context.startActivity(intent);
        }
    }

    /**
     * Screens extending BackTitleActivity read their title from EXTRA_TITLE_NAME, so every helper
     * for them passes the title under that key.
     */
    public static void entryAllSubscribeActivity(Context context, String titleName) {
        Intent intent = new Intent(context, AllSubscribeActivity.class);
        intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME, titleName);
        context.startActivity(intent);
    }

    public static void entryRankDetailActivity(
            Context context, String titleName, int rankDataType) {
        Intent intent = new Intent(context, RankDetailActivity.class);
        intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME, titleName);
        // Literal key, so the receiving activity must read exactly the same spelling.
        intent.putExtra("rankDataType", rankDataType);
        context.startActivity(intent);
    }

    public static void entryGiftStarDetailActivity(
            Context context) {
        Intent intent = new Intent(context, GiftStarDetailActivity.class);
        // The title comes from a string resource instead of a caller argument.
        intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME,
                context.getString(R.string.rank_gift_star_week));
        context.startActivity(intent);
    }

    public static void entryMineActivity(Context context, String titleName,int showFragment) {
        // Values of 5 or more are dropped silently and no screen opens; for example 4 launches
        // MineActivity with showFragmentIndex 4, while 5 does nothing. Negative values are not
        // filtered.
        if(showFragment<5){
            Intent intent = new Intent(context, MineActivity.class);
            intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME, titleName);
            intent.putExtra("showFragmentIndex", showFragment);
            context.startActivity(intent);
        }

    }
    /**
     * Opens the recharge screen with a resource title and no product preset.
     */
    public static void entryRechargeActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME,
                context.getString(R.string.mine_recharge_btn));
        context.startActivity(intent);
    }
    /**
     * Same screen as entryRechargeActivity, plus special_charge set to true and the product id and
     * amount due, both passed on as strings.
     */
    public static void entryRechargeActivityWithParms(Context context,String ProductId,String need_pay) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra(BackTitleActivity.EXTRA_TITLE_NAME,
                context.getString(R.string.mine_recharge_btn));
        intent.putExtra("special_charge", true);
        intent.putExtra("product_id", ProductId);
        intent.putExtra("pay_balance",need_pay);
        context.startActivity(intent);
    }
    public static void entryAboutUsActivity(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }
    public static void entryFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }
    public static void entryLoginActivity(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);

    }
    public static void entryLoginActivityByNewTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets this run from a Context that is not an Activity, such as a service or the
        // application, where startActivity without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void entryShareActivity(Context context,String roomId, String showerName,
                                           Bitmap avatarBitmapForWx,String avatarUrlForQq){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("showName", showerName);
        // The bitmap travels inside the Intent as a Parcelable extra, while the other avatar is
        // only a URL string.
        intent.putExtra("avatarBitmap", avatarBitmapForWx);
        intent.putExtra("avatarUrl", avatarUrlForQq);
       context.startActivity(intent);
    }
    public static void entryWebUrlActivity(Context context,String webUrl){
        // Implicit VIEW intent: the system picks an app, such as a browser, that can open the
        // parsed URI; if none can, startActivity throws ActivityNotFoundException.
        Intent    intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(webUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }
    public static void entryWebViewActivity(Context context,String webUrl, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // WebViewActivity and AuthCheckActivity take the same two keys, webViewUrl and title.
        intent.putExtra("webViewUrl", webUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    public static void entryAuthCheckActivity(Context context,String webUrl, String title) {
        Intent intent = new Intent(context, AuthCheckActivity.class);
        intent.putExtra("webViewUrl", webUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void entrySearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
    public static void entryRankActivity(Context context) {
        Intent intent = new Intent(context, RankActivity.class);
        context.startActivity(intent);
    }
    public static void entryLiveActivity(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        // extraUiType is 1 here; entryPlayActivity sends 2 or 3, and the other player helpers
        // forward whatever the caller gives.
        intent.putExtra("extraUiType", 1);
        context.startActivity(intent);
    }
    /**
     * Both choices come from the flags: isNewTask true adds NEW_TASK and gotoplayerroomflag 1,
     * while false adds neither; isFullScreen true gives extraUiType 2, and false gives 3.
     */
    public static void entryPlayActivity(Context context,boolean isNewTask,boolean isFullScreen,
                                         int roomId,int viewerNum,String liveRtmp) {
            Intent intent = new Intent(context, LiveActivity.class);
           if(isNewTask) {
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.putExtra("gotoplayerroomflag", 1);
           }
            intent.putExtra("extraUiType",
                    isFullScreen ? 2 : 3);
            intent.putExtra("extraRoomId", roomId);
            intent.putExtra("extraViewerNum", viewerNum);
            intent.putExtra("extraLiveRtmp", liveRtmp);
            context.startActivity(intent);

    }

    /**
     * Unlike entryPlayActivity, the caller supplies extraUiType directly and no flags are set, so
     * the activity joins the task of the given context.
     */
    public static void entryPlayActivityFromNnotification(Context context,int UIType,int roomId,
                                            int viewerNum,String liveRtmp){

            Intent intent = new Intent(context, LiveActivity.class);
            intent.putExtra("extraUiType",UIType);
            intent.putExtra("extraRoomId", roomId);
            intent.putExtra("extraViewerNum", viewerNum);
            intent.putExtra("extraLiveRtmp", liveRtmp);
            context.startActivity(intent);
    }
    /**
     * Same extras as the notification variant but always with NEW_TASK, so it can be called from a
     * non-Activity context.
     */
    public static void entryPlayActivityFromOtherApp(Context context,int UIType,int roomId,int viewerNum,
                                                     String liveRtmp){
        Intent intent = new Intent(context, LiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extraUiType",UIType);
        intent.putExtra("extraRoomId", roomId);
        intent.putExtra("extraViewerNum", viewerNum);
        intent.putExtra("extraLiveRtmp", liveRtmp);
        context.startActivity(intent);
    }
    public static void entryTestActivity(Context context){
       Intent intent=new Intent(context,TestActivity.class);
        context.startActivity(intent);
    }
    public static void entryMineJsActivity(VshowActivity vshowActivity) {
    }

    public static void entryFansContributionActivity(Context context,String roomId) {
        Intent intent = new Intent(context, FansContributionActivity.class);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    public static void entryMyFollowActivity(Context context) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        context.startActivity(intent);
    }
    public static void entryMyFansActivity(Context context,String roomId) {
        Intent intent = new Intent(context, MyFansActivity.class);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }
    public static void entryMyBadgeActivity(Context context,String vsId) {
        Intent intent = new Intent(context, MyBadgeActivity.class);
        intent.putExtra("vsId", vsId);
        context.startActivity(intent);
    }

    /**
     * Hands off to the DroiFeedback SDK: the feedback screen is requested first, then the user id
     * is set as the decimal string of mineId, and the title bar and send button colors are taken
     * from the app's main color resources.
     */
    public static void entryAdviceActivity(Context context,int   mineId) {
        DroiFeedback.callFeedback(context);
        DroiFeedback.setUserId(String.valueOf(mineId));

        DroiFeedback.setTitleBarColor(context.getResources().getColor(R.color.color_main));//标题部分背景颜色
        DroiFeedback.setSendButtonColor(context.getResources().getColor(R.color.color_main_pressed), context.getResources().getColor(R.color.color_main));//发送按钮颜色
    }

}
