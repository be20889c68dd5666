package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "connect"; result 0 means connected, otherwise failedType tells why.
 */
public class VoipMsgServerConnect
{
    public String type = "";
    public int result = 0;
    public int failedType = 0;
}
