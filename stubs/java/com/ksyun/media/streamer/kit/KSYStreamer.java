// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.kit.KSYStreamer), a device
// stand-in: no camera is opened and nothing is encoded or published. It attaches a renderer that
// clears the preview GLSurfaceView, and reports on the main thread what the app waits for: camera
// ready (onInfo 1000) after startCameraPreview, stream open (onInfo 0) after startStream.
// isRecording is true from startStream to stopStream. Settings are accepted and kept.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KSYStreamer {

    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int INFO_CAMERA_INIT_DONE = 1000;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CameraCapture mCameraCapture = new CameraCapture();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private final GLRender mGLRender = new GLRender();

    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;

    private String mUrl;
    private boolean mPreviewing;
    private boolean mRecording;
    private boolean mAudioOnly;
    private boolean mMuteAudio;

    public KSYStreamer(Context context) {
    }

    /** Attaches a renderer that clears the view, as the SDK attaches its preview renderer here. */
    public void setDisplayPreview(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /**
     * This setter and the capture and encoder setters below discard their values, whereas the SDK
     * applies them to capture and encoding.
     */
    public void setPreviewResolution(int resolution) {
    }

    public void setTargetResolution(int resolution) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoBitrate(int initBitrate, int maxBitrate, int minBitrate) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioBitrate(int bitrate) {
    }

    public void setIFrameInterval(float seconds) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setCameraFacing(int facing) {
    }

    public void enableDebugLog(boolean enable) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        // The listener is kept but never called, since nothing in this stub reports an error.
        mOnErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        // The listener is never called, because no statistics are logged.
        mOnLogEventListener = listener;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    public void setMuteAudio(boolean mute) {
        mMuteAudio = mute;
    }

    public void setAudioOnly(boolean audioOnly) {
        mAudioOnly = audioOnly;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** A preview already running is left as it is. */
    public void startCameraPreview() {
        if (mPreviewing) {
            return;
        }
        mPreviewing = true;
        postInfo(INFO_CAMERA_INIT_DONE);
    }

    public void stopCameraPreview() {
        mPreviewing = false;
    }

    /** Returns false, and reports nothing, while a stream is already running. */
    public boolean startStream() {
        if (mRecording) {
            return false;
        }
        mRecording = true;
        postInfo(INFO_OPEN_STREAM_SUCCESS);
        return true;
    }

    public boolean stopStream() {
        if (!mRecording) {
            return false;
        }
        mRecording = false;
        return true;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * No watermark is drawn; the preview only ever shows the cleared frame.
     */
    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
    }

    public void hideWaterMarkLogo() {
    }

    /**
     * Nothing happens here, since there is no camera to switch, unlike the SDK, which swaps
     * between the front and back cameras.
     */
    public void switchCamera() {
    }

    public boolean toggleTorch(boolean open) {
        // This always returns false and switches nothing, whereas the SDK reports whether the
        // torch could be set.
        return false;
    }

    /** Stops preview and stream; reports still waiting to be delivered are dropped. */
    public void release() {
        mPreviewing = false;
        mRecording = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void postInfo(final int what) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, 0, 0);
                }
            }
        });
    }
}
