package com.mobile.voip.sdk.callback;

public interface VoIPCodecObserver {

    void DecoderTiming(int channel, int maxDecodeMs, int currentDecodeMs, int targetDelayMs, int jitterBufferMs, int minPlayoutDelayMs, int renderDelayMs);

    void incomingCodecChanged(int channel, int payloadType, int width, int height);

    void incomingRate(int channel, int frameRate, int bitRate, int lossRate);

    void outgoingCodecChanged(int channel, int payloadType, int width, int height);

    void outgoingRate(int channel, int frameRate, int bitRate, int lossRate);

    void requestNewKeyFrame(int channel, int streamId);

    void suspendChange(int channel, int streamId, boolean suspended);

    void videoEncodeModeChanged(int channel, boolean enabled);
}
