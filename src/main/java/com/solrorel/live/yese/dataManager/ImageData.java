/*
 * Describes an image from one of three sources (a resource id, a URL string or a Uri) and loads it
 * into an ImageView with Picasso. The constructor fixes the source type, setDefaultSrcId adds an
 * optional fallback resource, and showImageToView picks the load path by type.
 */
package com.solrorel.live.yese.dataManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.solrorel.live.yese.FeatureOption;

public class ImageData {
    private final static int TYPE_SRC_ID = 0;
    private final static int TYPE_ADDRESS_URL = 1;
    private final static int TYPE_URI = 2;

    private int mSrcId;
    private String mImageUrl;
    /**
     * 0 means no fallback. Otherwise it is the placeholder for URL loads, or is shown directly
     * when the URL is unusable.
     */
    private int mDefaultSrcId;
    private Uri mImageUri;
    private int mImageType;

    public ImageData(int srcId) {
        mSrcId = srcId;
        mImageType = TYPE_SRC_ID;
    }

    public ImageData(String imageUrl) {
        mImageUrl = imageUrl;
        mImageType = TYPE_ADDRESS_URL;
    }

    public ImageData(Uri imageUri) {
        mImageUri = imageUri;
        mImageType = TYPE_URI;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setDefaultSrcId(int srcId) {
        mDefaultSrcId = srcId;
    }

    public void showImageToView(Context context, ImageView imageView) {
        switch (mImageType) {
            case TYPE_ADDRESS_URL:
                if (mImageUrl == null || !(mImageUrl.trim().toLowerCase().startsWith("http://")
                        || mImageUrl.trim().toLowerCase().startsWith("https://"))) {
                    if (mDefaultSrcId != 0) {
                        imageView.setImageResource(mDefaultSrcId);
                    }
                } else {
                    int widthMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    imageView.measure(widthMeasure, heightMeasure);
                    imageView.getMeasuredHeight();
                    imageView.getMeasuredWidth();
                    // RGB_565 uses 2 bytes per pixel instead of 4. fit() scales to the view's
                    // size, and the tag lets these requests be paused or cancelled together
                    // through Picasso.
                    RequestCreator rc = Picasso.with(context).load(mImageUrl)
                            .config(Bitmap.Config.RGB_565)
                            .fit().centerInside().tag(FeatureOption.PICASSO_TAG);
                    if (mDefaultSrcId != 0) {
                        rc.placeholder(mDefaultSrcId);
                    }
                    rc.into(imageView);
                }
                break;
            case TYPE_SRC_ID:
                // Resource and Uri images are cropped to fill the view, with no placeholder.
                Picasso.with(context).load(mSrcId)
                        .config(Bitmap.Config.RGB_565)
                        .fit().centerCrop().into(imageView);
                break;
            case TYPE_URI:
                Picasso.with(context).load(mImageUri).config(Bitmap.Config.RGB_565)
                        .fit().centerCrop().into(imageView);
                break;
            default:
                break;
        }
    }
}
