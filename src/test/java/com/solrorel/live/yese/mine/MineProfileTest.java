/*
 * Drives MineActivity's profile page and the screens it starts: nickname editing with the
 * sensitive-word check and the paid second change, avatar upload from the album or the camera
 * through ClipImageActivity, the badge tabs, and system messages. Screens are reached by tapping
 * from the home's mine tab. Each started activity is built by Robolectric from the intent the tap
 * queued, and its result is passed back to the profile through receiveResult. Helpers from
 * MineTestBase log in, create users, wait with await and read the stub server's user records,
 * which the tests compare with what the app shows and stores.
 */
package com.solrorel.live.yese.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.Screens;
import com.solrorel.live.yese.VshowActivity;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.storage.UserInfoStorage;
import com.solrorel.sensitive.SimpleKWSeekerProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile screen and what it leads to: nickname, avatar, my badges; and system messages. */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest extends MineTestBase {

    /**
     * The request intent of the last nickname edit, kept so the editor's result can be handed back
     * to the profile with it.
     */
    private Intent mLastEdit;

    private MineActivity openProfile() throws InterruptedException {
        return profileScreen().get();
    }

    /**
     * Opens the mine tab on the home, taps the user data image and builds MineActivity from the
     * intent that tap started. The controller is returned so tests can recreate the screen.
     */
    private ActivityController<MineActivity> profileScreen() throws InterruptedException {
        VshowActivity home = openMineTab();
        home.findViewById(R.id.imageView_data).performClick();
        return Robolectric.buildActivity(MineActivity.class, started(MineActivity.class)).setup();
    }

    /** Picks a photo from the album and confirms the clip; the upload then starts. */
    private void clipFromAlbum(MineActivity profile) throws Exception {
        profile.findViewById(R.id.mine_info_logo_image_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_photoblum).performClick();
        // A null class accepts any started-for-result intent; here it must be the album chooser.
        ShadowActivity.IntentForResult pick = startedForResult(profile, null);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A 600 by 400 PNG is written to the cache and returned as the album's pick.
        File photo = new File(mApp.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The album result makes the profile start the clipper; confirming the clip and returning
        // its result starts the upload.
        ShadowActivity.IntentForResult clip = startedForResult(profile, ClipImageActivity.class);
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        clipper.findViewById(R.id.clip_image_confirm_btn).performClick();
        shadowOf(profile).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
    }

    /**
     * Taps the nickname row, types name on the edit screen and saves it. Without the
     * sensitive-word list the first save is refused and fetches it; the save is then made again.
     */
    private EditNickNameActivity saveNickname(MineActivity profile, String name) throws InterruptedException {
        profile.findViewById(R.id.nick_name_ll).performClick();
        ShadowActivity.IntentForResult edit = startedForResult(profile, EditNickNameActivity.class);
        EditNickNameActivity editor = Robolectric.buildActivity(EditNickNameActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_nickname)).setText(name);
        editor.findViewById(R.id.et_nickname).requestFocus();
        // The extra refused save is made only when the seeker is absent, so the helper works
        // whether or not an earlier save has already loaded the word list.
        if (SimpleKWSeekerProcessor.newInstance(mApp).getKWSeeker("comment-sensitive-word") == null) {
            editor.findViewById(R.id.textView_tab_name_save_btn).performClick();
            assertTrue(ShadowToast.showedToast(mApp.getString(R.string.edit_failed_lack_config_file)));
            awaitWordList();
        }
        editor.findViewById(R.id.textView_tab_name_save_btn).performClick();
        mLastEdit = edit.intent;
        return editor;
    }

    @Test
    public void profileShowsTheUserAndANewNicknameEverywhere() throws Exception {
        final Boolean[] loggedIn = new Boolean[1];
        // A fresh WeChat id built from nanoTime gives a distinct user on each run. The callback
        // fills loggedIn, and the wait holds until it is true.
        MineDataManager.getInstance(mApp).toWXLogin("wx-test-" + System.nanoTime(), ok -> loggedIn[0] = ok);
        await(() -> loggedIn[0] != null && loggedIn[0]);
        MineData mine = MineDataManager.getInstance(mApp).getMineData();
        MineActivity profile = openProfile();
        TextView nickname = (TextView) profile.findViewById(R.id.mine_info_nickname_tv);
        assertEquals(mine.getMineName(), nickname.getText().toString());
        assertEquals(mApp.getString(R.string.mine_info_gender_boy),
                ((TextView) profile.findViewById(R.id.mine_info_gender_tv)).getText().toString());

        // The suffix keeps names apart between users: for mineId 10457 the name is 新名字457.
        String name = "新名字" + mine.getMineId() % 1000;
        EditNickNameActivity editor = saveNickname(profile, name);
        await(editor::isFinishing);
        // The editor finished on its own; its result is passed back to the profile together with
        // the original request intent.
        shadowOf(profile).receiveResult(mLastEdit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The new name must appear in the profile view, the in-memory user, the server record and
        // the stored WeChat user info.
        assertEquals(name, nickname.getText().toString());
        assertEquals(name, MineDataManager.getInstance(mApp).getMineData().getMineName());
        assertEquals(name, serverUser(mine.getMineId()).getString("nickName"));
        assertEquals(name, UserInfoStorage.getWXUserInfo(profile).getWXNickname());
    }

    @Test
    public void nicknamePreCheckOutcomes() throws Exception {
        MineData mine = newUser();
        long balance = mine.getBalanceCoin();
        MineActivity profile = openProfile();

        // Another user's name: the pre-check refuses it.
        EditNickNameActivity taken = saveNickname(profile, serverUser(10002).getString("nickName"));
        // The name user 10002 holds on the server is refused, so the request-failed toast shows
        // and the editor stays open.
        await(() -> mApp.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        // The first change is free: the pre-check itself saves it (200).
        EditNickNameActivity first = saveNickname(profile, "头一个" + mine.getMineId() % 1000);
        await(first::isFinishing);
        // A saved edit finishes the editor with its RESULT_CODE.
        assertEquals(EditNickNameActivity.RESULT_CODE, shadowOf(first).getResultCode());

        // A second change costs coins: the pre-check asks (201), confirming makes the real edit.
        EditNickNameActivity second = saveNickname(profile, "第二个" + mine.getMineId() % 1000);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation message names the cost of 100 coins, which the server then takes from
        // the balance.
        assertTrue(((TextView) ask.findViewById(R.id.message)).getText().toString().contains("100"));
        ask.findViewById(R.id.confirm_btn).performClick();
        await(second::isFinishing);
        assertEquals(EditNickNameActivity.RESULT_CODE, shadowOf(second).getResultCode());
        assertEquals("第二个" + mine.getMineId() % 1000, serverUser(mine.getMineId()).getString("nickName"));
        assertEquals(balance - 100, serverUser(mine.getMineId()).getLong("balance"));
    }

    @Test
    public void aWordListThatFailedToDownloadIsFetchedOnTheNextSave() throws Exception {
        newUser();
        MineActivity profile = openProfile();
        List<String> asked = new ArrayList<>();
        // A null answer makes the word-list download fail and records the request.
        Screens.answer("sensitive-word.properties", asked, null);
        profile.findViewById(R.id.nick_name_ll).performClick();
        ShadowActivity.IntentForResult edit = startedForResult(profile, EditNickNameActivity.class);
        EditNickNameActivity editor = Robolectric.buildActivity(EditNickNameActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("再试一次");
        editor.findViewById(R.id.textView_tab_name_save_btn).performClick();
        await(() -> !asked.isEmpty());

        Screens.restoreHttp();
        // The save after the failed download must ask for the list again, and the save after that
        // goes through.
        editor.findViewById(R.id.textView_tab_name_save_btn).performClick();
        awaitWordList();
        editor.findViewById(R.id.textView_tab_name_save_btn).performClick();
        await(editor::isFinishing);
    }

    @Test
    public void avatarFromTheAlbumIsClippedAndUploaded() throws Exception {
        MineData mine = newUser();
        String before = serverUser(mine.getMineId()).getString("picSrc");
        ActivityController<MineActivity> screen = profileScreen();
        clipFromAlbum(screen.get());

        await(() -> mApp.getString(R.string.avatar_dit_success).equals(ShadowToast.getTextOfLatestToast()));
        String after = serverUser(mine.getMineId()).getString("picSrc");
        assertFalse(before.equals(after));
        assertEquals(after, MineDataManager.getInstance(mApp).getMineData().getMineImageData().getImageUrl());

        // The screen is built again (turned) before the next upload's answer arrives: the picture
        // still changes, and the screen that asked has nothing to show.
        Screens.delay("/user_edit/edit_avatar", 300);
        // The upload answer is held back 300 ms, so the screen is recreated before it comes back.
        clipFromAlbum(screen.get());
        screen.recreate();
        // Waits for the delayed upload to end, then runs what it posted to the main thread.
        awaitNoRunningCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(after.equals(MineDataManager.getInstance(mApp).getMineData().getMineImageData().getImageUrl()));
    }

    @Test
    public void cameraPermissionGrantedInTheDialogGoesOnToTheCameraAndItsPhotoToTheClipper() throws Exception {
        newUser();
        ActivityController<MineActivity> screen = profileScreen();
        MineActivity profile = screen.get();

        profile.findViewById(R.id.mine_info_logo_image_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        // Both requested permissions are granted at once, with the camera permission first.
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        ShadowActivity.IntentForResult camera = startedForResult(profile, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The screen is built again while the camera is open, as after the process was ended there;
        // the photo the camera wrote still goes on to the clipper.
        screen.recreate();
        // onActivityResult is protected, so it is called by reflection on the recreated screen
        // with null data. The photo is then found through the output URI the camera was given.
        ReflectionHelpers.callInstanceMethod(screen.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, camera.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        // The clipper must receive a file URI for the path that MediaStore records for the
        // camera's output URI.
        Uri clipped = startedForResult(screen.get(), ClipImageActivity.class).intent.getData();
        Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor row = mApp.getContentResolver().query(taken, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            assertEquals(Uri.fromFile(new File(row.getString(0))), clipped);
        }
    }

    @Test
    public void myBadgesShowRichAndStarBadgesInTheirOwnTabs() throws Exception {
        qqLogin("qq-openid-10004");
        MineActivity profile = openProfile();
        profile.findViewById(R.id.mine_info_mybadge_ll).performClick();
        MyBadgeActivity badges = open(MyBadgeActivity.class);

        ViewPager pager = (ViewPager) badges.findViewById(R.id.mybadge_viewpage);
        // The first page's adapter is set only once the badge data has arrived.
        await(() -> ((RecyclerView) pager.getChildAt(0)).getAdapter() != null);
        // Tab 0 is "富豪徽章" (rich badges), tab 1 "明星徽章" (star badges, type 2).
        assertEquals(1, badgeNamed((RecyclerView) pager.getChildAt(0), "土豪"));
        // The same badge must not appear in the other tab.
        assertEquals(0, badgeNamed((RecyclerView) pager.getChildAt(1), "土豪"));
    }

    @Test
    public void systemMessageIsReadByTappingAndGoneOnceDeleted() throws Exception {
        MineData mine = newUser();
        VshowActivity home = openMineTab();
        home.findViewById(R.id.imageView_message).performClick();
        MineActivity messages = open(MineActivity.class);

        ListView list = (ListView) messages.findViewById(R.id.mine_sys_infos_list_view);
        // One message row is expected for the new user before the tap.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // A real touch pair is used because the row is a SlideDelete; the tap expands the
        // message's details.
        tap(row);
        shadowOf(Looper.getMainLooper()).idle();
        View expanded = list.getChildAt(0).findViewById(R.id.sys_info_expand_layout);
        assertEquals(View.VISIBLE, expanded.getVisibility());

        // Deleting the only row shows the empty view at once, while the server's count reaches
        // zero later.
        list.getChildAt(0).findViewById(R.id.mine_sys_info_del).performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.have_no_msg_fl).getVisibility());
        await(() -> serverMessages(mine.getMineId()) == 0);
    }

    private static int serverMessages(int vsId) {
        try {
            return server("/sendMsg!getSystemMsg?vsId=" + vsId + "&num=10").getJSONArray("list").length();
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError so this method can serve as an
            // await condition.
            throw new AssertionError(e);
        }
    }

    /** A tap on the row (a SlideDelete), as a finger makes it. */
    private static void tap(View row) {
        // The down event is at 0 ms and the up at 50 ms on the same point, with no move between
        // them, so the row sees a tap rather than a slide.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** How many rows of the badge list show a badge of that name. */
    private static int badgeNamed(RecyclerView list, String name) {
        // Every item is bound into a fresh holder, so items that are off screen are counted too.
        RecyclerView.Adapter adapter = list.getAdapter();
        int found = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            found += name.equals(((TextView) holder.itemView.findViewById(R.id.my_badge_name_tv)).getText().toString()) ? 1 : 0;
        }
        return found;
    }
}
