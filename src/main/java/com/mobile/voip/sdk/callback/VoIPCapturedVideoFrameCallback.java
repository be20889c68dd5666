/*
 * Delivers each captured video frame as bytes with width, height and rotation.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCapturedVideoFrameCallback {
    void onVideoFrameComing(byte[] data, int width, int height, int rotation);
}
