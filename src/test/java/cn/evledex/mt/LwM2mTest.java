/*
 * Starts a Leshan server through Lwm2mServer before each test and queues its registration, update
 * and deregistration events, so that each test can take the next one in order with next. register
 * calls MTSdk.init, dispatches what the app started, waits for the server's registration and for
 * SPUtil to hold a success time, then drains MTSdk's executor. The tests check the endpoint and
 * object links, the refusal of an empty IMEI, read, observe and execute on object 3303, the daily
 * heartbeat alarm, re-registration after an IMSI change, and deregistration when MTService stops.
 * tearDown drains the executor again and stops the client before the server.
 */
package cn.evledex.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import cn.evledex.mt.service.MTService;
import cn.evledex.mt.util.SPUtil;
import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.eclipse.leshan.core.node.LwM2mObjectInstance;
import org.eclipse.leshan.core.observation.Observation;
import org.eclipse.leshan.core.request.ExecuteRequest;
import org.eclipse.leshan.core.request.ObserveRequest;
import org.eclipse.leshan.core.request.ReadRequest;
import org.eclipse.leshan.core.response.ObserveResponse;
import org.eclipse.leshan.server.californium.impl.LeshanServer;
import org.eclipse.leshan.server.observation.ObservationListener;
import org.eclipse.leshan.server.registration.Registration;
import org.eclipse.leshan.server.registration.RegistrationListener;
import org.eclipse.leshan.server.registration.RegistrationUpdate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import standin.host.AndroidSystem;
import standin.lwm2m.Lwm2mServer;

/**
 * LwM2M device management as the app runs it: MTSdk.init (as MobileService calls it) starts MTService, which
 * registers with the LwM2M server stand-in on 127.0.0.1:5683 (the hosts file points iot-platform.example there).
 */
@RunWith(RobolectricTestRunner.class)
public class LwM2mTest {
    private static final String CMEI = "CMEI00000001";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's listener threads fill this queue and the test thread polls it. JUnit makes a
     * new instance for each test method, so every test starts with an empty queue.
     */
    private final BlockingQueue<Map.Entry<String, Registration>> events = new LinkedBlockingQueue<>();
    private LeshanServer server;
    private AndroidSystem system;

    @Before
    public void setUp() {
        server = Lwm2mServer.start("127.0.0.1", 5683);
        server.getRegistrationService().addListener(new RegistrationListener() {
            @Override
            public void registered(Registration reg, Registration previous, Collection<Observation> observations) {
                events.add(new SimpleEntry<>("registered", reg));
            }

            @Override
            public void updated(RegistrationUpdate update, Registration reg, Registration previous) {
                events.add(new SimpleEntry<>("updated", reg));
            }

            @Override
            public void unregistered(Registration reg, Collection<Observation> observations, boolean expired,
                    Registration replacement) {
                // An unregistration that has a replacement is only a re-registration under a new
                // id, so only unregistrations without one are queued as deregistered.
                if (replacement == null) {
                    events.add(new SimpleEntry<>("deregistered", reg));
                }
            }
        });
        system = new AndroidSystem(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Drained first so that no task still queued on MTSdk's executor runs once the client and
        // the server are stopped.
        sdkDone();
        // The client can be null when init was refused, as in initRefusesAnEmptyImei.
        if (LeshanClient.getInstance(app).getClient() != null) {
            LeshanClient.getInstance(app).getClient().stop(false);
        }
        Lwm2mServer.stop();
    }

    private Registration next(String event) throws InterruptedException {
        // Events are consumed strictly in order: a different event at the head fails the assertion
        // rather than being skipped.
        Map.Entry<String, Registration> e = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no " + event, e);
        assertEquals(event, e.getKey());
        return e.getValue();
    }

    /** MTSdk.init, then the registration as both ends see it (RegisterObserver saves the time of success). */
    private Registration register(String imei, String imei2, String imsi) throws InterruptedException {
        MTSdk.init(app, imei, imei2, imsi, "YOUR_MT_APP_ID");
        // Runs the service start that init asked for, so MTService comes up and its client
        // registers.
        system.dispatch();
        Registration reg = next("registered");
        // Polls for up to 500 × 10 ms, five seconds in all, because the success time is saved only
        // after the server has accepted the registration.
        for (int i = 0; i < 500 && SPUtil.getSuccessReportTime(app) == 0; i++) {
            Thread.sleep(10);
        }
        assertNotEquals(0, SPUtil.getSuccessReportTime(app));
        sdkDone();
        return reg;
    }

    /**
     * Waits until MTSdk's executor has run every task handed to it: MTService's start and updates go on there
     * after the client has started (setting the heartbeat alarm, saving the IMSI), so the server may see the
     * registration before they are done.
     */
    private static void sdkDone() throws InterruptedException {
        // The cast holds only while getExecutor returns a ThreadPoolExecutor.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) MTSdk.getExecutor();
        int threads = executor.getMaximumPoolSize();
        CountDownLatch allThreads = new CountDownLatch(threads); // each thread takes one of these once its earlier tasks are done
        // Each task counts down and then blocks until the others have started, so no thread can
        // run two of them. The count reaches zero only once that many threads have each reached
        // one of these tasks.
        for (int i = 0; i < threads; i++) {
            executor.execute(() -> {
                allThreads.countDown();
                try {
                    allThreads.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it.
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertTrue("MTSdk's executor still busy", allThreads.await(20, TimeUnit.SECONDS));
    }

    private void heartbeat() {
        // Moves the main looper's clock forward by UpdateConfig.updateInterval and runs whatever
        // falls due in that time, then dispatches whatever the app started meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdateConfig.updateInterval));
        system.dispatch();
    }

    @Test
    public void initRegistersTheTvWithItsEndpointAndObjects() throws Exception {
        Registration reg = register(CMEI, null, null);

        // With no IMEI2 or IMSI given, each missing part shows as "****" between the IMEI and the
        // SDK version.
        assertEquals(CMEI + "-****-****-1.1.1", reg.getEndpoint());
        // The root link is followed by instance 0 of objects 1, 3 and 3303.
        assertEquals("[</>;rt=\"oma.lwm2m\", </1/0>, </3/0>, </3303/0>]", Arrays.toString(reg.getObjectLinks()));
    }

    @Test
    public void endpointJoinsImeiImei2ImsiAndTheSdkVersion() throws Exception {
        assertEquals("861000000000001-861000000000002-460001234567890-1.1.1",
                register("861000000000001", "861000000000002", "460001234567890").getEndpoint());
    }

    @Test
    public void initRefusesAnEmptyImei() {
        MTSdk.init(app, "", null, null, "YOUR_MT_APP_ID");

        assertNull(shadowOf(app).getNextStartedService());
        // After the refusal, no service is started and the stored IMEI reads as "****".
        assertEquals("****", SPUtil.getImei(app));
    }

    @Test
    public void serverReadsObservesAndResetsTheTemperature() throws Exception {
        Registration reg = register(CMEI, null, null);

        LwM2mObjectInstance sensor =
                (LwM2mObjectInstance) server.send(reg, new ReadRequest(3303, 0), 5000).getContent();
        // The read returns min (5601), max (5602), the current value (5700) and the unit (5701),
        // whose value is "cel".
        assertEquals("[5601, 5602, 5700, 5701]", sensor.getResources().keySet().toString());
        assertEquals("cel", sensor.getResource(5701).getValue());

        BlockingQueue<ObserveResponse> notifications = new LinkedBlockingQueue<>();
        // The listener is added before the observe request is sent, so the first notification
        // cannot arrive unheard.
        server.getObservationService().addListener(new ObservationListener() {
            @Override
            public void newObservation(Observation observation, Registration registration) {}

            @Override
            public void cancelled(Observation observation) {}

            @Override
            public void onResponse(Observation observation, Registration registration, ObserveResponse response) {
                notifications.add(response);
            }

            @Override
            public void onError(Observation observation, Registration registration, Exception error) {}
        });
        assertTrue(server.send(reg, new ObserveRequest(3303, 0, 5700), 5000).isSuccess());
        ObserveResponse notification = notifications.poll(10, TimeUnit.SECONDS);
        assertNotNull("no notification", notification);
        assertTrue(notification.getContent().toString(), notification.isSuccess());

        // 5605 is the min/max reset.
        assertTrue(server.send(reg, new ExecuteRequest(3303, 0, 5605), 5000).isSuccess());
    }

    @Test
    public void heartbeatUpdatesTheRegistrationAndANewImsiRegistersAgain() throws Exception {
        Registration reg = register(CMEI, null, null);
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day from now. Exact equality works
        // because Robolectric's SystemClock moves only when the looper is advanced.
        assertEquals(SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000L, alarm.getTriggerAtMs());

        heartbeat();
        // The same id shows that the heartbeat updated the existing registration instead of
        // creating a new one.
        assertEquals(reg.getId(), next("updated").getId());

        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        heartbeat();
        // A new id shows that the changed IMSI made the client register anew.
        assertNotEquals(reg.getId(), next("registered").getId());
        // Saving the IMSI runs on MTSdk's executor, so it is drained before SPUtil is read.
        sdkDone();
        assertEquals("460001234567890", SPUtil.getImsi(app));
    }

    @Test
    public void destroyingTheServiceDeregisters() throws Exception {
        Registration reg = register(CMEI, null, null);

        system.stopService(new Intent(app, MTService.class));

        // Stopping the service must deregister the very registration made by register.
        assertEquals(reg.getId(), next("deregistered").getId());
    }
}
