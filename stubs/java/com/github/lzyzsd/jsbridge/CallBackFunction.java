// Stand-in for the JS bridge's com.github.lzyzsd.jsbridge.CallBackFunction.
package com.github.lzyzsd.jsbridge;

/** Receives the answer of the other side of the bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
