/*
 * Receives per-call events keyed by an integer call id, including answer and rebuild with a call
 * type, remote hangup with code and message, and received audio bytes.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCallStateCallBack {

    void onCallAlerting(int callId);
    void onStopCallAlerting(int callId);
    void onCallProceeding(int callId);
    void onCallAnswered(int callId, int callType);
    void onCallReBuildResult(int callId, int callType);
    void onCallForward(int callId);
    void onLogout();
    void onRecvHangup(int callId, int code, String msg);
    void onReceiveAudioData(byte[] data, int length);
    void onReceiveCallSwitch(int callId);
}
