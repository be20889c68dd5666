/*
 * Converts a device event request to and from its body bytes: four length-prefixed UTF-8 strings
 * (device id, data, response channel, request token), read back in the same order they are
 * written.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class DeviceEventReqV1Codec extends XQCodec<DeviceEventReqV1> {
    @Override
    public DeviceEventReqV1 decode(byte[] buffer, int offset) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        ((Buffer) bb).position(offset);

        DeviceEventReqV1 message = new DeviceEventReqV1();
        // A zero-length field decodes as null, whether it was written from null or from an empty
        // string.
        message.setDeviceId(decodeString(bb));
        message.setData(decodeString(bb));
        message.setRespChannel(decodeString(bb));
        message.setReqToken(decodeString(bb));

        return message;
    }

    @Override
    public void encode(DataByteArrayOutputStream os, DeviceEventReqV1 message) throws IOException {
        encodeString(os, message.getDeviceId());
        encodeString(os, message.getData());
        encodeString(os, message.getRespChannel());
        encodeString(os, message.getReqToken());
    }

    @Override
    public OpCode getOpCode() {
        return OpCode.DeviceEventReqV1;
    }
}
