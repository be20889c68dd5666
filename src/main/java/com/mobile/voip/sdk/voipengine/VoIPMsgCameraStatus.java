/*
 * Public-field holder for type, session, id and status, defaulting to "" and 0.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgCameraStatus
{
    public String type = "";
    public int session = 0;
    public int id = 0;
    public int status = 0;
}
