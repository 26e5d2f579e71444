/*
 * Manages a downloadable frame animation: a list of PNG URLs, a per-frame duration and an optional
 * web link opened on tap. startDownloadAnimPngs hands the URLs to VShowDownloader. The download
 * callback collects local paths and, once there is one for every URL, puts them in URL order and
 * calls the ready callback. getAnimationDrawable builds frames from those paths, so it belongs
 * after ready fires. onClick opens the link with the user's id and clears the show flag.
 */
package com.solrorel.live.yese.player.data;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.download.VShowDownloader;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.util.ArrayList;

public class FlexibleData {
    public interface FlexibleDataReadyCallback { //动画pngs下载完成时的回调
        void flexibleDataReady();
    }

    //mAnimFlag 动画是否显示
    private boolean mAnimFlag;
    /**
     * When false, startDownloadAnimPngs does nothing, so the ready callback never fires.
     */
    private boolean mAvailable;
    private int mOneDuration;
    private String mFlexibleUrl;
    private ArrayList<String> mAnimPngUrl;
    private ArrayList<String> mPngFilePathList;
    private Context mContext;
    private VShowDownloader mDownloader;
    private FlexibleDataReadyCallback mReadyCallback;
    private VShowDownloader.DownloadCallback mDownCallback = new VShowDownloader.DownloadCallback() {
        @Override
        public synchronized void downloadComplete(String url) {
            // Downloads end on OkHttp's threads at the same time, so the list is filled under a lock.
            //下载完所有队列中的url则通知
            mPngFilePathList.add(mDownloader.getDownFilePath(url));
            // Ready fires once the stored paths match the URL count. Paths are added in completion
            // order, then rebuilt in URL order before ready fires, so frame order follows URL order.
            if (mPngFilePathList.size() == mAnimPngUrl.size()) {
                mPngFilePathList.clear();
                for (String pngUrl : mAnimPngUrl) {
                    mPngFilePathList.add(mDownloader.getDownFilePath(pngUrl));
                }
                mReadyCallback.flexibleDataReady();
            }
        }
    };



    /**
     * fileUrlList is stored, not copied. The download callback compares against its size, so the
     * list must stay unchanged while downloads run.
     */
    public FlexibleData(Context context, ArrayList<String> fileUrlList, String flexibleUrl, int oneDuration, boolean available) {
        mContext = context;
        mAnimPngUrl = fileUrlList;
        mFlexibleUrl = flexibleUrl;
        mAvailable = available;
        mOneDuration = oneDuration;
        mPngFilePathList = new ArrayList<String>();
        mDownloader = VShowDownloader.getInstance(mContext);
        mAnimFlag = true;
    }

    public boolean isShowAnim() {
        return mAnimFlag;
    }

    //返回动画对象
    public AnimationDrawable getAnimationDrawable(Context context) {
        return Utils.getFrameAnimDrawable(context, mPngFilePathList, false, mOneDuration);
    }

    //下载pngs, 完成动画对象后通知
    public void startDownloadAnimPngs(FlexibleDataReadyCallback callback) {
        if (mAvailable) {
            mReadyCallback = callback;
            // Drops paths from any earlier run so the count check in the download callback starts
            // at zero.
            mPngFilePathList.clear();
            mDownloader.downloadAnimImageFiles(mAnimPngUrl, mDownCallback);
        }
    }

    //动画点击事件响应函数
    public void onClick(Context context) {
        // Only links starting with "http" are opened. Any other link, or null, makes the click do
        // nothing and leaves the animation flag set.
        if (mFlexibleUrl != null && mFlexibleUrl.startsWith("http")) {
            // Logged-out users send vsId=0. A logged-in user with id 42 gives the link followed by
            // ?vsId=42.
            String vsId = "0";
            MineData mineData = MineDataManager.getInstance(context).getMineData();
            if (mineData.isLogin()) {
                vsId = Integer.toString(mineData.getMineId());
            }
            String flexibleUrl = mFlexibleUrl + "?vsId=" + vsId;

            ActivitySwitcher.entryWebViewActivity(context, flexibleUrl, "");
            mAnimFlag = false;         //设置动画为不在播放
        }
    }
}
