package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "ssrc": the stream id received on a channel.
 */
public class VoIPMsgSSRC
{
    public String type = "";
    public int session = 0;
    public int channel = 0;
    public String ssrc = "";
}
