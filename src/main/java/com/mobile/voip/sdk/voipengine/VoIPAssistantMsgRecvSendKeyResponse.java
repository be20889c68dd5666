/*
 * Public-field holder for type, result and reason, defaulting to empty strings and 0.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPAssistantMsgRecvSendKeyResponse
{
    public String type = "";
    public int result = 0;
    public String reason = "";
}
