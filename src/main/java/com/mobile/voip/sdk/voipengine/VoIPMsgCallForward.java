/*
 * Public-field holder for six call-forward values; the string fields default to "" and the ints to
 * 0.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgCallForward
{
    public String type = "";
    public int session = 0;
    public String from = "";
    public String display = "";
    public String to = "";
    public int callType = 0;
}
