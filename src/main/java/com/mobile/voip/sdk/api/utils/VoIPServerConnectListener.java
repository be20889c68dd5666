package com.mobile.voip.sdk.api.utils;

/**
 * Login and server connection events of the engine; sipFlag 1 is the IMS login, 0 the OTT one.
 */
public interface VoIPServerConnectListener {
    void onLoginSucceed(int sipFlag);

    void onLoginFailed(int reason, int sipFlag);

    void onImsLogging(int result, int sipFlag);

    void onDisConnected(int reason);

    void onConnectSucceed();
}
