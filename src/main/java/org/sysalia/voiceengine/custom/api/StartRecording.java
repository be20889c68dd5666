package org.sysalia.voiceengine.custom.api;

/**
 * Custom recording hook that replaces WebRtcAudioRecord.StartRecording.
 */
public interface StartRecording {
    int startRecording();
}
