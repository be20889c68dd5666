/*
 * Base for request messages, holding the response channel and request token that subclasses and
 * their codecs set and read. Equality compares these two fields and the exact runtime class.
 * Callback is the typed way to receive the matching response, an error or a timeout.
 */
package com.xiaomi.mico.androidmqtt.codec;

/**
 * XQ request.
 */
public abstract class XQRequest implements XQMessage {
  private String respChannel;
  private String reqToken;

  public String getRespChannel() {
    return respChannel;
  }

  public void setRespChannel(String respChannel) {
    this.respChannel = respChannel;
  }

  public String getReqToken() {
    return reqToken;
  }

  public void setReqToken(String reqToken) {
    this.reqToken = reqToken;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    XQRequest other = (XQRequest) obj;
    if (respChannel == null) {
      if (other.respChannel != null)
        return false;
    } else if (!respChannel.equals(other.respChannel))
      return false;
    if (reqToken == null) {
      if (other.reqToken != null)
        return false;
    } else if (!reqToken.equals(other.reqToken))
      return false;
    return true;
  }

  /**
   * Each request type fixes T to its own response type, as XQPresenceRequestV1.Callback does with
   * XQPresenceResponseV1.
   */
  public interface Callback<T extends XQResponse> {
    void onResponse(T response);
    void onError(XQError error);
    void onTimeout();
  }
}
