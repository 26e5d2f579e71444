// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge.CallBackFunction): carries an answer
// across the bridge, from a Java handler back to the page or from the page back to Java.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
