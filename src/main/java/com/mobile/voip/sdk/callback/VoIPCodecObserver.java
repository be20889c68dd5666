/*
 * Observer for video codec events: decoder timings in milliseconds per channel, incoming and
 * outgoing resolution and rate changes, key-frame requests, suspension toggles and encode-mode
 * switches, mostly identified by session and channel.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCodecObserver {

    void DecoderTiming(int channel, int maxDecodeMs, int currentDecodeMs, int targetDelayMs, int jitterBufferMs, int minPlayoutDelayMs, int renderDelayMs);

    void incomingCodecChanged(int session, int channel, int width, int height);

    void incomingRate(int session, int channel, int frameRate, int bitRate);

    void outgoingCodecChanged(int session, int channel, int width, int height);

    void outgoingRate(int session, int channel, int frameRate, int bitRate);

    void requestNewKeyFrame(int session, int channel);

    void suspendChange(int session, int channel, boolean suspended);

    void videoEncodeModeChanged(int session, boolean enabled);
}
