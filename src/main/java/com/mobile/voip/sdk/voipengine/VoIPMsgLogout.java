/*
 * Public-field holder for a type and a user, both defaulting to an empty string.
 */
package com.mobile.voip.sdk.voipengine;

public class VoIPMsgLogout
{
    public String type = "";
    public String user = "";
}
