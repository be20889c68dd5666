/*
 * A push message for one device, holding payload, title, description and type strings, each of
 * which may be null. XQPushV1Codec fills these on decode and reads them on encode. Equality and
 * hashing cover all five fields.
 */
package com.xiaomi.mico.androidmqtt.codec;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class XQPushV1 implements XQMessage {
  private String deviceId;
  private String payload;
  private String title;
  private String description;
  private String type;

  @Override
  public OpCode getOpCode() {
    return OpCode.PushV1;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Compares fields one at a time and stops at the first mismatch, with two nulls counting as
   * equal. A subclass instance never equals a plain XQPushV1, because the classes must match
   * exactly.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    XQPushV1 xqPushV1 = (XQPushV1) o;

    if (description != null ? !description.equals(xqPushV1.description) : xqPushV1.description != null) return false;
    if (deviceId != null ? !deviceId.equals(xqPushV1.deviceId) : xqPushV1.deviceId != null) return false;
    if (payload != null ? !payload.equals(xqPushV1.payload) : xqPushV1.payload != null) return false;
    if (title != null ? !title.equals(xqPushV1.title) : xqPushV1.title != null) return false;
    if (type != null ? !type.equals(xqPushV1.type) : xqPushV1.type != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines field hashes with the multiplier 31, and null fields count as 0. For example, with
    // only deviceId set the result is deviceId.hashCode() times 31 to the fourth power.
    int result = deviceId != null ? deviceId.hashCode() : 0;
    result = 31 * result + (payload != null ? payload.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Reflection lists every field by name, so new fields show up in the output without changes
    // here.
    return ToStringBuilder.reflectionToString(this);
  }
}
