/*
 * Stand-in for libanim, the app's native cocos2d-x + Lua engine (loaded by LiveFragment and
 * PlayerActivity with System.loadLibrary("anim")). It holds the JNI natives the Java side declares:
 * LuaJavaBridge's three calls into Lua hand their string to the Java class
 * org.cocos2dx.lib.Cocos2dxLuaCalls (the stand-in for the Lua scripts), which keeps it; the engine
 * natives of Cocos2dxRenderer and Cocos2dxAccelerometer do nothing. No animation is drawn.
 *
 * Built by build-res.sh:
 *   gcc -shared -fPIC -O1 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o <build>/native/libanim.so stubs/native/anim.c
 */
#include <jni.h>

/* Hands one string to Cocos2dxLuaCalls.received(String). A Java exception it raises stays pending
 * and is thrown in the caller when the native returns. */
static void hand_to_lua(JNIEnv *env, jstring data)
{
    jclass cls = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxLuaCalls");
    if (cls == NULL) {
        return;
    }
    jmethodID received = (*env)->GetStaticMethodID(env, cls, "received", "(Ljava/lang/String;)V");
    if (received != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, received, data);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* com.solrorel.live.ccx.LuaJavaBridge */

JNIEXPORT void JNICALL
Java_com_solrorel_live_ccx_LuaJavaBridge_CallLuaFunctionWithString(JNIEnv *env, jclass clazz,
                                                                   jint functionId, jstring str)
{
    (void) clazz;
    (void) functionId;
    hand_to_lua(env, str);
}

JNIEXPORT void JNICALL
Java_com_solrorel_live_ccx_LuaJavaBridge_CallLuaGlobalFunctionWithString(JNIEnv *env, jclass clazz,
                                                                         jstring functionName,
                                                                         jstring str)
{
    (void) clazz;
    (void) functionName;
    hand_to_lua(env, str);
}

JNIEXPORT void JNICALL
Java_com_solrorel_live_ccx_LuaJavaBridge_RunLuaCode(JNIEnv *env, jclass clazz, jstring code)
{
    (void) clazz;
    hand_to_lua(env, code);
}

/* org.cocos2dx.lib.Cocos2dxRenderer */

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass clazz, jint width, jint height)
{
    (void) env; (void) clazz; (void) width; (void) height;
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeRender(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
}

JNIEXPORT jboolean JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeKeyDown(JNIEnv *env, jclass clazz, jint keyCode)
{
    (void) env; (void) clazz; (void) keyCode;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnPause(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnResume(JNIEnv *env, jclass clazz)
{
    (void) env; (void) clazz;
}

JNIEXPORT jstring JNICALL
Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeGetContentText(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, "");
}

/* org.cocos2dx.lib.Cocos2dxAccelerometer */

JNIEXPORT void JNICALL
Java_org_cocos2dx_lib_Cocos2dxAccelerometer_onSensorChanged(JNIEnv *env, jclass clazz, jfloat x,
                                                            jfloat y, jfloat z, jlong timestamp)
{
    (void) env; (void) clazz; (void) x; (void) y; (void) z; (void) timestamp;
}
