/*
 * Converts a device-list response to and from bytes: request token, a short error code, then one
 * string whose meaning depends on that code. With code 0 that string is the payload, otherwise the
 * error message; the unused field is neither written nor read.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQDeviceListRespV1Codec extends XQCodec<XQDeviceListResponseV1> {

  @Override
  public XQDeviceListResponseV1 decode(byte[] buffer, int offset) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQDeviceListResponseV1 response = new XQDeviceListResponseV1();
    response.setReqToken(decodeString(bb));
    response.setErrCode(decodeShort(bb));
    // The code read just above picks the branch, mirroring encode, so a payload sent with a
    // nonzero code would land in errMsg.
    if (response.getErrCode() == 0)
      response.setPayload(decodeString(bb));
    else
      response.setErrMsg(decodeString(bb));
    return response;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQDeviceListResponseV1 message) throws IOException {
    encodeString(os, message.getReqToken());
    encodeShort(os, message.getErrCode());
    if (message.getErrCode() != 0)
      encodeString(os, message.getErrMsg());
    else
      encodeString(os, message.getPayload());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.DeviceListResponseV1;
  }
}
