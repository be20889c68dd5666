/*
 * Receives trace output as a level plus message text.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPTraceCallBack {
    void onPrint(int level, String msg);
}
