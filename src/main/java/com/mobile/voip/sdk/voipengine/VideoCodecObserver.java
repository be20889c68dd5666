package com.mobile.voip.sdk.voipengine;

/**
 * Video codec events of a call, handed to native code through RegisterVideoCodecObserver.
 */
public interface VideoCodecObserver
{
    void incomingCodecChanged(int session, int channel, int width, int height);

    void incomingRate(int session, int channel, int framerate, int bitrate);

    void outgoingCodecChanged(int session, int channel, int width, int height);

    void outgoingRate(int session, int channel, int framerate, int bitrate);

    void requestNewKeyFrame(int session, int channel);

    void sendKeyFrameTV(int session);

    void suspendChange(int session, int channel, int suspend);
}
