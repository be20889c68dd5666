/*
 * Encodes a device info ack as a response channel string followed by a request token string.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class DeviceInfoAckCodec extends XQCodec<DeviceInfoAck> {

    @Override
    public DeviceInfoAck decode(byte[] buffer, int offset) {
        // no payload now.
        return new DeviceInfoAck();
    }

    @Override
    public void encode(DataByteArrayOutputStream os, DeviceInfoAck message) throws IOException {
        // Decode reads none of these bytes, so an ack read back has neither field set.
        encodeString(os, message.getRespChannel());
        encodeString(os, message.getReqToken());
    }

    @Override
    public OpCode getOpCode() {
        return OpCode.DeviceInfoAck;
    }
}
