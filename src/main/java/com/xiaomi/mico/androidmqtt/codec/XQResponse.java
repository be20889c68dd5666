/*
 * Base of the response messages. Subclasses supply the op code and their own payload fields, and
 * they inherit the request token, error code and error message, with value equality over those
 * three.
 */
package com.xiaomi.mico.androidmqtt.codec;

/**
 * XQ response: the token of the request it answers, an error code (0 = success) and an error message.
 */
public abstract class XQResponse implements XQMessage {
  private String reqToken;
  private short errCode;
  private String errMsg;

  public String getReqToken() {
    return reqToken;
  }

  public void setReqToken(String reqToken) {
    this.reqToken = reqToken;
  }

  public short getErrCode() {
    return errCode;
  }

  public void setErrCode(short errCode) {
    this.errCode = errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  /**
   * Equal only for the same concrete class, and subclass fields are not compared. Two
   * XQDeviceListResponseV1 objects that differ only in payload therefore count as equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    XQResponse other = (XQResponse) obj;
    // Null matches only null. Two responses with errCode 0 and a null token and message are equal,
    // but a null token never equals an empty one.
    return errCode == other.errCode
        && (reqToken == null ? other.reqToken == null : reqToken.equals(other.reqToken))
        && (errMsg == null ? other.errMsg == null : errMsg.equals(other.errMsg));
  }
}
