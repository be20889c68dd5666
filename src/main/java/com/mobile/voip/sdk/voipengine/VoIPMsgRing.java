package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "ring"; media 0 means a local ring-back tone.
 */
public class VoIPMsgRing
{
    public String type = "";
    public int session = 0;
    public String from = "";
    public String display = "";
    public String to = "";
    public int media = 0;
}
