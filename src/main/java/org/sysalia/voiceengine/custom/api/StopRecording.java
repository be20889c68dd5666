package org.sysalia.voiceengine.custom.api;

/**
 * Custom recording hook that replaces WebRtcAudioRecord.StopRecording.
 */
public interface StopRecording {
    int stopRecording();
}
