package com.xiaomi.mico.androidmqtt.codec;

/**
 * The server's acknowledgement of a device info report.
 */
public class DeviceInfoAck extends XQRequest {
  @Override
  public OpCode getOpCode() {
    return OpCode.DeviceInfoAck;
  }
}
