/*
 * Frames whole messages. encode writes a three-byte header of protocol version, op code type and
 * op code version, then lets the codec registered for the message's op code write the body. decode
 * reads those bytes, resolves the op code with OpCode.lookup and passes the buffer to the matching
 * codec at offset 3. Only op codes registered in the constructor can be encoded or decoded; the
 * rest throw IOException.
 */
package com.xiaomi.mico.androidmqtt.codec;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fusesource.hawtbuf.DataByteArrayOutputStream;

public class XQCodecs {
    public static final int PROTOCOL_VERSION = 1;
    /**
     * Each key must map to the codec for the message class that reports that op code. encode calls
     * the codec through a raw type, so a mismatch surfaces as a ClassCastException inside the
     * codec.
     */
    private Map<OpCode, XQCodec<? extends XQMessage>> codecs = new ConcurrentHashMap<OpCode, XQCodec<? extends XQMessage>>();

    public XQCodecs() {
        codecs.put(OpCode.HttpReqV1, new XQHttpReqV1Codec());
        codecs.put(OpCode.HttpRespV1, new XQHttpRespV1Codec());
        codecs.put(OpCode.PresenceReqV1, new XQPresenceReqV1Codec());
        codecs.put(OpCode.PresenceRespV1, new XQPresenceRespV1Codec());
        codecs.put(OpCode.PushV1, new XQPushV1Codec());
        codecs.put(OpCode.DeviceListRequestV1, new XQDeviceListReqV1Codec());
        codecs.put(OpCode.DeviceListResponseV1, new XQDeviceListRespV1Codec());
        codecs.put(OpCode.PushToUserV1, new XQPushToUserV1Codec());
        codecs.put(OpCode.DeviceEventReqV1, new DeviceEventReqV1Codec());
        codecs.put(OpCode.DeviceEventRespV1, new DeviceEventRespV1Codec());
        codecs.put(OpCode.ProfilingReqV1, new ProfilingReqV1Codec());
        codecs.put(OpCode.ProfilingRespV1, new ProfilingRespV1Codec());
        codecs.put(OpCode.KickoffRequest, new KickoffRequestCodec());
        codecs.put(OpCode.HttpRequestToDevice, new XQHttpRequestToDeviceCodec());
        codecs.put(OpCode.DeviceInfoAck, new DeviceInfoAckCodec());
    }

    public byte[] encode(XQMessage message) throws IOException {
        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }

        OpCode opCode = message.getOpCode();
        XQCodec codec = codecs.get(opCode);
        if (codec == null) {
            throw new IOException("no codec for op code : " + opCode);
        }

        // For a DeviceEventRespV1 with token "ab", error code 0 and no message, the bytes are 01
        // 19 01, then 82 61 62, 00 00 and 80.
        DataByteArrayOutputStream os = new DataByteArrayOutputStream(500);
        encodeHeader(os, opCode);
        codec.encode(os, message);

        byte[] ret = os.toBuffer().toByteArray();
        os.close();
        return ret;
    }

    public XQMessage decode(byte[] buffer) throws IOException {
        if (buffer == null || buffer.length < 3) {
            throw new IOException("malformed message");
        }
        // The first byte is read but plays no part in choosing the codec.
        int protocolCode = buffer[0] & 0xFF,
                messageType = buffer[1] & 0xFF,
                messageVersion = buffer[2] & 0xFF;
        OpCode opCode = OpCode.lookup(messageType, messageVersion);
        if (opCode == null) {
            throw new IOException("invalid op code type:" + messageType + " ; version:" + messageVersion);
        }
        XQCodec codec = codecs.get(opCode);
        if (codec == null) {
            throw new IOException("no codec for op code : " + opCode);
        }

        return codec.decode(buffer, 3);
    }

    private void encodeHeader(DataByteArrayOutputStream os, OpCode code) throws IOException {
        os.write(PROTOCOL_VERSION);
        os.write(code.getType());
        os.write(code.getVersion());
    }
}
