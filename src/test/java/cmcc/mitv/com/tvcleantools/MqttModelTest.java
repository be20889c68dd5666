/*
 * Runs MqttModel against the gateway's broker only, which starts before and stops after each test.
 * The test builds the model from the credentials the gateway hands out for the device id,
 * connects, and loses the broker. It then reconnects by calling doClientConnection.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.gateway.Gateway;

/** The gateway session's MQTT side: the gateway's broker, with the credentials its boot answer hands out. */
@RunWith(RobolectricTestRunner.class)
public class MqttModelTest {

    @Before
    public void brokerUp() throws Exception {
        Gateway.startBroker();
    }

    @After
    public void brokerDown() {
        Gateway.stopBroker();
    }

    /**
     * Polls every 50 ms, up to 200 times (about 10 s), then asserts, so a timeout fails while
     * showing the actual state.
     */
    private static void awaitConnected(boolean connected) throws InterruptedException {
        for (int i = 0; i < 200 && MqttModel.mqttAndroidClient.isConnected() != connected; i++) {
            Thread.sleep(50);
        }
        assertEquals(connected, MqttModel.mqttAndroidClient.isConnected());
    }

    @Test
    public void connectsWithTheGatewaysCredentialsAndReconnectsWhenAsked() throws Exception {
        JSONObject c = Gateway.credentials("CMCC-TV-0001");
        MqttModel model = new MqttModel(RuntimeEnvironment.getApplication(), c.getString("mqttUrl"),
                c.getString("mqttUser"), c.getString("mqttPassword"), c.getString("mqttClientId"), "CMCC-TV-0001");
        // init creates the client and starts connecting; the connection finishes later, hence the
        // wait.
        model.init();
        awaitConnected(true);

        Gateway.stopBroker();
        awaitConnected(false);
        Gateway.startBroker();
        // The reconnect comes from this explicit call once the broker is back.
        model.doClientConnection();
        awaitConnected(true);
    }
}
