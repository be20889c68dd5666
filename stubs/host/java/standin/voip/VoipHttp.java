package standin.voip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import standin.http.Https;
import standin.ims.ImsSwitch;

/**
 * Stand-in for the servers of the VoIP/IMS SDK, answering from the accounts held for each device in
 * stubs/data/voip/accounts.json (read at start, kept in memory) and from what it is sent:
 * <ul>
 * <li>https://hsop.voip.example:10444: the IMS adapter (envSettings/v2, naming this server as biz and log
 * server), provisioning ims/v2 (the device's account; a device it does not hold gets 403, errorCode
 * 100003 "not bound"), phone/v2 (contact id to number), getContactName/v2, contact/add/v2, the log upload
 * and log4Sdk/v2, billing: payForAddCredit creates an order that stays unpaid ({@link #markPaid} is for
 * tests only), payQuery, queryUserInfo (data, balance, bills), and the auto log upload host (logstorage: a
 * code, then the upload with its token);</li>
 * <li>https://aicall.voip.example: the fault report (synLoginData) and call analytics (synData): the sign is
 * checked, the content decrypted and stored; a GET lists what was stored;</li>
 * <li>http://hsop.voip.example:10080: the OTT app-key activation adapter, a licence check that always refuses.</li>
 * </ul>
 */
public final class VoipHttp {
    public static final int PLAIN_PORT = 10080;
    private static final String REPORT_KEY = "YOUR_SECRET_KEY_";
    private static final String LOG_KEY = "YOUR_CIPHER_KEY_";
    private static final String LOG_SECRET = "YOUR_APP_SECRET";
    private static final String BASE = "https://hsop.voip.example:10444/";

    private static JSONObject devices = new JSONObject();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> STORED = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static HttpServer plain;

    private VoipHttp() {}

    private static final class Order {
        final String phone;
        final int fee;
        volatile boolean paid;

        Order(String phone, int fee) {
            this.phone = phone;
            this.fee = fee;
        }
    }

    public static synchronized void start() throws Exception {
        if (plain != null) {
            return;
        }
        ORDERS.clear();
        STORED.clear();
        FILES.clear();
        devices = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.dir"), "data", "voip",
                "accounts.json")), StandardCharsets.UTF_8));
        Https.server(10444).createContext("/", guarded(VoipHttp::hsop));
        Https.server(10444).createContext("/logstorage/", guarded(VoipHttp::logStorage));
        Https.server(443).createContext("/mid/open/inner/public/", guarded(VoipHttp::report));
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", PLAIN_PORT), 50);
        plain.setExecutor(Executors.newCachedThreadPool());
        plain.createContext("/", guarded(VoipHttp::activation));
        plain.start();
    }

    public static synchronized void stop() {
        if (plain != null) {
            plain.stop(0);
            plain = null;
        }
        Https.stopAll();
    }

    /** Tests only: the customer paid the order. */
    public static void markPaid(String payId) {
        ORDERS.get(payId).paid = true;
    }

    /** What was posted to a store (synLoginData, synData, log4Sdk, logstorage), oldest first. */
    public static List<JSONObject> stored(String name) {
        return STORED.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** An uploaded file by its name. */
    public static byte[] file(String name) {
        return FILES.get(name);
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static HttpHandler guarded(Handler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                Https.reply(ex, 500, "{\"errorCode\":500}");
            } finally {
                ex.close();
            }
        };
    }

    private static void hsop(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        Map<String, String> p = multipart ? new HashMap<>() : Https.params(ex);
        JSONObject device = devices.getJSONObject(String.valueOf(p.get("deviceId")));
        switch (path) {
            case "/fy/adapter/device/public/envSettings/v2":
                Https.reply(ex, 200, "{\"settings\":{\"bizServer\":\"" + BASE + "\",\"logServer\":\"" + BASE + "fy/logs/upload\"}}");
                return;
            case "/fy/logs/upload":
                Map<String, String> names = new HashMap<>();
                Map<String, byte[]> parts = multipart(ex, names);
                String name = COUNTER.incrementAndGet() + "-" + names.get("file");
                FILES.put(name, parts.get("file"));
                Https.reply(ex, 200, "{\"original_link\":\"" + BASE + "fy/logs/files/" + name + "\"}");
                return;
            case "/fy/logs/public/log4Sdk/v2":
                if (ex.getRequestMethod().equals("GET")) {
                    Https.reply(ex, 200, JSON.toJSONString(stored("log4Sdk")));
                } else {
                    store(ex, "log4Sdk", new JSONObject(new HashMap<>(p)));
                }
                return;
            case "/fy/phone/device/payQuery":
                Order order = ORDERS.get(String.valueOf(p.get("payId")));
                Https.reply(ex, 200, order == null ? "{\"retCode\":\"3\",\"retMsg\":\"no such order\"}"
                        : order.paid ? "{\"retCode\":\"0\",\"retMsg\":\"paid\"}" : "{\"retCode\":\"1\",\"retMsg\":\"unpaid\"}");
                return;
            case "/fy/phone/device/queryUserInfo":
                Https.reply(ex, 200, userInfo(p).toJSONString());
                return;
            default:
                break;
        }
        if (path.startsWith("/fy/logs/files/") && FILES.containsKey(path.substring(15))) {
            byte[] b = FILES.get(path.substring(15));
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
            return;
        }
        if (device == null) {
            Https.reply(ex, path.startsWith("/fy/") ? 403 : 404, "{\"errorCode\":\"100003\",\"desc\":\"device not bound\"}");
            return;
        }
        JSONArray contacts = device.getJSONArray("contacts");
        switch (path) {
            case "/fy/phone/device/public/ims/v2":
                JSONObject account = new JSONObject();
                for (String key : new String[] {"connectType", "domain", "sbc", "imsNum", "userName", "authName",
                        "password", "audioInfo", "logAutoUpload"}) {
                    account.put(key, device.get(key));
                }
                account.put("port", String.valueOf(ImsSwitch.PORT));
                account.put("devicePublicIp", ex.getRemoteAddress().getAddress().getHostAddress());
                Https.reply(ex, 200, account.toJSONString());
                return;
            case "/fy/phone/device/public/phone/v2":
                JSONObject contact = find(contacts, "contactId", p.get("contactId"));
                String phone = contact != null ? contact.getString("phone") : p.get("phone");
                Https.reply(ex, phone == null || phone.isEmpty() ? 404 : 200, phone == null || phone.isEmpty()
                        ? "{\"errorCode\":100006,\"desc\":\"no such contact\"}" : "{\"phone\":" + JSON.toJSONString(phone) + "}");
                return;
            case "/fy/phone/device/public/getContactName/v2":
                JSONObject named = find(contacts, "phone", p.get("phone"));
                Https.reply(ex, 200, "{\"callName\":" + JSON.toJSONString(named == null ? "" : named.getString("callName")) + "}");
                return;
            case "/fy/phone/device/public/contact/add/v2":
                if (p.getOrDefault("callName", "").isEmpty() || p.getOrDefault("contactPhone", "").isEmpty()) {
                    Https.reply(ex, 400, "{\"errorCode\":\"110001\",\"desc\":\"callName and contactPhone are needed\"}");
                    return;
                }
                JSONObject added = new JSONObject();
                added.put("contactId", String.valueOf(contacts.size() + 1));
                added.put("callName", p.get("callName"));
                added.put("phone", p.get("contactPhone"));
                contacts.add(added);
                Https.reply(ex, 200, added.toJSONString());
                return;
            case "/fy/phone/device/payForAddCredit":
                int fee = p.getOrDefault("money", "").matches("\\d{1,6}") ? Integer.parseInt(p.get("money")) : 0;
                if (fee <= 0 || p.getOrDefault("payType", "").isEmpty() || p.getOrDefault("phone", "").isEmpty()) {
                    Https.reply(ex, 200, "{\"retCode\":\"1\",\"retMsg\":\"invalid order\"}");
                    return;
                }
                String payId = "P" + COUNTER.incrementAndGet();
                ORDERS.put(payId, new Order(p.get("phone"), fee));
                Https.reply(ex, 200, "{\"retCode\":\"0\",\"fee\":" + fee + ",\"payId\":\"" + payId + "\",\"codeUrl\":\""
                        + BASE + "fy/pay/" + payId + "\",\"retMsg\":\"order created\"}");
                return;
            default:
                Https.reply(ex, 404, "{\"errorCode\":404}");
        }
    }

    private static JSONObject userInfo(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        JSONObject device = null;
        for (String id : devices.keySet()) {
            if (devices.getJSONObject(id).getString("imsNum").equals(p.get("imsNum"))) {
                device = devices.getJSONObject(id);
            }
        }
        String bizType = String.valueOf(p.get("bizType"));
        if (device == null || !bizType.matches("[123]")) {
            reply.put("resultCode", "1");
            reply.put("resultData", device == null ? "no such number" : "no such bizType");
            return reply;
        }
        reply.put("resultCode", "0");
        reply.put("phone", device.getString("imsNum"));
        JSONObject data = new JSONObject();
        for (String key : bizType.equals("1") ? new String[] {"SUMNUM", "LEFTNUM"} : new String[] {"BALANCE", "CUSTBRAND"}) {
            data.put(key, device.getString(key));
        }
        JSONArray bills = new JSONArray();
        for (Object bill : device.getJSONArray("bills")) {
            if (p.get("month") == null || ((JSONObject) bill).getString("BILLCYCLE").startsWith(p.get("month"))) {
                bills.add(bill);
            }
        }
        reply.put("resultData", bizType.equals("3") ? bills : data);
        return reply;
    }

    /** synLoginData (fault reports) and synData (call analytics): checked, decrypted, stored; GET lists them. */
    private static void report(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/mid/open/inner/public/".length());
        if (ex.getRequestMethod().equals("GET")) {
            Https.reply(ex, 200, JSON.toJSONString(stored(name)));
            return;
        }
        JSONObject post = JSON.parseObject(Https.body(ex));
        String sign = md5("content" + post.getString("content") + "timestamp" + post.getString("timestamp") + REPORT_KEY);
        if (!sign.equalsIgnoreCase(post.getString("sign"))) {
            Https.reply(ex, 400, "{\"code\":1,\"msg\":\"bad sign\"}");
            return;
        }
        JSONObject record = JSON.parseObject(aes(Cipher.DECRYPT_MODE, REPORT_KEY, post.getString("content")));
        record.put("deviceID", post.getString("deviceID"));
        record.put("appkey", post.getString("appkey"));
        store(ex, name, record);
    }

    /** The auto log upload: a code (the time, encrypted), then the upload with token = enc(secret + time). */
    private static void logStorage(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/logstorage/file/code")) {
            Https.reply(ex, 200, "{\"code\":\"" + aes(Cipher.ENCRYPT_MODE, LOG_KEY, String.valueOf(System.currentTimeMillis())) + "\"}");
            return;
        }
        if (!path.equals("/logstorage/auth/upload") || !ex.getRequestMethod().equals("POST")) {
            Https.reply(ex, ex.getRequestMethod().equals("GET") ? 200 : 404, JSON.toJSONString(stored("logstorage")));
            return;
        }
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = multipart(ex, names);
        String time = new String(parts.getOrDefault("time", new byte[0]), StandardCharsets.UTF_8);
        if (!aes(Cipher.ENCRYPT_MODE, LOG_KEY, LOG_SECRET + time).equals(ex.getRequestHeaders().getFirst("token"))) {
            Https.reply(ex, 401, "{\"code\":401,\"msg\":\"bad token\"}");
            return;
        }
        String name = COUNTER.incrementAndGet() + "-" + names.get("file");
        FILES.put(name, parts.get("file"));
        JSONObject record = new JSONObject();
        record.put("file", name);
        for (String key : new String[] {"province", "time", "pbx", "ims"}) {
            record.put(key, new String(parts.getOrDefault(key, new byte[0]), StandardCharsets.UTF_8));
        }
        store(ex, "logstorage", record);
    }

    /** The OTT app-key activation check: a licence server, it always refuses. */
    private static void activation(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/imadapter/client/params")) {
            Https.reply(ex, 200, "{\"success\":false,\"activate\":\"0\"}");
        } else if (path.equals("/adapter/client/getConfig")) {
            Https.reply(ex, 200, "{\"activate\":false,\"msg\":\"FRONT_APPKEY_NOT_FOUND\"}");
        } else {
            Https.reply(ex, 404, "{\"errorCode\":404}");
        }
    }

    private static void store(HttpExchange ex, String name, JSONObject record) throws IOException {
        stored(name).add(record);
        Https.reply(ex, 200, "{\"code\":0}");
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body by name; the file names of file parts into names. */
    private static Map<String, byte[]> multipart(HttpExchange ex, Map<String, String> names) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (end < 0 || nameAt < 0 || nameAt > end) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            int fileAt = part.indexOf("filename=\"");
            if (fileAt >= 0 && fileAt < end) {
                names.put(name, part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)));
            }
            String content = part.substring(end + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
