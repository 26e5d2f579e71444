/*
 * Builds and sends share requests to QQ, QQ Zone and WeChat. Any null title, description, link or
 * image is filled from app resources or fixed defaults, so callers pass only what they have. QQ
 * methods create a Tencent instance, send a Bundle of parameters and report the outcome through
 * the given IUiListener. WeChat methods build a webpage message with a JPEG thumbnail and return
 * whether WeChat could take the request. getShareUrl supplies the default link, and getBitmapBytes
 * turns a caller's bitmap into the thumbnail.
 */
package com.solrorel.live.yese.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.VshowApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Default link: the list page tagged with the channel meta-data, plus verCode and verName when
     * package info is available. Unlike the link ShareDialog builds, it carries no room id.
     */
    private static String getShareUrl(Context context) {
        String shareUrl = "http://www.liveshare.example/video_list/list.html?channel=" + Utils.getAppMetaData(context, "UMENG_CHANNEL");
        PackageInfo pInfo = Utils.getPackageInfo(context);
        if (pInfo != null) {
            shareUrl = shareUrl + "&verCode=" + pInfo.versionCode + "&verName=" + pInfo.versionName;
        }
        return shareUrl;
    }

    /**
     * Each call creates its own Tencent instance from the app id in VshowApp. Null arguments fall
     * back: title and summary to string resources, the link to getShareUrl and the image to the
     * fixed logo address.
     */
    public static void shareToQQZone(Activity context, String shareTitle, String shareDescrie, String shareUrl, String avatarImgUrl, IUiListener uiListener) {

        Tencent mTencent = Tencent.createInstance(VshowApp.mQQAppid, context);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle);
        params.putString("summary", shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie);
        params.putString("targetUrl", shareUrl == null ? getShareUrl(context) : shareUrl);

        // QQ Zone takes its images as a string list, so the single avatar or logo address is
        // wrapped in one.
        ArrayList<String> url = new ArrayList<String>();
        if (avatarImgUrl != null) {
            url.add(avatarImgUrl);
        } else {
            url.add("http://files.liveshare.example:8080/logo/logo.png");
        }
        params.putStringArrayList("imageUrl", url);
        params.putInt("cflag", 1);
        mTencent.shareToQzone(context, params, uiListener);
    }

    /**
     * Same fallbacks as shareToQQZone, except that the image is a single string and the app name
     * resource is sent as well.
     */
    public static void shareToQQ(Activity context, String shareTitle, String shareDescrie, String shareUrl, String avatarImgUrl, IUiListener uiListener) {
        Tencent mTencent = Tencent.createInstance(VshowApp.mQQAppid, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle);
        params.putString("summary", shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie);
        params.putString("targetUrl", shareUrl == null ? getShareUrl(context) : shareUrl);
        params.putString("imageUrl", avatarImgUrl == null ? "http://files.liveshare.example:8080/logo/logo.png" : avatarImgUrl);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        mTencent.shareToQQ(context, params, uiListener);
    }

    /**
     * Returns false without sending when WeChat is not installed or does not support the API. True
     * only means the request was handed over, not that the user finished sharing.
     */
    public static boolean shareToWXMoments(Context context, String shareTitle, String shareDescrie, String shareUrl, Bitmap avatarImgUrl) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, VshowApp.WX_APP_ID, false);
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl == null ? getShareUrl(context) : shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle;
            msg.description = shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie;

            // A caller's bitmap is cut down to an 80x80 thumbnail; otherwise the launcher icon is
            // decoded and converted by Utils.
            if (avatarImgUrl != null) {
                msg.thumbData = getBitmapBytes(avatarImgUrl);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // Time-based transaction id; two requests sent in the same millisecond would share it.
            req.transaction = "share" + System.currentTimeMillis();
            // The Timeline scene posts to Moments, and this is the only difference from shareToWX.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxAPI.sendReq(req);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the same webpage message as shareToWXMoments, but to a WeChat chat through the Session
     * scene.
     */
    public static boolean shareToWX(Context context, String shareTitle, String shareDescrie, String shareUrl, Bitmap avatarImgUrl) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, VshowApp.WX_APP_ID, false);
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl == null ? getShareUrl(context) : shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle;
            msg.description = shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie;
            if (avatarImgUrl != null) {
                msg.thumbData = getBitmapBytes(avatarImgUrl);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "share" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxAPI.sendReq(req);
            return true;
        } else {
            return false;
        }
    }

    // Crops the top-left square of the bitmap and scales it to an 80x80 JPEG thumbnail
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        // RGB_565 has no alpha channel, so transparent areas of the source come out opaque in the
        // JPEG.
        Bitmap thumbBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbBitmap);

        int[] wh = {0, 0};
        // The side is the shorter dimension. A 400x300 bitmap gives a 300x300 source square at the
        // top-left, which is scaled to 80x80. Square input takes the else branch with the same
        // result.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            wh[0] = bitmap.getWidth();
            wh[1] = bitmap.getWidth();
        } else {
            wh[0] = bitmap.getHeight();
            wh[1] = bitmap.getHeight();
        }
        canvas.drawBitmap(bitmap, new Rect(0, 0, wh[0], wh[1]), new Rect(0, 0, 80, 80), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compressed at full JPEG quality. The temporary bitmap is recycled right after, while the
        // caller's bitmap is left as it is.
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        thumbBitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            wh[0] = bitmap.getHeight();
            wh[1] = bitmap.getHeight();
        }
        return result;
    }

    /**
     * Returns null when no name is given, and the share methods then use the default description.
     * Otherwise the name fills the share_content format string.
     */
    public static String getShareContent(Context context, String shareShowerName) {
        String content = null;
        if (shareShowerName != null) {
            content = String.format(context.getResources().getString(R.string.share_content), shareShowerName);
        }
        return content;
    }

    /**
     * Sends the same QQ Zone request as shareToQQZone, with the same fallbacks.
     */
    public static void shareBitmapToQQZone(Activity context, String shareTitle, String shareDescrie, String shareUrl, String avatarImgUrl, IUiListener uiListener) {

        Tencent mTencent = Tencent.createInstance(VshowApp.mQQAppid, context);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle);
        params.putString("summary", shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie);
        params.putString("targetUrl", shareUrl == null ? getShareUrl(context) : shareUrl);

        ArrayList<String> url = new ArrayList<String>();
        if (avatarImgUrl != null) {
            url.add(avatarImgUrl);
        } else {
            url.add("http://files.liveshare.example:8080/logo/logo.png");
        }
        params.putStringArrayList("imageUrl", url);
        params.putInt("cflag", 1);
        mTencent.shareToQzone(context, params, uiListener);
    }

    /**
     * Shares a local image file by path instead of a link card. No title, summary or fallback
     * values are added, and the path is passed as given.
     */
    public static void shareBitmapToQQ(Activity context, String shareLocalUrl, IUiListener uiListener) {
        Tencent mTencent = Tencent.createInstance(VshowApp.mQQAppid, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", shareLocalUrl);
        mTencent.shareToQQ(context, params, uiListener);
    }

    /**
     * Builds the same webpage message as shareToWXMoments, with the same thumbnail fallback, and
     * posts it to Moments.
     */
    public static boolean shareBitmapToWXMoments(Context context, String shareTitle, String shareDescrie, String shareUrl, Bitmap avatarImgUrl) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, VshowApp.WX_APP_ID, false);
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl == null ? getShareUrl(context) : shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle;
            msg.description = shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie;

            if (avatarImgUrl != null) {
                msg.thumbData = getBitmapBytes(avatarImgUrl);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "share" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxAPI.sendReq(req);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as shareToWX: a webpage message with a thumbnail sent to a chat, returning false when
     * WeChat cannot accept it.
     */
    public static boolean shareBitmapToWX(Context context, String shareTitle, String shareDescrie, String shareUrl, Bitmap avatarImgUrl) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, VshowApp.WX_APP_ID, false);
        if (wxAPI.isWXAppInstalled() && wxAPI.isWXAppSupportAPI()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl == null ? getShareUrl(context) : shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareTitle == null ? context.getResources().getString(R.string.share_title) : shareTitle;
            msg.description = shareDescrie == null ? context.getResources().getString(R.string.share_descrie) : shareDescrie;
            if (avatarImgUrl != null) {
                msg.thumbData = getBitmapBytes(avatarImgUrl);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "share" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxAPI.sendReq(req);
            return true;
        } else {
            return false;
        }
    }
}
