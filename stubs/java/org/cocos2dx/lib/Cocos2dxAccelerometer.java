// Stand-in for the cocos2d-x 2.x Java layer (org.cocos2dx.lib.Cocos2dxAccelerometer): only the
// native sensor hand-over Cocos2dxGLSurfaceView2 calls; libanim (stubs/native/anim.c) drops it.
package org.cocos2dx.lib;

public class Cocos2dxAccelerometer {

    public static native void onSensorChanged(float x, float y, float z, long timestamp);
}
