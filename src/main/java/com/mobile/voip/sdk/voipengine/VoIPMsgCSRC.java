package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "csrc": a contributing stream added or removed on a channel.
 */
public class VoIPMsgCSRC
{
    public String type = "";
    public int channel = 0;
    public String csrc = "";
    public int added = 0;
}
