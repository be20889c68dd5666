package com.mobile.voip.sdk.voipengine;

/**
 * Signalling message "answer": the fields of VoIPMsgCallForward; callType 20/21 for IMS
 * audio/video.
 */
public class VoIPMsgAnswer extends VoIPMsgCallForward
{
}
