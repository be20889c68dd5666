/*
 * Live stream events: a disconnect with its reason, SEI message text, and signal level per live
 * id.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLiveStatusListener {
    void onLiveDisconnect(String liveId, String reason);

    void onLiveSeiMessage(String seiMessage);

    void onLiveSignalLevel(String liveId,String signalLevel);
}
