/*
 * One banner entry: an image, a title and a target URL, plus a type that decides whether a click
 * opens a web page.
 */
package com.solrorel.live.yese.main.data;

import android.content.Context;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.dataManager.LiveData;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;

/**
 * 轮转图数据。
 */

public class BannerData extends LiveData {
    private ImageData mImageData;
    private String mBannerName;
    private String mToUrl;
    private int mType;

    /**
     * toUrl is trimmed, so it must not be null; the home parser passes "" when the field is
     * absent.
     */
    BannerData(String name, String toUrl) {
        super(0);
        mBannerName = name;
        mToUrl = toUrl.trim();
    }

    public BannerData(String imgUrl, String name, String toUrl, int type) {
        this(name, toUrl);
        mImageData = new ImageData(imgUrl);
        // Placeholder image for a remote banner.
        mImageData.setDefaultSrcId(R.mipmap.banner_default);
        mType = type;
    }

    /**
     * mType stays 0 here, so onClick ignores banners built from a resource image.
     */
    public BannerData(int imgId, String name, String toUrl) {
        this(name, toUrl);
        mImageData = new ImageData(imgId);
    }

    @Override
    public int getDataType() {
        // 0 is the same value as LiveDataManager.TYPE_BANNER.
        return 0;
    }

    @Override
    public String dataSerialise() {
        return null;
    }

    public ImageData getImageData() {
        return mImageData;
    }

    public String getBannerName() {
        return mBannerName;
    }

    @Override
    public void onClick(Context ctx) {
        // Acts only for type 1 with a URL starting with "http". It appends vsId, which is the
        // logged-in user's id or "0" otherwise: URL U with user 42 gives "U?vsId=42".
        if (mType == 1 && mToUrl != null && mToUrl.startsWith("http")) {
            String vsId = "0";
            MineData data = MineDataManager.getInstance(ctx).getMineData();
            if(data.isLogin()) {
                vsId = Integer.toString(data.getMineId());
            }
            String toUrl = mToUrl + "?vsId=" + vsId;
            ActivitySwitcher.entryWebViewActivity(ctx, toUrl, "");
        }
    }
}
