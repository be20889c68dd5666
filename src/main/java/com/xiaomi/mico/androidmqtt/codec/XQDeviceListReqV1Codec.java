/*
 * Converts a device-list request to and from bytes as three strings: device id, response channel
 * and request token. decode must read them in the same order encode writes them.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQDeviceListReqV1Codec extends XQCodec<XQDeviceListRequestV1> {
  @Override
  public XQDeviceListRequestV1 decode(byte[] buffer, int offset) throws IOException {
    // Wraps the whole array and then moves to offset, so bytes before offset are ignored and
    // reading starts there.
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQDeviceListRequestV1 message = new XQDeviceListRequestV1();
    message.setDeviceId(decodeString(bb));
    message.setRespChannel(decodeString(bb));
    message.setReqToken(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQDeviceListRequestV1 message) throws IOException {
    encodeString(os, message.getDeviceId());
    encodeString(os, message.getRespChannel());
    encodeString(os, message.getReqToken());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.DeviceListRequestV1;
  }
}
