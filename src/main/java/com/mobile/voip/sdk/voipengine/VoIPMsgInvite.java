package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "invite" (also "reinvite"): the fields of VoIPMsgCallForward; callType 20/21
 * for IMS audio/video.
 */
public class VoIPMsgInvite extends VoIPMsgCallForward
{
}
