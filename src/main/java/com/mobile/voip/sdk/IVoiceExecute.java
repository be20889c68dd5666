/*
 * Call control for the SDK: dialling, answering, hanging up, DTMF, muting, conferences and live
 * streams. Most operations name a call by its int session handle. Both mute setters come in two
 * forms, one for a given session and one without a session.
 */
package com.mobile.voip.sdk;

import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;

import java.util.List;
import java.util.Map;

/**
 * The call operations of the SDK (implemented by CMVoIPManager).
 */
public interface IVoiceExecute {
    int callOut(String number, int type, VoIPDialCallBack callBack);

    void hangUpCall(int session);

    int pickUpCall(int session);

    void sendDTMF(int session, int keyCode);

    void setInputMute(int session, boolean isSilence);

    void setInputMute(boolean isSilence);

    void setOutputMute(int session, boolean isSilence);

    void setOutputMute(boolean isSilence);

    void createConference(VoIPInstantConferenceCallBack callBack, int type, String host, List<String> members);

    int callLive(String domain, int type);

    void createReservationConference(VoIPReservationConferenceCallBack callBack, int type, String host, List<String> members, Map<String, Integer> map, int length);
}
