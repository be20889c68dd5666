/*
 * Sets up and tears down each SDK test. Before a test it clears VoIPEngine's singleton, marks the
 * device as a TV, creates the external storage directory and starts VoipHttp and ImsSwitch. After
 * a test it logs out and stops both servers. Events records SDK callbacks as space-joined lines,
 * and tests wait on those lines by prefix through waitFor, which idles the main looper so that
 * work posted there runs meanwhile. login, listen and dial wire CMImsManager's connection,
 * call-state, codec and dial callbacks into one Events, and Far is a socket client that speaks the
 * switch's line protocol as the remote party.
 */
package com.mobile.voip.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import standin.ims.ImsSwitch;
import standin.voip.VoipHttp;

/**
 * Base of the SDK's tests: the VoIP stand-ins around each test, the main looper run while waiting, the
 * SDK's events as text, a line client at the switch.
 */
public abstract class Ims {
    @Before
    public void startStandIns() throws Exception {
        // The engine is one a process (an app start) and keeps its calls and video config; test classes share the
        // process (the sandbox): each test starts with a new engine, so no call of an earlier one is still active.
        ReflectionHelpers.setStaticField(VoIPEngine.class, "instance", null);
        VoIPConstant.DEVICE_TYPE_TV = true;
        // mkdirs leaves an existing directory as it is, so repeating it before every test changes
        // nothing.
        Environment.getExternalStorageDirectory().mkdirs();
        VoipHttp.start();
        ImsSwitch.start();
    }

    @After
    public void stopStandIns() {
        CMImsManager.getInstance().doLogoutIms();
        VoipHttp.stop();
        ImsSwitch.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being dropped.
                throw new AssertionError(e);
            }
        }
    }

    /** Events as "name args" lines, in order. */
    static final class Events {
        /**
         * Callbacks append to this list from SDK threads while the test thread streams over it,
         * hence a copy-on-write list.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        void add(Object... parts) {
            StringBuilder b = new StringBuilder();
            for (Object p : parts) {
                // Parts are joined by single spaces with no leading space; for example,
                // add("hangup", 3, 0, "ok") gives "hangup 3 0 ok", and a null part prints as
                // "null".
                b.append(b.length() == 0 ? "" : " ").append(p);
            }
            lines.add(b.toString());
        }

        String await(String prefix) {
            // Returns the earliest matching line, not the newest, so waiting twice on the same
            // prefix gives the same line back. Tests add session ids or arguments to the prefix to
            // reach later lines.
            waitFor(prefix, () -> lines.stream().anyMatch(l -> l.startsWith(prefix)));
            return lines.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
        }
    }

    /** The call screen's listeners (call states, codec sizes, dial result) as events. */
    static void listen(Events events) {
        CMImsManager.getInstance().addCallStateListener(new VoIPCallStateCallBack() {
            public void onCallAlerting(int callId) {
                events.add("alerting", callId);
            }

            public void onStopCallAlerting(int callId) {
                events.add("stopAlerting", callId);
            }

            public void onCallProceeding(int callId) {
                events.add("proceeding", callId);
            }

            public void onCallAnswered(int callId, int callType) {
                events.add("answered", callId, callType);
            }

            public void onCallReBuildResult(int callId, int callType) {
                events.add("rebuilt", callId, callType);
            }

            public void onCallForward(int callId) {
                events.add("forward", callId);
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onRecvHangup(int callId, int code, String msg) {
                events.add("hangup", callId, code, msg);
            }

            // Audio data is dropped rather than recorded.
            public void onReceiveAudioData(byte[] data, int length) {
            }

            public void onReceiveCallSwitch(int callId) {
                events.add("switchAsked", callId);
            }
        });
        CMImsManager.getInstance().registerVideoCodecObserver(new VoIPCodecObserver() {
            // Of the codec reports, only the size changes are recorded; timing, rate, key-frame,
            // suspend and encode-mode reports are ignored.
            public void DecoderTiming(int a, int b, int c, int d, int e, int f, int g) {
            }

            public void incomingCodecChanged(int session, int payloadType, int width, int height) {
                events.add("incomingSize", session, width + "x" + height);
            }

            public void incomingRate(int channel, int frameRate, int bitRate, int lossRate) {
            }

            public void outgoingCodecChanged(int session, int payloadType, int width, int height) {
                events.add("outgoingSize", session, width + "x" + height);
            }

            public void outgoingRate(int channel, int frameRate, int bitRate, int lossRate) {
            }

            public void requestNewKeyFrame(int channel, int streamId) {
            }

            public void suspendChange(int channel, int streamId, boolean suspended) {
            }

            public void videoEncodeModeChanged(int channel, boolean enabled) {
            }
        });
    }

    static VoIPDialCallBack dial(Events events) {
        return new VoIPDialCallBack() {
            public void onHandleDialSuccess(int session) {
                events.add("dialed", session);
            }

            public void onHandleDialError(int errorCode) {
                events.add("dialError", errorCode);
            }
        };
    }

    /** The TV as the app sets it up: init, device id, a connection listener, then loginIms. */
    static Events login(String deviceId) {
        Events events = new Events();
        CMImsManager ims = CMImsManager.getInstance();
        // init comes first, then the device id and the listener, and loginIms comes last, so the
        // login result cannot arrive before the listener is in place.
        ims.init(RuntimeEnvironment.getApplication(), "12345678");
        ims.setDeviceId(deviceId);
        ims.addServerConnectListener(new VoIPServerConnectListener() {
            @Override
            public void onLoginSucceed(int sipFlag) {
                events.add("loginSucceed", sipFlag);
            }

            @Override
            public void onLoginFailed(int reason, int sipFlag) {
                events.add("loginFailed", reason, sipFlag);
            }

            @Override
            public void onImsLogging(int result, int sipFlag) {
                // Only the result is recorded here; sipFlag is dropped, unlike in the other two
                // login callbacks.
                events.add("imsLogging", result);
            }

            @Override
            public void onDisConnected(int reason) {
                events.add("disconnected", reason);
            }

            @Override
            public void onConnectSucceed() {
                events.add("connected");
            }
        });
        ims.loginIms();
        return events;
    }

    /** A plain line client at the IMS switch, as a person with nc would be. */
    public static final class Far implements AutoCloseable {
        private final Socket socket;
        private final PrintWriter out;
        private final BufferedReader in;

        public Far(String number) throws IOException {
            socket = new Socket("127.0.0.1", ImsSwitch.PORT);
            // The 100 ms read timeout lets expect wake often and run the main looper instead of
            // blocking on the socket.
            socket.setSoTimeout(100);
            // With autoflush on, each println goes out at once.
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The constructor blocks until the switch confirms the registration, so a Far is ready
            // to call or be called once built.
            send("REGISTER " + number);
            expect("REGISTERED");
        }

        public void send(String line) {
            out.println(line);
        }

        /** The next line, which must start with the prefix; the main looper runs meanwhile. */
        public String expect(String prefix) throws IOException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (true) {
                try {
                    String line = in.readLine();
                    // A closed stream returns null and fails here, and an unexpected line fails as
                    // well rather than being skipped.
                    assertTrue("far end expected " + prefix + " got " + line, line != null && line.startsWith(prefix));
                    return line;
                } catch (java.net.SocketTimeoutException e) {
                    assertTrue("far end timed out waiting for " + prefix, System.nanoTime() < end);
                    // Idling the main looper lets TV-side work posted there produce the line that
                    // is being waited for.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
