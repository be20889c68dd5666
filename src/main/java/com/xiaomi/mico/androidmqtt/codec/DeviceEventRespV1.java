package com.xiaomi.mico.androidmqtt.codec;

/**
 * Reply to DeviceEventReqV1; its body layout lives in DeviceEventRespV1Codec.
 */
public class DeviceEventRespV1 extends XQResponse {
    @Override
    public OpCode getOpCode() {
        return OpCode.DeviceEventRespV1;
    }

}
