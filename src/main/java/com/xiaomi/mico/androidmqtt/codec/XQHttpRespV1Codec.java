/*
 * Converts an HTTP-style response to and from bytes, with optional deflate compression of the
 * body. The layout is device id, request token, a short error code, the body, a short compressed
 * flag (1 or 0), then debug info. The body holds the response text when the code is 0 and the
 * error message otherwise. Compression and decompression failures are logged, not thrown.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.lang3.StringUtils;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XQHttpRespV1Codec extends XQCodec<XQHttpResponseV1> {
  private static Logger logger = LoggerFactory.getLogger(XQHttpRespV1Codec.class);
  @Override
  public XQHttpResponseV1 decode(byte[] buffer, int offset) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    ((Buffer) bb).position(offset);
    XQHttpResponseV1 response = new XQHttpResponseV1();
    response.setDeviceID(decodeString(bb));
    response.setReqToken(decodeString(bb));
    response.setErrCode(decodeShort(bb));
    // The body is read as raw bytes, but the compressed flag comes after it, so the choice to
    // inflate waits until the flag is known.
    byte[] raw = decodeByteArray(bb);
    response.setCompressed(decodeShort(bb) != 0);
    response.setDebugInfo(decodeString(bb));
    String s = null;
    if (response.getCompressed() && raw != null) {
      Inflater inflater = new Inflater();
      try {
        inflater.setInput(raw);
        // Inflates in 1 KB chunks until the stream ends. A zero-length pass that still needs input
        // or a dictionary means truncated data, and throwing prevents an endless loop.
        byte[] buf = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (!inflater.finished()) {
          int length = inflater.inflate(buf);
          if (length == 0 && (inflater.needsInput() || inflater.needsDictionary()))
            throw new DataFormatException("Incomplete compressed data.");
          outputStream.write(buf, 0, length);
        }
        outputStream.close();
        s = outputStream.toString(CHARSET_NAME);
      } catch (Exception e) {
        // Any failure, including truncated data, gives an empty body instead of an exception; end
        // in finally frees the inflater either way.
        logger.error("Hit an error.", e);
        s = "";
      } finally {
        inflater.end();
      }
    } else if (raw != null)
      s = new String(raw, CHARSET_NAME);
    if (response.getErrCode() == 0) {
      response.setResponse(s);
    } else {
      response.setErrMsg(s);
    }
    return response;
  }

  @Override
  public void encode(DataByteArrayOutputStream os, XQHttpResponseV1 response) throws IOException {
    encodeString(os, response.getDeviceID());
    encodeString(os, response.getReqToken());
    encodeShort(os, response.getErrCode());
    String s;
    if (response.getErrCode() != 0)
      s = response.getErrMsg();
    else
      s = response.getResponse();
    // Null, empty or whitespace-only bodies are never deflated, even with the flag set.
    if (response.getCompressed() && StringUtils.isNotBlank(s)) {
      try {
        Deflater deflater = new Deflater();
        deflater.setInput(s.getBytes(CHARSET_NAME));
        deflater.finish();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // finish was called first, so finished turns true once all compressed bytes are drained in
        // 1 KB pieces.
        while (!deflater.finished()) {
          int length = deflater.deflate(buf);
          outputStream.write(buf, 0, length);
        }
        outputStream.close();
        deflater.end();

        encodeByteArray(os, outputStream.toByteArray());
      } catch (Exception e) {
        logger.error("Hit an error.", e);
        encodeString(os, null);
      }
    } else {
      encodeString(os, s);
    }
    if (response.getCompressed())
      encodeShort(os, 1);
    else
      encodeShort(os, 0);
    encodeString(os, response.getDebugInfo());
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpRespV1;
  }
}
