package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "message"; content is empty until filled.
 */
public class VoIPMsgMessage
{
    public String type = "";
    public int session = 0;
    public String from = "";
    public String display = "";
    public String to = "";
    public String content = "";
}
