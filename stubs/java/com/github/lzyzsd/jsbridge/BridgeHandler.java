// Stand-in for the JS bridge's com.github.lzyzsd.jsbridge.BridgeHandler.
package com.github.lzyzsd.jsbridge;

/** Java code the page calls by name; it answers through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
