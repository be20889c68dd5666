package org.sysalia.voiceengine.custom.api;

/**
 * Custom recording hook that replaces WebRtcAudioRecord.InitRecording.
 */
public interface InitRecord {
    int initRecord(int audioSource, int sampleRate);
}
