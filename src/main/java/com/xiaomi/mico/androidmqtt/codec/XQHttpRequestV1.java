/*
 * A request of op code HttpReqV1 describing an HTTP call for a user and a device as uri, method
 * and params strings. Each field is null until set and is stored without checks.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQHttpRequestV1 extends XQRequest {
  /**
   * User and device ids are strings here, while XQPushToUserV1 keeps its user id as a long.
   */
  private String userID;
  private String deviceID;
  private String uri;
  private String method;
  private String params;

  @Override
  public OpCode getOpCode() {
    return OpCode.HttpReqV1;
  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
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
}
