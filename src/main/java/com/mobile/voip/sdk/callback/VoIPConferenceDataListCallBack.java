/*
 * Returns a list of conference data on success, or an error code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.ConferenceData;

import java.util.List;

public interface VoIPConferenceDataListCallBack {
    public void onSuccess(final List<ConferenceData> conferenceData);
    public void onFailed(int errorCode, String message);
}
