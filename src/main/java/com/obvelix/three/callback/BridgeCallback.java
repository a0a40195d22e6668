package com.obvelix.three.callback;

/**
 * Receives every outcome of BridgeManager as a JSON NetResultBean.
 */
public interface BridgeCallback {
    void bridgeResult(String param);
}
