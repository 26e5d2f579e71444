/*
 * GLTextureView renderer that drives the native Cocos2d-x engine and delivers queued strings to
 * Lua. putData only adds to a LinkedBlockingQueue, so any thread may call it. onDrawFrame, on the
 * rendering thread, renders a native frame and then drains the whole queue, passing each string to
 * the Lua function identified by LuaJavaBridge.sLuaFunctionID. onSurfaceCreated starts the native
 * side with the size last given to setScreenWidthAndHeight, so that size should be set first or
 * zeros are passed.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.eaglesakura.view.GLTextureView;
import com.solrorel.live.ccx.LuaJavaBridge;

import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer class.
 */
public class Cocos2dxRenderer2 implements GLTextureView.Renderer {

    private final static long NANOSECONDSPERSECOND = 1000000000L;
    private final static long NANOSECONDSPERMICROSECOND = 1000000;

    /**
     * Defaults to 1/60 s, truncated to 16,666,666 ns.
     */
    private static long sAnimationInterval = (long) (1.0 / 60 * Cocos2dxRenderer2.NANOSECONDSPERSECOND);

    private long mLastTickInNanoSeconds;
    private int mScreenWidth;
    private int mScreenHeight;
    
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    protected final Object lock = new Object();

    public void putData(String str) {
    	queue.add(str);
    }

    public static void setAnimationInterval(final double pAnimationInterval) {
        // Takes seconds; e.g. 0.02 becomes 20,000,000 ns.
        Cocos2dxRenderer2.sAnimationInterval = (long) (pAnimationInterval * Cocos2dxRenderer2.NANOSECONDSPERSECOND);
    }

    public void setScreenWidthAndHeight(final int pSurfaceWidth, final int pSurfaceHeight) {
        this.mScreenWidth = pSurfaceWidth;
        this.mScreenHeight = pSurfaceHeight;
    }

    @Override
    public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
    	long ddd = Thread.currentThread().getId();
        Log.e("Renderer", "onSurfaceCreated " + ddd);
        Cocos2dxRenderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
        // Records the tick baseline right after native initialization.
        this.mLastTickInNanoSeconds = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 pGL10, final int pWidth, final int pHeight) {
    	long ddd = Thread.currentThread().getId();
        Log.e("Renderer", "onSurfaceChanged " + ddd);
    }

    @Override
	public void onSurfaceDestroyed(GL10 pGL10) {
	}

    @Override
    public void onDrawFrame(GL10 gl) {
        Cocos2dxRenderer.nativeRender();
        // Strings added while draining are also handled in this pass, since the loop runs until
        // the queue is empty.
        while(!queue.isEmpty()) {
			try {
				String data = queue.take();
				LuaJavaBridge.callLuaFunctionWithString(LuaJavaBridge.sLuaFunctionID, data);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void handleKeyDown(final int pKeyCode) {
    	Cocos2dxRenderer.nativeKeyDown(pKeyCode);
    }
    
    public void handleOnPause() {
    	Cocos2dxRenderer.nativeOnPause();
    }

    public void handleOnResume() {
    	Cocos2dxRenderer.nativeOnResume();
    }
    
    public String getContentText() {
        return Cocos2dxRenderer.nativeGetContentText();
    }
}
