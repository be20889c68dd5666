/*
 * Exercises how the device handles requests the cloud sends it over MQTT. cloud.request sends a
 * path, method and payload to the bound device and returns the answer it reads back, or null when
 * no answer arrives within the wait. setUp binds a device first, so every test addresses a
 * registered id. The device service records its calls in order, which shows whether a request was
 * answered by the service itself or passed on as a ubus call, a relay or an unbind. Expected error
 * bodies are built with ResponseUtils.errorResponse for the matching ResponseCode.
 */
package com.xiaomi.mico.mqtt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mico.mqtt.service.utils.ResponseCode;
import com.xiaomi.mico.mqtt.service.utils.ResponseUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.mico.MicoCloud;

/** Job 3: the cloud's requests to the device over MQTT and the answers on the reply topic. */
@RunWith(RobolectricTestRunner.class)
public class XQMessageProcessorTest {
    private MicoRig rig;
    private MicoCloud cloud;
    /**
     * The id bound in setUp, and the target of every request in this class.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        rig = new MicoRig();
        cloud = rig.cloud;
        id = rig.bindDevice();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void answersPingUbusLevelAdminSyncUnbindAndRelays() throws Exception {
        assertEquals("{\"code\":0}", cloud.request(id, "/internal/ping", "GET", "payload={\"level\":1}"));

        // ubus takes path, method and message as form fields; the URL-encoded message arrives
        // decoded as {}, as the recorded call shows.
        JSONObject ubus = new JSONObject(cloud.request(id, "/internal/ubus", "POST", "path=system&method=info&message=%7B%7D"));
        assertEquals(0, ubus.getInt("code"));
        assertTrue(ubus.getJSONObject("data").getBoolean("up"));

        // Setting the level is both relayed and stored: the answer is the relay answer, and the
        // identity manager then holds preview.
        assertEquals(rig.deviceService.relayAnswer, cloud.request(id, "/internal/mibrain_level", "POST", "level=preview"));
        assertEquals("preview", rig.service().getIdentityManager().getMIBrainLevel());

        assertEquals(rig.deviceService.relayAnswer, cloud.request(id, "/tv/volume", "GET", "value=3"));
        assertEquals("[ubus system info {}, relay /internal/mibrain_level POST level=preview, relay /tv/volume GET value=3]",
                rig.deviceService.calls.toString());

        assertEquals("{\"code\":0}", cloud.request(id, "/internal/sync_admin_status", "POST", null));
        assertEquals("{\"code\":0}", cloud.request(id, "/internal/unbind_device", "POST", null));
        // The ubus call and the two relays fill entries 0 to 2 and sync_admin_status adds no call,
        // so the unbind is entry 3.
        assertEquals("unbind " + id, rig.deviceService.calls.get(3));
        assertEquals(-1L, (long) rig.service().getIdentityManager().getSuperAdmin());
    }

    @Test
    public void anAdminSyncAnswered401UnbindsLocally() throws Exception {
        // With the device forgotten, the service's admin sync gets a 401 from the cloud. The
        // request is still answered with code 0, and the local unbind that follows is what await
        // waits for.
        cloud.forget(id);
        assertEquals("{\"code\":0}", cloud.request(id, "/internal/sync_admin_status", "POST", null));
        MicoRig.await(() -> rig.service().getIdentityManager().getSuperAdmin() == -1L);
        assertEquals("unbind " + id, rig.deviceService.calls.get(0));
    }

    @Test
    public void badRequestsGetErrorAnswers() throws Exception {
        // A ping with no payload is an invalid payload, while level 2 is refused with its own
        // code.
        assertEquals(error(ResponseCode.INVALID_PAYLOAD), cloud.request(id, "/internal/ping", "GET", null));
        assertEquals(error(ResponseCode.PING_LEVEL_ERROR), cloud.request(id, "/internal/ping", "GET", "payload={\"level\":2}"));
        // ubus needs both method and path, and each missing field maps to a different code.
        assertEquals(error(ResponseCode.UBUS_EMPTY_METHOD), cloud.request(id, "/internal/ubus", "POST", "path=a&message=b"));
        assertEquals(error(ResponseCode.UBUS_EMPTY_PATH), cloud.request(id, "/internal/ubus", "POST", "method=a&message=b"));
        // When the device service answers a ubus call with a nonzero code, here 5, the cloud gets
        // UBUS_ERROR instead of that answer.
        rig.deviceService.ubusAnswer = "{\"code\":5}";
        assertEquals(error(ResponseCode.UBUS_ERROR), cloud.request(id, "/internal/ubus", "POST", "path=a&method=b&message=c"));

        // While the device service is disconnected a relayed request fails with
        // UBUS_DISCONNECT_DEVICESERVICE; afterwards the service binds it again, as the await
        // confirms.
        rig.service().micoDeviceServiceConnection.onServiceDisconnected(MicoRig.DEVICE_SERVICE);
        assertEquals(error(ResponseCode.UBUS_DISCONNECT_DEVICESERVICE), cloud.request(id, "/tv/volume", "GET", null));
        MicoRig.await(() -> rig.service().getMicoDeviceService() != null); // bound again

        // With no local admin, an unbind request is refused with INVALID_ADMIN.
        rig.service().getIdentityManager().setSuperAdmin(-1L);
        assertEquals(error(ResponseCode.INVALID_ADMIN), cloud.request(id, "/internal/unbind_device", "POST", null));
    }

    @Test
    public void dropsFramesFailingTheHmacAndCompressesLongAnswers() throws Exception {
        // The transform flips the lowest bit of the frame's last byte before delivery. The device
        // drops the frame, so no answer arrives within 1500 ms and request returns null.
        assertNull(cloud.request(id, "/internal/mibrain_level", "POST", "level=preview", frame -> {
            frame[frame.length - 1] ^= 1;
            return frame;
        }, 1500));
        // The level is still empty, which shows the altered frame was never processed.
        assertEquals("", rig.service().getIdentityManager().getMIBrainLevel());

        // A relay answer over 600 bytes long must still reach the cloud exactly as the device
        // service wrote it.
        rig.deviceService.relayAnswer = "{\"code\":0,\"data\":\"" + "x".repeat(600) + "\"}";
        assertEquals(rig.deviceService.relayAnswer, cloud.request(id, "/internal/fetch_device_info", "GET", null));
    }

    @Test
    public void acknowledgesWhatComesAtQos1() throws Exception {
        // One publish at QoS 1 must draw exactly one acknowledgement from the device.
        rig.broker.publish(id, new byte[] {1, 8, 1}, 1); // the broker's challenge ack
        MicoRig.await(() -> rig.broker.acks(id) == 1);
    }

    /**
     * Builds the expected error body with ResponseUtils, so the comparison follows its exact
     * format.
     */
    private static String error(ResponseCode code) {
        return ResponseUtils.errorResponse(code);
    }
}
