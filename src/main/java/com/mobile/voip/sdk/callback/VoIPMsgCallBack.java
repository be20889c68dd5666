/*
 * Receives each engine message as a VoIPMsgMessage.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.voipengine.VoIPMsgMessage;

public interface VoIPMsgCallBack {
    void onEventCallBack(VoIPMsgMessage msg);
}
