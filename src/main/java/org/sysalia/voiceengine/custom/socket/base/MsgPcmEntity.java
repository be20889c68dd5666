package org.sysalia.voiceengine.custom.socket.base;

/**
 * One queued PCM chunk: its length in bytes and its data.
 */
public class MsgPcmEntity {

    public int length;
    public byte[] data;

    public MsgPcmEntity(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }
}
