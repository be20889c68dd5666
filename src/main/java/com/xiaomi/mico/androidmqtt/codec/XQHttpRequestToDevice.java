/*
 * A request of op code HttpRequestToDevice. It holds raw server bytes, a uri, a method, params as
 * text and a slot for the answer. All are plain fields, stored without checks.
 */
package com.xiaomi.mico.androidmqtt.codec;

/**
 * An HTTP-style request from the server to the device; the device's answer is kept in response.
 */
public class XQHttpRequestToDevice extends XQRequest {
  /**
   * The array passed to setServerPayload is kept as is and handed back by getServerPayload, so a
   * change made through either reference shows through the other.
   */
  private byte[] serverPayload;
  private String uri;
  private String method;
  private String params;
  /**
   * Null until setResponse runs; nothing in this class fills it from the other fields.
   */
  private String response;

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpRequestToDevice;
  }

  public byte[] getServerPayload() {
    return serverPayload;
  }

  public void setServerPayload(byte[] serverPayload) {
    this.serverPayload = serverPayload;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getParams() {
    return params;
  }

  public void setParams(String params) {
    this.params = params;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }
}
