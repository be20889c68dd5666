package standin.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import standin.http.Https;

/**
 * Stand-in for the home gateway the TV binds to (https://gateway.example):
 * <ul>
 *   <li>{@code POST /device/inform/boot} (the TV's boot report, JSON with deviceId) answers the credentials of
 *       its MQTT broker, or {"respCode":"3001"} for a device it has unbound;</li>
 *   <li>its MQTT broker is Debian's mosquitto on 127.0.0.1:{@value #MQTT_PORT}, with the one user and the
 *       password (new each run) that the boot answer hands out;</li>
 *   <li>what its owner does in the phone app: bind a TV (the gateway's CoAP {@code POST /netinfo} to the TV,
 *       with the gateway's address and the TV's id and type) and unbind it. In the start these come as
 *       broadcasts: {@code standin.gateway.BIND} (extras device_id, device_type) and
 *       {@code standin.gateway.UNBIND} (extra device_id).</li>
 * </ul>
 */
public final class Gateway {
    public static final String URL = "https://gateway.example";
    public static final int MQTT_PORT = 1884;
    private static final String MQTT_USER = "gateway";
    private static final String MQTT_PASSWORD = UUID.randomUUID().toString();
    private static final Set<String> UNBOUND = ConcurrentHashMap.newKeySet();
    private static Process broker;

    private Gateway() {}

    /** The HTTPS API, the broker, and the owner's broadcasts. */
    public static synchronized void start() throws Exception {
        Https.server(443).createContext("/device/inform/boot", Gateway::boot);
        startBroker();
        IntentFilter owner = new IntentFilter("standin.gateway.BIND");
        owner.addAction("standin.gateway.UNBIND");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("device_id");
                if ("standin.gateway.UNBIND".equals(intent.getAction())) {
                    unbind(id);
                    return;
                }
                String type = intent.getStringExtra("device_type");
                new Thread(() -> System.out.println("gateway: bind " + id + " -> " + bind(id, type))).start();
            }
        }, owner);
    }

    public static synchronized void stop() {
        stopBroker();
    }

    /** Binds the TV on this machine: the gateway's CoAP POST /netinfo; the TV's answer, null if none. */
    public static String bind(String deviceId, String deviceType) {
        UNBOUND.remove(deviceId);
        CoapClient tv = new CoapClient("coap://localhost/netinfo");
        try {
            String netinfo = new JSONObject().put("mobile_gateway", URL).put("device_id", deviceId)
                    .put("device_type", deviceType).toString();
            CoapResponse answer = tv.post(netinfo, MediaTypeRegistry.APPLICATION_JSON);
            return answer == null ? null : answer.getResponseText();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } finally {
            tv.shutdown();
        }
    }

    /** From now on the device's boot report is answered respCode 3001. */
    public static void unbind(String deviceId) {
        UNBOUND.add(deviceId);
        System.out.println("gateway: unbound " + deviceId);
    }

    /** What the boot report answers a bound device: the broker's address and credentials. */
    public static JSONObject credentials(String deviceId) throws JSONException {
        return new JSONObject().put("mqttUrl", "tcp://gateway.example:" + MQTT_PORT).put("mqttUser", MQTT_USER)
                .put("mqttPassword", MQTT_PASSWORD).put("mqttClientId", deviceId);
    }

    private static void boot(HttpExchange ex) throws IOException {
        try {
            String deviceId = new JSONObject(Https.body(ex)).getString("deviceId");
            JSONObject answer = UNBOUND.contains(deviceId)
                    ? new JSONObject().put("respCode", "3001") : credentials(deviceId);
            Https.reply(ex, 200, answer.toString());
        } catch (JSONException e) {
            Https.reply(ex, 400, "{\"respCode\":\"400\",\"respCont\":\"" + e.getMessage() + "\"}");
        }
    }

    /** Starts mosquitto (again, after stopBroker) and waits until it takes connections. */
    public static synchronized void startBroker() throws Exception {
        if (broker != null) {
            return;
        }
        Path dir = Files.createTempDirectory("gateway-mosquitto");
        File passwd = dir.resolve("passwd").toFile();
        if (new ProcessBuilder("mosquitto_passwd", "-b", "-c", passwd.getPath(), MQTT_USER, MQTT_PASSWORD)
                .inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("mosquitto_passwd failed");
        }
        Path conf = Files.writeString(dir.resolve("mosquitto.conf"), "listener " + MQTT_PORT + " 127.0.0.1\n"
                + "allow_anonymous false\npassword_file " + passwd + "\nuser root\npersistence false\n"
                + "log_dest stderr\nlog_type error\n");
        Process p = new ProcessBuilder("mosquitto", "-c", conf.toString())
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", MQTT_PORT)) {
                break;
            } catch (IOException e) {
                if (!p.isAlive() || i > 100) {
                    p.destroy();
                    throw new IllegalStateException("mosquitto did not start on port " + MQTT_PORT, e);
                }
                Thread.sleep(50);
            }
        }
        broker = p;
    }

    public static synchronized void stopBroker() {
        if (broker != null) {
            broker.destroy();
            try {
                broker.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            broker = null;
        }
    }
}
