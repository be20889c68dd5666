/*
 * Two hooks reporting network disconnection and reconnection.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPNetChangeCallBack {
    void onNetDisconnect();
    void onNetConnect();
}
