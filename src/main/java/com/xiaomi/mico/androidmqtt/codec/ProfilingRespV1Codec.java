/*
 * Converts a profiling response to and from its body bytes: the request token, a two-byte error
 * code, then one string whose meaning depends on that code.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class ProfilingRespV1Codec extends XQCodec<ProfilingRespV1> {
    @Override
    public ProfilingRespV1 decode(byte[] buffer, int offset) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        ((Buffer) bb).position(offset);

        ProfilingRespV1 response = new ProfilingRespV1();

        response.setReqToken(decodeString(bb));

        response.setErrCode(decodeShort(bb));

        // a successful response carries a payload, a failed one an error message
        if (response.getErrCode() == 0) {

            response.setPayload(decodeString(bb));

        } else {
            response.setErrMsg(decodeString(bb));
        }

        return response;
    }

    @Override
    public void encode(DataByteArrayOutputStream os, ProfilingRespV1 message) throws IOException {
        encodeString(os, message.getReqToken());

        encodeShort(os, message.getErrCode());
        // This test must mirror the one in decode. Error code 0 writes the payload, and any other
        // value, such as 3 or -1, writes the error message, so exactly one of the two reaches the
        // wire.
        if (message.getErrCode() != 0)
            encodeString(os, message.getErrMsg());
        else
            encodeString(os, message.getPayload());


    }

    @Override
    public OpCode getOpCode() {
        return OpCode.ProfilingRespV1;
    }
}
