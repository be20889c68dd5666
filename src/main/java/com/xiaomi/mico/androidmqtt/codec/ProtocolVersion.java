/*
 * Numbered protocol modes from 0 to 4, each exposing its number through the public value field.
 */
package com.xiaomi.mico.androidmqtt.codec;

public enum ProtocolVersion {
    INVALID_PROTOCOL(0),
    NO_ENCRYPTION(1),
    CHANNEL_SECRET_ENCRYPTION_FOR_DEVICE(2),
    CHANNEL_SECRET_ENCRYPTION_FOR_SERVER(3),
    SERVER_KEY_ENCRYPTION(4);

    public int value = 0;

    private ProtocolVersion(int v) {
        this.value = v;
    }
}
