package org.sysalia.voiceengine.custom.api;

import java.nio.ByteBuffer;

/**
 * Custom recording hook that replaces WebRtcAudioRecord.RecordAudio: it fills recBuffer with
 * lengthInBytes of PCM.
 */
public interface RecordAudio {
    int recordAudio(int lengthInBytes, ByteBuffer recBuffer);
}
