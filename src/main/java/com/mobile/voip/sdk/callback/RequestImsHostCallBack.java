/*
 * IMS host request result: success, or a status code and response text.
 */
package com.mobile.voip.sdk.callback;

public interface RequestImsHostCallBack {
    void onSuccess();

    void onFailed(int statusCode, String response);
}
