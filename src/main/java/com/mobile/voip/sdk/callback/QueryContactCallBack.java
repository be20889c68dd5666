/*
 * Contact lookup result: the found name, or an error code.
 */
package com.mobile.voip.sdk.callback;

public interface QueryContactCallBack {
    void onQuerySuccess(String callName);

    void onQueryFailed(int code);
}
