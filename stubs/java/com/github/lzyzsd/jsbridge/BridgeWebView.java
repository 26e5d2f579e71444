// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.BridgeWebView), a small working
// replacement: a WebView whose pages talk to Java through window.WebViewJavascriptBridge, put into
// each loaded page by BridgeWebViewClient, with the library's JavaScript API:
//   WebViewJavascriptBridge.callHandler(name, data, responseCallback) runs the Java handler
//     registered under that name (registerHandler) on the main thread, with data as a string
//     (objects as their JSON) and a CallBackFunction whose answer goes to responseCallback;
//   WebViewJavascriptBridge.registerHandler(name, function (data, responseCallback) {...}) and
//     init(defaultHandler) take the calls Java makes with callHandler(name, data, callback);
//   a 'WebViewJavascriptBridgeReady' event is sent to the document once the bridge is in place.
// Calls made from Java before the first page has loaded wait for it. The page reaches Java through
// the JavaScript interface named WebViewJavascriptBridgeNative (the NativeBridge below).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String NATIVE_INTERFACE = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var nativeBridge = window." + NATIVE_INTERFACE + ";"
            + "var messageHandlers = {};"
            + "var responseCallbacks = {};"
            + "var defaultHandler = null;"
            + "var uniqueId = 1;"
            + "function toText(data) {"
            + "  if (data === undefined || data === null) { return null; }"
            + "  return typeof data === 'object' ? JSON.stringify(data) : String(data);"
            + "}"
            + "function init(handler) { defaultHandler = handler; }"
            + "function registerHandler(handlerName, handler) { messageHandlers[handlerName] = handler; }"
            + "function callHandler(handlerName, data, responseCallback) {"
            + "  var callbackId = '';"
            + "  if (responseCallback) {"
            + "    callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
            + "    responseCallbacks[callbackId] = responseCallback;"
            + "  }"
            + "  nativeBridge.send(handlerName, toText(data), callbackId);"
            + "}"
            + "function _handleMessageFromNative(message) {"
            + "  if (message.responseId) {"
            + "    var callback = responseCallbacks[message.responseId];"
            + "    delete responseCallbacks[message.responseId];"
            + "    if (callback) { callback(message.responseData); }"
            + "    return;"
            + "  }"
            + "  var responseCallback = function() {};"
            + "  if (message.callbackId) {"
            + "    var callbackId = message.callbackId;"
            + "    responseCallback = function(responseData) { nativeBridge.respond(callbackId, toText(responseData)); };"
            + "  }"
            + "  var handler = messageHandlers[message.handlerName] || defaultHandler;"
            + "  if (handler) { handler(message.data, responseCallback); }"
            + "}"
            + "window.WebViewJavascriptBridge = { init: init, registerHandler: registerHandler,"
            + "  callHandler: callHandler, _handleMessageFromNative: _handleMessageFromNative };"
            + "var readyEvent = document.createEvent('Events');"
            + "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge = window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
    /** Scripts for the page sent before the first page had loaded; null once it has. */
    private List<String> mStartupScripts = new ArrayList<String>();
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mMessageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of that name (or its default handler) with data. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                mResponseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage(message);
    }

    /** Puts the bridge into the page just loaded and sends what waited for the first page. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        if (mStartupScripts != null) {
            List<String> scripts = mStartupScripts;
            mStartupScripts = null;
            for (String script : scripts) {
                evaluateJavascript(script, null);
            }
        }
    }

    private void sendToPage(JSONObject message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStartupScripts != null) {
                    mStartupScripts.add(script);
                } else {
                    evaluateJavascript(script, null);
                }
            }
        });
    }

    private void respondToPage(String responseId, String responseData) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", responseId);
            message.put("responseData", responseData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage(message);
    }

    /**
     * The page's way into Java. Its methods are called on a WebView thread and hand over to the
     * main thread.
     */
    public class NativeBridge {

        /** A page's callHandler: runs the Java handler registered under handlerName, if any. */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = mMessageHandlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String responseData) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                respondToPage(callbackId, responseData);
                            }
                        }
                    });
                }
            });
        }

        /** A page handler's answer to a Java callHandler. */
        @JavascriptInterface
        public void respond(final String responseId, final String responseData) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callback = mResponseCallbacks.remove(responseId);
                    if (callback != null) {
                        callback.onCallBack(responseData);
                    }
                }
            });
        }
    }
}
