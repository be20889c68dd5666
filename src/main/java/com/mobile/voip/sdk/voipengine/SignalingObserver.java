/*
 * Callback interface for signaling: two typed message callbacks, plus onSignalingMsg receiving a
 * single callback string.
 */
package com.mobile.voip.sdk.voipengine;

public interface SignalingObserver
{
    void OnRecvConferenceTextMessage(int sessionSeq, String from, String to, String message, boolean isSIp);

    void OnRecvUserDefineMessage(int sessionSeq, String fromUserId, String userDefineMsg);

    void onSignalingMsg(String callbackStr);

}
