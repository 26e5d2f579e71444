/*
 * Lets the user share a link to the app's video list, which carries the channel, version and an
 * optional room id, to WeChat chat, WeChat Moments, QQ or QQ Zone through ShareUtils. The WeChat
 * buttons close the screen at once. The QQ shares report back through mIUiListener, which shows a
 * toast and logs an analytics event, and onActivityResult hands the result to the Tencent SDK
 * before closing. The launching intent supplies the room id, shower name, avatar URL and avatar
 * bitmap. Analytics page timing is paired in onResume and onPause.
 */
package com.solrorel.live.yese.player;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.ShareUtils;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.util.HashMap;

public class ShareActivity extends AppCompatActivity {

    /**
     * Extra keys for the launching intent; ROOM_AVATAR_BITMAP must hold a Parcelable Bitmap,
     * because it is read with getParcelableExtra.
     */
    public static final String ROOM_ID          = "roomId";
    public static final String ROOM_ACATAR_URL  = "avatarUrl";
    public static final String ROOM_AVATAR_BITMAP = "avatarBitmap";
    public static final String ROOM_SHOWER_NAME = "showName";

    private View mFinishView;

    private View mWXFriendsBtn;
    private View mWXFriendsGroupBtn;
    private View mQQFriendsBtn;
    private View mQQFieldBtn;

    private Bitmap mAvatarBitmap;
    private String mShareUrl;
    private String mAvatarUrl;
    private String mShareContentString;

    private IWXAPI mWXAPI;
    private Tencent mTencent;

    /**
     * WeChat shares receive the avatar bitmap, while the QQ shares below receive the avatar URL.
     */
    private View.OnClickListener mWXFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToWX(ShareActivity.this, null,
                    mShareContentString, mShareUrl, mAvatarBitmap);
            finish();
        }
    };

    private View.OnClickListener mWXFriendGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToWXMoments(ShareActivity.this, null,
                    mShareContentString, mShareUrl, mAvatarBitmap);
            finish();
        }
    };

    /**
     * Unlike the WeChat buttons, this does not finish; the screen closes in onActivityResult once
     * the QQ result returns.
     */
    private View.OnClickListener mQQFreendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToQQ(ShareActivity.this, null, mShareContentString,
                    mShareUrl, mAvatarUrl, mIUiListener);
        }
    };

    private View.OnClickListener mQQFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToQQZone(ShareActivity.this, null, mShareContentString,
                    mShareUrl, mAvatarUrl, mIUiListener);
        }
    };

    /**
     * Both QQ friends and QQ Zone report under the type "QQ", so the analytics event does not tell
     * them apart.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            UmengShareAction("QQ", "true");
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("qqzone", uiError.errorMessage + "uiError.errorDetail:" + uiError.errorDetail);
            Toast.makeText(getApplicationContext(), " 分享失败", Toast.LENGTH_SHORT).show();
            UmengShareAction("QQ", "false");
        }

        @Override
        public void onCancel() {
            UmengShareAction("QQ", "cancel");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mFinishView = findViewById(R.id.share_finish_view);

        mWXFriendsBtn      = findViewById(R.id.share_weixin_friends_btn);
        mWXFriendsGroupBtn = findViewById(R.id.share_weixin_friends_group_btn);
        mQQFriendsBtn      = findViewById(R.id.share_qq_friends_btn);
        mQQFieldBtn        = findViewById(R.id.share_qq_field_btn);

        mWXFriendsBtn.setOnClickListener(mWXFriendListener);
        mWXFriendsGroupBtn.setOnClickListener(mWXFriendGroupListener);
        mQQFriendsBtn.setOnClickListener(mQQFreendListener);
        mQQFieldBtn.setOnClickListener(mQQFieldListener);

        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTencent = VshowApp.mTencent;
        mWXAPI   = VshowApp.api;

        // The channel comes from the manifest meta-data UMENG_CHANNEL.
        mShareUrl = "http://www.live-share.example/video_list/list.html?channel="
                + Utils.getAppMetaData(this, "UMENG_CHANNEL");
        PackageInfo pInfo = Utils.getPackageInfo(this);
        // The version parameters are appended only when package info could be read.
        if (pInfo != null) {
            mShareUrl += "&verCode=" + pInfo.versionCode + "&verName=" + pInfo.versionName;
        }

        Intent intent = getIntent();
        String roomId     = intent.getStringExtra(ROOM_ID);
        String showerName = intent.getStringExtra(ROOM_SHOWER_NAME);
        mAvatarUrl = intent.getStringExtra(ROOM_ACATAR_URL);
        mAvatarBitmap = intent.getParcelableExtra(ROOM_AVATAR_BITMAP);

        mShareContentString = ShareUtils.getShareContent(this, showerName);
        // The room id is appended last, so a full link ends like "&verName=X&roomId=123".
        if (roomId != null) {
            mShareUrl += "&roomId=" + roomId;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("ShareActivity");
        MobclickAgent.onResume(this);

        ActivitySwitcher.entryStartActivityOrNot(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("ShareActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the "live_share" event. The artist is the current room's shower vsId, or an empty
     * string when there is no room or shower data. The uid is read from the user's stored data.
     */
    private void UmengShareAction(String type, String status) {
        HashMap<String, String> map = new HashMap<String, String>();
        String artiststr = "";
        PlayerDataManager mPlayerDataManager = PlayerDataManager.getInstance(getApplicationContext());
        RoomInfo currRoomInfo = mPlayerDataManager.getCurrRoomInfo();
        if (currRoomInfo != null) {
            ShowerInfoData showerInfoData = currRoomInfo.getShowerInfoData();
            if (showerInfoData != null) {
                int vsId = showerInfoData.getVsId();
                artiststr = String.valueOf(vsId);
            }
        }
        map.put("artist", artiststr);
        String uidstr = String.valueOf(MineDataManager.getInstance(getApplicationContext()).getMineData().getMineId());
        map.put("uid", uidstr);
        String typestr = type;
        map.put("type", typestr);
        String statusstr = status;
        map.put("status", statusstr);
        MobclickAgent.onEvent(getApplicationContext(), "live_share", map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (mTencent != null) {
            // onActivityResultData dispatches to mIUiListener, so its toast and analytics event
            // run before finish below.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        // The screen closes for any result, including request codes that have nothing to do with
        // QQ.
        finish();
    }
}
