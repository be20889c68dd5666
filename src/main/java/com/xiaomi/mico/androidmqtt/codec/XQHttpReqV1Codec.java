/*
 * Converts an HTTP-style request to and from bytes as seven strings: user id, device id, response
 * channel, request token, uri, method and params. encode writes no field names or count, so decode
 * and encode must list the fields in identical order, and a new field has to go into both at the
 * same place.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQHttpReqV1Codec extends XQCodec<XQHttpRequestV1> {
  @Override
  public XQHttpRequestV1 decode(byte[] buffer, int offset) throws IOException {
    // Reading begins at offset inside the wrapped array.
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQHttpRequestV1 message = new XQHttpRequestV1();
    message.setUserID(decodeString(bb));
    message.setDeviceID(decodeString(bb));
    message.setRespChannel(decodeString(bb));
    message.setReqToken(decodeString(bb));
    message.setUri(decodeString(bb));
    message.setMethod(decodeString(bb));
    message.setParams(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQHttpRequestV1 message) throws IOException {
    encodeString(os, message.getUserID());
    encodeString(os, message.getDeviceID());
    encodeString(os, message.getRespChannel());
    encodeString(os, message.getReqToken());
    encodeString(os, message.getUri());
    encodeString(os, message.getMethod());
    encodeString(os, message.getParams());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpReqV1;
  }
}
