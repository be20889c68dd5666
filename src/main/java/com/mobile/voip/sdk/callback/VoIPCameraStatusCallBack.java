/*
 * Single hook reporting that the camera could not be opened.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCameraStatusCallBack {

    public void onOpenCameraError();
}
