/*
 * Converts a presence request to and from bytes as three strings: the device ids as one string,
 * response channel and request token. decode must read them in the order encode writes them.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQPresenceReqV1Codec extends XQCodec<XQPresenceRequestV1> {

  @Override
  public XQPresenceRequestV1 decode(byte[] buffer, int offset) throws IOException {
    // Reading starts at offset, and earlier bytes in the array are skipped.
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQPresenceRequestV1 message = new XQPresenceRequestV1();
    message.setDeviceIDs(decodeString(bb));
    message.setRespChannel(decodeString(bb));
    message.setReqToken(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQPresenceRequestV1 message) throws IOException {
    encodeString(os, message.getDeviceIDs());
    encodeString(os, message.getRespChannel());
    encodeString(os, message.getReqToken());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.PresenceReqV1;
  }
}
