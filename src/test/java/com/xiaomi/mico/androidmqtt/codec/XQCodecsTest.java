/*
 * Tests the XQ binary codec: each message type, filled through its setters, is encoded and decoded
 * by XQCodecs and compared field by field through reflection. Variable-length integers are checked
 * at each byte-count boundary, and truncated or malformed frames must raise IOException. Request
 * types share the reply channel and token set by the request helper.
 */
package com.xiaomi.mico.androidmqtt.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.junit.Test;

/** The XQ codecs: every message kind round trips through XQCodecs, lengths take 1-4 bytes, bad input fails. */
public class XQCodecsTest {
    private final XQCodecs codecs = new XQCodecs();

    @Test
    public void everyMessageKindRoundTrips() throws Exception {
        XQHttpRequestV1 httpReq = request(new XQHttpRequestV1());
        httpReq.setUserID("42");
        httpReq.setDeviceID("dev");
        httpReq.setUri("/a");
        httpReq.setMethod("GET");
        httpReq.setParams("x=1");
        XQHttpResponseV1 plain = new XQHttpResponseV1();
        plain.setDeviceID("dev");
        plain.setReqToken("t");
        plain.setResponse("{\"code\":0}");
        plain.setDebugInfo("d");
        XQHttpResponseV1 zipped = new XQHttpResponseV1();
        zipped.setErrCode((short) 7);
        // 300 two-byte UTF-8 characters make 600 bytes, too long for a one-byte length, and the
        // compressed flag is set as well.
        zipped.setErrMsg("é".repeat(300));
        zipped.setCompressed(true);
        XQPresenceRequestV1 presence = request(new XQPresenceRequestV1());
        presence.setDeviceIDs("a,b");
        XQPresenceResponseV1 presenceResp = new XQPresenceResponseV1();
        presenceResp.setReqToken("t");
        presenceResp.setVersionInfo("1.0");
        XQPushV1 push = new XQPushV1();
        push.setDeviceId("dev");
        push.setPayload("p");
        push.setTitle("t");
        push.setDescription("d");
        push.setType("y");
        XQDeviceListRequestV1 listReq = request(new XQDeviceListRequestV1());
        listReq.setDeviceId("dev");
        XQDeviceListResponseV1 listResp = new XQDeviceListResponseV1();
        listResp.setErrCode((short) -3);
        listResp.setErrMsg("no");
        XQPushToUserV1 toUser = new XQPushToUserV1();
        toUser.setUserId(42L);
        toUser.setPayload("p");
        DeviceEventReqV1 event = request(new DeviceEventReqV1());
        event.setDeviceId("dev");
        event.setData("d");
        DeviceEventRespV1 eventResp = new DeviceEventRespV1();
        eventResp.setReqToken("t");
        eventResp.setErrMsg("ok");
        ProfilingReqV1 profReq = request(new ProfilingReqV1());
        ProfilingRespV1 profResp = new ProfilingRespV1();
        profResp.setReqToken("t");
        profResp.setPayload("p");
        KickoffRequest kickoff = request(new KickoffRequest());
        kickoff.setDeviceId("dev");
        XQHttpRequestToDevice toDevice = new XQHttpRequestToDevice(); // carries no request token
        // Raw bytes including 0 and 0xFF check that the payload comes back unchanged.
        toDevice.setServerPayload(new byte[] {0, (byte) 0xFF, 5});
        toDevice.setRespChannel("reply");
        toDevice.setUri("/internal/ping");
        toDevice.setMethod("GET");
        toDevice.setParams("payload={}");

        List<XQMessage> messages = Arrays.asList(httpReq, plain, zipped, presence, presenceResp, push, listReq,
                listResp, toUser, event, eventResp, profReq, profResp, kickoff, toDevice, new DeviceInfoAck());
        for (XQMessage m : messages) {
            byte[] frame = codecs.encode(m);
            // Every frame, whatever its kind, must start with 1, the message's op-code type, then
            // 1.
            assertArrayEquals(new byte[] {1, (byte) m.getOpCode().getType(), 1}, Arrays.copyOf(frame, 3));
            XQMessage back = codecs.decode(frame);
            // With false, reflectionEquals compares all non-transient fields; on a mismatch the
            // message's reflective toString becomes the failure text.
            assertTrue(ToStringBuilder.reflectionToString(m), EqualsBuilder.reflectionEquals(m, back, false));
        }
    }

    @Test
    public void lengthsTakeOneToFourBytesAndEmptyStringsComeBackNull() throws Exception {
        // Each pair is a value and its expected byte count, matching 7 value bits per byte: 127
        // fits in one byte, 128 needs two, 16383 (2^14-1) is the two-byte limit, 2^21-1 the
        // three-byte limit, and MAX_LEN still fits in four.
        int[][] cases = {{1, 1}, {127, 1}, {128, 2}, {16383, 2}, {16384, 3}, {(1 << 21) - 1, 3}, {1 << 21, 4}, {XQCodec.MAX_LEN, 4}};
        for (int[] c : cases) {
            DataByteArrayOutputStream os = new DataByteArrayOutputStream();
            XQCodec.encodeLength(os, c[0]);
            byte[] b = os.toBuffer().toByteArray();
            assertEquals("bytes for " + c[0], c[1], b.length);
            assertEquals(c[0], XQCodec.decodeLength(ByteBuffer.wrap(b)));
        }
        DataByteArrayOutputStream os = new DataByteArrayOutputStream();
        XQCodec.encodeString(os, "");
        // An empty string is written and read back as null rather than "".
        assertNull(XQCodec.decodeString(ByteBuffer.wrap(os.toBuffer().toByteArray())));
    }

    @Test
    public void malformedFramesAreRejected() throws Exception {
        byte[] good = codecs.encode(request(new XQDeviceListRequestV1()));
        // Bad frames are a two-byte frame, op-code 99, a third byte of 2 where 1 is expected, a
        // valid frame missing its last byte, and an op-code 1 frame whose body is one byte.
        for (byte[] bad : new byte[][] {{1, 5}, {1, 99, 1}, {1, 18, 2}, Arrays.copyOf(good, good.length - 1), {1, 1, 1, 0x10}}) {
            try {
                codecs.decode(bad);
                fail("decoded " + Arrays.toString(bad));
            } catch (IOException expected) {
                // next
            }
        }
    }

    /**
     * Fills the two fields every request type carries, so round trips compare values that are set.
     */
    private static <T extends XQRequest> T request(T r) {
        r.setRespChannel("reply");
        r.setReqToken("token");
        return r;
    }
}
