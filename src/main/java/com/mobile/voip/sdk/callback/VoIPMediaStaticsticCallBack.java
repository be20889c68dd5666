/*
 * Receives media statistics: per-session up and down audio and video rates, frame rates, voice
 * activity and bandwidth estimate, or a list of conference members.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.MediaMember;

import java.util.List;

public interface VoIPMediaStaticsticCallBack {

    void onUpdateStaticstic(int sessidx, int downVideoFps, int downAudioKbps, long downAudioVad, long upVideoBwe, int upVideoFps, int upAudioKbps, int upAudioVad, long downVideoKbps, long upVideoKbps);

    void onUpdateConferenceStaticstic(List<MediaMember> result);
}
