/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday, city) and lets the user
 * change the avatar or the nickname. Changing the avatar is a chain of activity results: the
 * chooser dialog starts an album pick, or a camera capture after a runtime permission check.
 * Either result goes to ClipImageActivity for cropping, and the cropped file is uploaded through
 * MineDataManager. The upload callback posts its result code to the handler, which closes the
 * progress dialog and shows a toast. A nickname edit comes back from EditNickNameActivity and is
 * written into MineData and into the stored login profile. photoUri is saved with the instance
 * state so a camera result can still be read after the fragment is recreated.
 */
package com.solrorel.live.yese.mine;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.customView.ClipViewLayout;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.live.yese.storage.UserInfoStorage;
import com.solrorel.live.yese.storage.data.QQUserInfoData;
import com.solrorel.live.yese.storage.data.WXUserInfoData;

import java.io.File;

public class MineInfosFragment extends Fragment {

    /**
     * Request codes for startActivityForResult and the permission request; onActivityResult and
     * onRequestPermissionsResult switch on these values.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int REQUEST_PERMISSION = 103;
    private static final int EDIT_REQUEST_CODE = 10000;
    /**
     * Result codes reported by the avatar upload callback. They are also used as Message.what
     * values for the handler, so the callback forwards only these three codes and drops any other.
     */
    private static final int EDIT_AVATAR_SUCCESS = 200;
    private static final int EDIT_AVATAR_FAILED = -1002;
    private static final int EDIT_AVATAR_TIMEOUT = 404;
    /**
     * Created anew for each upload in onActivityResult and dismissed by the handler once a result
     * code arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Value of mPermissionNextStep when no action should resume after a permission answer.
     */
    private static final int NEXTSTEP_NOTHING = 0;
    private MineDataManager mMineDataManager;
    private MineData mMineData;
    private LinearLayout mUserLogoLl;
    private ImageView mUserLogoIv;
    private TextView mNickNameTv;
    private TextView mGenderTv;
    private TextView mBirthDayTv;
    private TextView mCityTv;
    private LinearLayout mMyBadgeLl;
    private View.OnClickListener mLogoChangeOnClickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChooseImageDialog();
        }
    };
    private LinearLayout mNick_name_ll;
    /**
     * Set when a cropped image comes back; the handler shows the success toast only while this is
     * non-null.
     */
    private String mCropImagePath;
    /**
     * MediaStore row created just before the camera starts. The camera writes into it, and
     * onActivityResult reads it back by querying this Uri.
     */
    private Uri photoUri;
    /**
     * Records which action to resume once the permission dialog answers; only REQUEST_CAPTURE
     * leads onRequestPermissionsResult to act.
     */
    private int mPermissionNextStep = NEXTSTEP_NOTHING;
    private View.OnClickListener mMybadgeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mMineData is assigned in onViewCreated, and this listener is attached there, so it
            // is never read before it is set.
            int mineId = mMineData.getMineId();
            ActivitySwitcher.entryMyBadgeActivity(getActivity(), String.valueOf(mineId));
        }
    };
    private View.OnClickListener mNickNameOnClickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), EditNickNameActivity.class);
            // Passes the nickname currently shown as the starting text for the editor.
            intent.putExtra("name", mNickNameTv.getText());
            startActivityForResult(intent, EDIT_REQUEST_CODE);
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Upload
     * callbacks therefore reach the views only through messages sent here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that arrives after the fragment left its activity has nothing to show.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case EDIT_AVATAR_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Only shows the toast when a cropped path was recorded for the upload.
                    if (mCropImagePath != null) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.avatar_dit_success), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case EDIT_AVATAR_FAILED:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A -1002 code from the server is shown as the "already edited" message, not
                    // as a generic failure.
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.has_alredy_edited), Toast.LENGTH_SHORT).show();
                    break;

                case EDIT_AVATAR_TIMEOUT:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.edit_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds a bottom-anchored dialog with three buttons: cancel, pick from the album, or take a
     * photo.
     */
    private void showChooseImageDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Button openPhotoBlum = (Button) dialogView.findViewById(R.id.open_photoblum);
        openPhotoBlum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoBlum(dialog);
            }
        });
        Button takePhoto = (Button) dialogView.findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs storage write as well, because takePhoto inserts a row
                // into external MediaStore storage before launching the camera.
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                boolean hasPermission = Utils.checkPermissions(getActivity(), permissions);
                if (hasPermission) {
                    takePhoto();
                } else {
                    // Runtime permission requests exist only from Android M. On older versions
                    // missing permissions cannot be asked for, so the user is just told they are
                    // denied.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Utils.requestPermissions(MineInfosFragment.this.getActivity(), permissions, REQUEST_PERMISSION);
                        // Remembered so the permission callback knows to resume the capture once
                        // the user answers.
                        mPermissionNextStep = REQUEST_CAPTURE;
                    }else {
                        mPermissionNextStep = NEXTSTEP_NOTHING;
                        printPermissionDenied();
                    }
                }
                // The dialog closes whichever branch ran.
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Offsetting by the full display height pushes the window to the bottom edge; together
        // with the MATCH_PARENT width it spans the screen like a sheet.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();



    }
    /**
     * The camera gets an empty MediaStore row as its output target. Because of this the result
     * intent carries no image, and the REQUEST_CAPTURE branch resolves the file path from photoUri
     * instead.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAPTURE);

    }
    /**
     * A null Uri returns without a message, so callers show their own error first.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    private void openPhotoBlum(Dialog dialog) {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A chooser wraps the pick intent, and the result comes back under REQUEST_PICK.
        startActivityForResult(Intent.createChooser(getAlbum, getResources().getString(R.string.choose_image)), REQUEST_PICK);
        dialog.dismiss();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Page end here and page start in onResume are paired under the same page name for
        // analytics timing.
        MobclickAgent.onPageEnd("MineActivity_MineInfosFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineActivity_MineInfosFragment");
    }

    public MineInfosFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle; onCreate reads nothing from them.
     */
    public static MineInfosFragment newInstance() {
        MineInfosFragment fragment = new MineInfosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // Must be set before onViewCreated, which reads MineData from this manager.
        mMineDataManager = MineDataManager.getInstance(getContext());
        // The camera may outlive this process; its result then reaches a new fragment.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_infos, container, false);
        mUserLogoLl = (LinearLayout) rootView.findViewById(R.id.mine_info_logo_image_ll);
        mUserLogoIv = (ImageView) rootView.findViewById(R.id.mine_info_logo_image_view);
        mNick_name_ll = (LinearLayout) rootView.findViewById(R.id.nick_name_ll);
        mNickNameTv = (TextView) rootView.findViewById(R.id.mine_info_nickname_tv);

        mGenderTv = (TextView) rootView.findViewById(R.id.mine_info_gender_tv);
        mBirthDayTv = (TextView) rootView.findViewById(R.id.mine_info_birthday_tv);
        mCityTv = (TextView) rootView.findViewById(R.id.mine_info_city_tv);

        mMyBadgeLl = (LinearLayout) rootView.findViewById(R.id.mine_info_mybadge_ll);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MineData is reread each time the view is built, so a recreated view shows current
        // values.
        mMineData = mMineDataManager.getMineData();
        mMineData.getMineImageData().showImageToView(getContext(), mUserLogoIv);
        mNickNameTv.setText(mMineData.getMineName());
        mUserLogoLl.setOnClickListener(mLogoChangeOnClickListenr);
        mNick_name_ll.setOnClickListener(mNickNameOnClickListenr);
        mMyBadgeLl.setOnClickListener(mMybadgeClick);



        String genderStr = "";
        // Any value other than girl shows the boy label.
        if (mMineData.isGirl()) {
            genderStr = getString(R.string.mine_info_gender_girl);
        } else {
            genderStr = getString(R.string.mine_info_gender_boy);
        }
        mGenderTv.setText(genderStr);

        mBirthDayTv.setText(mMineData.getBirthDay());
        mCityTv.setText(mMineData.getCity());
    }

    private void printPermissionDenied() {
        ToastUtil.showShort(R.string.setting_permission_denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Results are ignored unless the pending step is a capture.
                if(mPermissionNextStep ==REQUEST_CAPTURE)
                {
                    // Every requested permission must be granted; if one is refused, the camera
                    // does not start.
                    boolean hasPermission = Utils.checkAllPermissionGranted(grantResults);
                    if (hasPermission) {
                        takePhoto();
                    } else {
                        printPermissionDenied();
                    }
                }


                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_PICK:
                // A cancelled pick does nothing; a success without a data Uri shows the failure
                // toast.
                if (resultCode == getActivity().RESULT_OK) {
                    if (intent == null) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_image_failed), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (intent.getData() == null) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_image_failed), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri uri = intent.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CAPTURE:
                if (resultCode == getActivity().RESULT_OK) {
                    String imagePathByUri = "";
                    // The DATA column holds the file path of the row the camera wrote. That path
                    // becomes a file Uri for the clip screen.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(photoUri, proj, null, null, null);
                    if (cursor != null) {
                        int idx = cursor.getColumnIndexOrThrow(proj[0]);
                        cursor.moveToFirst();
                        imagePathByUri = cursor.getString(idx);
                        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                            cursor.close();
                        }
                        File file = new File(imagePathByUri);
                        Uri uri = Uri.fromFile(file);
                        gotoClipActivity(uri);
                    }else{
                        // If the MediaStore row cannot be queried, the same failure toast as for a
                        // pick is shown.
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_image_failed), Toast.LENGTH_LONG).show();
                    }

                }


                break;

            case REQUEST_CROP_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    Uri temp = intent.getData();
                    if (temp != null) {
                        // The crop result Uri is turned into a real file path. That path is the
                        // file that gets uploaded, and it also enables the success toast.
                        mCropImagePath = ClipViewLayout.getRealFilePathFromUri(getActivity().getApplicationContext(), temp);
                        final File file = new File(mCropImagePath);
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Neither back nor an outside touch closes the spinner, so it stays up
                        // until the handler receives a result code.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage(getResources().getString(R.string.upload_avatar));
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                        // The id is read through the manager singleton, keyed as a decimal string,
                        // e.g. 1234 becomes "1234".
                        int mineId = MineDataManager.getInstance(getActivity().getApplicationContext()).getMineData().getMineId();
                        String vsId = String.valueOf(mineId);
                        MineDataManager.getInstance(getActivity().getApplicationContext()).editAvatarwithHttp(vsId, file, new DataManager.IHttpConnectEditNameCallback() {
                            @Override
                            public void getDataRes(int code, String msg) {

                                // Each known code is forwarded as an empty message, so all UI work
                                // happens on the handler's thread.
                                switch (code) {
                                    case EDIT_AVATAR_SUCCESS:
                                        handler.sendEmptyMessage(EDIT_AVATAR_SUCCESS);
                                        break;

                                    case EDIT_AVATAR_FAILED:
                                        handler.sendEmptyMessage(EDIT_AVATAR_FAILED);
                                        break;
                                    case EDIT_AVATAR_TIMEOUT:
                                        handler.sendEmptyMessage(EDIT_AVATAR_TIMEOUT);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });



                    }

                }

                break;

            case EDIT_REQUEST_CODE:
                // The nickname editor reports success with result code 200 rather than RESULT_OK;
                // any other code leaves everything unchanged.
                if(resultCode == 200) {
                    Bundle bundle = intent.getExtras();
                    String nickname = bundle.getString("nickname");


                    mNickNameTv.setText(nickname);
                    // Updates the in-memory profile as well as the text view.
                    mMineData.setMineName(nickname);
                    Context context = getContext();
                    // Only one stored login profile is updated, and the QQ flag is checked first.
                    // If neither flag is set, only MineData changes.
                    if(ConfigureStorage.getIsQQlogin(context)) {
                        QQUserInfoData qqUserInfoData = UserInfoStorage.getQQUserInfo(context);
                        //only change the nickname.
                        qqUserInfoData.setQQNickname(nickname);
                        // The whole profile is written back, with every field except the nickname
                        // passed through unchanged.
                        UserInfoStorage.setQQUserInfo(context, qqUserInfoData.getQQNickname(),
                                qqUserInfoData.getQQProvince(),qqUserInfoData.getQQCity(),
                                qqUserInfoData.getQQCicon(), qqUserInfoData.getQQGender());

                    }else if(ConfigureStorage.getIsWXlogin(context)) {
                        WXUserInfoData wxUserInfoData = UserInfoStorage.getWXUserInfo(context);
                        //only change the nickname
                        wxUserInfoData.setWXNickname(nickname);
                        UserInfoStorage.setWXUserInfo(context, wxUserInfoData.getWXNickname(),
                                wxUserInfoData.getWXCicon(), wxUserInfoData.getWXSex(),
                                wxUserInfoData.getProvince(), wxUserInfoData.getCity());

                    }
                }


                break;


        }
    }


}
