/*
 * Conference operation callback that receives a single result string.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPConferenceCallBack {
    void onResult(String result);
}
