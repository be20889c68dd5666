/*
 * A request holding a single device id, tagged with the DeviceListRequestV1 op code; the id is
 * null until set.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQDeviceListRequestV1 extends XQRequest {
  private String deviceId;

  @Override
  public OpCode getOpCode() {
    return OpCode.DeviceListRequestV1;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
}
