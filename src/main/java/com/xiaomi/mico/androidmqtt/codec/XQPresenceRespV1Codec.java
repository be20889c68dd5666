/*
 * Converts a presence response to and from bytes: request token, a short error code, then one
 * string. That string is the version info when the code is 0 and the error message otherwise. Only
 * one of the two travels, so the other stays null after decoding.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQPresenceRespV1Codec extends XQCodec<XQPresenceResponseV1> {

  @Override
  public XQPresenceResponseV1 decode(byte[] buffer, int offset) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQPresenceResponseV1 response = new XQPresenceResponseV1();
    response.setReqToken(decodeString(bb));
    response.setErrCode(decodeShort(bb));
    // Branching on the code just read mirrors encode's choice of which string to write.
    if (response.getErrCode() == 0)
      response.setVersionInfo(decodeString(bb));
    else
      response.setErrMsg(decodeString(bb));
    return response;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQPresenceResponseV1 response) throws IOException {
    encodeString(os, response.getReqToken());
    encodeShort(os, response.getErrCode());
    if (response.getErrCode() != 0)
      encodeString(os, response.getErrMsg());
    else
      encodeString(os, response.getVersionInfo());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.PresenceRespV1;
  }
}
