package standin.engine;

import android.content.Context;
import android.hardware.Camera;
import com.alibaba.fastjson.JSON;
import com.mobile.voip.sdk.callback.VoIPTraceCallBack;
import com.mobile.voip.sdk.voipengine.CommonTransaction;
import com.mobile.voip.sdk.voipengine.MediaStatisticsObserver;
import com.mobile.voip.sdk.voipengine.NativeEngineInterface;
import com.mobile.voip.sdk.voipengine.SignalingObserver;
import com.mobile.voip.sdk.voipengine.VideoCodecObserver;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native VoIP engine (libraries openh264 and voipengine behind NativeEngineInterface),
 * a Robolectric shadow registered globally (robolectric.properties). It keeps the observers it is handed
 * and drives them as the engine does: an IMS registration is a line connection to the switch at the sbc
 * address it is given (standin.ims.ImsSwitch), and the switch's lines become the signalling messages
 * (login, invite, ring, answer, reinvite, hangup, connect) that the engine hands to its SignalingObserver
 * on an engine thread of its own. Sessions are numbered 0 to 9, the lowest free first. Video calls report
 * their codec sizes (from the resolution the SDK set), and each call's media is started, switched and
 * stopped in standin.engine.MediaEngine. Natives it does not answer return 0. It has no OTT server.
 */
@Implements(NativeEngineInterface.class)
public class NativeEngineShadow {
    private static final int SESSIONS = 10;
    private static final String KEYS = "0123456789*#";

    private final ExecutorService engineThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "voipengine");
        t.setDaemon(true);
        return t;
    });
    private Context context;
    private SignalingObserver signaling;
    private VideoCodecObserver codec;
    private MediaStatisticsObserver statistics;
    private CommonTransaction transaction;
    private VoIPTraceCallBack trace;

    private volatile Socket sbc;
    private PrintWriter out;
    private String user = "";
    private int pickupType = -1;
    private int resolution = 1;
    /** session: the switch's call id, the peer's number, video or not, whether answered (media running) */
    private final Map<Integer, Integer> callOf = new ConcurrentHashMap<>();
    private final Map<Integer, String> peerOf = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> videoOf = new ConcurrentHashMap<>();
    private final Set<Integer> answered = ConcurrentHashMap.newKeySet();
    /** sessions that called out and wait for the switch to name their call; those hung up meanwhile */
    private final Deque<Integer> dialing = new ConcurrentLinkedDeque<>();
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected int Create(Object engineAdapter) {
        context = (Context) engineAdapter;
        return 0;
    }

    @Implementation
    protected void Dispose() {
        DeregisterUserFromIms();
        signaling = null;
        codec = null;
        statistics = null;
        transaction = null;
        trace = null;
    }

    @Implementation
    protected String GetVersion() {
        return "voipengine stand-in";
    }

    @Implementation
    protected String GetUserPasswordEncrypted() {
        return "";
    }

    @Implementation
    protected int RegisterSignalingObserver(SignalingObserver observer) {
        signaling = observer;
        return 0;
    }

    @Implementation
    protected int DeregisterSignalingObserver() {
        signaling = null;
        return 0;
    }

    @Implementation
    protected int RegisterVideoCodecObserver(VideoCodecObserver observer) {
        codec = observer;
        return 0;
    }

    @Implementation
    protected int DeregisterVideoCodecObserver() {
        codec = null;
        return 0;
    }

    @Implementation
    protected int RegisterMediaStatisticsObserver(MediaStatisticsObserver observer) {
        statistics = observer;
        return 0;
    }

    @Implementation
    protected int DeregisterMediaStatisticsObserver() {
        statistics = null;
        return 0;
    }

    @Implementation
    protected int RegisterCommonTransactionCallback(CommonTransaction callback) {
        transaction = callback;
        return 0;
    }

    @Implementation
    protected int DeregisterCommonTransactionCallback() {
        transaction = null;
        return 0;
    }

    @Implementation
    protected int RegisterTraceCallback(VoIPTraceCallBack callBack) {
        trace = callBack;
        return 0;
    }

    @Implementation
    protected int DeregisterTraceCallback() {
        trace = null;
        return 0;
    }

    /** The SDK passes (domain, sbc, port, userName, displayName, authName, password). */
    @Implementation
    protected int RegisterUser2ServerBySip(String domain, String sbcAddress, int port, String userName,
            String displayName, String authName, String password) {
        if (transaction != null && transaction.CheckUserAccountEnable() != 0) {
            return -1;
        }
        disconnect();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(sbcAddress, port), 3000);
            synchronized (this) {
                sbc = s;
                user = userName;
                out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            signal("type", "login", "result", 1, "reason", "503", "sipFlag", 1);
            return 0;
        }
        Thread reader = new Thread(() -> read(s), "voipengine-sbc");
        reader.setDaemon(true);
        reader.start();
        send("REGISTER " + userName);
        return 0;
    }

    @Implementation
    protected int DeregisterUserFromIms() {
        if (disconnect()) {
            signal("type", "logout", "user", user);
        }
        return 0;
    }

    /** Leaves the switch (which hangs up the calls' peers); false if not connected. */
    private boolean disconnect() {
        Socket s;
        synchronized (this) {
            s = sbc;
            sbc = null;
        }
        if (s == null) {
            return false;
        }
        for (int session : callOf.keySet()) {
            end(session);
        }
        dialing.clear();
        cancelled.clear();
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    /** No OTT server stands in: OTT registration fails. */
    @Implementation
    protected int RegisterUserToServer(String account, int serverType, String specificAccount, String serverAddress) {
        return -1;
    }

    @Implementation
    protected int RegisterUserToServer2(String account, int serverType, String specificAccount, String serverAddress,
            String domain) {
        return -1;
    }

    @Implementation
    protected int GetAvailableSessionSeq() {
        for (int s = 0; s < SESSIONS; s++) {
            if (!callOf.containsKey(s) && !dialing.contains(s)) {
                return s;
            }
        }
        return -1;
    }

    /** The SDK passes (session, number, mediaType). */
    @Implementation
    protected int Callout(int session, String number, int mediaType) {
        if (sbc == null) {
            return -1;
        }
        boolean video = mediaType == 1 || mediaType == 21;
        videoOf.put(session, video);
        cancelled.remove(session);
        dialing.add(session);
        send("CALL " + number + " " + (video ? "video" : "audio"));
        return 0;
    }

    @Implementation
    protected int SetPickupType(int session, int type) {
        pickupType = type;
        return 0;
    }

    @Implementation
    protected int Pickup(int session) {
        Integer call = callOf.get(session);
        if (call == null) {
            return -1;
        }
        boolean video = pickupType == 21 || (pickupType != 20 && videoOf.get(session));
        pickupType = -1;
        send("ANSWER " + call + " " + (video ? "video" : "audio"));
        answer(session, video);
        return 0;
    }

    @Implementation
    protected int Hangup(int session) {
        Integer call = callOf.get(session);
        if (call != null) {
            send("HANGUP " + call + " 0");
            end(session);
        } else if (dialing.contains(session)) {
            cancelled.add(session);
        }
        return 0;
    }

    @Implementation
    protected int SendDtmf(int session, int dtmfEvent) {
        return relay(session, "DTMF", dtmfEvent >= 0 && dtmfEvent < KEYS.length() ? KEYS.substring(dtmfEvent, dtmfEvent + 1) : null);
    }

    @Implementation
    protected int SetInputMute(int session, boolean mute) {
        return relay(session, "MUTE", mute ? "on" : "off");
    }

    @Implementation
    protected int OpenCamera(int cameraId) {
        return camera(true);
    }

    @Implementation
    protected int CloseCamera(int cameraId) {
        return camera(false);
    }

    @Implementation
    protected int RefreshCameraInfo(int cameraId) {
        return Camera.getNumberOfCameras();
    }

    /** The SDK passes (resolution type, call kind): 1 for one-to-one calls, 3 for conferences. */
    @Implementation
    protected int SetVideoResolutionDefaultType(int resolutionType, int callKind) {
        if (callKind == 1 && resolutionType >= 0 && resolutionType < MediaEngine.SIZES.length) {
            resolution = resolutionType;
        }
        return 0;
    }

    @Implementation
    protected int SwitchToVideo(int session) {
        return relay(session, "SWITCH", "video");
    }

    @Implementation
    protected int SwitchToAudio(int session) {
        return relay(session, "SWITCH", "audio");
    }

    @Implementation
    protected int AgreeSwitchToVideo(int session) {
        int ret = relay(session, "ANSWER", "video");
        if (ret == 0) {
            switched(session, true);
        }
        return ret;
    }

    @Implementation
    protected int RefuseSwitchToVideo(int session) {
        return relay(session, "ANSWER", "audio");
    }

    private int camera(boolean on) {
        for (int session : callOf.keySet()) {
            relay(session, "CAMERA", on ? "on" : "off");
        }
        return 0;
    }

    private int relay(int session, String command, String argument) {
        Integer call = callOf.get(session);
        if (call == null || argument == null || sbc == null) {
            return -1;
        }
        send(command + " " + call + " " + argument);
        return 0;
    }

    private synchronized void send(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                engineThread.execute(() -> {
                    if (sbc == s) {
                        receive(w);
                    }
                });
            }
        } catch (IOException ignored) {
        }
        boolean lost;
        synchronized (this) {
            lost = sbc == s;
            if (lost) {
                sbc = null;
            }
        }
        if (lost) {
            engineThread.execute(() -> {
                for (int session : callOf.keySet()) {
                    signal("type", "hangup", "session", session, "result", 503, "reason", "503", "sipFlag", 1);
                    end(session);
                }
                signal("type", "connect", "result", 1, "failedType", 3);
            });
        }
    }

    /** A line from the switch, on the engine thread. */
    private void receive(String[] w) {
        String command = w[0];
        int call = !command.equals("REGISTERED") && w.length > 1 && w[1].matches("\\d{1,9}") ? Integer.parseInt(w[1]) : -1;
        Integer session = sessionOf(call);
        if (session == null && (command.equals("RING") || command.equals("HANGUP")) && !dialing.isEmpty()) {
            session = dialing.poll();
            callOf.put(session, call);
            peerOf.put(session, w.length > 2 ? w[2] : "");
            if (cancelled.remove(session)) {
                send("HANGUP " + call + " 0");
                end(session);
                return;
            }
        }
        if (command.equals("REGISTERED")) {
            signal("type", "login", "result", 0, "reason", "", "sipFlag", 1);
        } else if (command.equals("INVITE") && w.length > 3) {
            int free = GetAvailableSessionSeq();
            if (free < 0) {
                send("HANGUP " + call + " 486");
                return;
            }
            boolean video = w[3].equals("video");
            callOf.put(free, call);
            peerOf.put(free, w[2]);
            videoOf.put(free, video);
            signal("type", "invite", "session", free, "from", w[2], "display", w[2], "to", user, "callType", video ? 21 : 20);
        } else if (session == null) {
            trace(String.join(" ", w));
        } else if (command.equals("RING")) {
            signal("type", "ring", "session", session, "from", user, "display", user, "to", peerOf.get(session), "media", 0);
        } else if (command.equals("ANSWER")) {
            boolean video = w.length > 2 && w[2].equals("video");
            if (answered.contains(session)) {
                signal("type", "answer", "session", session, "from", peerOf.get(session), "display", peerOf.get(session),
                        "to", user, "callType", video ? 21 : 20);
                switched(session, video);
            } else {
                answer(session, video);
            }
        } else if (command.equals("HANGUP")) {
            String reason = w.length > 2 ? w[2] : "0";
            signal("type", "hangup", "session", session, "result", reason.matches("\\d+") ? Integer.parseInt(reason) : 0,
                    "reason", reason, "sipFlag", 1);
            end(session);
        } else if (command.equals("SWITCH") && w.length > 2) {
            boolean video = w[2].equals("video");
            signal("type", "reinvite", "session", session, "from", peerOf.get(session), "display", peerOf.get(session),
                    "to", user, "callType", video ? 1 : 0);
            if (!video) {
                send("ANSWER " + call + " audio");
                switched(session, false);
            }
        } else {
            trace(String.join(" ", w) + " (session " + session + ")");
        }
    }

    private Integer sessionOf(int call) {
        for (Map.Entry<Integer, Integer> e : callOf.entrySet()) {
            if (e.getValue() == call) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The call is answered: both sides get the answer, the media starts, video calls get their sizes. */
    private void answer(int session, boolean video) {
        videoOf.put(session, video);
        answered.add(session);
        engineThread.execute(() -> MediaEngine.start(context, session, video));
        signal("type", "answer", "session", session, "from", peerOf.get(session), "display", peerOf.get(session),
                "to", user, "callType", video ? 21 : 20);
        if (video) {
            sizes(session);
        }
    }

    private void switched(int session, boolean video) {
        videoOf.put(session, video);
        engineThread.execute(() -> MediaEngine.setVideo(session, video));
        if (video) {
            sizes(session);
        }
    }

    private void sizes(int session) {
        int[] size = MediaEngine.SIZES[resolution];
        engineThread.execute(() -> {
            if (codec != null) {
                codec.outgoingCodecChanged(session, 0, size[0], size[1]);
                codec.incomingCodecChanged(session, 0, size[0], size[1]);
            }
        });
    }

    private void end(int session) {
        callOf.remove(session);
        peerOf.remove(session);
        videoOf.remove(session);
        if (answered.remove(session)) {
            engineThread.execute(() -> MediaEngine.stop(session));
        }
    }

    private void trace(String line) {
        engineThread.execute(() -> {
            if (trace != null) {
                trace.onPrint(1, "sbc: " + line);
            }
        });
    }

    /** A signalling message (JSON from key, value pairs) to the SignalingObserver, on the engine thread. */
    private void signal(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":").append(JSON.toJSONString(kv[i + 1]));
        }
        String message = b.append('}').toString();
        engineThread.execute(() -> {
            if (signaling != null) {
                signaling.onSignalingMsg(message);
            }
        });
    }
}
