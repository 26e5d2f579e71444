/*
 * Settings screen that toggles push notifications and hardware decoding, opens the about page,
 * logs the user out after confirmation, and checks for app updates. An update check shows a
 * spinner, asks DataManager to fetch update info over HTTP, and its callback posts a message to
 * mHandler, which reads the result on the handler's thread and shows a toast or an update dialog.
 * Before an update dialog appears, write access to external storage must be granted; the
 * permission result re-enters the same flag choice. A chosen download is saved to the external
 * storage root and only handed to the installer after size, package name and signature checks
 * pass; otherwise the update dialog reappears.
 */
package com.solrorel.live.yese.mine;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowActivity;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ResponseCallback;
import com.solrorel.live.yese.dataManager.UpdateData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.mine.listener.LogoutCallBack;
import com.solrorel.live.yese.storage.ConfigureStorage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class SettingsFragment extends Fragment {

    /**
     * Message codes sent from updateResCallback to mHandler; they only select a branch in
     * handleMessage.
     */
    private static final int GET_UPDATEDATA_SUCCESS = 0;
    private static final int GET_UPDATEDATA_FAILED = 1;

    private CheckBox mMsgNoticeCB;
    private CheckBox mMsgHardDecodeCB;
    private TextView mVersiontext;
    private Button mLoginOutBtn;
    private View mAboutUsLayout;
    private View mCheckUpdata;
    private View mNewFlag;

    private PushAgent mPushAgent;
    private MineDataManager mMineDataManager;
    private DataManager mDataManager;
    private LoginListenerManager mLoginListenerManager;

    /**
     * Holds the last update info read from DataManager; the update dialogs and the permission
     * callback read its flag, where 1 selects the forced dialog and 2 the advised one.
     */
    private UpdateData mUpdateData;
    private ProgressDialog mProgressDialog=null;

    /**
     * The host activity, cast in onAttach; receives the logout notification.
     */
    private LogoutCallBack mLogoutCallBack;

    /**
     * Enables or disables the push agent to match the checkbox; mPushAgent is assigned in
     * onViewCreated before this listener can fire from a user tap.
     */
    private CompoundButton.OnCheckedChangeListener mMsgNoticeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mPushAgent.enable();
            } else {
                mPushAgent.disable();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mMsgHardDecodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ConfigureStorage.setHardDecodeStatus(getContext(), isChecked);
        }
    };

    private View.OnClickListener mAboutUsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivitySwitcher.entryAboutUsActivity(getContext());
        }
    };

    /**
     * Builds a confirm dialog from a custom layout; the content view is set after show(), so the
     * dialog window exists when its views are looked up.
     */
    private View.OnClickListener mLoginOutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.show();
            final Window window = alertDialog.getWindow();
            window.setContentView(R.layout.setting_logout_dialog);
            TextView contentTv=(TextView)window.findViewById(R.id.logout_text);
            Button cancelBtn=(Button)window.findViewById(R.id.logout_cancal);
            Button confirmBtn=(Button)window.findViewById(R.id.logout_confirm);
            contentTv.setText(getString(R.string.logout_text));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then clears the sessions held on VshowApp, clears the local
                    // login through MineDataManager, notifies the host and marks the next launch
                    // as a first open.
                    alertDialog.dismiss();
                    VshowApp.api.unregisterApp();
                    VshowApp.mTencent.logout(getContext().getApplicationContext());
                    MineDataManager.unregisterApp(getActivity().getApplicationContext());
                    mLogoutCallBack.logoutCallback();
                    ConfigureStorage.setIsFirstOpen(getContext().getApplicationContext(),true);
                }
            });
        }
    };

    private View.OnClickListener mCheckUpdataOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new non-cancelable spinner is created per click, so it can only be closed by
            // mHandler when the check ends.
            mProgressDialog=new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.check_update_message));
            // The spinner is not shown for a finishing activity, but the request still runs and
            // mHandler later dismisses the unshown dialog.
            if (!getActivity().isFinishing()){
                mProgressDialog.show();
            }
            mDataManager.initUpdateInfoWithHttp(updateResCallback);
        }
    };

    /**
     * May be called off the main thread, so it only posts a message instead of touching views.
     */
    DataManager.IHttpConnectResCallback updateResCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean result) {
            if (result) {
                mHandler.sendEmptyMessage(GET_UPDATEDATA_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(GET_UPDATEDATA_FAILED);
            }
        }
    };

    /**
     * Built with no Looper argument, so messages run on the thread that constructed the fragment,
     * where the dialogs and toasts are made.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_UPDATEDATA_SUCCESS:
                    mProgressDialog.dismiss();
                    mUpdateData = mDataManager.getUpdateData();
                    // A null result and flag 0 both count as up to date; any other flag goes to
                    // showUpdateDialog, which acts only on 1 or 2.
                    if(mUpdateData!=null) {
                        if (mUpdateData.getFlag() == 0) {
                            ToastUtil.showShort(R.string.newest_version);
                        } else {
                            showUpdateDialog();
                        }
                    }else {
                        ToastUtil.showShort(R.string.newest_version);
                    }
                    break;
                case GET_UPDATEDATA_FAILED:
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds an empty arguments bundle, so getArguments() in onCreate is non-null but carries no
     * values.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
    }
    /**
     * Ends the analytics page started in onResume under the same page name; the two names must
     * stay equal for the pair to match.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineActivity_SettingsFragment");
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineActivity_SettingsFragment");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        mMineDataManager = MineDataManager.getInstance(getContext());
        mDataManager=DataManager.getInstance(getActivity().getApplicationContext());
        // Read on create for the "new" marker; a check for updates reads it again.
        mUpdateData = mDataManager.getUpdateData();
        mLoginListenerManager = LoginListenerManager.getInstance(getContext().getApplicationContext());
    }

    /**
     * The host activity must implement LogoutCallBack, or this cast throws ClassCastException when
     * the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLogoutCallBack=(LogoutCallBack)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mMsgNoticeCB = (CheckBox)rootView.findViewById(R.id.setting_msg_notice_checkbox);
        mMsgHardDecodeCB = (CheckBox)rootView.findViewById(R.id.setting_msg_decode_checkbox);
        mAboutUsLayout = rootView.findViewById(R.id.setting_about_us_layout);
        mCheckUpdata=rootView.findViewById(R.id.setting_checkupdata);
        mVersiontext=(TextView)rootView.findViewById(R.id.version_text);
        mNewFlag=rootView.findViewById(R.id.new_flag);
        mLoginOutBtn = (Button)rootView.findViewById(R.id.login_out_btn);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMsgNoticeCB.setOnCheckedChangeListener(mMsgNoticeCheckedChangeListener);
        mMsgHardDecodeCB.setOnCheckedChangeListener(mMsgHardDecodeCheckedChangeListener);
        mAboutUsLayout.setOnClickListener(mAboutUsOnClickListener);
        mLoginOutBtn.setOnClickListener(mLoginOutOnClickListener);
        mCheckUpdata.setOnClickListener(mCheckUpdataOnClickListener);
        mVersiontext.setText(String.format(getString(R.string.version),Utils.getVersionName()));
        // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it for a
        // logged-out user.
        if(!mMineDataManager.getMineData().isLogin()) { mLoginOutBtn.setVisibility(View.INVISIBLE); }
        if(mUpdateData !=null){
            int flag= mUpdateData.getFlag();
            // Shows the "new" marker for a forced (1) or advised (2) update read in onCreate; flag
            // 0 or null data leaves it as laid out.
            if(flag==2 || flag==1){
                mNewFlag.setVisibility(View.VISIBLE);
            }
        }

        mPushAgent = PushAgent.getInstance(getContext());
        // Listeners were attached before these setChecked calls, so a change of state here
        // re-invokes them with the value just read, writing back the same setting.
        if (mPushAgent.isEnabled()) {
            mMsgNoticeCB.setChecked(true);
        } else {
            mMsgNoticeCB.setChecked(false);
        }

        mMsgHardDecodeCB.setChecked(ConfigureStorage.getHardDecodeStatus(getContext()));

    }

    /**
     * Without the storage permission this only requests it with code 110 and shows nothing;
     * onRequestPermissionsResult then shows the dialog if access is granted. With the permission,
     * flags other than 1 or 2 show nothing.
     */
    private void showUpdateDialog() {

        if ( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
        }else {
            if (mUpdateData.getFlag() == 2) {
                showAdviseUpdateDialog(mUpdateData.getTitle(),mUpdateData.getDescription(),mUpdateData.getDownloadUrl(),mUpdateData.getVerName());
            } else if (mUpdateData.getFlag() == 1) {
                showForcedUpdateDialog(mUpdateData.getTitle(),mUpdateData.getDescription(),mUpdateData.getDownloadUrl(),mUpdateData.getVerName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 110 matches the request in showUpdateDialog; a denial or an empty result array
        // leaves no dialog on screen.
        if(requestCode== 110){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mUpdateData.getFlag() == 2) {
                    showAdviseUpdateDialog(mUpdateData.getTitle(), mUpdateData.getDescription(), mUpdateData.getDownloadUrl(), mUpdateData.getVerName());
                } else if (mUpdateData.getFlag() == 1) {
                    showForcedUpdateDialog(mUpdateData.getTitle(), mUpdateData.getDescription(), mUpdateData.getDownloadUrl(), mUpdateData.getVerName());
                }
            }
        }
    }

    /**
     * Not cancelable, so only its two buttons close it; the cancel button is relabelled to the
     * close-app text.
     */
    private void showForcedUpdateDialog(final String title, final String description, final String downloadUrl, final String verName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setCancelable(false).create();
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.update_dialog);
        TextView dialogtitle=(TextView)window.findViewById(R.id.title);
        dialogtitle.setText(title);
        TextView contenttext=(TextView)window.findViewById(R.id.content_text);
        contenttext.setText(description);
        Button cancelBtn=(Button)window.findViewById(R.id.update_cancal);
        cancelBtn.setText(R.string.update_closeApp);
        Button confirmBtn=(Button)window.findViewById(R.id.update_confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Sets the global exit flag, then brings VshowActivity forward with
                // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it.
                Intent intent=new Intent();
                VshowApp.EXITAPP_FLAG = true;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), VshowActivity.class);
                startActivity(intent);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                dodownload(downloadUrl, verName);
            }
        });
    }

    /**
     * Same layout as the forced dialog but with a custom background, and its cancel button only
     * dismisses, leaving the app running.
     */
    private void showAdviseUpdateDialog(final String title, final String description, final String downloadUrl, final String verName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setCancelable(false).create();
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.update_dialog);
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
        TextView dialogtitle=(TextView)window.findViewById(R.id.title);
        dialogtitle.setText(title);
        TextView contenttext=(TextView)window.findViewById(R.id.content_text);
        contenttext.setText(description);
        Button cancelBtn=(Button)window.findViewById(R.id.update_cancal);
        Button confirmBtn=(Button)window.findViewById(R.id.update_confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                dodownload(downloadUrl, verName);
            }
        });
    }

    /**
     * Shows a non-cancelable horizontal progress dialog and downloads to the external storage root
     * as "VShowLive" + verName + ".apk"; each callback from downloadApk switches to the UI thread
     * before touching the dialog or views.
     */
    private void dodownload(String url, String verName) {
        final ProgressDialog dlg = new ProgressDialog(getContext());
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Shows progress and max in kilobytes, as set in onLoading, for example "2560 kb/5120 kb".
        dlg.setProgressNumberFormat("%1d kb/%2d kb");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        File dir = Environment.getExternalStorageDirectory();
        final File file = new File(dir, "VShowLive" + verName + ".apk");
        final String target = file.getAbsolutePath();
        // Stops before downloading when verName would place the file outside dir; verName "1.2"
        // gives dir/VShowLive1.2.apk and passes, while a verName holding "/x" moves the parent
        // directory and fails.
        if (!isDirectChild(dir, file)) {
            dlg.dismiss();
            Toast.makeText(getActivity().getApplicationContext(),
                    "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mDataManager.downloadApk(url, verName, target, new ResponseCallback() {

            @Override
            public void onSuccess() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // a file this small is not a usable apk, so offer the update again
                        if (file.length() < 200) {
                            file.delete();
                            dlg.dismiss();
                            showUpdateDialog();
                        } else if (!isSignedLikeThisApp(file)) {
                            file.delete();
                            dlg.dismiss();
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "下载失败", Toast.LENGTH_SHORT).show();
                            showUpdateDialog();
                        } else {
                            // Hands the saved archive to the system package installer;
                            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Uri uri = Uri.fromFile(new File(target));
                            intent.setDataAndType(uri,
                                    "application/vnd.android.package-archive");
                            startActivity(intent);
                            dlg.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onLoading(final long total, final long current) {
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        Log.d("qwer1:total", String.valueOf(total));
                        Log.d("qwer1:current", String.valueOf(current));
                        // The cast binds to total before the division, so bytes are narrowed to
                        // int and then divided: a total of 5,242,880 bytes gives a max of 5120.
                        dlg.setMax((int) total / 1024);
                        dlg.setProgress((int) current / 1024);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "下载失败", Toast.LENGTH_SHORT).show();
                        dlg.dismiss();
                        showUpdateDialog();
                    }
                });
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the parent
     * check; any IOException while resolving counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or names another
     * package; otherwise the installed app's signatures and the archive's are compared as sets.
     */
    private boolean isSignedLikeThisApp(File apk) {
        Context context = getActivity().getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Set equality ignores order and duplicates: installed {A} and archive {A} match,
            // while archive {A, B} does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
