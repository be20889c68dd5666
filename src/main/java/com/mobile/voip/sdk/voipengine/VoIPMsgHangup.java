/*
 * Public-field holder for hangup values; sipFlag starts at -1 and the other fields start at "" or
 * 0.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgHangup
{
    public String type = "";
    public int session = 0;
    public int result = 0;
    public String reason = "";
    public int sipFlag = -1;
}
