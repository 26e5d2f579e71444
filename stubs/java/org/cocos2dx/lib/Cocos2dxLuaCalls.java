// Stand-in for the Lua scripts the cocos2d-x engine in libanim would run: libanim's LuaJavaBridge
// natives (stubs/native/anim.c) hand each string the app sends to Lua to received(), which keeps
// it. Nothing is drawn; the kept strings (the animation JSON) are what a check reads.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class Cocos2dxLuaCalls {

    private static final List<String> sReceived = new ArrayList<String>();

    private Cocos2dxLuaCalls() {
    }

    /** Called by libanim, on the thread the app called LuaJavaBridge on (the GL thread). */
    static synchronized void received(String data) {
        sReceived.add(data);
    }

    /** The strings handed to Lua so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<String>(sReceived);
    }

    public static synchronized void clear() {
        sReceived.clear();
    }
}
