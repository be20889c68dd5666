package com.xiaomi.mico.mqtt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;
import com.xiaomi.mico.mqtt.service.utils.XQUuidUtils;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;
import standin.mico.MicoCloud;

/** Jobs 1 and 4: the service's start, its reports, reconnecting, and the crash handler's restart. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {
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
    public void startRegistersConnectsToThePickedBrokerAndReports() throws Exception {
        String id = rig.bindDevice(); // a TV bound earlier
        MicoCloud.Device device = rig.cloud.device(id);
        Map<String, String> registration = device.registration;
        int connects = rig.broker.connects(id);
        rig.system.stopService(new Intent(rig.app, MqttService.class));
        MqttService service = rig.service(); // started again
        MicoRig.await(() -> rig.broker.connects(id) > connects && device.registration != registration);
        rig.awaitOnline(id);

        // the broker list's entry picked by the device id's hash: ports 1890..1892
        Pair<String, String> broker = service.getIdentityManager().getBrokerHostAndPort();
        assertEquals(String.valueOf(1890 + XQUuidUtils.uuidHash(id) % 3), broker.second);
        assertTrue(XQUuidUtils.uuidHash("polygenelubricants") >= 0); // a String.hashCode of Integer.MIN_VALUE

        // the timers' reports: device info until the cloud's DeviceInfoAck, presence
        Thread.sleep(500);
        service.setUploadStatus(false);
        int infos = device.infos.size();
        int presences = device.presences.size();
        service.sendDeviceInfo();
        service.sendPresence();
        MicoRig.await(() -> device.infos.size() > infos && device.presences.size() > presences);
        assertTrue(device.infos.get(infos).contains("\"hardwareCode\":\"T646\""));
        assertEquals("1.0.0 T646", device.presences.get(presences));
        rig.awaitOnline(id); // the device has read the DeviceInfoAck, which the cloud sent before this request
        service.sendDeviceInfo();
        rig.awaitOnline(id); // a device info sent before this answer has reached the cloud by now
        assertEquals(infos + 1, device.infos.size());
    }

    @Test
    public void reconnectsWhenTheNetworkReturns() throws Exception {
        String id = rig.bindDevice();
        int connects = rig.broker.connects(id);
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network stays up
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        rig.awaitOnline(id);
        assertEquals(connects, rig.broker.connects(id));
        ConnectivityManager cm = rig.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        rig.broker.stop();
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle(); // the service hears of the loss before the client may be back
        rig.broker.start();
        // the client's own retries find the broker again; then the system says the network is back
        MicoRig.await(() -> rig.broker.connects(id) > connects);
        rig.awaitOnline(id);
        shadowOf(cm).setActiveNetworkInfo(network);
        rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MicoRig.await(() -> rig.broker.connects(id) > connects + 1 && rig.broker.connected(id));
        assertEquals("{\"code\":0}", rig.cloud.request(id, "/internal/ping", "GET", "payload={\"level\":1}"));
    }

    @Test
    public void aCrashStopsTheServiceAndSchedulesItsRestart() throws Exception {
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crash.start(); // MQTTServiceApplication handles every thread's uncaught exception
        crash.join();
        assertEquals(MqttService.class.getName(), shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        ScheduledAlarm alarm = shadowOf(rig.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MqttService.class.getName(), restart.getComponent().getClassName());
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 15_000 && in <= 20_000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid())); // for the alarm to start it in a new one
    }
}
