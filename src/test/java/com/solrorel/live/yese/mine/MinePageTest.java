/*
 * Drives the mine tab's web page from the app side. The tests invoke the page's native function
 * names through pageCalls, each with a JSON argument. Each test then checks the screen, intent,
 * dialog, clipboard or toast the call produces. State held by the server, such as follows,
 * rankings or the update offer, is read back through server, so the assertions compare against
 * what the server holds now rather than fixed values. rowOf and shows find a bound RecyclerView
 * row and a text anywhere in a view tree; MineBadgeTest uses shows too.
 */
package com.solrorel.live.yese.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.sdk.feedback.DroiFeedbackActivity;
import com.solrorel.live.yese.LoginActivity;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowActivity;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.WebViewActivity;
import com.solrorel.live.yese.checkAuth.AuthCheckActivity;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.mine.data.MineData;

import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's web page and the screens its calls into the app open. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest extends MineTestBase {

    @Test
    public void mineTabLoadsTheUsersPageAndCopiesTheId() throws Exception {
        MineData mine = newUser();
        VshowActivity home = openMineTab();

        View page = home.findViewById(R.id.js_webview_mine_page);
        // The user's id must be the first query parameter, followed by more. The trailing & makes
        // a mismatch fail even when one id is a prefix of the other, for example 12 against 123.
        assertTrue(shadowOf((WebView) page).getLastLoadedUrl()
                .startsWith("http://www.streamsite.example/my/user.html?vsId=" + mine.getMineId() + "&"));
        View loading = home.findViewById(R.id.iv_loading_view);
        // The loading view stays up until the page reports that it has the user's info.
        assertEquals(View.VISIBLE, loading.getVisibility());
        pageCalls(home, "IsGetUserInfoNativeFunc", "{}");
        assertEquals(View.GONE, loading.getVisibility());

        pageCalls(home, "CopyNativeFunc", "{}");
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the bare id is copied, with no label.
        assertEquals(String.valueOf(mine.getMineId()), clipboard.getText().toString());
        assertEquals(mApp.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutMinePageSendsItsHeaderTapsToLogin() throws Exception {
        // Logged out, showing the fragment already leads to LoginActivity, and each of the two
        // header images does the same when tapped.
        Activity host = showInHost(NewMineFragment::new);
        started(LoginActivity.class);
        host.findViewById(R.id.imageView_data).performClick();
        started(LoginActivity.class);
        host.findViewById(R.id.imageView_message).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void helpCentreOpensAndClosesAnAnswer() throws Exception {
        newUser();
        pageCalls(openMineTab(), "HelpNativeFunc", "{}");
        MineActivity help = open(MineActivity.class);

        // Question 3 is used. Its answer starts hidden, each tap on the question flips it, and the
        // arrow shows arrow_up while the answer is open.
        View answer = help.findViewById(R.id.help_answer_layout3);
        ImageView arrow = (ImageView) help.findViewById(R.id.help_question_indicator3);
        assertEquals(View.GONE, answer.getVisibility());
        help.findViewById(R.id.help_question_layout3).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(R.mipmap.arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.help_question_layout3).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void settingsCheckUpdateOffersTheNewVersionAndAboutUsShowsTheVersion() throws Exception {
        newUser();
        VshowActivity home = openMineTab();
        pageCalls(home, "SettingNativeFunc", "{}");
        MineActivity settings = open(MineActivity.class);
        TextView version = (TextView) settings.findViewById(R.id.version_text);
        assertEquals(String.format(mApp.getString(R.string.version), "2.2.0"), version.getText().toString());

        settings.findViewById(R.id.setting_checkupdata).performClick();
        // Check update first asks for a permission. The grant is delivered by calling
        // onRequestPermissionsResult with code 110 and a granted result, as the system would after
        // the request.
        await(() -> shadowOf(settings).getLastRequestedPermission() != null);
        settings.onRequestPermissionsResult(110, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog title must equal the selfupdate title that the server's latest config returns
        // now.
        assertEquals(server("/config/android/latest").getJSONObject("selfupdate").getString("title"),
                ((TextView) update.findViewById(R.id.title)).getText().toString());
        // Confirm downloads the APK (progress in kb from its Content-Length); one not signed like
        // this app is refused and the update offered again.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.update_confirm).performClick();
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The failure toast is awaited; by then the download has ended.
        await(() -> ShadowToast.showedToast("下载失败"));
        // The APK is fetched again here only to learn its length. The dialog's max is that size in
        // whole kilobytes, so 5000 bytes gives 4.
        int size = new URL(DataManager.getInstance(mApp).getUpdateData().getDownloadUrl()).openStream().readAllBytes().length;
        assertEquals(size / 1024, download.getMax());
        // Progress reached max, so the whole file was read before it was refused.
        assertEquals(download.getMax(), download.getProgress());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog must show, not the first one shown again.
        assertTrue(again != update && again.isShowing());
        again.findViewById(R.id.update_cancal).performClick();

        settings.findViewById(R.id.setting_about_us_layout).performClick();
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("2.2.0", ((TextView) about.findViewById(R.id.about_us_version_name)).getText().toString());
    }

    @Test
    public void customerServiceCopiesTheAccountName() throws Exception {
        newUser();
        pageCalls(openMineTab(), "ContactNativeFunc", "{}");
        FeedbackActivity feedback = open(FeedbackActivity.class);

        feedback.findViewById(R.id.about_us_weixin_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the app name resource, read from the primary clip's first item.
        assertEquals(mApp.getString(R.string.app_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast has a custom view, so its text is read from toast_text_view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_view);
        assertEquals(mApp.getString(R.string.copy_success_toast), toast.getText().toString());
    }

    @Test
    public void myFollowsListsTheRoomsUnfollowsOneAndOpensALiveRoom() throws Exception {
        MineData mine = qqLogin("qq-openid-10004");
        // Makes sure the user follows room 20001 before the list loads, whatever the server held
        // before.
        server("/room!addCollection?vsId=" + mine.getMineId() + "&roomId=20001");
        pageCalls(openMineTab(), "MineFollowNativeFunc", "{}");
        MyFollowActivity follows = open(MyFollowActivity.class);

        RecyclerView list = (RecyclerView) follows.findViewById(R.id.rc_foolw_list);
        await(() -> list.getAdapter() != null);
        View row = rowOf(list, "小美");
        // On the follows list this button unfollows; the server's follow list is polled until
        // 20001 leaves it.
        row.findViewById(R.id.rc_item_add).performClick();
        await(() -> !followsRoom(mine.getMineId(), 20001));

        row.performClick();
        // The room opens asynchronously, so the test waits until an activity is queued before
        // reading it.
        await(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        // The started live room carries the tapped row's room id in extraRoomId; 0 is the default
        // when the extra is absent.
        assertEquals(20001, started(LiveActivity.class).getIntExtra("extraRoomId", 0));
    }

    @Test
    public void myFansListsTheFansAndFollowsOneBack() throws Exception {
        MineData mine = qqLogin("qq-openid-10004");
        // Unfollowing 20002 first gives the follow-back tap below something to change.
        server("/room!cancelCollection?vsId=" + mine.getMineId() + "&roomId=20002");
        pageCalls(openMineTab(), "MineFansNativeFunc", "{\"roomId\":\"20001\"}");
        MyFansActivity fans = open(MyFansActivity.class);

        RecyclerView list = (RecyclerView) fans.findViewById(R.id.rc_fans_list);
        await(() -> list.getAdapter() != null);
        View row = rowOf(list, "阿杰");
        assertEquals(View.VISIBLE, row.findViewById(R.id.fans_is_living_tv).getVisibility());
        row.findViewById(R.id.rc_item_add).performClick();
        await(() -> followsRoom(mine.getMineId(), 20002));
    }

    @Test
    public void fansContributionShowsTheRoomsRanking() throws Exception {
        newUser();
        pageCalls(openMineTab(), "FansOfferNativeFunc", "{\"roomId\":\"20001\"}");
        FansContributionActivity rank = open(FansContributionActivity.class);

        // The first nickname in todayList for room 20001, top ten, as the server returns it now.
        String weekFirst = server("/rank!getRankForMobi.action?roomId=20001&num=10").getJSONArray("todayList")
                .getJSONObject(0).getString("nickName");
        View root = rank.findViewById(R.id.mFansContributionRootView);
        // Passes once any TextView under the screen's root shows that nickname exactly.
        await(() -> shows(root, weekFirst));
    }

    @Test
    public void myLiveWithoutAPageAsksForTheRealNameCheckFirst() throws Exception {
        newUser();
        VshowActivity home = openMineTab();
        // The update information the launcher loads at start, which also says whether going live
        // needs the real-name check (the launcher's signature check keeps it from loading it here).
        DataManager.getInstance(mApp).initUpdateInfoWithHttp(ok -> { });
        // The test waits until the reply has set the static ISNEEDAUTH to 1 before calling the
        // page.
        await(() -> VshowApp.ISNEEDAUTH == 1);
        pageCalls(home, "MineLiveNativeFunc", "{}");
        // Confirming the first dialog leads to a second one whose message is name_auth_des2; it is
        // awaited because it may not appear at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && mApp.getString(R.string.name_auth_des2).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The auth screen's URL must carry status=0 for this new user.
        assertTrue(started(AuthCheckActivity.class).getStringExtra("webViewUrl").contains("status=0"));
    }

    @Test
    public void withdrawShopMyLiveAndAdviceOpenTheirScreens() throws Exception {
        newUser();
        VshowActivity home = openMineTab();
        pageCalls(home, "AdviceNativeFunc", "{}");
        started(DroiFeedbackActivity.class);
        // With a url in the argument, each call opens WebViewActivity under its own title
        // resource; without one, MineLiveNativeFunc took the real-name path in the test above.
        pageCalls(home, "WithdrawNativeFunc", "{\"url\":\"" + sServer + "/withdraw\"}");
        assertEquals(mApp.getString(R.string.with_draw), started(WebViewActivity.class).getStringExtra("title"));
        pageCalls(home, "MineShopNativeFunc", "{\"url\":\"" + sServer + "/shop\"}");
        assertEquals(mApp.getString(R.string.my_shop), started(WebViewActivity.class).getStringExtra("title"));
        pageCalls(home, "MineLiveNativeFunc", "{\"url\":\"" + sServer + "/live\"}");
        Intent live = started(WebViewActivity.class);
        assertEquals(mApp.getString(R.string.my_live), live.getStringExtra("title"));
        // The url from the argument is passed on unchanged as webViewUrl.
        assertEquals(sServer + "/live", live.getStringExtra("webViewUrl"));
    }

    private boolean followsRoom(int vsId, int roomId) {
        try {
            // Reads the user's followed room ids from the server on every call and answers whether
            // roomId is among them.
            JSONArray ids = server("/user_info/collectId_list?vsId=" + vsId).getJSONArray("list");
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getInt(i) == roomId) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A row of the list bound as the RecyclerView binds it, found by its title. */
    static View rowOf(RecyclerView list, String title) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position without laying out the list, so
            // rows off screen are found too. Every row view must contain fans_title_tv.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = (TextView) holder.itemView.findViewById(R.id.fans_title_tv);
            if (title.equals(name.getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals text. Partial
     * matches do not count, and a view that is neither a TextView nor a ViewGroup gives false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
