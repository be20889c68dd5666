/*
 * Converts a push message to and from bytes as five strings: device id, payload, title,
 * description and type. decode reads them in exactly encode's order, so a change to one side must
 * also be made to the other.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQPushV1Codec extends XQCodec<XQPushV1> {

  @Override
  public XQPushV1 decode(byte[] buffer, int offset) throws IOException {
    // Reading starts at offset in the wrapped array.
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQPushV1 message = new XQPushV1();
    message.setDeviceId(decodeString(bb));
    message.setPayload(decodeString(bb));
    message.setTitle(decodeString(bb));
    message.setDescription(decodeString(bb));
    message.setType(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQPushV1 message) throws IOException {
    encodeString(os, message.getDeviceId());
    encodeString(os, message.getPayload());
    encodeString(os, message.getTitle());
    encodeString(os, message.getDescription());
    encodeString(os, message.getType());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.PushV1;
  }
}
