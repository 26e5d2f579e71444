/*
 * Single-method callback interface whose implementers receive httpTimeOut, which takes no
 * arguments.
 */
package com.solrorel.live.yese.common;

public interface HttpErrorListener {
    public void httpTimeOut();
}
