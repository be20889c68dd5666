/*
 * A message of op code PushToUserV1 addressed to a numeric user id. It implements XQMessage
 * directly, so it carries no request token or error fields.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQPushToUserV1 implements XQMessage {
  private long userId;
  private String payload;

  @Override
  public OpCode getOpCode() {
    return OpCode.PushToUserV1;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }
}
