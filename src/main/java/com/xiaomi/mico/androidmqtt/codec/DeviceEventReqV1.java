/*
 * A request carrying a device id and a data string under the DeviceEventReqV1 op code; both fields
 * stay null until their setters run.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class DeviceEventReqV1 extends XQRequest {
  private String deviceId;
  private String data;

  @Override
  public OpCode getOpCode() {
    return OpCode.DeviceEventReqV1;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}
