/*
 * Android view that hosts Cocos2d-x OpenGL ES 2.0 drawing on a GLTextureView and forwards
 * lifecycle, size and key events to a Cocos2dxRenderer2, which calls into native code.
 * setCocos2dxRenderer must be called before the view is resumed or paused, resized outside edit
 * mode, or given Back or Menu keys, because those paths dereference mCocos2dxRenderer. Each
 * constructed view replaces the static instance returned by getInstance.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.eaglesakura.view.GLTextureView;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 */
public class Cocos2dxGLSurfaceView2 extends GLTextureView {

    private final static String TAG = Cocos2dxGLSurfaceView2.class.getSimpleName();

    private static Cocos2dxGLSurfaceView2 mCocos2dxGLSurfaceView;

    public Cocos2dxRenderer2 mCocos2dxRenderer;

    public Cocos2dxGLSurfaceView2(final Context context) {
        super(context);
        this.initView();
    }

    public Cocos2dxGLSurfaceView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    protected void initView() {
        setVersion(GLESVersion.OpenGLES20);

        this.setFocusableInTouchMode(true);

        Cocos2dxGLSurfaceView2.mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView2 getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setRenderingThreadType(RenderingThreadType.BackgroundThread);
        this.mCocos2dxRenderer.handleOnResume();
    }

    @Override
    public void onPause() {
        this.mCocos2dxRenderer.handleOnPause();
    }
    
    @Override
    protected void onSizeChanged(final int pNewSurfaceWidth, final int pNewSurfaceHeight, final int pOldSurfaceWidth, final int pOldSurfaceHeight) {
		// Skips the renderer in layout-editor previews, where isInEditMode is true.
		if(!isInEditMode()) {
        	this.mCocos2dxRenderer.setScreenWidthAndHeight(pNewSurfaceWidth, pNewSurfaceHeight);
		}
	}

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        switch (pKeyCode) {
        	// Back and Menu are consumed here and sent to native code; other keys get the default
        	// handling.
        	case KeyEvent.KEYCODE_BACK:
        	case KeyEvent.KEYCODE_MENU:
		        this.mCocos2dxRenderer.handleKeyDown(pKeyCode);
		        return true;
        	default:
        		return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }
    
    /**
     * Being static, it needs no view instance and hands readings straight to
     * Cocos2dxAccelerometer.
     */
    public static void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
		Cocos2dxAccelerometer.onSensorChanged(x, y, z, timestamp);
	}

    public void setCocos2dxRenderer(final Cocos2dxRenderer2 renderer) {
        this.mCocos2dxRenderer = renderer;
        super.setRenderer(this.mCocos2dxRenderer);
    }

    private String getContentText() {
        return this.mCocos2dxRenderer.getContentText();
    }

}
