/*
 * Tests CleanService's session with the home gateway. setUp writes the TV's binding settings, and
 * tearDown stops the gateway and HTTPS servers. The first test follows the broker connection: the
 * report intent sent to MobileService, losing the broker, reconnecting on a minute tick, and an
 * unbind noticed on the next tick. The second test runs with no gateway and unbinds twice, once by
 * broadcast and once by the service action, rebinding in between.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.gateway.Gateway;
import standin.host.AndroidSystem;
import standin.http.Https;

/** Job 2: CleanService's session with the home gateway and its broker; unbinding by 3001 or broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem(app);

    @Before
    public void setUp() {
        Tv.bind(app);
    }

    @After
    public void tearDown() {
        Gateway.stop();
        Https.stopAll();
    }

    /**
     * The client field stays null until MqttModel creates it, so the null check guards
     * isConnected.
     */
    private static boolean connected() {
        return MqttModel.mqttAndroidClient != null && MqttModel.mqttAndroidClient.isConnected();
    }

    @Test
    public void reportsOnlineConnectsReconnectsOnTheMinuteAndUnbindsOn3001() throws Exception {
        Gateway.start();
        system.startService(new Intent(app, CleanService.class));
        Tv.await("broker connection", GatewaySessionTest::connected);
        // The first service CleanService starts is MobileService, with the report action.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("mitv.intent.action.MOBILE_REPORT", report.getAction());
        assertEquals(MobileService.class.getName(), report.getComponent().getClassName());

        Gateway.stopBroker();
        Tv.await("connection lost", () -> !connected());
        Gateway.startBroker();
        // The minute tick is what prompts the reconnect; bringing the broker back alone is not
        // relied on.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Tv.await("reconnection", GatewaySessionTest::connected);

        // The gateway now answers the session as unbound (the 3001 of the test name), and
        // CleanService finds that on the next tick.
        Gateway.unbind(Tv.DEVICE_ID);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Tv.await("unbinding", () -> "".equals(Tv.setting(app, "mobile_gateway")));
        // The unbind empties device_id as well as the gateway address.
        assertEquals("", Tv.setting(app, "device_id"));
    }

    @Test
    public void theUnbindBroadcastAndTheUnbindActionClearTheBinding() { // no gateway answers here
        system.startService(new Intent(app, CleanService.class));
        app.sendBroadcast(new Intent("CMCC_DEVICE_UNBIND"));
        Tv.await("unbinding by broadcast", () -> "".equals(Tv.setting(app, "mobile_gateway")));
        // An unbind by broadcast keeps the device type written by the binding.
        assertEquals("500001", Tv.setting(app, "device_type"));

        // The TV is bound again so the action path has settings to clear.
        Tv.bind(app);
        system.startService(new Intent("CMCC_DEVICE_UNBIND").setClass(app, CleanService.class));
        Tv.await("unbinding by action", () -> "".equals(Tv.setting(app, "mobile_gateway")));
        // The action path also empties the saved call log setting.
        assertEquals("", Tv.setting(app, "call_log"));
    }
}
