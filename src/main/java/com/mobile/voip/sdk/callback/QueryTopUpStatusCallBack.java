/*
 * Top-up status query result: payment details, or a code and message.
 */
package com.mobile.voip.sdk.callback;

public interface QueryTopUpStatusCallBack {
    void onQuerySucceed(int fee, String payId, String codeUrl, String retCode, String retMsg);

    void onQueryFailed(int code, String msg);
}
