/*
 * A request naming one device id under the KickoffRequest op code; the id is null until set.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class KickoffRequest extends XQRequest {
  private String deviceId;

  @Override
  public OpCode getOpCode() {
    return OpCode.KickoffRequest;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
}
