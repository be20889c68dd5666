/*
 * Login result callback: success, or failure with an error code.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLoginCallBack {
    void onLoginSuccess();

    void onLoginFailed(int code);
}
