// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.capture.CameraCapture): no
// camera is opened, so there are no camera parameters until some are set.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {

    private Camera.Parameters mParameters;

    public Camera.Parameters getCameraParameters() {
        return mParameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        // The parameters are only stored; no camera receives them.
        mParameters = parameters;
    }
}
