// Stand-in for the cocos2d-x 2.x Java layer (org.cocos2dx.lib.Cocos2dxGLSurfaceView): a plain
// GLES 2.0 GLSurfaceView whose renderer is the Cocos2dxRenderer stand-in. onResume, onPause and
// queueEvent are GLSurfaceView's own; queued events run on its GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Unlike cocos2d-x, touch and key events never reach native code.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }
}
