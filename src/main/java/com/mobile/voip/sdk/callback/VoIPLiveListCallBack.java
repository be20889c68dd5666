/*
 * Reports a live stream list query: a LiveData list, or an error code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.LiveData;

import java.util.List;

public interface VoIPLiveListCallBack {

    void onFailed(int errorCode, String msg);
    void onSuccess(List<LiveData> result);
}
