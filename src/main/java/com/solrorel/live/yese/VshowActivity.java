/*
 * Runs the app's main screen. It checks the installed package's signature and looks for an APK
 * update, shows a startup window, and hosts five bottom tabs: four swap pages inside one container
 * through a FragmentViewManager, and the live tab launches a separate screen. Tab clicks go
 * through bottomTabSelect, which redraws the icons, and then switchFragmentView, which changes the
 * page. mCurrFragmentIndex records the page shown, and onResume redraws from it. Network callbacks
 * from the data managers are posted as Messages to mHandler, which updates pages, shows update
 * dialogs and routes the name-authentication result on the main thread. Launch intents from
 * notifications, other apps or web links can open a player room in both onCreate and onNewIntent,
 * and a LoginListener decides which page to show after a login change.
 */
package com.solrorel.live.yese;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.solrorel.live.yese.activity.ActivityFragment;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewManager;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ResponseCallback;
import com.solrorel.live.yese.dataManager.SensitiveData;
import com.solrorel.live.yese.dataManager.UpdateData;
import com.solrorel.live.yese.main.MainFragment;
import com.solrorel.live.yese.main.data.LiveDataManager;
import com.solrorel.live.yese.mine.NewMineFragment;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.shop.ShopFragment;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VshowActivity extends AppCompatActivity {

    /**
     * Window, in milliseconds, in which a second back press closes the screen instead of showing
     * the toast again.
     */
    private static final long BACK_PRESSED_TIME_INTERVEL = 2000;

    /**
     * Time of the last back press that showed the toast. Zero means no press has been counted yet.
     */
    private long mLastBackPressedTime;
    /**
     * Kept as a field so onStop can cancel a toast that is still on screen.
     */
    private Toast mFinishToast;

    private BottomTabHolder mMainTabHolder;
    private BottomTabHolder mMineTabHolder;
    private BottomTabHolder mShopTabHolder;
    private BottomTabHolder mLiveTabHolder;
    private BottomTabHolder mActivityTabHolder;

    /**
     * Holder currently drawn as selected. bottomTabSelect compares the new holder against this
     * one, so only a real change redraws two tabs.
     */
    private BottomTabHolder mCurrBottomTabHolder;
    /**
     * Index last passed to bottomTabSelect. mHandler uses it to drop page-refresh results that
     * arrive after the user has moved to another tab.
     */
    private int mCurrBottomTabIndex;

    /**
     * Tab indexes are used as switch labels in several places and must stay distinct. They are
     * also stored in mCurrFragmentIndex.
     */
    private static final int BOTTOM_TAB_MAIN_INDEX = 1;
    private static final int BOTTOM_TAB_MINE_INDEX = 5;
    private static final int BOTTOM_TAB_SHOP_INDEX = 4;
    private static final int BOTTOM_TAB_LIVE_INDEX = 3;
    private static final int BOTTOM_TAB_ACTIVITY_INDEX = 2;

    /**
     * Style values for showMineFragment: 1 reloads the mine page's web view and 2 only refreshes
     * its data.
     */
    private static final int TYPE_LOGIN_CHANGED_GO_TO_MINE_PAGE = 1;
    private static final int TYPE_BOTTOM_CLICK = 2;
    private static final int TYPE_LOGINCHANGED = 3;

    private ActivityFragment mActivityFragment;
    private ShopFragment mShopFragment;
    private NewMineFragment mMineFragment;
    private ImageView mTitleViewLogo;
    private TextView mTitleViewTabName;
    private MainFragment mMainFragment;

    /**
     * Index of the page currently placed in the container. Only page-showing tabs set it, so the
     * live tab never becomes the stored index.
     */
    private int mCurrFragmentIndex;
    /**
     * Set when the mine page was requested while logged out, so that the next successful login
     * opens the mine page directly.
     */
    private boolean goToMinePage = false;
    /**
     * Set on every login change, so the next click on the mine tab rebuilds that page's web view
     * once instead of only refreshing it.
     */
    private boolean isNeedReinitMineView;

    private LoginListener mLoginListener = new LoginListener() {

        @Override
        public void loginStatusChanged(boolean isLoginNow) {
            // Any login change makes the cached mine page stale, whichever branch runs below.
            isNeedReinitMineView = true;
            // A pending request for the mine page is honoured only when the change is a login. The
            // flag is cleared first, so a later change does not repeat the jump.
            if (goToMinePage && isLoginNow) {
                goToMinePage = false;
                showMineFragment(TYPE_LOGIN_CHANGED_GO_TO_MINE_PAGE);
            } else {
                // Otherwise the page on screen is adjusted: the mine page falls back to the main
                // page on logout, and the activity and shop pages reload their data.
                switch (mCurrFragmentIndex) {
                    case BOTTOM_TAB_MINE_INDEX:
                        if (!isLoginNow) {
                            // The index is updated before the page is shown, so the next onResume
                            // redraws the main page and not the mine page.
                            mCurrFragmentIndex = BOTTOM_TAB_MAIN_INDEX;
                            showMainFragment();
                        }
                        break;
                    case BOTTOM_TAB_ACTIVITY_INDEX:
                        // This case is reached only after showActivityPage has set the index, and
                        // that method creates the fragment before it returns.
                        mActivityFragment.refreshData();
                        break;
                    case BOTTOM_TAB_SHOP_INDEX:
                        // As with the activity page, showShopPage creates the shop fragment before
                        // it stores this index.
                        mShopFragment.refreshData();
                        break;
                    default:
                        break;
                }
            }

        }
    };


    /**
     * Written from the startup window's callback and read in onBackPressed. While it is true, back
     * presses are ignored.
     */
    private volatile boolean isStartWindowShow = true;
    private StartUpWindow mStartUpWindow;

    /**
     * Message code for update info. Codes below it (0 and 1) are page-refresh results, and
     * mHandler drops those while the activity is paused.
     */
    private static final int MSG_UPDATEAPK = 2;
    DataManager.IHttpConnectResCallback updateCallback = new DataManager.IHttpConnectResCallback() {

        @Override
        public void getDataRes(boolean refreshSucceed) {
            // A failed update request posts nothing, so no update dialog or sensitive-word check
            // follows it.
            if (refreshSucceed) {
                Log.d("update", "initUpdateInfoWithHttp");
                // Posting to mHandler moves the work onto the thread that built the handler. That
                // is the main thread, because this field is initialised with the activity.
                Message msg = new Message();
                msg.what = MSG_UPDATEAPK;
                msg.obj = refreshSucceed;
                mHandler.sendMessage(msg);
            }
        }
    };
    private DataManager mDataManager;
    /**
     * Request code for the installer intent. onActivityResult matches it to show the update dialog
     * again when installation is cancelled.
     */
    private static final int REQUEST_CODE_INSTALL = 9;
    private FragmentViewManager mFragViewManager = null;
    private ViewGroup mFragmentContainer = null;

    /**
     * Placeholder page shown while the mine or activity page loads, and used to show a retry
     * button when loading fails. It is created lazily and then reused.
     */
    private RefreshFragmentView mRefreshFragment = null;
    private static final int MSG_REFRESH_MAIN_DATA_RES = 0;
    /**
     * Result of a main-page reload started from the retry button. It is handled as
     * MSG_REFRESH_MAIN_DATA_RES.
     */
    private DataManager.IHttpConnectResCallback mMainFragCallback = new DataManager.IHttpConnectResCallback() {

        @Override
        public void getDataRes(boolean refreshSucceed) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_MAIN_DATA_RES;
            msg.obj = refreshSucceed;
            mHandler.sendMessage(msg);
        }
    };

    private static final int MSG_REFRESH_MINE_DATA_RES = 1;
    /**
     * Result of a mine-page reload. showMineFragment waits on it, and so does the mine retry
     * button.
     */
    private DataManager.IHttpConnectResCallback mMineFragCallback = new DataManager.IHttpConnectResCallback() {

        @Override
        public void getDataRes(boolean refreshSucceed) {
            Message msg = new Message();
            msg.what = MSG_REFRESH_MINE_DATA_RES;
            msg.obj = refreshSucceed;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * True between onPause and onResume, so mHandler does not swap pages while the screen is not
     * in front.
     */
    private boolean isStoped = false;

    /**
     * Retry handler passed to the placeholder after a failed main-page load. It restarts the load
     * with the same callback, so the result comes back through mHandler again.
     */
    private RefreshFragmentView.IRefreshBtnClickListener mMainRefreshClickListener = new RefreshFragmentView.IRefreshBtnClickListener() {

        @Override
        public void onRefreshBtnClick() {
            LiveDataManager.initDataWithHttp(VshowActivity.this, mMainFragCallback);
        }
    };
    /**
     * Retry handler for a failed mine-page load, wired the same way as the main one.
     */
    private RefreshFragmentView.IRefreshBtnClickListener mMineRefreshClickListener = new RefreshFragmentView.IRefreshBtnClickListener() {

        @Override
        public void onRefreshBtnClick() {
            MineDataManager.initDataWithHttp(VshowActivity.this, mMineFragCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init() looks up the tab views and the fragment container.
        setContentView(R.layout.activity_vshow);
        try {
            // Compares this installed package's signature with a fixed fingerprint. On
            // NameNotFoundException the static field keeps its previous value, which is false in a
            // fresh process.
            isSignValid = Utils.validateAppSignature(this,
                    "985F1C53A638A4D8D62C46BD67303F4D84B07A19");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!isSignValid) {

            // The package name is stored so the uninstall request in the forced dialog's
            // invalid-signature branch targets this app. This assignment is the only one made
            // before that branch can run.
            pkgName = getPackageName();
            // The version name is empty because the invalid-signature branch of the confirm button
            // opens a page and an uninstall request instead of downloading.
            showForcedUpdateDialog(
                    getResources().getString(R.string.dialog_warnning),
                    getResources().getString(R.string.fake_app_description),
                    "http://files.live-app.example:8080/apk/latest/VShowLive_latest.apk", "");
        }
        // Player routing from notification or other-app extras runs whatever the signature result.
        goToPlayerActivity();

        // The update check runs only for a valid signature, so a mismatched install never gets the
        // normal update dialog on top of the forced one.
        if (isSignValid) {
            //版本更新
            checkUpdate();
        }
        init();
        //创建启动画面窗口，并启动定时器
        mStartUpWindow = new StartUpWindow(this, new StartUpWindow.StartWindowCallback() {
            @Override
            public void startWindowFinished() {
                isStartWindowShow = false;
            }
        });
        // The timer removes the startup window, and its callback clears isStartWindowShow so back
        // presses work again.
        mStartUpWindow.startAutoRemoveTimer();
        //得到HTML传过来的intent
        getWebIntentUri();
    }

    /**
     * Opens a room named by a web link. Only ACTION_VIEW intents are read, and the room comes from
     * the link's "roomId" query parameter.
     */
    private void getWebIntentUri() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!Intent.ACTION_VIEW.equals(action)) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String roomId = uri.getQueryParameter("roomId");
            // The strings "undefined" and "-1" are skipped here. A missing parameter (null) still
            // passes on and is then rejected by the parse in goToLiveActivty.
            if (!TextUtils.equals(roomId, "undefined") && !TextUtils.equals(roomId, "-1")){
                goToLiveActivty(roomId);
            }
        }
    }

    // PlayerDataManager keeps the room-info callback only weakly; the activity keeps it alive.
    private DataManager.IHttpConnectResCallback mRoomInfoCallback;

    private void goToLiveActivty(final String roomId) {
        // Asks the player data manager for the room's details and opens the player when they
        // arrive, or restarts this screen when the request fails.
        final PlayerDataManager playerDataManager = PlayerDataManager.getInstance(getApplicationContext());
        // Nothing is requested for a roomId that is missing, not an int, or 0 (no room).
        final int roomNumber;
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing parameter,
            // text and values outside int range all end here without a request.
            roomNumber = Integer.parseInt(roomId);
        } catch (NumberFormatException e) {
            return;
        }
        if (roomNumber == 0) {
            return;
        }
        // Assigning the callback to the field while passing it keeps it alive for the length of
        // the request. Each new call replaces it, so only the latest request stays held.
        playerDataManager.requestRoomInfo(roomNumber, mRoomInfoCallback = new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean resultSuccess) {
                if (resultSuccess) {
                    // The room is read back by number from the manager's cache after a successful
                    // request. A null result opens nothing.
                    RoomInfo mRoomInfo = playerDataManager.getRoomInfo(roomNumber);
                    if (mRoomInfo != null) {
                        boolean isFullScreen = false;
                        // A video type of 1 opens the player in full screen. Every other value
                        // opens it in the normal layout.
                        if (mRoomInfo.getVideoType() == 1) {
                            isFullScreen = true;
                        }
                        ActivitySwitcher.entryPlayActivity(VshowActivity.this, false, isFullScreen, mRoomInfo.getRoomId(),
                                mRoomInfo.getViewerNum(), mRoomInfo.getRtmp());
                    }
                } else {
                    // On failure this screen is started again with a bare intent. It has no action
                    // and no "gotoplayerroomflag" extra, so neither room route fires for it.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getApplicationContext(), VshowActivity.class);
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * The bar colours need API 21, so the runtime check guards older devices and the annotation
     * covers the lint warning.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //需要安卓5.0以上
            //设置状态栏颜色
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
            //设置导航栏颜色
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Opens a player room from launch extras. A "gotoplayerroomflag" of 1 marks a notification, 2
     * marks another app, and any other value, including the default 0, does nothing.
     */
    private void goToPlayerActivity() {
        Intent intent = getIntent();
        //是否跳转到PlayActivity的flag 1为从通知进入，2为从其他应用进入
        int goToPlayerRoomFlag = intent.getIntExtra("gotoplayerroomflag", 0);
        if (goToPlayerRoomFlag == 1) {
            // For notification launches, the click on the stored push message is recorded first,
            // when there is one.
            if (VshowApp.mMsg != null) {
                UTrack.getInstance(getApplicationContext()).trackMsgClick(VshowApp.mMsg);
            }
            // The UI type defaults to 3 and the room and viewer numbers to 0 when the extras are
            // absent. A missing stream address stays null.
            int uiType = intent.getIntExtra("extraUiType", 3);
            int roomId = intent.getIntExtra("extraRoomId", 0);
            int viewNum = intent.getIntExtra("extraViewerNum", 0);
            String liveRtmp = intent.getStringExtra("extraLiveRtmp");
            ActivitySwitcher.entryPlayActivityFromNnotification(VshowActivity.this, uiType, roomId, viewNum, liveRtmp);
        } else if (goToPlayerRoomFlag == 2) {
            int uiType = intent.getIntExtra("extraUiType", 3);
            int roomId = intent.getIntExtra("extraRoomId", 0);
            int viewNum = intent.getIntExtra("extraViewerNum", 0);
            String liveRtmp = intent.getStringExtra("extraLiveRtmp");
            // Unlike the notification branch, this one starts the player through the application
            // context.
            ActivitySwitcher.entryPlayActivityFromOtherApp(getApplicationContext(), uiType, roomId, viewNum, liveRtmp);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because goToPlayerActivity and getWebIntentUri both read
        // getIntent(). Without it they would re-read the intent that first created the activity.
        setIntent(intent);
        goToPlayerActivity();
        //得到HTML传过来的intent
        getWebIntentUri();
    }

    /**
     * Also sets mDataManager, which showupdateDialog, dodownload and the sensitive-word check all
     * use later. Those run only after this method has been called.
     */
    private void checkUpdate() {
        mDataManager = DataManager.getInstance(this);
        if (Utils.isNetworkConnected(this)) {
            mDataManager.initUpdateInfoWithHttp(updateCallback);
        }

    }

    /**
     * Shows the dialog the server asked for. A flag of 1 means a forced update, 2 means an advised
     * one, and any other value shows nothing.
     */
    private void showupdateDialog() {

        // Storage permission is needed to save the APK in external storage. When it is missing,
        // the permission is requested and the dialog is deferred to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request code 110 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, 110);
        } else {
            UpdateData updateData = mDataManager.getUpdateData();
            if (updateData != null) {
                int flag = updateData.getFlag();
                Log.d("update2", String.valueOf(updateData.getFlag()));
                if (flag == 1) {
                    showForcedUpdateDialog(updateData.getTitle(), updateData.getDescription(), updateData.getDownloadUrl(), updateData.getVerName());
                } else if (flag == 2) {
                    showAdviseUpdateDialog(updateData.getTitle(), updateData.getDescription(), updateData.getDownloadUrl(), updateData.getVerName());
                }
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user refuses, or grantResults is empty because the request was interrupted,
        // nothing is shown and the update waits for the next check.
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限校验通过
                UpdateData updateData = mDataManager.getUpdateData();
                if (updateData != null) {
                    int flag = updateData.getFlag();
                    Log.d("update2", String.valueOf(updateData.getFlag()));
                    if (flag == 1) {
                        showForcedUpdateDialog(updateData.getTitle(), updateData.getDescription(), updateData.getDownloadUrl(), updateData.getVerName());
                    } else if (flag == 2) {
                        showAdviseUpdateDialog(updateData.getTitle(), updateData.getDescription(), updateData.getDownloadUrl(), updateData.getVerName());
                    }
                }
            }
        }
    }

    /**
     * Advised update: the dialog cannot be dismissed with back, and its cancel button simply
     * closes it and leaves the app running.
     */
    private void showAdviseUpdateDialog(final String title, final String description, final String downloadurl, final String verName) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set after show(), because showing the dialog installs its default
        // content first, and this call replaces it.
        window.setContentView(R.layout.update_dialog);
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
        final TextView dialogtitle = (TextView) window
                .findViewById(R.id.title);
        dialogtitle.setText(title);
        final TextView contenttext = (TextView) window
                .findViewById(R.id.content_text);
        contenttext.setText(description);
        final Button cancelBtn = (Button) window.findViewById(R.id.update_cancal);
        final Button confirmBtn = (Button) window.findViewById(R.id.update_confirm);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming starts the download. dodownload brings back showupdateDialog whenever
                // the download or its checks fail.
                dodownload(downloadurl, verName);
            }
        });

    }

    /**
     * Forced update: the only ways out are closing the screen or confirming. Confirming either
     * starts the download or, for a mismatched signature, sends the user to a web page and asks to
     * uninstall this package.
     */
    private void showForcedUpdateDialog(final String title, final String description, final String downloadurl, final String verName) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.update_dialog);
        final TextView dialogtitle = (TextView) window
                .findViewById(R.id.title);
        dialogtitle.setText(title);
        final TextView contenttext = (TextView) window
                .findViewById(R.id.content_text);
        contenttext.setText(description);
        final Button cancelBtn = (Button) window.findViewById(R.id.update_cancal);
        // The cancel button is relabelled, because in this dialog it ends the screen instead of
        // just closing the dialog.
        cancelBtn.setText(R.string.update_closeApp);
        final Button confirmBtn = (Button) window.findViewById(R.id.update_confirm);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Reads the static signature result set in onCreate. The browser page opens first,
                // then the system uninstall request for pkgName, and then this screen finishes.
                if (!isSignValid) {
                    Intent browserIntent = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("http://share.live-app.example/client/?code=107&name=2.2.0"));
                    startActivity(browserIntent);
                    Intent intent = new Intent("android.intent.action.DELETE");
                    intent.setData(Uri.parse("package:" + pkgName));
                    startActivity(intent);
                    finish();
                } else {
                    dodownload(downloadurl, verName);
                }
            }
        });
    }

    /**
     * Static default replaced in onCreate with this package's name before the uninstall branch can
     * read it.
     */
    private static String pkgName = "com.solrorel.live.hani";
    /**
     * Static, so the result stays for the process and every later instance of this screen sees it.
     */
    private static boolean isSignValid = false;

    /**
     * Downloads the APK to external storage with a progress dialog, checks the file, and hands it
     * to the system installer. Every failure path returns to showupdateDialog.
     */
    private void dodownload(String url, String verName) {
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The two numbers are shown in kilobytes, matching the division by 1024 in onLoading.
        dlg.setProgressNumberFormat("%1d kb/%2d kb");
        dlg.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot cancel the dialog, and dismiss() does not trigger the
        // cancel listener, so that listener runs only if cancel() is called on the dialog.
        dlg.setCancelable(false);
        dlg
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showupdateDialog();
                    }
                });
        dlg.show();
        File dir = Environment.getExternalStorageDirectory();
        // The file is named from the version, so a version of "3.1" gives "VShowLive3.1.apk" at
        // the root of external storage.
        final File file = new File(dir, "VShowLive" + verName + ".apk");
        final String target = file.getAbsolutePath();
        // Progress, success and failure each post their work to the UI thread, because they touch
        // dialogs and start activities.
        mDataManager.downloadApk(url, verName, target, new ResponseCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A file under 200 bytes, or one not signed with the same signatures and
                        // package name as this app, is deleted and the update dialog is shown
                        // again. The user keeps retrying until a valid file arrives or they close
                        // the dialog.
                        if (file.length() < 200 || !isSignedLikeThisApp(target)) {
                            file.delete();
                            dlg.dismiss();
                            showupdateDialog();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Uri uri = Uri.fromFile(new File(target));
                            intent.setDataAndType(uri,
                                    "application/vnd.android.package-archive");
                            // Starting the installer for a result lets onActivityResult show the
                            // update dialog again if the user backs out.
                            startActivityForResult(intent, REQUEST_CODE_INSTALL);
                            dlg.dismiss();
                        }

                    }
                });
            }

            @Override
            public void onLoading(final long total, final long current) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Byte counts are shown in kilobytes, so a 5,242,880-byte total with
                        // 1,048,576 bytes received appears as 1024 of 5120.
                        dlg.setMax((int) total / 1024);
                        dlg.setProgress((int) current / 1024);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // After a failed download, a short toast appears, the progress dialog closes and
                // the update dialog returns so the user can try again.
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(VshowActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        dlg.dismiss();
                        showupdateDialog();
                    }
                });
            }
        });
    }


    /**
     * Returns true only when the archive has this app's package name and its signature set equals
     * the installed one. A null archive, or empty signatures on either side, gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // The arrays are compared as sets, so order does not matter. A single matching signer
            // passes, while an archive with one extra or one different signer fails.
            Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
            Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installedInfo.signatures));
            return archiveSigs.equals(installedSigs);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("download", "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only cancellation of the installer brings the dialog back. A result of OK, or any other
        // code, leaves it closed.
        if (REQUEST_CODE_INSTALL == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    showupdateDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Must run after setContentView. It binds the container and tab views, registers the login
     * listener and gives every tab a click listener that carries its index.
     */
    private void init() {

        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_parent_layout);
        mFragViewManager = new FragmentViewManager(mFragmentContainer);
        mTitleViewLogo = (ImageView) findViewById(R.id.imageView_logo);
        LoginListenerManager loginListenerManager = LoginListenerManager.getInstance(this);
        loginListenerManager.addLoginListener(mLoginListener);


        View mainBottomVg = findViewById(R.id.bottom_main_layout);
        View mineBottomVg = findViewById(R.id.bottom_mine_layout);
        View liveBottomVg = findViewById(R.id.bottom_live_layout);
        // The shop tab's click target is its image view, which is also the image that its holder
        // redraws.
        View shopBottomVg = findViewById(R.id.bottom_shop_imageView);
        View activityBottomVg = findViewById(R.id.bottom_activity_layout);
        mainBottomVg.setOnClickListener(new BottomVgOnClickListener(BOTTOM_TAB_MAIN_INDEX));
        liveBottomVg.setOnClickListener(new BottomVgOnClickListener(BOTTOM_TAB_LIVE_INDEX));
        mineBottomVg.setOnClickListener(new BottomVgOnClickListener(BOTTOM_TAB_MINE_INDEX));
        shopBottomVg.setOnClickListener(new BottomVgOnClickListener(BOTTOM_TAB_SHOP_INDEX));
        activityBottomVg.setOnClickListener(new BottomVgOnClickListener(BOTTOM_TAB_ACTIVITY_INDEX));

        // 初始化main tab
        mMainTabHolder = new BottomTabHolder(R.mipmap.bottom_tab_index_nor,
                R.mipmap.bottom_tab_index_selected);
        mMainTabHolder.tabImageView = (ImageView) findViewById(R.id.bottom_main_imageView);
        mMainTabHolder.tabTextView = (TextView) findViewById(R.id.bottom_main_text_view);

        // 初始化live tab
        mLiveTabHolder = new BottomTabHolder(R.drawable.start_live_button,
                R.drawable.start_live_button);
        mLiveTabHolder.tabImageView = (ImageView) findViewById(R.id.bottom_live_imageView);

        // 初始化mine tab
        mMineTabHolder = new BottomTabHolder(R.mipmap.bottom_tab_mine_nor,
                R.mipmap.bottom_tab_mine_selected);
        mMineTabHolder.tabImageView = (ImageView) findViewById(R.id.bottom_mine_imageView);
        mMineTabHolder.tabTextView = (TextView) findViewById(R.id.bottom_mine_text_view);

        // 初始化shop tab
        mShopTabHolder = new BottomTabHolder(R.mipmap.bottom_tab_shop_nor,
                R.mipmap.bottom_tab_shop_selected);
        mShopTabHolder.tabImageView = (ImageView) findViewById(R.id.bottom_shop_imageView);
        mShopTabHolder.tabTextView = (TextView) findViewById(R.id.bottom_shop_text_view);

        // 初始化activity tab
        mActivityTabHolder = new BottomTabHolder(R.mipmap.bottom_tab_activity_nor,
                R.mipmap.bottom_tab_activity_selected);
        mActivityTabHolder.tabImageView = (ImageView) findViewById(R.id.bottom_activity_imageView);
        mActivityTabHolder.tabTextView = (TextView) findViewById(R.id.bottom_activity_text_view);

        // Starts on the main page. onResume then draws its tab and shows it, because onResume
        // always follows onCreate.
        mCurrFragmentIndex = BOTTOM_TAB_MAIN_INDEX;
    }

    /**
     * Marks a tab as selected and records its index in mCurrBottomTabIndex. Going from main to
     * mine, for example, greys the main holder and colours the mine holder, and selecting the same
     * tab again redraws nothing.
     */
    private void bottomTabSelect(int bottomTabIndex) {
        mCurrBottomTabIndex = bottomTabIndex;
        BottomTabHolder selectBottomTabHolder = null;
        switch (bottomTabIndex) {
            case BOTTOM_TAB_MAIN_INDEX:
                selectBottomTabHolder = mMainTabHolder;
                break;
            case BOTTOM_TAB_MINE_INDEX:
                selectBottomTabHolder = mMineTabHolder;
                break;
            case BOTTOM_TAB_SHOP_INDEX:
                selectBottomTabHolder = mShopTabHolder;
                break;
            case BOTTOM_TAB_LIVE_INDEX:
                selectBottomTabHolder = mLiveTabHolder;
                break;
            case BOTTOM_TAB_ACTIVITY_INDEX:
                selectBottomTabHolder = mActivityTabHolder;
                break;
            default:
                break;
        }
        // The previous holder is cleared first, so at most one tab is drawn selected at a time.
        if (selectBottomTabHolder != mCurrBottomTabHolder) {
            if (mCurrBottomTabHolder != null) {
                mCurrBottomTabHolder.showSelectStatus(false);
            }
            mCurrBottomTabHolder = selectBottomTabHolder;
            mCurrBottomTabHolder.showSelectStatus(true);
        }
    }

    /**
     * Tab click handler. It selects the icon, then switches the page, then logs an analytics event
     * for three of the tabs.
     */
    private class BottomVgOnClickListener implements OnClickListener {

        private int tabIndex;

        BottomVgOnClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The icon is selected before the page switch. For the live tab, switchFragmentView
            // then restores the highlight of the page still on screen.
            bottomTabSelect(tabIndex);
            switchFragmentView(tabIndex);
            // Only the mine, main and live tabs send an event. The activity and shop tabs send
            // none.
            switch (tabIndex) {
                case BOTTOM_TAB_MINE_INDEX:
                    UmengTabEntryMine();
                    break;
                case BOTTOM_TAB_MAIN_INDEX:
                    UmengTabEntryHot();
                    break;
                case BOTTOM_TAB_LIVE_INDEX:
                    UmengTabEntryLive();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a "misc_tab" analytics event with the user's id and the tab's label. The other
     * UmengTabEntry methods follow the same pattern with a different label.
     */
    private void UmengTabEntryMine() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        map.put("type", getString(R.string.title_tab_name_mine));
        MobclickAgent.onEvent(getApplicationContext(), "misc_tab", map);
    }

    private void UmengTabEntryRank() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        map.put("type", getString(R.string.title_tab_name_rank));
        MobclickAgent.onEvent(getApplicationContext(), "misc_tab", map);
    }

    private void UmengTabEntrySubscribe() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        map.put("type", getString(R.string.title_tab_name_subscribe));
        MobclickAgent.onEvent(getApplicationContext(), "misc_tab", map);
    }

    private void UmengTabEntryHot() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        map.put("type", getString(R.string.title_tab_name_main));
        MobclickAgent.onEvent(getApplicationContext(), "misc_tab", map);
    }

    private void UmengTabEntryLive() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId()));
        map.put("type", getString(R.string.title_tab_name_live));
        MobclickAgent.onEvent(getApplicationContext(), "misc_tab", map);
    }

    /**
     * Sets the title text for the main and mine tabs only. Every other index leaves the current
     * title as it is.
     */
    private void switchTitleNameText(int bottomTabIndex) {
        switch (bottomTabIndex) {
            case BOTTOM_TAB_MAIN_INDEX:
                mTitleViewTabName.setText(R.string.title_tab_name_main);
                break;

            case BOTTOM_TAB_MINE_INDEX:
                mTitleViewTabName.setText(R.string.title_tab_name_mine);
                break;

            default:
                break;
        }
    }

    /**
     * Changes the page for a tab click. The activity, shop and mine pages are not reloaded when
     * they are already on screen, while the main tab always re-shows and refreshes its page.
     */
    private void switchFragmentView(int bottomTabIndex) {
        // Main is stored here, and the other pages store their own index in their show methods.
        if (bottomTabIndex == BOTTOM_TAB_MAIN_INDEX) {
            mCurrFragmentIndex = bottomTabIndex;
        }
        // Clicking any tab but mine cancels a pending jump to the mine page after login.
        if (bottomTabIndex != BOTTOM_TAB_MINE_INDEX) {
            goToMinePage = false;
        }
        switch (bottomTabIndex) {
            case BOTTOM_TAB_ACTIVITY_INDEX:
                if (mCurrFragmentIndex != BOTTOM_TAB_ACTIVITY_INDEX) {
                    showActivityPage();
                }
                break;
            case BOTTOM_TAB_SHOP_INDEX:
                if (mCurrFragmentIndex != BOTTOM_TAB_SHOP_INDEX) {
                    showShopPage();
                }
                break;
            case BOTTOM_TAB_LIVE_INDEX:
                // The live tab needs a logged-in user. The early return leaves the live icon
                // selected until onResume redraws the tabs from mCurrFragmentIndex after the login
                // screen closes.
                if (!MineDataManager.getInstance(this).getMineData().isLogin()) {
                    ActivitySwitcher.entryLoginActivity(this);
                    return;
                }
                checkIsAuthentiation();
                // The live tab has no page of its own, so the highlight goes back to the page
                // still shown.
                bottomTabSelect(mCurrFragmentIndex);
                break;
            case BOTTOM_TAB_MAIN_INDEX:
                showMainFragment();
                break;
            case BOTTOM_TAB_MINE_INDEX:
                if (mCurrFragmentIndex != BOTTOM_TAB_MINE_INDEX) {
                    // The flag is consumed here, so only the first mine click after a login change
                    // rebuilds the web view, and later clicks just refresh.
                    if (isNeedReinitMineView) {
                        isNeedReinitMineView = false;
                        showMineFragment(TYPE_LOGIN_CHANGED_GO_TO_MINE_PAGE);
                    } else {
                        showMineFragment(TYPE_BOTTOM_CLICK);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the shop page the first time it is shown. Later visits reuse it and reload its data.
     */
    private void showShopPage() {
        mCurrFragmentIndex = BOTTOM_TAB_SHOP_INDEX;
        if (mShopFragment == null) {
            mShopFragment = new ShopFragment(this, mFragmentContainer);
        } else {
            mShopFragment.refreshData();
        }
        mFragViewManager.showFragmentView(mShopFragment);
    }

    /**
     * The placeholder is shown with its spinner first, and then the activity page replaces it in
     * the container. The placeholder must exist before the first activity page is created or
     * refreshed.
     */
    private void showActivityPage() {
        mCurrFragmentIndex = BOTTOM_TAB_ACTIVITY_INDEX;
        if (mRefreshFragment == null) {
            mRefreshFragment = new RefreshFragmentView(this, mFragmentContainer);
        }
        mFragViewManager.showFragmentView(mRefreshFragment);
        mRefreshFragment.showRefreshing();
        if (mActivityFragment == null) {
            // 首次进入，初始化数据
            mActivityFragment = new ActivityFragment(this, mFragmentContainer);
        } else {
            mActivityFragment.refreshData();
        }
        mFragViewManager.showFragmentView(mActivityFragment);
    }

    /**
     * Re-shows the stored page without the "already shown" checks used in switchFragmentView.
     * onResume uses it, and the mine page is always refreshed here rather than rebuilt. An index
     * with no case, such as the activity tab, leaves the container as it is.
     */
    private void returnFragmentView(int bottomTabIndex) {
        if (bottomTabIndex == BOTTOM_TAB_MAIN_INDEX) {
            mCurrFragmentIndex = bottomTabIndex;
        }
        switch (bottomTabIndex) {
            case BOTTOM_TAB_MAIN_INDEX:
                showMainFragment();
                break;
            case BOTTOM_TAB_MINE_INDEX:
                showMineFragment(TYPE_BOTTOM_CLICK);
                break;
            case BOTTOM_TAB_SHOP_INDEX:
                showShopPage();
                break;
            case BOTTOM_TAB_LIVE_INDEX:
                if (!MineDataManager.getInstance(this).getMineData().isLogin()) {
                    ActivitySwitcher.entryLoginActivity(this);
                    return;
                }
                checkIsAuthentiation();
                bottomTabSelect(mCurrFragmentIndex);
                break;
            default:
                break;
        }
    }

    /**
     * When VshowApp.ISNEEDAUTH is 1, the user's verification status is fetched first, and mHandler
     * decides from it whether the live screen may open. Any other value opens the live screen
     * directly.
     */
    private void checkIsAuthentiation() {
        if (VshowApp.ISNEEDAUTH == 1) {
            //需要进行实名制认证
            requestNameAuthentication();
        } else {
            ActivitySwitcher.entryLiveActivity(this);
        }
    }

    /**
     * Message code for the verification result. It is above MSG_UPDATEAPK, so mHandler still
     * handles it while the activity is paused.
     */
    private static final int NAME_AUTHENTIACTION = 1001;

    private void requestNameAuthentication() {
        MineDataManager.getInstance(this).getNameAuthentication(new MineDataManager.NameAuthentiactionCallBack() {
            @Override
            public void getNameAuthType(int type) {
                Message msg = new Message();
                msg.what = NAME_AUTHENTIACTION;
                // The status code goes in obj as an Integer, which mHandler unboxes and switches
                // on.
                msg.obj = type;
                mHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Creates the main page the first time and reuses it after that. Each call still asks it to
     * refresh the view that is currently showing.
     */
    private void showMainFragment() {
        if (mMainFragment == null) {
            mMainFragment = new MainFragment(this, mFragmentContainer);
        }
        mFragViewManager.showFragmentView(mMainFragment);
        mMainFragment.refreshCurrentFragmentView();
    }

    /**
     * 显示实名认证提示框
     */
    private void showNameAuthenticationDIalog(final AuthClick click) {
        // Both buttons close the dialog. Only confirm then calls the callback, and a null callback
        // is allowed.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final Dialog dialog = new Dialog(this, R.style.IosAlertViewstyle);
        View layout = inflater.inflate(R.layout.ios_alert_view, null);
        // The layout is added to the dialog at full width with wrap-content height.
        dialog.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setText(getResources().getString(R.string.not_name_auth));
        cancelBtn
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
        confirmBtn.setText(getResources().getString(R.string.do_name_auth));
        confirmBtn
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (click != null) {
                            click.onclick();
                        }
                    }
                });
        final TextView message1 = (TextView) layout.findViewById(R.id.title);
        final TextView message2 = (TextView) layout.findViewById(R.id.message);
        message1.setText(getResources().getString(R.string.name_auth_des1));
        message2.setText(getResources().getString(R.string.name_auth_des2));
        dialog.show();

    }

    /**
     * Shows the mine page, or sends a logged-out user to the login screen and sets goToMinePage so
     * the login listener opens the page afterwards.
     */
    private void showMineFragment(int style) {
        if (!MineDataManager.getInstance(this).getMineData().isLogin()) {
            ActivitySwitcher.entryLoginActivity(this);
            goToMinePage = true;
        } else {
            mCurrFragmentIndex = BOTTOM_TAB_MINE_INDEX;
            // When the reload call returns true, the placeholder spins and mHandler shows the page
            // once mMineFragCallback reports. When it returns false, the page is shown at once.
            if (MineDataManager.initDataWithHttp(this, mMineFragCallback)) {
                if (mRefreshFragment == null) {
                    mRefreshFragment = new RefreshFragmentView(this, mFragmentContainer);
                }
                mFragViewManager.showFragmentView(mRefreshFragment);
                mRefreshFragment.showRefreshing();
            } else {
                if (mMineFragment == null) {
                    mMineFragment = new NewMineFragment(this, mFragmentContainer);
                } else {
                    // On the first creation no style applies. After that, a login change rebuilds
                    // the web view and a tab click only refreshes the data.
                    if (style == TYPE_LOGIN_CHANGED_GO_TO_MINE_PAGE) {
                        mMineFragment.initWebView();
                    } else if (style == TYPE_BOTTOM_CLICK) {
                        mMineFragment.refreshData();
                    }
                }
                mFragViewManager.showFragmentView(mMineFragment);
            }
        }
    }

    /**
     * Back is ignored while the startup window is up. Otherwise the first press shows a toast and
     * a second press within 2000 ms finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isStartWindowShow) {
            return;
        }
        long currTime = System.currentTimeMillis();
        // Example: a press at 10,000 ms shows the toast. A press at 11,500 ms (1,500 after)
        // finishes, while a press at 12,500 ms (2,500 after) shows the toast again and becomes the
        // new reference time.
        if (mLastBackPressedTime == 0 || (currTime - mLastBackPressedTime) > BACK_PRESSED_TIME_INTERVEL) {
            mFinishToast = Toast.makeText(this, R.string.back_press_toast_text, Toast.LENGTH_SHORT);
            mFinishToast.setGravity(Gravity.CENTER, 0, 0);
            mFinishToast.show();
            mLastBackPressedTime = currTime;
            return;
        }
        finish();
    }

    /**
     * Holds one tab's two image resources and views. showSelectStatus swaps the image and text
     * colour between the normal and selected looks.
     */
    private class BottomTabHolder {

        private int normalSrcId;
        private int selectSrcId;
        private ImageView tabImageView;
        private TextView tabTextView;

        BottomTabHolder(int norSrcId, int selSrcId) {
            this.normalSrcId = norSrcId;
            this.selectSrcId = selSrcId;
        }

        public void showSelectStatus(boolean select) {
            if (select) {
                // The text view may be null, as it is for the live tab, so only the image is
                // guaranteed to change.
                if (tabTextView != null) {
                    tabTextView.setTextColor(getResources().getColor(R.color.color_main));
                }
                tabImageView.setImageResource(selectSrcId);

            } else {
                if (tabTextView != null) {
                    tabTextView.setTextColor(getResources().getColor(R.color.text_color_normal_black));
                }
                tabImageView.setImageResource(normalSrcId);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, mHandler drops page-refresh results, so no page is swapped
        // behind another screen.
        isStoped = true;
        Utils.log("VshowActivity", "onPause", "isStoped " + Boolean.toString(isStoped));
        MobclickAgent.onPause(this);
        mMainFragment.onPause();
    }

    @Override
    protected void onResume() {
        // The tab highlight and page are redrawn from the stored index before super.onResume. This
        // also resets a live-tab highlight left after an early return to the login screen.
        bottomTabSelect(mCurrFragmentIndex);
        returnFragmentView(mCurrFragmentIndex);
        super.onResume();
        mMainFragment.onResume();
        isStoped = false;
        MobclickAgent.onResume(this);
        // A global exit flag set elsewhere closes this screen on the next resume. It is cleared
        // first, so it applies only once.
        if (VshowApp.EXITAPP_FLAG) {
            VshowApp.EXITAPP_FLAG = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Cancels a pending "press again" toast, so it does not linger over whatever screen comes
        // next.
        if (mFinishToast != null) {
            mFinishToast.cancel();
        }
        super.onStop();
    }

    /**
     * Main-thread dispatcher for every result posted by the callbacks above. It covers page
     * refreshes (0 and 1), update info (2) and verification status (1001).
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Utils.log("VshowActivity", "handleMessage", "receive msg:" + msg.what + ", isStoped " + Boolean.toString(isStoped));
            if (isStoped) {
                // Only codes 0 and 1 are dropped while paused. Update info and verification status
                // are still acted on.
                if (msg.what < MSG_UPDATEAPK) {
                    Utils.log("VshowActivity", "handleMessage", "activity has stoped, don't refresh fragment");
                    return;
                }
            }
            switch (msg.what) {
                case MSG_REFRESH_MAIN_DATA_RES:
                    boolean refreshRes1 = (Boolean) msg.obj;
                    // A main-page result is ignored unless the main tab is still selected. On
                    // success the main page replaces the placeholder, and on failure the
                    // placeholder shows a retry button.
                    if (mCurrBottomTabIndex != BOTTOM_TAB_MAIN_INDEX) {
                        return;
                    }
                    if (refreshRes1) {
                        if (mMainFragment == null) {
                            mMainFragment = new MainFragment(VshowActivity.this, mFragmentContainer);
                        }
                        mFragViewManager.showFragmentView(mMainFragment);
                    } else {
                        if (mRefreshFragment != null) {
                            mRefreshFragment.showRefreshFailed(mMainRefreshClickListener);
                        }
                    }
                    break;
                case MSG_REFRESH_MINE_DATA_RES:
                    boolean refreshRes2 = (boolean) msg.obj;
                    // A mine-page result is likewise applied only while the mine tab is selected,
                    // so a late reply never covers another tab's page.
                    if (mCurrBottomTabIndex != BOTTOM_TAB_MINE_INDEX) {
                        return;
                    }
                    if (refreshRes2) {
                        if (mMineFragment != null) {
                            mMineFragment.refreshData();
                            mFragViewManager.showFragmentView(mMineFragment);
                        } else {
                            mFragViewManager.showFragmentView(new NewMineFragment(VshowActivity.this, mFragmentContainer));
                        }
                    } else {
                        if (mRefreshFragment != null) {
                            mRefreshFragment.showRefreshFailed(mMineRefreshClickListener);
                        }
                    }
                    break;
                case MSG_UPDATEAPK:
                    //检测是否有更新,有的话进行软件升级
                    showupdateDialog();
                    checkIsSensitiveWordOutOfDate();
                    break;
                case NAME_AUTHENTIACTION:
                    // Status codes: 0 is not verified and shows the prompt dialog, 1 is under
                    // review, 2 is verified and opens the live screen, and 404 shows a network
                    // toast. Any other code opens the verification page.
                    final int type = (Integer) msg.obj;
                    switch (type) {
                        //0未认证
                        case 0:
                            showNameAuthenticationDIalog(new AuthClick() {

                                @Override
                                public void onclick() {
                                    // The verification page address is built with the user's id
                                    // and this status code as its two query values.
                                    ActivitySwitcher
                                            .entryAuthCheckActivity(
                                                    VshowActivity.this,
                                                    String.format(
                                                            "http://service.live-app.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                                            "" + MineDataManager
                                                                    .getInstance(
                                                                            VshowActivity.this)
                                                                    .getMineData()
                                                                    .getMineId(), ""
                                                                    + type),
                                                    getResources()
                                                            .getString(
                                                                    R.string.name_auth));
                                }
                            });
                            // These branches restore the tab highlight from the page on screen,
                            // because the live tab itself has no page.
                            bottomTabSelect(mCurrFragmentIndex);
                            break;
                        //1正在审核中
                        case 1:
                            ActivitySwitcher.entryAuthCheckActivity(
                                    VshowActivity.this, String
                                            .format("http://service.live-app.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                                    ""
                                                            + MineDataManager
                                                            .getInstance(
                                                                    VshowActivity.this)
                                                            .getMineData()
                                                            .getMineId(), ""
                                                            + type), getResources()
                                            .getString(R.string.name_auth));
                            bottomTabSelect(mCurrFragmentIndex);
                            break;
                        //2认证通过，进行直播
                        case 2:
                            ActivitySwitcher.entryLiveActivity(VshowActivity.this);
                            break;

                        case 404:
                            ToastUtil.show(getResources().getString(R.string.connect_net));
                            break;
                        default:
                            ActivitySwitcher.entryAuthCheckActivity(
                                    VshowActivity.this, String
                                            .format("http://service.live-app.example/avcp-h5/auth/verify.html?vsId=%s&status=%s",
                                                    ""
                                                            + MineDataManager
                                                            .getInstance(
                                                                    VshowActivity.this)
                                                            .getMineData()
                                                            .getMineId(), ""
                                                            + type), getResources()
                                            .getString(R.string.name_auth));
                            bottomTabSelect(mCurrFragmentIndex);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Downloads the sensitive-word file when the server's version is newer than the stored one.
     * For example, a stored version of 3 and a server version of 5 start a download, and 5 is
     * saved after it succeeds.
     */
    private void checkIsSensitiveWordOutOfDate() {
        SensitiveData sensitiveData = mDataManager.getSensitiveData();
        if (sensitiveData != null) {
            final int version = sensitiveData.getVersion();
            // Local and server versions are compared as ints, so equal or older server versions
            // download nothing.
            int localSensitiveWordVersion = ConfigureStorage.getSensitiveWordVersion(this);
            // The local version is saved only after the download succeeds, so a failed download is
            // retried on a later check.
            if (localSensitiveWordVersion < version) {
                mDataManager.initSensitiveWordWithHttp(sensitiveData.getFileUrl(), new DataManager.IHttpConnectResCallback() {
                    @Override
                    public void getDataRes(boolean refreshSucceed) {
                        if (refreshSucceed) {
                            ConfigureStorage.setSensitiveWordVersion(VshowActivity.this, version);
                            Log.d("checksensitive", "下载文件完成");
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback for the confirm button of the name-verification dialog. mHandler uses it to open
     * the verification page.
     */
    public static interface AuthClick {
        public void onclick();
    }
}
