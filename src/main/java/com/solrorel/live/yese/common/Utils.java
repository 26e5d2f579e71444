/*
 * Stateless static helpers: logging behind FeatureOption.LOG_SWITCH, dp-to-pixel and room cell
 * sizes, network and package queries, bitmap conversions, hashing through the private digest and
 * toHex pair, keyboard control, time strings parsed by parseTime, frame animations and runtime
 * permissions. The room size methods all derive from the window width and the one 5 dp gap, so the
 * lists that use them line up their cells with the same gap.
 */
package com.solrorel.live.yese.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrorel.live.yese.BuildConfig;
import com.solrorel.live.yese.FeatureOption;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app.
 */
public class Utils {

    /**
     * The server's time format, used for product validity (affectTime) and message send times.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gap between live room cells, in dp.
     */
    private static final float ROOM_INTERVAL_DP = 5.0f;

    /**
     * Width and height are in pixels; every factory below makes them equal.
     */
    public static class LiveRoomSize {
        public int width;
        public int height;

        LiveRoomSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static void log(String tag, String where, String msg) {
        // When the switch is off, the caller still builds the message string, but nothing is
        // logged.
        if (FeatureOption.LOG_SWITCH) {
            Log.d(tag, where + ": " + msg);
        }
    }

    public static int dipToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, plus 0.5 is 14.25, cast to
        // 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means no connection at all.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts: when mobile data is the active network, this is false
        // even if Wi-Fi is also connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The value of a meta-data entry of the application, or null when it is absent.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // An entry of any type, such as an integer channel value, is returned through
            // toString.
            if (ai.metaData == null || ai.metaData.get(key) == null) {
                return null;
            }
            return ai.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: no signatures or other optional parts are filled in.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Reads the version codes out of a list such as "105,106" or "[105, 106]".
     */
    public static List<Integer> stringToList(String str) {
        List<Integer> list = new ArrayList<Integer>();
        // Any run of non-digits separates numbers: "[105, 106]" splits into "", "105" and "106",
        // and the empty leading part is skipped. A null string throws, and a number beyond int
        // range makes Integer.valueOf throw NumberFormatException.
        for (String part : str.split("[^0-9]+")) {
            if (part.length() > 0) {
                list.add(Integer.valueOf(part));
            }
        }
        return list;
    }

    /**
     * The app's signing-certificate check: true only when Android reports signatures for this
     * package and the SHA-1 of each, in upper-case hex without separators, equals sha1Hex.
     */
    public static boolean validateAppSignature(Context context, String sha1Hex)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        // An empty signature list fails the check rather than passing it.
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            // Every signature must match, so one differing certificate fails the whole check. The
            // comparison is case-sensitive, so sha1Hex must be upper-case.
            if (!toHex(digest("SHA-1", signature.toByteArray())).equals(sha1Hex)) {
                return false;
            }
        }
        return true;
    }

    public static Bitmap drawableToBitamp(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned, not a copy, so recycling the result also
        // empties the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size, such as a colour, reports -1; the max keeps the
        // bitmap at least 1x1.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing needs the bounds set to the bitmap size, so the old bounds are saved and
        // restored for wherever else the drawable is shown.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * A grey copy, alpha kept: missing badges are shown in black and white.
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Weighted luminance: pure red (255, 0, 0) gives 76, pure green 150 and pure blue 28.
            int grey = (int) (Color.red(c) * 0.3f + Color.green(c) * 0.59f + Color.blue(c) * 0.11f);
            pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // The doubles are truncated, so 99.9 becomes 99; a size of 0 makes createScaledBitmap
        // throw.
        return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
    }

    /**
     * A copy with corners rounded by a quarter of the shorter side.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 200x120 bitmap gets a corner radius of 30.
        float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4.0f;
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap only where
        // the mask is opaque, which leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap is recycled only after compress has written its pixels, so the byte array
            // stays valid.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Lower-case hex MD5 of the string, used as a cache file name.
     */
    public static String stringMD5(String input) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return toHex(digest("MD5", input.getBytes())).toLowerCase(Locale.US);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Half the window width less the 5dp gap between the two rooms of a home row; square.
     */
    public static LiveRoomSize getMainLiveRoomSize(Context context) {
        // Example: a 1080 px window at density 3 gives a 15 px gap and rooms of (1080 - 15) / 2 =
        // 532 px square; the odd pixel is lost to integer division.
        int width = (getWindowWidth(context) - dipToPx(context, ROOM_INTERVAL_DP)) / 2;
        return new LiveRoomSize(width, width);
    }

    /**
     * A subscribe row has a full gap at both outer edges and one between the rooms; square.
     */
    public static LiveRoomSize getSubscribeLiveRoomSize(Context context) {
        // On the same window: (1080 - 45) / 2 = 517 px.
        int width = (getWindowWidth(context) - 3 * dipToPx(context, ROOM_INTERVAL_DP)) / 2;
        return new LiveRoomSize(width, width);
    }

    /**
     * A third of the window width less the two gaps of a latest-grid row; square.
     */
    public static LiveRoomSize getSquareLiveRoomSize(Context context) {
        // On the same window: (1080 - 30) / 3 = 350 px, which matches LatestGridView's left margin
        // on the second and third cells.
        int width = (getWindowWidth(context) - 2 * dipToPx(context, ROOM_INTERVAL_DP)) / 3;
        return new LiveRoomSize(width, width);
    }

    /**
     * One room per row over the full window width; square.
     */
    public static LiveRoomSize getLargeMainLiveRoomSize(Context context) {
        int width = getWindowWidth(context);
        return new LiveRoomSize(width, width);
    }

    /**
     * Which room image suits the screen: 3 (imgMin) below 720 px, 2 (imgMid) below 1080 px, 1
     * (imgMax) otherwise.
     */
    public static int getRoomImageSizeType() {
        // Reads the system resources rather than an activity's, so it needs no Context and reports
        // the full display width.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (width < 720) {
            return 3;
        } else if (width < 1080) {
            return 2;
        }
        return 1;
    }

    /**
     * Channel and version parameters for the app's web pages, appended to a URL that already has a
     * query.
     */
    public static String addPrams(Context context) {
        // When the manifest has no UMENG_CHANNEL entry, getAppMetaData returns null and the
        // parameter reads channel=null.
        return "&channel=" + getAppMetaData(context, "UMENG_CHANNEL")
                + "&verCode=" + getVersionCode() + "&verName=" + getVersionName();
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a focused view the keyboard is shown for that view. Without one, or with a
        // non-activity context, the keyboard is toggled instead, so the result depends on whether
        // it was already showing.
        View focus = (context instanceof Activity) ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only an activity gives a window token to hide the keyboard from; other contexts leave
        // the keyboard as it is.
        if (context instanceof Activity) {
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * True while the product's validity limit is still in the future.
     */
    public static boolean TimeCompare(String affectTime) {
        Date affect = parseTime(affectTime);
        // A null or unparsable time counts as expired.
        return affect != null && affect.after(new Date());
    }

    public static String longToString(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // time is formatted in the device's default time zone.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    /**
     * True when the message was sent before the product's validity limit.
     */
    public static boolean TimeCompareForSend(String sendTime, String affectTime) {
        Date send = parseTime(sendTime);
        Date affect = parseTime(affectTime);
        // A missing or unparsable time on either side gives false.
        return send != null && affect != null && send.before(affect);
    }

    /**
     * Frames from the PNG files in order; files that cannot be decoded are left out.
     */
    public static AnimationDrawable getFrameAnimDrawable(Context context, ArrayList<String> pngPaths,
                                                         boolean oneShot, int frameMs) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (String path : pngPaths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // Each frame keeps its decoded bitmap for the life of the drawable, and all frames
                // get the same duration frameMs.
                animationDrawable.addFrame(new BitmapDrawable(context.getResources(), bitmap), frameMs);
            }
        }
        animationDrawable.setOneShot(oneShot);
        return animationDrawable;
    }

    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array returns true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * False for an empty result, which means the request was cancelled.
     */
    public static boolean checkAllPermissionGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            // parse ignores trailing text after a full match; a string that does not start with
            // the pattern ends in ParseException and returns null.
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1, the only algorithms used here, are required on every Java platform,
            // so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns a negative byte into 0..255, so the byte -1 prints as "FF"; %02X pads
            // single digits, so 10 prints as "0A".
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
