/*
 * Runs a camera-to-network live broadcast for a LiveActivity. The constructor sets up one
 * KSYStreamer that draws its preview into a GLSurfaceView, and the activity passes its lifecycle
 * and user actions through the public methods. Streamer events come back on the info and error
 * listeners: info events reach the caller's CameraViewCallback, while errors pick a recovery such
 * as stopping the stream or showing a retry dialog. The pushed URL is kept in a field so that
 * onActivityResume restarts streaming only if startStream ran and stopStream has not cleared it
 * since. Pausing switches a recording stream to audio only and sends an AFK message for the room,
 * and resuming reverses both.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.storage.ConfigureStorage;

public class CameraPreViewWrapper {
    private static final String TAG = "CameraPreView";

    /**
     * Request code handed to requestPermissions. This class never reads the permission result
     * itself.
     */
    private static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 1;

    private LiveActivity mLiveActivity;

    private GLSurfaceView mCameraPreView;

    private KSYStreamer mStreamer;

    /**
     * Called from the info listener with no null check, so a null callback fails at the first
     * camera-init or stream-open event.
     */
    private CameraViewCallback mCameraViewCallback;

    /**
     * Set by startStream and cleared by stopStream, which the error paths also call.
     * onActivityResume restarts pushing only while this is non-empty.
     */
    private String mStreamerUrl;


    /**
     * Built once, holding fractions of the preview size rather than pixels.
     */
    private WaterMarkParams mWaterMarkParams;

    /**
     * Everything is configured before any preview or stream starts. The camera preview itself only
     * starts in onActivityResume, after the permission check.
     */
    public CameraPreViewWrapper(LiveActivity activity, GLSurfaceView cameraPreView, CameraViewCallback cameraViewCallback) {
        mLiveActivity = activity;
        mCameraPreView = cameraPreView;
        mCameraViewCallback = cameraViewCallback;

        mStreamer = new KSYStreamer(mLiveActivity);
        mStreamer.setDisplayPreview(mCameraPreView);
        mStreamer.setPreviewResolution(0);
        mStreamer.setTargetResolution(0);
        mStreamer.setPreviewFps(15);
        mStreamer.setTargetFps(15);
        // Bitrates are in bits per second, written as kilobits times 1000, so 400 * 1000 is
        // 400000. Audio is set to 48000 bits per second, sampled at 44100 Hz.
        mStreamer.setVideoBitrate(400 * 1000, 500 * 1000, 200 * 1000);
        mStreamer.setAudioSampleRate(44100);
        mStreamer.setAudioBitrate(48 * 1000);
        mStreamer.setIFrameInterval(2.0f);
        // encode method: 2 when hardware decoding is enabled, otherwise 3
        if(ConfigureStorage.getHardDecodeStatus(activity)) {
            mStreamer.setEncodeMethod(2);
        }else  {
            mStreamer.setEncodeMethod(3);
        }
        mStreamer.setRotateDegrees(0);
        mStreamer.setEnableStreamStatModule(true);
        // front camera
        mStreamer.setCameraFacing(1);

        // set for log debug
        mStreamer.enableDebugLog(true);
        mStreamer.setFrontCameraMirror(false);

        // The listeners are fields with initializers, so they already exist when the constructor
        // body registers them here.
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);
        mStreamer.setOnLogEventListener(mOnLogEventListener);

        // Applies the filter chosen by the value 16 and turns on beauty for image buffers. If the
        // device cannot run the filter, the error listener below sets filter 0 instead.
        mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 16);
        mStreamer.setEnableImgBufBeauty(true);

        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgTexFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int errno) {
                // 如果设置滤镜时遇到 Error，请在这里做相应处理
                Toast.makeText(mLiveActivity,
                        "当前机型不支持该滤镜",
                        Toast.LENGTH_SHORT).show();
                // fall back to no filter
                mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), 0);
            }
        });
        // At this point the view may not be laid out yet, so the size fallbacks inside
        // initWaterMarkParams matter. The later call in onActivityResume does nothing once the
        // params exist.
        initWaterMarkParams();
    }

    /**
     * Both methods are called from the streamer's info listener.
     */
    public interface CameraViewCallback {
        void onStreamOpenSuccess();

        void onCameraInitDone();
    }

    /**
     * Passes the flag straight to the streamer's audio mute. Video is not affected.
     */
    public void setStreamerAudioMute(boolean isMute) {
        mStreamer.setMuteAudio(isMute);

    }


    /**
     * Gives the preview the full parent width and the given pixel height. These are FrameLayout
     * params, so the preview is expected to sit inside a FrameLayout.
     */
    public void staticCameraPreViewHeight(int height) {
        mCameraPreView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        mCameraPreView.requestLayout();
    }

    /**
     * Reads the current camera parameters, sets 50 Hz anti-banding and writes them back. If the
     * parameters are null, nothing changes. It is called only on the camera-init-done event.
     */
    private void setCameraAntiBanding50Hz() {
        Camera.Parameters parameters = mStreamer.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            mStreamer.getCameraCapture().setCameraParameters(parameters);
        }
    }

    /**
     * Only the camera-init-done and stream-opened codes do more than log.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    // Anti-banding is applied before the callback, so whatever the callback starts
                    // already sees the adjusted camera.
                    setCameraAntiBanding50Hz();
                    mCameraViewCallback.onCameraInitDone();
                    break;
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    mCameraViewCallback.onStreamOpenSuccess();
                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    // msg1 is divided with integer division, so 456789 is logged as 456kbps.
                    Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    /**
     * Each code goes through two switches. The first logs it and, for network failures, opens a
     * dialog. The second decides what to stop.
     */
    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                // DNS, connect and publish failures all show the same leave-or-retry dialog. The
                // second switch then stops the stream.
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    onStreamerPublishFailed();
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    onStreamerPublishFailed();
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    onStreamerPublishFailed();
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    // A broken connection is only handed on here, and the second switch leaves it
                    // alone.
                    onStreamerConnectBreaked();
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            // Logging is done by the switch above; this one picks the recovery. Camera server
            // death stops only the preview. The other camera and audio-recorder codes are logged
            // and nothing else happens. A connection break is handled by onStreamerConnectBreaked.
            // Every remaining code, unlisted ones included, stops the stream. For publish failures
            // the dialog is already showing when stopStream runs, so its retry button restarts from
            // a stopped stream.
            switch (what) {
                case -2006:
                    mStreamer.stopCameraPreview();
                    break;
                case -2001:
                case -2002:
                case -2005:
                case -2003:
                case -1007:
                    break;
                case -1003:
                case -1004:
                case -1011:
                case -1008:
                case -1009:
                case -1006:
                case -1010:
                case -2004:
                default:
                    stopStream();
                    break;
            }
        }
    };

    /**
     * Logs each stats line the streamer reports. Nothing else reads it.
     */
    private StatsLogReport.OnLogEventListener mOnLogEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG, "***onLogEvent : " + singleLogContent.toString());
        }
    };

    /**
     * Starts the preview only when both camera and microphone are already granted. Otherwise it
     * returns without starting, so the preview begins on a later call such as the next resume.
     */
    private void startCameraPreviewWithPermCheck() {
        int cameraPerm = ActivityCompat.checkSelfPermission(mLiveActivity, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(mLiveActivity, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED
                || audioPerm != PackageManager.PERMISSION_GRANTED) {
            /**如果没有权限则需要申请**/
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(mLiveActivity, permissions, PERMISSION_REQUEST_CAMERA_AUDIOREC);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
                Toast.makeText(mLiveActivity, "No CAMERA or AudioRecord permission, please check",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    /**
     * Watermark placement as fractions of the preview size: x and y give the position, w and h the
     * size.
     */
    private class WaterMarkParams {

        float x;

        float y;

        float w;

        float h;
    }

    //初始化水印
    private void initWaterMarkParams() {
        // Built only once. Later calls keep the first result even if the preview size changes.
        if (mWaterMarkParams == null) {
            int surfaceViewHeight = mCameraPreView.getHeight();
            int surfaceViewWidth = mCameraPreView.getWidth();

            // Before layout, getHeight and getWidth return 0, so the measured size is tried next.
            // If that is still 0, the full display size is used, which keeps the fractions below
            // finite.
            if (surfaceViewHeight == 0 || surfaceViewWidth == 0) {
                surfaceViewHeight = mCameraPreView.getMeasuredHeight();
                surfaceViewWidth = mCameraPreView.getMeasuredWidth();
            }

            if (surfaceViewHeight == 0 || surfaceViewWidth == 0) {
                Point outSize = new Point();
                mLiveActivity.getWindowManager().getDefaultDisplay().getSize(outSize);
                surfaceViewHeight = outSize.y;
                surfaceViewWidth = outSize.x;
            }

            int waterMarkHeight = 65;
            int waterMarkWidth = 167;
            mWaterMarkParams = new WaterMarkParams();
            // Example: a 1080 x 1920 preview gives w = 167 / 1080 ≈ 0.155 and h = 65 / 1920 ≈
            // 0.034.
            mWaterMarkParams.w = ((float) waterMarkWidth) / surfaceViewWidth;//水印的宽
            mWaterMarkParams.h = ((float) waterMarkHeight) / surfaceViewHeight;//水印的高
            mWaterMarkParams.x = 0.07f;//水印的x坐标
            mWaterMarkParams.y = 0.05f;//水印的y坐标
        }
    }


    /**
     * Runs in this order: preview start with the permission check, stream restart if a URL is
     * still stored, streamer resume, leaving audio-only mode if recording, then the watermark.
     */
    public void onActivityResume() {
        startCameraPreviewWithPermCheck();
        if (!TextUtils.isEmpty(mStreamerUrl)) {
            mStreamer.startStream();
        }
        mStreamer.onResume();
        // The AFK message sent with true here pairs with the one sent with false in
        // onActivityPause. Both are sent only while the streamer is recording.
        if (mStreamer.isRecording()) {
            PlayerDataManager.getInstance(mLiveActivity).sendShowerAFKMsg(mLiveActivity.getRoomID(), true);
            mStreamer.setAudioOnly(false);
        }
        initWaterMarkParams();

        // Shows the logo from the app assets at the stored x, y and width fractions.
        // onActivityPause hides it, so each resume shows it again.
        mStreamer.showWaterMarkLogo("assets://waterMark/live_water_mark.png",
                mWaterMarkParams.x, mWaterMarkParams.y, mWaterMarkParams.w, 0.0f, 1);
    }

    /**
     * Pausing does not stop a recording stream. The camera preview stops and the stream switches
     * to audio only.
     */
    public void onActivityPause() {
        mStreamer.onPause();
        mStreamer.stopCameraPreview();
        if (mStreamer.isRecording()) {
            PlayerDataManager.getInstance(mLiveActivity).sendShowerAFKMsg(mLiveActivity.getRoomID(), false);
            mStreamer.setAudioOnly(true);
        }
        mStreamer.hideWaterMarkLogo();
    }

    /**
     * Releases the streamer, and nothing in this class creates a new one, so no other method of
     * this wrapper should run afterwards.
     */
    public void onActivityDestroy() {
        mStreamer.release();
    }

    private void onStreamerConnectBreaked() {
        // With a network connection the stream restarts at once without asking. Otherwise the
        // stream is stopped and the user chooses between leaving and retrying.
        if (Utils.isNetworkConnected(mLiveActivity)) {
            mStreamer.startStream();
        } else {
            stopStream();
            AlertDialog.Builder builder = new AlertDialog.Builder(mLiveActivity);
            builder.setMessage(mLiveActivity.getResources().getString(R.string.live_streamer_connect_break_msg))
                    .setCancelable(false)
                    .setPositiveButton(mLiveActivity.getResources().getString(R.string.live_streamer_connect_break_cancel_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mLiveActivity.finish();
                        }
                    })
                    .setNegativeButton(mLiveActivity.getResources().getString(R.string.live_streamer_connect_break_confirm_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry calls the streamer directly and reuses the URL set earlier by
                            // setUrl. mStreamerUrl stays null after stopStream, so a later resume
                            // will not restart the stream by itself.
                            mStreamer.startStream();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Shown for DNS, connect and publish failures, and the error listener stops the stream right
     * after showing it. Cancel finishes the activity, and retry calls startStream on the streamer,
     * which still holds the URL.
     */
    private void onStreamerPublishFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mLiveActivity);
        builder.setMessage(mLiveActivity.getResources().getString(R.string.live_streamer_publish_failed_msg))
                .setCancelable(false)
                .setPositiveButton(mLiveActivity.getResources().getString(R.string.live_streamer_connect_break_cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mLiveActivity.finish();
                    }
                })
                .setNegativeButton(mLiveActivity.getResources().getString(R.string.live_streamer_connect_break_confirm_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mStreamer.startStream();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The URL is stored for onActivityResume and also set on the streamer, which lets the retry
     * dialogs restart it later.
     */
    public void startStream(String streamerUrl) {
        mStreamerUrl = streamerUrl;
        mStreamer.setUrl(streamerUrl);
        mStreamer.startStream();

    }

    /**
     * Clearing the URL keeps onActivityResume from restarting the stream. The error handlers also
     * reach this method.
     */
    public void stopStream() {
        mStreamerUrl = null;
        mStreamer.stopStream();
    }

    /**
     * Passes straight to the streamer. The constructor sets the starting camera facing with
     * setCameraFacing(1).
     */
    public void switchCamera() {
        mStreamer.switchCamera();
    }

    public void toggleTorch(boolean isOn) {
        mStreamer.toggleTorch(isOn);
    }
}
