/*
 * Public-field holder whose five fields are all strings with no initializer, so each starts as
 * null.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgLive
{
    public String type;
    public String seesion;
    public String reason;
    public String result;
    public String action;
}
