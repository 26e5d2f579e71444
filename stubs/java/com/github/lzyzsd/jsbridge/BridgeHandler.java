// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.BridgeHandler): a Java handler the
// page's JavaScript calls by name. See BridgeWebView.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
