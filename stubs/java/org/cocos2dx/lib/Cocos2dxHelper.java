// Stand-in for the cocos2d-x 2.x Java layer (org.cocos2dx.lib.Cocos2dxHelper): no engine runs
// here, so init, onResume and onPause have nothing to set up, resume or pause. The listener
// interface is the engine's.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength);

        void runOnGLThread(Runnable runnable);
    }

    /**
     * Unlike cocos2d-x, the listener is not kept, so nothing calls it.
     */
    public static void init(Context context, Cocos2dxHelperListener listener) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
