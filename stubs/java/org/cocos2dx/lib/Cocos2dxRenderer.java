// Stand-in for the cocos2d-x 2.x Java layer (org.cocos2dx.lib.Cocos2dxRenderer): draws nothing but
// a transparent frame, so the animation layer leaves the video under it visible. The engine's
// natives are declared for Cocos2dxRenderer2; libanim (stubs/native/anim.c) gives them empty
// bodies.
package org.cocos2dx.lib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    /**
     * Unlike cocos2d-x, whose renderer calls nativeInit on creation and nativeRender each frame,
     * this stub calls no native.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    static native void nativeInit(int width, int height);

    static native void nativeRender();

    static native boolean nativeKeyDown(int keyCode);

    static native void nativeOnPause();

    static native void nativeOnResume();

    static native String nativeGetContentText();
}
