/*
 * Converts a profiling request to and from its body bytes, which hold only the response channel
 * and then the request token, both as length-prefixed UTF-8 strings.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class ProfilingReqV1Codec extends XQCodec<ProfilingReqV1> {
    @Override
    public ProfilingReqV1 decode(byte[] buffer, int offset) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        ((Buffer) bb).position(offset);

        ProfilingReqV1 message = new ProfilingReqV1();
        // Null and empty values both come back as null, because either one is written with length
        // zero.
        message.setRespChannel(decodeString(bb));
        message.setReqToken(decodeString(bb));

        return message;
    }

    @Override
    public void encode(DataByteArrayOutputStream os, ProfilingReqV1 message) throws IOException {
        encodeString(os, message.getRespChannel());
        encodeString(os, message.getReqToken());
    }

    @Override
    public OpCode getOpCode() {
        return OpCode.ProfilingReqV1;
    }
}
