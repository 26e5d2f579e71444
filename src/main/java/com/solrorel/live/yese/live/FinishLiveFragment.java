/*
 * Shows the screen a broadcaster sees after a live session ends. It holds the avatar over a
 * blurred copy of it, the nickname, the watch count and live duration, share buttons for WeChat
 * friends, WeChat moments, QQ and QZone, and a button that hands control back through BtnCallback.
 * onCreateView binds the views. onViewCreated then fills them from LiveActivity's callback and
 * calls requestCloseRoomInfo, whose final figures arrive in mCloseRoomInfoCallback and are posted
 * to mHandler before the text views change. The share URL is built in the constructor and gets the
 * room id once the room is requested. QQ share outcomes reach mIUiListener through
 * onActivityResult, which shows a toast and records an analytics event.
 */
package com.solrorel.live.yese.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.image.gpuimage.ImageBlur;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;
import com.solrorel.live.yese.common.ShareUtils;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FinishLiveFragment extends FragmentViewWrapper {
    private Context mContext;
    private String mNameString;
    private String mWatchNum;
    private String mLivetime;

    private String mAvatarImageUrl;
    private ImageView mUserAvatar;
    private TextView mNickname;
    private TextView mWatchNunCount;
    private TextView mLivingTimeCount;
    private ImageView mShareWXFriend;
    private ImageView mShareWXGroup;
    private ImageView mShareQQFriend;
    private ImageView mShareQZone;
    private Button mFinishLiveBtn;
    private GPUImageView mGPUImageView;
    private BtnCallback mBtnCallback;
    /**
     * Supplies the actor name, initial counts, avatar data and room id read in onViewCreated and
     * requestCloseRoomInfo.
     */
    private final LiveActivity.LiveActivityForFinishLiveCallBack mLiveCallback;
    private static final int MSG_CLOSE_ROOM_INFO_GOT= 0x1;
    private String mRoomId;

    private String mShareUrl;
    private Tencent mTencent;
    private IWXAPI mWXAPI;

    /**
     * On a failed request nothing changes, so the values passed to showData stay on screen. On
     * success the values are stored and a message is posted rather than touching the views here.
     */
    private CloseRoomInfoCallBack mCloseRoomInfoCallback = new CloseRoomInfoCallBack() {
        @Override
        public void getDataRes(boolean connectSuccess, String livetime, String watchNum) {
            if(connectSuccess){
                mLivetime = livetime;
                mWatchNum = watchNum;
                mHandler.sendEmptyMessage(MSG_CLOSE_ROOM_INFO_GOT);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment; that is where the final watch count and duration are set.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_ROOM_INFO_GOT:
                    mWatchNunCount.setText(mWatchNum);
                    mLivingTimeCount.setText(mLivetime);
                    break;
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCallback.onFinishBtnClick();;
        }
    };

    private View.OnClickListener mWXFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // WeChat shares pass the avatar drawable as a bitmap taken at click time, while the QQ
            // listeners below pass mAvatarImageUrl instead.
            ShareUtils.shareToWX(mContext, null,
                    ShareUtils.getShareContent(mContext,mNameString), mShareUrl,
                    Utils.drawableToBitamp(mUserAvatar.getDrawable()));
        }
    };
    private View.OnClickListener mWXFriendGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToWXMoments(mContext, null,
                    ShareUtils.getShareContent(mContext,mNameString), mShareUrl,
                    Utils.drawableToBitamp(mUserAvatar.getDrawable()));
        }
    };

    private View.OnClickListener mQQFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires the context given to the constructor to be an Activity; any other
            // context throws ClassCastException on click.
            ShareUtils.shareToQQ((Activity) mContext, null,
                    ShareUtils.getShareContent(mContext,mNameString), mShareUrl, mAvatarImageUrl, mIUiListener);
        }
    };
    private View.OnClickListener mQQFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.shareToQQZone((Activity) mContext, null,
                    ShareUtils.getShareContent(mContext, mNameString), mShareUrl, mAvatarImageUrl, mIUiListener);
        }
    };

    /**
     * Only the QQ and QZone paths report results here, each logged with type "QQ" and status
     * "true", "false" or "cancel"; WeChat shares are not tracked in this class.
     */
    private IUiListener mIUiListener = new IUiListener(){
        @Override
        public void onComplete(Object o) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            UmengShareAction("QQ", "true");
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("qqzone",uiError.errorMessage +"uiError.errorDetail:"+uiError.errorDetail);
            Toast.makeText(mContext, " 分享失败", Toast.LENGTH_SHORT).show();
            UmengShareAction("QQ", "false");
        }

        @Override
        public void onCancel() {
            UmengShareAction("QQ", "cancel");
        }
    };

    public FinishLiveFragment(Context context, ViewGroup container, String tag, BtnCallback callback,LiveActivity.LiveActivityForFinishLiveCallBack liveCallback) {
        super(context, container, tag);
        mContext = context;
        mBtnCallback = callback;
        mTencent = VshowApp.mTencent;
        mWXAPI = VshowApp.api;
        mLiveCallback = liveCallback;
        // The base share URL carries the app's "UMENG_CHANNEL" meta-data value as its channel
        // parameter.
        mShareUrl = "http://www.livestream.example/video_list/list.html?channel=" + Utils.getAppMetaData(mContext,"UMENG_CHANNEL");
        PackageInfo pInfo = Utils.getPackageInfo(mContext);
        // Version data is appended only when package info is found; for example versionCode 12 and
        // versionName "1.2" add "&verCode=12&verName=1.2".
        if(pInfo != null){
            mShareUrl = mShareUrl + "&verCode=" + pInfo.versionCode
                    + "&verName="  + pInfo.versionName;
        }
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.living_over_view,container, false);

        mGPUImageView = (GPUImageView) rootView.findViewById(R.id.finsh_live_view_gpu_iv);

        mUserAvatar = (ImageView) rootView.findViewById(R.id.living_over_user_avatar);
        mNickname = (TextView) rootView.findViewById(R.id.nick_name);
        mWatchNunCount = (TextView) rootView.findViewById(R.id.living_over_watch_num);
        mLivingTimeCount = (TextView) rootView.findViewById(R.id.living_over_living_time);
        mShareWXFriend = (ImageView) rootView.findViewById(R.id.finish_live_share_wx_friend);
        mShareWXGroup = (ImageView) rootView.findViewById(R.id.finish_live_share_wx_group);
        mShareQQFriend = (ImageView) rootView.findViewById(R.id.finish_live_share_qq_friend);
        mShareQZone = (ImageView) rootView.findViewById(R.id.finish_live_share_qzone);
        mFinishLiveBtn = (Button) rootView.findViewById(R.id.finish_live_back_btn);
        return rootView;
    }

    @Override
    protected void onViewCreated() {
        mFinishLiveBtn.setOnClickListener(mClickListener);
        mShareWXFriend.setOnClickListener(mWXFriendListener);
        mShareWXGroup.setOnClickListener(mWXFriendGroupListener);
        mShareQQFriend.setOnClickListener(mQQFriendListener);
        mShareQZone.setOnClickListener(mQQFieldListener);
        // This must run after onCreateView, because showData writes to the bound views and starts
        // the blur on mGPUImageView.
        showData(mLiveCallback.getActorName(),mLiveCallback.getWatchNum(),mLiveCallback.getWatchTime(),mLiveCallback.getAvatarImageData());
        requestCloseRoomInfo();
    }

    public void requestCloseRoomInfo(){
        mRoomId = mLiveCallback.getRoomId();
        if(mRoomId != null){
            // The room id is appended only when it is non-null, but the close-room request is
            // still made with a null id.
            mShareUrl = mShareUrl +"&roomId="+ mRoomId;
        }
        PlayerDataManager.getInstance(mContext).requestCloseRoomInfo(mRoomId,mCloseRoomInfoCallback);
    }

    public void showData(String nickname,String watchNumCount,String livingTomeCount,ImageData avataImageData){
        // The URL is stored first because both the blur below and the QQ share listeners read it;
        // avataImageData itself must not be null.
        mAvatarImageUrl = avataImageData.getImageUrl();
        startGaussImageShow(mGPUImageView, mAvatarImageUrl);
        avataImageData.showImageToView(mContext,mUserAvatar);
        mNameString = nickname;
        mNickname.setText(mNameString);
        mWatchNunCount.setText(watchNumCount);
        mLivingTimeCount.setText(livingTomeCount);
    }

    public void startGaussImageShow(final GPUImageView gpuImageView, String imageUrl){
        // With no URL the background is not blurred, though the avatar is still shown by showData.
        if(imageUrl == null) return;
        String tcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        //建立缓存目录
        File tmpCacheFile = new File(tcardPath + "/VShow/ImageCache");
        if (!tmpCacheFile.exists()) {
            tmpCacheFile.mkdirs();
        }
        // The ".png" suffix keeps these files apart from VShowDownloader's files, which have no
        // extension, even though both use the same folder and the same MD5 naming.
        final String imageFilePath = tmpCacheFile + "/" + Utils.stringMD5(imageUrl) + ".png";
        final File imageCacheFile = new File(imageFilePath);
        // A cached file is blurred straight away; otherwise the image is loaded with Picasso,
        // saved as PNG and then blurred from that file.
        if(imageCacheFile.exists()){
            ImageBlur.sharedInstance.blur(gpuImageView, imageCacheFile);
        } else {
            final Context context = mContext;
            Picasso.with(context).load(imageUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    File cacheFile = new File(imageFilePath);
                    try {
                        FileOutputStream ostream = new FileOutputStream(cacheFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        ostream.close();
                        // imageCacheFile and cacheFile point to the same path, so the blur reads
                        // the file just written; if writing throws, no blur is started.
                        ImageBlur.sharedInstance.blur(gpuImageView, imageCacheFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * Sends a "live_share" event with the artist as the current shower's vsId, or an empty string
     * when there is no room or shower info, plus the user's id and the given type and status.
     */
    private void UmengShareAction(String type,String status){
        HashMap<String, String> map = new HashMap<String, String>();
        String artiststr = "";
        RoomInfo currRoomInfo =   PlayerDataManager.getInstance(mContext).getCurrRoomInfo();
        if (currRoomInfo != null) {
            ShowerInfoData showerInfoData = currRoomInfo.getShowerInfoData();
            if (showerInfoData != null) {
                int vsId = showerInfoData.getVsId();
                artiststr = String.valueOf(vsId);
            }
        }
        map.put("artist",artiststr);
        map.put("uid",String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId()));
        map.put("type",type);
        map.put("status", status);
        MobclickAgent.onEvent(mContext, "live_share", map);
    }

    /**
     * The host activity must forward its results here so the QQ SDK can deliver the share outcome
     * to mIUiListener; nothing is forwarded when mTencent is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }

    /**
     * Implemented by the host to handle the finish button.
     */
    public interface BtnCallback{
       public void onFinishBtnClick();
    }

    /**
     * connectSuccess tells whether the close-room request succeeded; the strings are used only
     * when it did.
     */
    public interface  CloseRoomInfoCallBack{
        void getDataRes(boolean connectSuccess, String livetime, String watchNum);
    }
}
