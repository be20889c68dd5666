/*
 * Public-field holder for login values; result and sipFlag both start at -1.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgLogin
{
    public String type = "";
    public int result = -1;
    public String reason = "";
    public int sipFlag = -1;
}
