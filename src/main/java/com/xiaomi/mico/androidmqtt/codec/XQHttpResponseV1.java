/*
 * A response of op code HttpRespV1 that adds a device id, a compressed flag, debug text and the
 * response text to XQResponse's token and error fields.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQHttpResponseV1 extends XQResponse {
  private String deviceID;
  /**
   * False unless set; only a flag, since this class itself never compresses or expands the
   * response text.
   */
  private boolean compressed;
  private String debugInfo;
  private String response;

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpRespV1;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public boolean getCompressed() {
    return compressed;
  }

  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }

  public String getDebugInfo() {
    return debugInfo;
  }

  public void setDebugInfo(String debugInfo) {
    this.debugInfo = debugInfo;
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }
}
