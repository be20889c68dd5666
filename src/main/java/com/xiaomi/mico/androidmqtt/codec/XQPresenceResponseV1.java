/*
 * A presence response whose only own field is version info; the request token and error code set
 * by its codec come from XQResponse.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class XQPresenceResponseV1 extends XQResponse {
  private String versionInfo;

  @Override
  public OpCode getOpCode() {
    return OpCode.PresenceRespV1;
  }

  public String getVersionInfo() {
    return versionInfo;
  }

  public void setVersionInfo(String versionInfo) {
    this.versionInfo = versionInfo;
  }

  /**
   * Requires the same concrete class, XQResponse's equality and equal versionInfo, with two nulls
   * counting as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    XQPresenceResponseV1 that = (XQPresenceResponseV1) o;

    return !(versionInfo != null ? !versionInfo.equals(that.versionInfo) : that.versionInfo != null);

  }

  @Override
  public int hashCode() {
    // Hashes versionInfo only, with null giving 0.
    return versionInfo != null ? versionInfo.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "XQPresenceResponseV1{" +
        "versionInfo='" + versionInfo + '\'' +
        '}';
  }
}
