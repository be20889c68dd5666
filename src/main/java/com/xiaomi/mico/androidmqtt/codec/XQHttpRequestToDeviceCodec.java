/*
 * Converts an HTTP-style request bound for a device to and from bytes. The server payload comes
 * first as an opaque byte array, followed by response channel, uri, method and params as strings.
 * The payload uses the byte-array helpers, so it stays a byte array rather than becoming text.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQHttpRequestToDeviceCodec extends XQCodec<XQHttpRequestToDevice> {

  @Override
  public XQHttpRequestToDevice decode(byte[] buffer, int offset) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQHttpRequestToDevice message = new XQHttpRequestToDevice();
    // Must stay first to match the order in which encode writes it.
    message.setServerPayload(decodeByteArray(bb));
    message.setRespChannel(decodeString(bb));
    message.setUri(decodeString(bb));
    message.setMethod(decodeString(bb));
    message.setParams(decodeString(bb));
    return message;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQHttpRequestToDevice message) throws IOException {
    encodeByteArray(os, message.getServerPayload());
    encodeString(os, message.getRespChannel());
    encodeString(os, message.getUri());
    encodeString(os, message.getMethod());
    encodeString(os, message.getParams());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpRequestToDevice;
  }

}
