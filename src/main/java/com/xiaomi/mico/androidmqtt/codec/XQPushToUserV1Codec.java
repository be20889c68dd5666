/*
 * Converts a push-to-user message to and from bytes as two strings: the numeric user id written as
 * decimal text, then the payload.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.apache.commons.lang3.math.NumberUtils;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQPushToUserV1Codec extends XQCodec<XQPushToUserV1> {
  @Override
  public XQPushToUserV1 decode(byte[] buffer, int offset) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQPushToUserV1 message = new XQPushToUserV1();
    // A missing or non-numeric user id decodes to -1 instead of failing; for example "42" gives 42
    // and "abc" gives -1.
    message.setUserId(NumberUtils.toLong(decodeString(bb), -1L));
    message.setPayload(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQPushToUserV1 message) throws IOException {
    encodeString(os, String.valueOf(message.getUserId()));
    encodeString(os, message.getPayload());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.PushToUserV1;
  }
}
