/*
 * A presence request carrying a single string of device ids, plus the response channel and request
 * token it inherits from XQRequest.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQPresenceRequestV1 extends XQRequest {
  private String deviceIDs;

  public String getDeviceIDs() {
    return deviceIDs;
  }

  public void setDeviceIDs(String deviceIDs) {
    this.deviceIDs = deviceIDs;
  }

  @Override
  public OpCode getOpCode() {
    return OpCode.PresenceReqV1;
  }

  /**
   * Equal only for the same concrete class with equal inherited fields and equal deviceIDs, where
   * two nulls count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    XQPresenceRequestV1 that = (XQPresenceRequestV1) o;

    return !(deviceIDs != null ? !deviceIDs.equals(that.deviceIDs) : that.deviceIDs != null);

  }

  @Override
  public int hashCode() {
    // Uses deviceIDs alone; objects that are equal under equals share deviceIDs, so they still
    // hash alike.
    return deviceIDs != null ? deviceIDs.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "XQPresenceRequestV1{" +
        "deviceIDs='" + deviceIDs + '\'' +
        '}';
  }

  public interface Callback extends XQRequest.Callback<XQPresenceResponseV1> {
    @Override
    void onResponse(XQPresenceResponseV1 response);

    @Override
    void onError(XQError error);

    @Override
    void onTimeout();
  }
}
