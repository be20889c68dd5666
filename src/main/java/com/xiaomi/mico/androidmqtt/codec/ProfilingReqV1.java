/*
 * Profiling request message tied to its op code, with a callback contract typed to ProfilingRespV1
 * for a response, an error or a timeout.
 */
package com.xiaomi.mico.androidmqtt.codec;

public class ProfilingReqV1 extends XQRequest {
    @Override
    public OpCode getOpCode() {
        return OpCode.ProfilingReqV1;
    }

    public interface Callback extends XQRequest.Callback<ProfilingRespV1> {
        void onResponse(ProfilingRespV1 response);

        void onError(XQError error);

        void onTimeout();
    }
}
