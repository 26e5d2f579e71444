/*
 * Holds the screen shown before a live broadcast: the user enters a title, may pick one share
 * target and presses start. Start runs a microphone check through MtAudioRecord and, if it passes,
 * calls requestStartRoom, which first asks the server to open a room (requestOpenRoom) and then,
 * in a second pass, starts it through LiveDataManager using the stored StartRoomInfo. Between the
 * two passes toShareLive launches the selected WeChat or QQ share; if none is selected the second
 * pass runs at once. Server replies come back through callbacks that hand results and errors to
 * mHandler.
 */
package com.solrorel.live.yese.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.MtAudioRecord;
import com.solrorel.live.yese.common.ShareUtils;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.live.data.LiveDataManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class PreLiveFragment extends FragmentViewWrapper {
    /**
     * Upper bound enforced by mEditTextWatcher: any longer title is cut to its first 15
     * characters.
     */
    private static final int MAX_LIVE_TITLE_TEXT_NUM = 15;

    /**
     * Each value is an index into shareBtnList, so these must match the order in which
     * onCreateView adds the four buttons.
     */
    private static final int BTN_WXFRIEND = 0;
    private static final int BTN_WXFRIEND_GROUP = 1;
    private static final int BTN_QQFRIEND = 2;
    private static final int BTN_QQFRIEND_ZONE = 3;

    /**
     * Message codes for mHandler; the two room codes also dismiss the progress dialog, while
     * MIC_FAILED only shows a toast.
     */
    private static final int MSG_OPEN_ROOM_FAILED = 1;
    private static final int MSG_OPEN_ROOM_FAILED_START_YET = 2;
    private static final int MIC_FAILED = 3;

    /**
     * Static, so it is shared by every instance; toShareLive sets it to true whenever it launches
     * a share, and nothing in this class sets it back to false.
     */
    public static boolean FLAG_IS_AFTER_SHARE_BACK = false;

    private ImageView mShareWXFriend;
    private ImageView mShareWXGroup;
    private ImageView mShareQQFriend;
    private ImageView mShareQZone;
    private List<ImageView> shareBtnList;
    /**
     * Cleans the title while it is typed: strips the characters matched by stringFilter, then caps
     * the length at MAX_LIVE_TITLE_TEXT_NUM.
     */
    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Read before filtering so editable still holds the current text if stringFilter
            // throws and the text is left as it was.
            Editable editable = mEditText.getText();
            try {
                String str = stringFilter(charSequence.toString());
                if (!charSequence.toString().equals(str)) {
                    // setText fires this watcher again; the nested call sees text that is already
                    // filtered, so it changes nothing and the recursion stops. For example, typing
                    // "a?b" becomes "ab".
                    mEditText.setText(str);
                    editable = mEditText.getText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Measured after filtering, so removed characters do not count toward the limit.
            int len = editable.toString().length();
            if (len > MAX_LIVE_TITLE_TEXT_NUM) {
                // setText moves the cursor, so its old end is saved and restored afterwards. With
                // 17 characters and the cursor at 17, the text becomes 15 characters and the
                // cursor is clamped to 15.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString().substring(0, MAX_LIVE_TITLE_TEXT_NUM);
                mEditText.setText(newStr);
                editable = mEditText.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private InputMethodManager mInputMethodManager;

    /**
     * Volatile because mHandler, onPause and showProgramingDialog all read it and may replace or
     * dismiss the dialog.
     */
    private volatile ProgressDialog mStartingDialog;

    /**
     * Implemented by the host: finish and protocol clicks, a successful room start, and the room
     * id plus live URL as soon as the open reply is parsed.
     */
    public interface PreLiveCallback {
        void onFinishBtnClick();

        void onProtocalBtnClick();

        void onStartRoomSuccess();

        void onStartRoomInfoGot(String roomId, String liveUrl);
    }

    private PreLiveCallback mPreLiveCallback;
    private Context mContext;

    private ImageView mImageView;

    private View mRootView;
    private Button mFinishBtn;
    private EditText mEditText;

    private View mProtocalView;
    private Button mStartLiveBtn;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pre_live_finish_btn:
                    mPreLiveCallback.onFinishBtnClick();
                    break;
                case R.id.pre_live_protocal_layout:
                    mPreLiveCallback.onProtocalBtnClick();
                    break;
                case R.id.pre_live_start_btn:
                    // Start does not open the room directly; mAudioCheckCallback decides whether
                    // requestStartRoom runs.
                    MtAudioRecord.startCheck(mAudioCheckCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A passing check is posted to mHandler so requestStartRoom, which shows a dialog, runs on the
     * thread that owns mHandler's looper.
     */
    private MtAudioRecord.audioCheckCallback mAudioCheckCallback = new MtAudioRecord.audioCheckCallback() {
        @Override
        public void onCheckResult(boolean pass, int msg) {
            if (pass) {
                mHandler.post(new Runnable() {
                    public void run() {
                        requestStartRoom();
                    }
                });
            } else {
                // Codes 1000, 1001 and 1002 each post MIC_FAILED; any other failing code shows
                // nothing.
                switch (msg) {
                    case 1000:
                        mHandler.sendEmptyMessage(MIC_FAILED);
                        break;
                    case 1001:
                        mHandler.sendEmptyMessage(MIC_FAILED);
                        break;
                    case 1002:
                        mHandler.sendEmptyMessage(MIC_FAILED);
                        break;
                }
            }
        }
    };

    /**
     * The four share listeners only toggle selection through checkShareBtn; sharing itself happens
     * later, in toShareLive.
     */
    private View.OnClickListener mWXFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkShareBtn(BTN_WXFRIEND);
        }
    };

    private View.OnClickListener mWXFriendGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkShareBtn(BTN_WXFRIEND_GROUP);
        }
    };

    private View.OnClickListener mQQFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkShareBtn(BTN_QQFRIEND);
        }
    };

    private View.OnClickListener mQQFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkShareBtn(BTN_QQFRIEND_ZONE);
        }
    };

    /**
     * The QQ and WeChat API objects come from VshowApp. The share URL carries the UMENG_CHANNEL
     * meta-data value, and the version code and name are appended only when package info is
     * available.
     */
    public PreLiveFragment(Context context, ViewGroup container, String tag, PreLiveCallback preLiveCallback) {
        super(context, container, tag);
        mContext = context;
        mPreLiveCallback = preLiveCallback;
        mTencent = VshowApp.mTencent;
        mWXAPI = VshowApp.api;
        mShareUrl = "http://www.livehost.example/video_list/list.html?channel="
                + Utils.getAppMetaData(mContext, "UMENG_CHANNEL");

        PackageInfo pInfo = Utils.getPackageInfo(mContext);
        if(pInfo != null){
            mShareUrl = mShareUrl + "&verCode=" + pInfo.versionCode +
                    "&verName=" + pInfo.versionName;
        }
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context
                .INPUT_METHOD_SERVICE);
    }

    private Tencent mTencent;
    private IWXAPI mWXAPI;
    private String mShareUrl;

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.live_pre_layout, container, false);
        mFinishBtn = (Button) mRootView.findViewById(R.id.pre_live_finish_btn);
        mEditText = (EditText) mRootView.findViewById(R.id.pre_live_title_edit_view);

        mProtocalView = mRootView.findViewById(R.id.pre_live_protocal_layout);
        mStartLiveBtn = (Button) mRootView.findViewById(R.id.pre_live_start_btn);
        mShareWXFriend = (ImageView) mRootView.findViewById(R.id.pre_live_share_wx_friend);
        mShareWXGroup = (ImageView) mRootView.findViewById(R.id.pre_live_share_wx_group);
        mShareQQFriend = (ImageView) mRootView.findViewById(R.id.pre_live_share_qq_friend);
        mShareQZone = (ImageView) mRootView.findViewById(R.id.pre_live_share_qzone);

        // The order is significant: an index here is compared with the BTN_ constants in
        // checkShareBtn.
        shareBtnList = new ArrayList<>();
        shareBtnList.add(mShareWXFriend);
        shareBtnList.add(mShareWXGroup);
        shareBtnList.add(mShareQQFriend);
        shareBtnList.add(mShareQZone);

        return mRootView;
    }

    @Override
    protected void onViewCreated() {
        mFinishBtn.setOnClickListener(mClickListener);
        mProtocalView.setOnClickListener(mClickListener);
        mStartLiveBtn.setOnClickListener(mClickListener);
        mShareWXFriend.setOnClickListener(mWXFriendListener);
        mShareWXGroup.setOnClickListener(mWXFriendGroupListener);
        mShareQQFriend.setOnClickListener(mQQFriendListener);
        mShareQZone.setOnClickListener(mQQFieldListener);
        // The WeChat moments button starts out selected, so starting without touching any share
        // button shares to moments.
        mShareWXGroup.setSelected(true);
        mEditText.addTextChangedListener(mEditTextWatcher);
        // The hint is cleared when the field is tapped and restored only when focus is lost.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (!isFocus) {
                    mEditText.setHint(mContext.getString(R.string.pre_live_edit_title_hint));
                }
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setHint("");
                mEditText.requestFocus();
            }
        });
        // This view is never added to the layout; it only holds the avatar that Picasso loads, so
        // toShareLive can turn its drawable into the WeChat thumbnail bitmap.
        mImageView = new ImageView(mContext);
        String avatarUrl = MineDataManager.getInstance(mContext).getMineData().getMineImageData().getImageUrl();
        Picasso.with(mContext)
                .load(avatarUrl)
                .into(mImageView);

        // Tapping outside the field drops focus, hides the keyboard and, through the focus
        // listener, brings the hint back.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        });
    }

    /**
     * 过滤掉字符串中的特殊字符
     *
     * @param str
     * @return 过滤后的字符串
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Within the character class, \: is only an escaped colon, so the removed set is / : * ? <
        // > | " newline and tab. For example, "a:b/c" becomes "abc".
        String regEx = "[/\\:*?<>|\"\n\t]";  //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");
    }

    /**
     * Chooses at most one share, testing the buttons in shareBtnList order; checkShareBtn keeps no
     * more than one selected. Returns false only when none is selected, and then the caller starts
     * the room straight away.
     */
    private boolean toShareLive() {
        boolean ret = false;
        // Adds the room id from the open-room reply to the link, so a viewer can open this room.
        if(mStartRoomInfo != null){
            mShareUrl = mShareUrl + "&roomId=" +  mStartRoomInfo.roomId;
        }
        String strSinger = MineDataManager.getInstance(mContext).getMineData().getMineName();
        String imgUrl = MineDataManager.getInstance(mContext).getMineData().getMineImageData()
                .getImageUrl();
        String text = String.format(mContext.getResources().getString(R.string.share_content), strSinger);
        if (mShareWXFriend.isSelected()) {
            boolean isInstall = ShareUtils.shareToWX(mContext, null, text, mShareUrl,
                    Utils.drawableToBitamp(mImageView.getDrawable()));
            // shareToWX reports whether WeChat is installed; if it is not, the button is
            // deselected, but the method still returns true.
            if (!isInstall) {
                Toast.makeText(mContext, R.string.didnt_have_wx_app, Toast
                        .LENGTH_SHORT).show();
                mShareWXFriend.setSelected(false);
            }
            FLAG_IS_AFTER_SHARE_BACK = true;
            ret = true;
        } else if (mShareWXGroup.isSelected()) {
            boolean isInstall = ShareUtils.shareToWXMoments(mContext, null, text, mShareUrl,
                    Utils.drawableToBitamp(mImageView.getDrawable()));
            if (!isInstall) {
                Toast.makeText(mContext, R.string.didnt_have_wx_app, Toast
                        .LENGTH_SHORT).show();
                mShareWXGroup.setSelected(false);
            }
            FLAG_IS_AFTER_SHARE_BACK = true;
            ret = true;
        } else if (mShareQQFriend.isSelected()) {
            // QQ shares need an Activity and report their result asynchronously to mIUiListener,
            // which records a "live_share" analytics event.
            ShareUtils.shareToQQ(((Activity) mContext), null, text, mShareUrl,
                    imgUrl, mIUiListener);
            FLAG_IS_AFTER_SHARE_BACK = true;
            ret = true;
        } else if (mShareQZone.isSelected()) {
            ShareUtils.shareToQQZone(((Activity) mContext), null, text, mShareUrl, imgUrl,
                    mIUiListener);
            FLAG_IS_AFTER_SHARE_BACK = true;
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }

    /**
     * Also passed to Tencent.onActivityResultData in onActivityResult, which is how QQ share
     * results reach it.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
                    .show();
            UmengShareAction("QQ", "true");
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("qqzone", uiError.errorMessage + "uiError.errorDetail:" +
                    uiError.errorDetail);
            Toast.makeText(mContext, " 分享失败", Toast.LENGTH_SHORT)
                    .show();
            UmengShareAction("QQ", "false");
        }

        @Override
        public void onCancel() {
            UmengShareAction("QQ", "cancel");
        }
    };

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * this fragment; HTTP callbacks report through it rather than touching views themselves.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_OPEN_ROOM_FAILED:
                    if(mStartingDialog != null ){
                        mStartingDialog.dismiss();
                    }
                    Toast.makeText(mContext, R.string.pre_live_start_room_failed,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_OPEN_ROOM_FAILED_START_YET:
                    if(mStartingDialog != null ){
                        mStartingDialog.dismiss();
                    }
                    Toast.makeText(mContext, R.string.pre_live_start_room_failed_start_yet,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MIC_FAILED:
                    Toast.makeText(mContext, "未获取麦克风权限，请进入设置中更改",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Runs the second pass after a share; because mStartRoomInfo is already set by then, this goes
     * straight to LiveDataManager.
     */
    public void requestForStartLiveAfterShare(){
        requestStartRoom();
    }

    /**
     * Toggles the chosen button and clears all others, so zero or one stays selected. With button
     * 1 selected, choosing 2 clears 1 and selects 2; choosing 2 again leaves none selected.
     */
    private void checkShareBtn(int chooseBtn) {
        for (int i = 0; i < shareBtnList.size(); i++) {
            if (chooseBtn == i) {
                ImageView imageView = shareBtnList.get(i);
                imageView.setSelected(!imageView.isSelected());
            } else {
                shareBtnList.get(i).setSelected(false);
            }
        }
    }

    /**
     * Sends the analytics event; "artist" is the vsId of the current player room's shower, or
     * empty when there is no room or no shower data.
     */
    private void UmengShareAction(String type, String status) {
        HashMap<String, String> map = new HashMap<>();
        String artiststr = "";
        RoomInfo currRoomInfo = PlayerDataManager.getInstance(mContext).getCurrRoomInfo();
        if (currRoomInfo != null) {
            ShowerInfoData showerInfoData = currRoomInfo.getShowerInfoData();
            if (showerInfoData != null) {
                int vsId = showerInfoData.getVsId();
                artiststr = String.valueOf(vsId);
            }
        }

        map.put("artist", artiststr);
        map.put("uid", String.valueOf(MineDataManager.getInstance(mContext).getMineData()
                .getMineId()));
        map.put("type", type);
        map.put("status", status);
        MobclickAgent.onEvent(mContext, "live_share", map);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the dialog when the screen pauses; an open request that is still in progress is not
     * cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mStartingDialog != null) {
            mStartingDialog.dismiss();
        }
    }

    /**
     * A new dialog is created only when none exists or the current one is hidden, so repeated
     * calls do not stack dialogs. It cannot be cancelled, so only mHandler's failure cases or
     * onPause close it.
     */
    private void showProgramingDialog() {
        if (mStartingDialog == null || !mStartingDialog.isShowing()) {
            mStartingDialog = new ProgressDialog(mContext);
            mStartingDialog.setMessage(mContext.getResources().getString(R.string.pre_live_starting_dialog_msg));
            mStartingDialog.setCancelable(false);
            mStartingDialog.show();
        }
    }

    /**
     * Result of the second pass; on success it informs the host, and on failure the handler
     * dismisses the dialog and shows a toast.
     */
    private DataManager.IHttpConnectResCallback mStartRoomHttpRespCb = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean connectSuccess) {
            if (connectSuccess) {
                mPreLiveCallback.onStartRoomSuccess();
                isRequestStarted = true;
            } else {
                mHandler.sendEmptyMessage(MSG_OPEN_ROOM_FAILED);
            }
        }
    };

    /**
     * Guards requestOpenRoom so repeated start presses while a request is in progress send a
     * single open request.
     */
    private volatile boolean isRequestingOpen = false;
    /**
     * Set by requestStartRoom; the open-reply handler only shares, continues or reports failure
     * when it is true.
     */
    private boolean isRequestStarted = false;
    /**
     * Open-room reply handler. It clears isRequestingOpen first so a later start attempt
     * can pass requestOpenRoom's guard again. Failures are only reported through mHandler while
     * isRequestStarted is set.
     */
    private HttpManager.HttpRespCallback mOpenRoomHttpRespCb = new HttpManager.HttpRespCallback() {
        @Override
        public void connectResponse(String respData, boolean connectSuccess) {
            isRequestingOpen = false;
            if (connectSuccess) {
                try {
                    JSONObject jo = new JSONObject(respData);
                    int code = jo.getInt("code");
                    // A positive code means success. The reply must hold playInfo with roomId,
                    // url, urlIn and liveCode, or the exception path reports failure.
                    if (code > 0) {
                        JSONObject joPlayInfo = jo.getJSONObject("playInfo");
                        int roomId = joPlayInfo.getInt("roomId");
                        String url = joPlayInfo.getString("url");
                        String urlIn = joPlayInfo.getString("urlIn");
                        String liveCode = joPlayInfo.getString("liveCode");
                        mStartRoomInfo = new StartRoomInfo(roomId, url, urlIn, liveCode);
                        // The live URL is the url field followed directly by the code: url "A/"
                        // and liveCode "x" give "A/x".
                        mLiveUrl = url + liveCode;
                        mPreLiveCallback.onStartRoomInfoGot(Integer.toString(roomId), mLiveUrl);
                        // Posted so that the share and any later dialog work run on mHandler's
                        // thread rather than the HTTP callback's.
                        mHandler.post(new Runnable() {
                            public void run() {
                        if(isRequestStarted){
                            // When no share target is selected, the second pass starts at once;
                            // otherwise the share is launched and requestForStartLiveAfterShare is
                            // left to start the room.
                            if(!toShareLive()){
                                requestStartRoom();
                            }
                        }
                            }
                        });
                    } else {
                        // -1014 gets its own failure message; every other non-positive code uses
                        // the generic one.
                        if (code == -1014) {
                            if(isRequestStarted){
                                mHandler.sendEmptyMessage(MSG_OPEN_ROOM_FAILED_START_YET);
                            }
                        } else {
                            if(isRequestStarted){
                                mHandler.sendEmptyMessage(MSG_OPEN_ROOM_FAILED);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(isRequestStarted){
                        mHandler.sendEmptyMessage(MSG_OPEN_ROOM_FAILED);
                    }
                }
            } else {
                // On a transport failure the open request is reported as failed, which closes the
                // dialog; the user can start again.
                if(isRequestStarted){
                    mHandler.sendEmptyMessage(MSG_OPEN_ROOM_FAILED);
                }
            }
        }
    };

    /**
     * Set only by a successful open reply. Once it is set, requestStartRoom skips the open step on
     * later calls.
     */
    private StartRoomInfo mStartRoomInfo;
    private String mLiveUrl;

    /**
     * Holds the fields of the reply's playInfo object; outUrl and inUrl come from its url and
     * urlIn values.
     */
    private class StartRoomInfo {
        private int roomId;
        private String outUrl;
        private String inUrl;
        private String liveCode;

        private StartRoomInfo(int roomId, String outUrl, String inUrl, String liveCode) {
            this.roomId = roomId;
            this.outUrl = outUrl;
            this.inUrl = inUrl;
            this.liveCode = liveCode;
        }
    }

    /**
     * Runs in two stages. Without room info it only opens a room, and the open reply calls this
     * method again. With room info it sends the start request and includes the title.
     */
    private void requestStartRoom() {
        isRequestStarted = true;
        showProgramingDialog();
        if(mStartRoomInfo != null){
            String roomTitle = mEditText.getText().toString();
            // An empty title is replaced by the default title format filled in with the user's
            // name.
            if (TextUtils.isEmpty(roomTitle)) {
                String strSinger = MineDataManager.getInstance(mContext).getMineData().getMineName();
                roomTitle = String.format(mContext.getResources().getString(R.string.pre_live_default_room_title), strSinger);
            }
            LiveDataManager.getInstance(mContext).requestStartRoom(Integer.toString(mStartRoomInfo.roomId),
                    mStartRoomInfo.outUrl, mStartRoomInfo.inUrl, mStartRoomInfo.liveCode, roomTitle, mStartRoomHttpRespCb);
        }else{
            requestOpenRoom();
        }
    }

    /**
     * The flag is cleared in mOpenRoomHttpRespCb, so a new open request is possible only after the
     * previous reply, success or failure, has arrived.
     */
    private void requestOpenRoom(){
        if(!isRequestingOpen){
            isRequestingOpen = true;
            MineData mineData = MineDataManager.getInstance(mContext).getMineData();
            HttpManager.getInstance().requestOpenRoomHttp(Integer.toString(mineData.getMineId()), mOpenRoomHttpRespCb);
        }
    }

    /**
     * The host must forward its activity results here; otherwise QQ share results never reach
     * mIUiListener.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }
}
