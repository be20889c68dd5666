/*
 * A response adding one payload string to XQResponse's token and error fields, under
 * ProfilingRespV1.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class ProfilingRespV1 extends XQResponse {
  private String payload;

  @Override
  public OpCode getOpCode() {
    return OpCode.ProfilingRespV1;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }
}
