/*
 * Converts a kickoff request to and from its body bytes: device id, response channel and request
 * token, each with a two-byte length prefix instead of the variable-length one.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class KickoffRequestCodec extends XQCodec<KickoffRequest> {
    @Override
    public KickoffRequest decode(byte[] buffer, int offset) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        ((Buffer) bb).position(offset);

        KickoffRequest message = new KickoffRequest();
        // The prefix is a signed short, so a negative value throws and 32767 bytes is the longest
        // string that reads back; zero gives null.
        message.setDeviceId(decodeFixLengthString(bb));
        message.setRespChannel(decodeFixLengthString(bb));
        message.setReqToken(decodeFixLengthString(bb));

        return message;
    }

    @Override
    public void encode(DataByteArrayOutputStream os, KickoffRequest message) throws IOException {
        encodeFixLengthString(os, message.getDeviceId());
        encodeFixLengthString(os, message.getRespChannel());
        encodeFixLengthString(os, message.getReqToken());
    }

    @Override
    public OpCode getOpCode() {
        return OpCode.KickoffRequest;
    }
}
