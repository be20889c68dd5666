package standin.contacts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import standin.http.Https;

/**
 * Stand-in for the app's contact API (https://api.example, https://preview-api.example), for the user the
 * request's Cookie names (userId; a request without a serviceToken is answered 401):
 * <ul>
 *   <li>{@code GET /app/set_cmcc_id?deviceId=BIND_ID&...} stores the TV's bind id for that user;</li>
 *   <li>{@code GET /app/user_phone} answers {"data":[{"contactId","name","number"}...]}, the contacts held
 *       for that user in stubs/data/contacts.json.</li>
 * </ul>
 */
public final class ContactApi {
    private static final Map<String, String> BIND_IDS = new ConcurrentHashMap<>();

    private ContactApi() {}

    public static void start() throws Exception {
        HttpsServer server = Https.server(443);
        server.createContext("/app/set_cmcc_id", ContactApi::setCmccId);
        server.createContext("/app/user_phone", ContactApi::userPhone);
    }

    /** The bind id stored for the user, null if none. */
    public static String bindId(String userId) {
        return BIND_IDS.get(userId);
    }

    private static void setCmccId(HttpExchange ex) throws IOException {
        String user = signedIn(ex);
        if (user != null) {
            BIND_IDS.put(user, String.valueOf(Https.params(ex).get("deviceId")));
            Https.reply(ex, 200, "{\"code\":0,\"message\":\"ok\"}");
        }
    }

    private static void userPhone(HttpExchange ex) throws IOException {
        String user = signedIn(ex);
        if (user == null) {
            return;
        }
        try {
            JSONObject held = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("standin.dir"), "data", "contacts.json")), "UTF-8"));
            JSONArray contacts = held.optJSONArray(user);
            Https.reply(ex, 200, new JSONObject().put("code", 0)
                    .put("data", contacts == null ? new JSONArray() : contacts).toString());
        } catch (JSONException e) {
            Https.reply(ex, 500, "{\"code\":500,\"message\":\"contacts.json: " + e.getMessage() + "\"}");
        }
    }

    /** The cookie's userId, or null after answering 401 when it names no user or carries no token. */
    private static String signedIn(HttpExchange ex) throws IOException {
        Map<String, String> cookie = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String kv : header == null ? new String[0] : header.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                cookie.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        String user = cookie.get("userId");
        String token = cookie.get("serviceToken");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            Https.reply(ex, 401, "{\"code\":401,\"message\":\"not signed in\"}");
            return null;
        }
        return user;
    }
}
