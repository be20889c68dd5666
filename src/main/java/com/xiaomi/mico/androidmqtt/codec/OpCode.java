/*
 * Names each message kind by the type and version bytes that go in the header, and maps an
 * incoming type back to its constant. lookup goes through type2OpCode and then requires the
 * version to match as well, so each type number stands for exactly one version. XQCodecs writes
 * getType and getVersion as single header bytes and calls lookup when decoding, so every type must
 * fit in one byte.
 */
package com.xiaomi.mico.androidmqtt.codec;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum OpCode {
    HttpReqV1(1, 1),

    HttpRespV1(2, 1),

    BindRequest(3, 1),

    PushNotification(4, 1),

    HttpRequestToDevice(5, 1),

    HttpResponseToServer(6, 1),

    AuthChallengeRequest(7, 1),

    AuthChallengeResponse(8, 1),

    Presence(9, 1),

    DeviceInfo(10, 1),

    DeviceInfoAck(11, 1),

    PresenceReqV1(12, 1),

    PresenceRespV1(13, 1),

    PushV1(14, 1),

    DeviceListRequestV1(18, 1),

    DeviceListResponseV1(19, 1),

    PushToUserV1(21, 1),

    DeviceEventReqV1(24, 1),

    DeviceEventRespV1(25, 1),

    KickoffRequest(101, 1),

    KickoffResponse(102, 1),

    ProfilingReqV1(201, 1),

    ProfilingRespV1(202, 1)

    ;

    private int type, version;

    OpCode(int type, int version) {
        this.type = type;
        this.version = version;
    }

    /**
     * lookup finds only the constants listed here, so a new constant needs an entry; Presence and
     * DeviceInfo have none, so types 9 and 10 resolve to null. Guava's builder throws on duplicate
     * keys, so two constants sharing a type would fail class initialisation.
     */
    private static Map<Integer, OpCode> type2OpCode = ImmutableMap
            .<Integer, OpCode>builder()
            .put(OpCode.HttpReqV1.type, HttpReqV1)
            .put(OpCode.HttpRespV1.type, HttpRespV1)
            .put(OpCode.BindRequest.type, BindRequest)
            .put(OpCode.PushNotification.type, PushNotification)
            .put(OpCode.HttpRequestToDevice.type, HttpRequestToDevice)
            .put(OpCode.HttpResponseToServer.type, HttpResponseToServer)
            .put(OpCode.AuthChallengeRequest.type, AuthChallengeRequest)
            .put(OpCode.AuthChallengeResponse.type, AuthChallengeResponse)
            .put(OpCode.PresenceReqV1.type, PresenceReqV1)
            .put(OpCode.PresenceRespV1.type, PresenceRespV1)
            .put(OpCode.PushV1.type, PushV1)
            .put(OpCode.DeviceListRequestV1.type, DeviceListRequestV1)
            .put(OpCode.DeviceListResponseV1.type, DeviceListResponseV1)
            .put(OpCode.PushToUserV1.type, PushToUserV1)
            .put(OpCode.DeviceEventReqV1.type, DeviceEventReqV1)
            .put(OpCode.DeviceEventRespV1.type, DeviceEventRespV1)
            .put(OpCode.KickoffRequest.type, KickoffRequest)
            .put(OpCode.KickoffResponse.type, KickoffResponse)
            .put(OpCode.ProfilingReqV1.type, ProfilingReqV1)
            .put(OpCode.ProfilingRespV1.type, ProfilingRespV1)
            .put(OpCode.DeviceInfoAck.type, DeviceInfoAck)
            .build();


    /**
     * Returns null for an unknown type or a version mismatch: lookup(24, 1) gives
     * DeviceEventReqV1, while lookup(24, 2) finds that constant by type but fails match.
     */
    public static OpCode lookup(int type, int version) {
        if (!type2OpCode.containsKey(type)) {
            return null;
        }

        OpCode opCode = type2OpCode.get(type);
        return opCode.match(type, version) ? opCode : null;
    }

    private boolean match(int type, int version) {
        return this.type == type && this.version == version;
    }

    /**
     * Prints the numbers rather than the constant name, and this is the form the XQCodecs error
     * messages show.
     */
    @Override
    public String toString() {
        return "[type : " + type + ", version : " + version + "]";
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
