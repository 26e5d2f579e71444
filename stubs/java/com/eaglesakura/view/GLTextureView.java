// Stand-in for com.eaglesakura.view.GLTextureView (an OpenGL ES TextureView): a plain TextureView
// that keeps the GLES version, rendering-thread type and renderer it is given. No GL context or
// rendering thread is made, so the renderer is never called. Only Cocos2dxGLSurfaceView2, which
// nothing in the app creates, uses it.
package com.eaglesakura.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLTextureView extends TextureView {

    public enum GLESVersion {
        OpenGLES11,
        OpenGLES20
    }

    public enum RenderingThreadType {
        BackgroundThread,
        RequestThread
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private GLESVersion mVersion = GLESVersion.OpenGLES11;
    private RenderingThreadType mRenderingThreadType = RenderingThreadType.BackgroundThread;
    private Renderer mRenderer;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVersion(GLESVersion version) {
        mVersion = version;
    }

    public void setRenderingThreadType(RenderingThreadType type) {
        mRenderingThreadType = type;
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
