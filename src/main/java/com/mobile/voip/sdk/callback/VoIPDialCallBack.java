/*
 * Dial outcome callback with int codes; declares two constants, 1 and 2.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPDialCallBack {
    int VOIP_DIAL_NUMBER_ERROR = 1;
    int VOIP_DIAL_FAIL = 2;

    void onHandleDialSuccess(int code);
    void onHandleDialError(int errorCode);
}
