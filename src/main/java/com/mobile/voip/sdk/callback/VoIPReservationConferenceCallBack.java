/*
 * Reservation conference result: access code and conference id, or an error message.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPReservationConferenceCallBack {
    void onSuccess(int accessCode, String confId);

    void onError(String msg);
}
