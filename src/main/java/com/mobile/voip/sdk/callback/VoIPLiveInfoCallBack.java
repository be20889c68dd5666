/*
 * Reports a live info query: failure with code and message, or an int result.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLiveInfoCallBack {

    void onFailed(int errorCode, String msg);

    void onSuccess(int code, int liveData);
}
