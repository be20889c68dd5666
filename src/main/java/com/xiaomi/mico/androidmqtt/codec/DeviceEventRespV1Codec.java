/*
 * Converts a device event response to and from its body bytes: the request token string, a
 * two-byte big-endian error code, then an error message string.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class DeviceEventRespV1Codec extends XQCodec<DeviceEventRespV1> {
    @Override
    public DeviceEventRespV1 decode(byte[] buffer, int offset) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        ((Buffer) bb).position(offset);

        DeviceEventRespV1 response = new DeviceEventRespV1();

        response.setReqToken(decodeString(bb));
        response.setErrCode(decodeShort(bb));

        response.setErrMsg(decodeString(bb));

        return response;
    }

    @Override
    public void encode(DataByteArrayOutputStream os, DeviceEventRespV1 message) throws IOException {
        encodeString(os, message.getReqToken());
        // Unlike the profiling response, the message string is written whatever the error code is,
        // so decode always reads exactly three fields.
        encodeShort(os, message.getErrCode());

        encodeString(os, message.getErrMsg());
    }

    @Override
    public OpCode getOpCode() {
        return OpCode.DeviceEventRespV1;
    }
}
