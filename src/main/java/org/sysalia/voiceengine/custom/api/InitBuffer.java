package org.sysalia.voiceengine.custom.api;

/**
 * Custom recording hook: the size of the capture buffer, in bytes, that replaces the model's own.
 */
public interface InitBuffer {
    int initBufferSize();
}
