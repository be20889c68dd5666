package standin.mico;

import android.util.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mico.androidmqtt.codec.XQCodec;
import com.xiaomi.mico.androidmqtt.codec.XQCodecs;
import com.xiaomi.mico.androidmqtt.codec.XQHttpRequestToDevice;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.json.JSONObject;
import standin.http.Https;

/**
 * Stand-in for the device-control cloud. Its HTTP API on the placeholder hosts api.service.example and
 * preview-api.service.example (HTTPS, port 443): broker list, device registration, bind, unbind, AI-service
 * token, miot token upload, super admin, answering from what devices sent it (it cannot decrypt the
 * registration payload and does not try). Its side of the MQTT channel on {@link MicoBroker}: it reads the
 * devices' encrypted device-info and presence reports on topic "xqac" (answering device info with a
 * DeviceInfoAck), and sends a device HttpRequestToDevice frames encrypted with that device's channel secret
 * (the device's MQTT password), reading the answer on {@link #REPLY_TOPIC}. A console on a TCP port
 * (system property standin.mico.consolePort, default 1899) takes lines:
 * <pre>
 *   devices                                   the devices the cloud knows
 *   send DEVICE_ID URI METHOD [PARAMS]        e.g. send 0f3c... /internal/ping GET payload={"level":0}
 *   forget DEVICE_ID                          drop the device (its next call with its cookie gets 401)
 * </pre>
 */
public final class MicoCloud {
    public static final String REPLY_TOPIC = "cloud/reply";
    private static final String TAG = "MicoCloud";
    private static MicoCloud running;

    private final MicoBroker broker;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<String>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket console;

    /** What the cloud holds for one device id. */
    public static final class Device {
        public volatile Map<String, String> registration;
        public volatile long admin = -1;
        public volatile String alias;
        public volatile String aiToken;
        public volatile String miotToken;
        public final List<String> infos = new CopyOnWriteArrayList<>();
        public final List<String> presences = new CopyOnWriteArrayList<>();
    }

    public MicoCloud(MicoBroker broker) {
        this.broker = broker;
    }

    /** The start's cloud: broker ports standin.mico.brokerPorts (default 1890), console standin.mico.consolePort. */
    public static synchronized void startDefault() throws Exception {
        if (running == null) {
            String[] p = System.getProperty("standin.mico.brokerPorts", "1890").split(",");
            MicoBroker broker = new MicoBroker(Arrays.stream(p).mapToInt(Integer::parseInt).toArray());
            broker.start();
            running = new MicoCloud(broker);
            running.start(443, Integer.getInteger("standin.mico.consolePort", 1899));
        }
    }

    public static synchronized void stopDefault() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    /** Serves the API on the HTTPS port, listens on the broker, and opens the console (0 = none). */
    public void start(int httpsPort, int consolePort) throws Exception {
        HttpServer http = Https.server(httpsPort);
        http.createContext("/brokerlist/config", ex -> {
            StringBuilder list = new StringBuilder("brokers=");
            for (int port : broker.ports()) {
                list.append(list.length() > 8 ? "," : "").append("broker.service.example:").append(port);
            }
            Https.reply(ex, 200, list.toString());
        });
        http.createContext("/device_registration/", ex -> answer(ex, this::register));
        http.createContext("/bind/", ex -> answer(ex, this::bind));
        http.createContext("/bind/unbind", ex -> answer(ex, this::unbind));
        http.createContext("/device/aiservice/token/", ex -> answer(ex, this::aiServiceToken));
        http.createContext("/device/miot/token/upload/", ex -> answer(ex, this::miotToken));
        http.createContext("/device/super_admin", ex -> answer(ex, this::superAdmin));
        broker.subscribe("xqac", (topic, frame) -> report(frame));
        broker.subscribe(REPLY_TOPIC, (topic, frame) -> reply(frame));
        if (consolePort > 0) {
            console = new ServerSocket(consolePort, 10, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::console, "mico-cloud-console");
            t.setDaemon(true);
            t.start();
        }
    }

    public void stop() {
        broker.stop();
        try {
            if (console != null) {
                console.close();
            }
        } catch (Exception ignored) {
        }
    }

    public MicoBroker broker() {
        return broker;
    }

    /** Drops what the cloud holds for the device, as when it is deleted on the server. */
    public void forget(String id) {
        devices.remove(id);
    }

    /** The device's record, or null if the cloud has never heard of it. */
    public Device device(String id) {
        return devices.get(id);
    }

    /** Sends the device an HttpRequestToDevice and returns its answer (null after 10 s without one). */
    public String request(String deviceId, String uri, String method, String params) throws Exception {
        return request(deviceId, uri, method, params, frame -> frame, 10_000);
    }

    /** The same, with the frame handed through onTheWay before it is published. */
    public String request(String deviceId, String uri, String method, String params,
            UnaryOperator<byte[]> onTheWay, long timeoutMillis) throws Exception {
        String id = "req-" + requestIds.incrementAndGet();
        XQHttpRequestToDevice request = new XQHttpRequestToDevice();
        request.setServerPayload(id.getBytes(StandardCharsets.UTF_8));
        request.setRespChannel(REPLY_TOPIC);
        request.setUri(uri);
        request.setMethod(method);
        request.setParams(params);
        byte[] framed = new XQCodecs().encode(request); // [protocol][type][version][body]: the frame carries its own version byte
        CompletableFuture<String> answer = new CompletableFuture<>();
        pending.put(id, answer);
        try {
            broker.publish(deviceId, onTheWay.apply(encrypt(deviceId, Arrays.copyOfRange(framed, 1, framed.length))));
            return answer.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return null;
        } finally {
            pending.remove(id);
        }
    }

    // ---- HTTP API

    private interface Api {
        Object[] handle(Map<String, String> params, Device cookieDevice, String cookieId) throws Exception;
    }

    private void answer(HttpExchange ex, Api api) throws java.io.IOException {
        try {
            Map<String, String> cookie = new HashMap<>();
            String header = ex.getRequestHeaders().getFirst("Cookie");
            for (String kv : header == null ? new String[0] : header.split(";\\s*")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    cookie.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            String id = cookie.get("deviceId");
            Object[] r = api.handle(Https.params(ex), id == null ? null : devices.get(id), id);
            Log.i(TAG, ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + r[0] + " " + r[1]);
            Https.reply(ex, (Integer) r[0], r[1].toString());
        } catch (Exception e) {
            Log.w(TAG, "bad request " + ex.getRequestURI(), e);
            Https.reply(ex, 400, "{\"code\":400}");
        }
    }

    private static Object[] ok(Object data) throws Exception {
        JSONObject body = new JSONObject().put("code", 0);
        return new Object[] {200, data == null ? body : body.put("data", data)};
    }

    private static Object[] error(int code, String msg) throws Exception {
        return new Object[] {200, new JSONObject().put("code", code).put("msg", msg)};
    }

    private static final Object[] UNAUTHORIZED = {401, "{\"code\":401,\"msg\":\"unknown device\"}"};

    private Object[] register(Map<String, String> p, Device unused, String unusedId) throws Exception {
        String id = p.get("deviceId");
        if (id == null || p.get("payload") == null || p.get("signature") == null) {
            return error(400, "deviceId, payload and signature are required");
        }
        Device d = devices.computeIfAbsent(id, k -> new Device());
        Map<String, String> before = d.registration;
        if (before != null && !String.valueOf(before.get("sn")).equals(String.valueOf(p.get("sn")))) {
            return error(3020, "device id registered by another device");
        }
        d.registration = p;
        return ok(null);
    }

    private Object[] bind(Map<String, String> p, Device unused, String unusedId) throws Exception {
        JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(p.get("payload")), StandardCharsets.UTF_8));
        String id = payload.getString("deviceID");
        Device d = devices.get(id);
        if (d == null || d.registration == null) {
            return error(3001, "device not registered");
        }
        d.admin = Long.parseLong(p.get("userId"));
        d.alias = p.get("alias");
        return ok(id);
    }

    private Object[] unbind(Map<String, String> p, Device d, String id) throws Exception {
        if (d == null || d.registration == null) {
            return UNAUTHORIZED;
        }
        if (d.admin == -1) {
            return error(3002, "device not bound");
        }
        d.admin = -1;
        d.aiToken = null;
        return ok(null);
    }

    private Object[] aiServiceToken(Map<String, String> p, Device d, String id) throws Exception {
        if (d == null || d.registration == null) {
            return UNAUTHORIZED;
        }
        if (d.admin == -1) {
            return error(3002, "device not bound");
        }
        d.aiToken = UUID.randomUUID().toString();
        return ok(new JSONObject().put("token", d.aiToken).put("expiresIn", 3600));
    }

    private Object[] miotToken(Map<String, String> p, Device d, String id) throws Exception {
        if (d == null || d.registration == null) {
            return UNAUTHORIZED;
        }
        d.miotToken = p.get("token");
        return ok(null);
    }

    private Object[] superAdmin(Map<String, String> p, Device d, String id) throws Exception {
        return d == null || d.registration == null ? UNAUTHORIZED : ok(d.admin);
    }

    // ---- MQTT side

    /** A device-info or presence report on "xqac": [3][iv][s deviceId][b[] AES(plain)][HMAC]. */
    private void report(byte[] frame) {
        try {
            ByteBuffer in = ByteBuffer.wrap(frame, 17, frame.length - 17);
            String id = XQCodec.decodeString(in);
            byte[] plain = decrypt(id, frame);
            ByteBuffer b = ByteBuffer.wrap(plain, 2, plain.length - 2);
            Device d = devices.computeIfAbsent(id, k -> new Device());
            if (plain[0] == 10) { // DeviceInfo
                String info = XQCodec.decodeString(b);
                broker.publish(id, encrypt(id, new byte[] {11, 1})); // DeviceInfoAck, on its way before the info shows
                d.infos.add(info);
                Log.i(TAG, "device info from " + id + ": " + info);
            } else if (plain[0] == 9) { // Presence
                d.presences.add(XQCodec.decodeString(b) + " " + XQCodec.decodeString(b));
                Log.i(TAG, "presence of " + id);
            }
        } catch (Exception e) {
            Log.w(TAG, "report dropped: " + e);
        }
    }

    /** An answer: plain [6][1 plain|2 zlib][short ms][s uri][b[] serverPayload][short 0][s or b[] response]. */
    private void reply(byte[] frame) {
        try {
            String id = XQCodec.decodeString(ByteBuffer.wrap(frame, 17, frame.length - 17));
            ByteBuffer b = ByteBuffer.wrap(decrypt(id, frame));
            b.get();
            int compress = b.get();
            short ms = b.getShort();
            String uri = XQCodec.decodeString(b);
            String request = new String(XQCodec.decodeByteArray(b), StandardCharsets.UTF_8);
            b.getShort();
            String response = compress == 2 ? inflate(XQCodec.decodeByteArray(b)) : XQCodec.decodeString(b);
            Log.i(TAG, id + " answered " + uri + " in " + ms + " ms: " + response);
            CompletableFuture<String> f = pending.get(request);
            if (f != null) {
                f.complete(response);
            }
        } catch (Exception e) {
            Log.w(TAG, "answer dropped: " + e);
        }
    }

    private byte[] encrypt(String deviceId, byte[] plain) throws Exception {
        byte[] secret = secret(deviceId);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"), new IvParameterSpec(iv));
        DataByteArrayOutputStream out = new DataByteArrayOutputStream();
        out.write(2); // CHANNEL_SECRET_ENCRYPTION_FOR_DEVICE
        out.write(iv);
        XQCodec.encodeByteArray(out, aes.doFinal(plain));
        out.write(hmac(secret, out.toBuffer().toByteArray()));
        return out.toBuffer().toByteArray();
    }

    private byte[] decrypt(String deviceId, byte[] frame) throws Exception {
        byte[] secret = secret(deviceId);
        byte[] signed = Arrays.copyOf(frame, frame.length - 20);
        if (!Arrays.equals(hmac(secret, signed), Arrays.copyOfRange(frame, frame.length - 20, frame.length))) {
            throw new SecurityException("HMAC check failed for " + deviceId);
        }
        ByteBuffer b = ByteBuffer.wrap(signed, 17, signed.length - 17);
        XQCodec.decodeString(b);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, 0, 16, "AES"), new IvParameterSpec(frame, 1, 16));
        return aes.doFinal(XQCodec.decodeByteArray(b));
    }

    /** The device's channel secret as the keys' bytes: AES key [0,16), HMAC key [16,32). */
    private byte[] secret(String deviceId) {
        String password = broker.password(deviceId);
        if (password == null) {
            throw new IllegalStateException("device " + deviceId + " never connected to the broker");
        }
        return Base64.getDecoder().decode(password);
    }

    private static byte[] hmac(byte[] secret, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, 16, 16, "HmacSHA1"));
        return mac.doFinal(data);
    }

    private static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        inflater.end();
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- console

    private void console() {
        while (!console.isClosed()) {
            try (Socket s = console.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                out.println(command("help"));
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        out.println(command(line.trim()));
                    } catch (Exception e) {
                        out.println("error: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                if (!console.isClosed()) {
                    Log.w(TAG, "console: " + e);
                }
            }
        }
    }

    private String command(String line) throws Exception {
        String[] a = line.split("\\s+", 5);
        if (a[0].equals("devices")) {
            StringBuilder sb = new StringBuilder();
            devices.forEach((id, d) -> sb.append(id).append(" admin=").append(d.admin)
                    .append(" registered=").append(d.registration != null)
                    .append(" online=").append(broker.connected(id)).append('\n'));
            return sb.length() == 0 ? "no devices" : sb.toString().trim();
        }
        if (a[0].equals("forget") && a.length == 2) {
            forget(a[1]);
            return "forgot " + a[1];
        }
        if (a[0].equals("send") && a.length >= 4) {
            String answer = request(a[1], a[2], a[3], a.length > 4 ? a[4] : null);
            return answer == null ? "no answer from " + a[1] : a[2] + " -> " + answer;
        }
        return line.isEmpty() ? "" : "mico cloud: devices | send DEVICE_ID URI METHOD [PARAMS] | forget DEVICE_ID";
    }
}
