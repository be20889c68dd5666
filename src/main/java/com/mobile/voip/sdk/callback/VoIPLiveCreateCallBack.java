/*
 * Reports live stream creation: failure with code and message, or a LiveData result.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.LiveData;

public interface VoIPLiveCreateCallBack {
    void onFailed(int errorCode, String msg);
    void onSuccess(int code, LiveData result);
}
