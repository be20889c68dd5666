/*
 * Drives the service's binder interface end to end. Each test builds a fresh rig that runs the
 * service with its broker and cloud, binds to the interface, makes calls on it, and then checks
 * two things: what the calls return, and what the cloud and broker recorded. Callback outcomes are
 * caught in Answer objects and read through await, so each call's result is checked before the
 * next call is made. tearDown stops the rig, so no device, token or connection carries over from
 * one test to the next.
 */
package com.xiaomi.mico.mqtt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import com.xiaomi.mico.mqtt.service.MicoRig.Answer;
import com.xiaomi.mico.mqtt.service.iface.IMQTTService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the app's calls on IMQTTService, each answered through the cloud's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceBinderTest {
    private MicoRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MicoRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void registersBindsIdentifiesAndUnbinds() throws Exception {
        // Before any device is bound the service reports no id, and -1 as the admin value, which
        // is the same value it reads after an unbind.
        IMQTTService mqtt = rig.bind();
        assertEquals("hello", mqtt.echo("hello"));
        assertNull(mqtt.getDeviceID());
        assertEquals(-1, mqtt.getSuperAmin());
        Answer invalid = new Answer();
        // The registration data is not JSON, so the answer must report failure instead of
        // registering the device.
        mqtt.registerAndBindDevice(42L, "CMCCTV", "not json", invalid.bind());
        assertFalse(invalid.await().ok);

        String id = rig.bindDevice();
        // The service returns the id and the channel secret as one string joined by a newline, so
        // split yields [id, secret].
        String[] idAndSecret = mqtt.getDeviceIDAndChannelSecret().split("\n");
        assertEquals(id, idAndSecret[0]);
        assertEquals(idAndSecret[1], rig.broker.password(id)); // the channel secret authenticates the connection
        assertEquals(42, mqtt.getSuperAmin());
        // The admin must agree on both sides: the value the service reports and the value the
        // cloud stored for this id.
        assertEquals(42, rig.cloud.device(id).admin);
        assertEquals("SN1", rig.cloud.device(id).registration.get("sn"));

        Answer unbound = new Answer();
        mqtt.unbindDevice(unbound.bind());
        assertTrue(unbound.await().ok);
        // Unbinding sets the admin to -1 on the cloud's record and in the service alike.
        assertEquals(-1, rig.cloud.device(id).admin);
        assertEquals(-1, mqtt.getSuperAmin());
        Answer again = new Answer();
        mqtt.unbindDevice(again.bind()); // the cloud: 200, code 3002 "device not bound"
        // The first unbind succeeded and this one fails even though the HTTP status is 200, so the
        // cloud's code in the body is what decides success.
        assertFalse(again.await().ok);

        Answer bound = new Answer();
        // Binding again with admin 7 makes the cloud issue a new id, which the service adopts;
        // that new id must then come online at the broker.
        mqtt.bindDevice(7L, "TV", bound.bind());
        assertTrue(bound.await().ok);
        String newId = mqtt.getDeviceID();
        assertNotEquals(id, newId);
        assertEquals(7, rig.cloud.device(newId).admin);
        rig.awaitOnline(newId);

        Answer identified = new Answer();
        mqtt.identifyDevice(MicoRig.DEVICE_INFO, identified.identify());
        assertTrue(identified.await().ok);
        // The identify answer is Base64; decoded as UTF-8 it is a JSON object whose deviceID must
        // be the service's current id.
        JSONObject identity = new JSONObject(new String(Base64.decode(identified.message, Base64.DEFAULT), "UTF-8"));
        assertEquals(mqtt.getDeviceID(), identity.getString("deviceID"));
        assertTrue(rig.cloud.device(mqtt.getDeviceID()).registration != null);
    }

    @Test
    public void fetchesTheAiServiceTokenAndUploadsTheMiotToken() throws Exception {
        String id = rig.bindDevice();
        IMQTTService mqtt = rig.bind();
        // Before any refresh the cached token reads as the empty string, not null.
        assertEquals("", mqtt.getAiServiceToken());
        Answer token = new Answer();
        // A forced refresh fetches this device's token from the cloud, and the service then
        // returns the same value from its cache.
        mqtt.forceRefreshAiServiceToken(token.token());
        assertTrue(token.await().ok);
        assertEquals(rig.cloud.device(id).aiToken, token.message);
        assertEquals(token.message, mqtt.getAiServiceToken());

        Answer miot = new Answer();
        // The MIOT upload echoes the token in its answer and stores it on the cloud's device
        // record.
        mqtt.uploadMiotToken(42L, "miot-1", "session-1", miot.token());
        assertTrue(miot.await().ok);
        assertEquals("miot-1", miot.message);
        assertEquals("miot-1", rig.cloud.device(id).miotToken);

        // refused: the cloud's 200 with code 3002 for an unbound device, its 401 for an unknown one
        rig.cloud.device(id).admin = -1;
        // Setting admin to -1 directly on the cloud's record makes the device unbound there, while
        // the service still holds its id.
        Answer unbound = new Answer();
        mqtt.forceRefreshAiServiceToken(unbound.token());
        assertFalse(unbound.await().ok);
        // forget removes the device from the cloud, so both the next refresh and the next MIOT
        // upload fail as requests for an unknown device.
        rig.cloud.forget(id);
        Answer unknown = new Answer();
        mqtt.forceRefreshAiServiceToken(unknown.token());
        assertFalse(unknown.await().ok);
        Answer miotUnknown = new Answer();
        mqtt.uploadMiotToken(42L, "miot-2", "session-1", miotUnknown.token());
        assertFalse(miotUnknown.await().ok);
    }

    @Test
    public void goesOfflineAndOnlineOnRequest() throws Exception {
        String id = rig.bindDevice();
        IMQTTService mqtt = rig.bind();
        // After forceDeviceOffline the broker must lose the connection; await polls until it has.
        mqtt.forceDeviceOffline();
        MicoRig.await(() -> !rig.broker.connected(id));
        rig.service().updateBrokerList(); // the timers' reconnects stay off too
        // Lifting the block must let the device reconnect by itself.
        mqtt.allowDeviceOnline();
        rig.awaitOnline(id);
    }
}
