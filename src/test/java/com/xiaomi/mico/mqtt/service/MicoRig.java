package com.xiaomi.mico.mqtt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;
import com.xiaomi.mico.device.service.iface.IUbusRelayCallback;
import com.xiaomi.mico.mqtt.service.iface.IAiServiceTokenCallback;
import com.xiaomi.mico.mqtt.service.iface.IBindDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IIdentifyDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IMQTTService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import standin.host.AndroidSystem;
import standin.http.Https;
import standin.mico.MicoBroker;
import standin.mico.MicoCloud;

/**
 * What the device-control tests share: the cloud's stand-ins (API and a broker on three ports), the app
 * under Robolectric with the system's part of binding, and the test's own device service in the place
 * of cmcc's MicoDeviceService.
 */
final class MicoRig {
    static final ComponentName DEVICE_SERVICE =
            new ComponentName("cmcc.mitv.com.tvcleantools", "cmcc.mitv.com.tvcleantools.MicoDeviceService");
    static final String DEVICE_INFO = "{\"sn\":\"SN1\",\"hardware\":\"T646\",\"rom_version\":\"1.0.0\"}";

    final Application app = RuntimeEnvironment.getApplication();
    final MicoBroker broker = new MicoBroker(1890, 1891, 1892);
    final MicoCloud cloud = new MicoCloud(broker);
    final AndroidSystem system;
    final DeviceService deviceService = new DeviceService();
    private volatile IMQTTService mqtt;

    MicoRig() throws Exception {
        broker.start();
        cloud.start(443, 0);
        system = new AndroidSystem(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(DEVICE_SERVICE), DEVICE_SERVICE, deviceService);
    }

    /** Binds MqttService as the app does (MobileService); the system creates it. */
    IMQTTService bind() {
        if (mqtt == null) {
            app.bindService(new Intent().setComponent(new ComponentName(app, MqttService.class)), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    mqtt = IMQTTService.Stub.asInterface(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            await(() -> mqtt != null);
        }
        return mqtt;
    }

    MqttService service() {
        return system.service(MqttService.class);
    }

    /** Registers the TV and binds it to user 42 as MobileService does; waits until it is on the broker. */
    String bindDevice() throws Exception {
        Answer answer = new Answer();
        bind().registerAndBindDevice(42L, "CMCCTV", DEVICE_INFO, answer.bind());
        assertTrue(answer.await().message, answer.ok);
        String id = mqtt.getDeviceID();
        awaitOnline(id);
        return id;
    }

    /**
     * Waits until the device is on the broker and answers the cloud. The broker counts a client as connected
     * once it has sent the CONNACK, but the client is connected (and can be stopped: its library's kill() fails
     * before) only once it has read it; the answer to a request sent after the CONNACK shows that it has.
     */
    void awaitOnline(String id) throws Exception {
        await(() -> broker.connected(id));
        assertEquals("{\"code\":0}", cloud.request(id, "/internal/ping", "GET", "payload={\"level\":0}"));
    }

    void stop() {
        try {
            system.stopService(new Intent(app, MqttService.class));
        } finally {
            cloud.stop();
            Https.stopAll();
        }
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An answer to one of IMQTTService's callbacks. */
    static final class Answer {
        volatile Boolean ok;
        volatile String message;

        Answer await() {
            MicoRig.await(() -> ok != null);
            return this;
        }

        IBindDeviceCallback bind() {
            return new IBindDeviceCallback.Stub() {
                @Override
                public void call(boolean success, String text) {
                    message = text;
                    ok = success;
                }
            };
        }

        IIdentifyDeviceCallback identify() {
            return new IIdentifyDeviceCallback.Stub() {
                @Override
                public void call(boolean success, String text) {
                    message = text;
                    ok = success;
                }
            };
        }

        IAiServiceTokenCallback token() {
            return new IAiServiceTokenCallback.Stub() {
                @Override
                public void call(boolean success, String text) {
                    message = text;
                    ok = success;
                }
            };
        }
    }

    /** The device service MqttService binds (the app shell's MicoDeviceService in the app). */
    static final class DeviceService extends IMicoDeviceServiceInterface.Stub {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile String ubusAnswer = "{\"code\":0,\"up\":true}";
        volatile String relayAnswer = "{\"code\":0,\"relayed\":true}";

        @Override
        public String getSN() {
            return "SN1";
        }

        @Override
        public String getMAC() {
            return "00:11:22:33:44:55";
        }

        @Override
        public String getHardware() {
            return "T646";
        }

        @Override
        public String getROMVersion() {
            return "1.0.0";
        }

        @Override
        public String getROMChannel() {
            return "release";
        }

        @Override
        public String getMiotDID() {
            return "did-1";
        }

        @Override
        public String getBssid() {
            return "";
        }

        @Override
        public String getLocale() {
            return "zh_CN";
        }

        @Override
        public String getMIBrainLevel() {
            return "";
        }

        @Override
        public void setMIBrainLevel(String level) {
        }

        @Override
        public String getRegisterJsonExtras() {
            return null;
        }

        @Override
        public void ubusRelay(String path, String method, String message, IUbusRelayCallback callback) throws android.os.RemoteException {
            calls.add("ubus " + path + " " + method + " " + message);
            callback.call(ubusAnswer);
        }

        @Override
        public void unbindDevice(String deviceId, IUbusRelayCallback callback) throws android.os.RemoteException {
            calls.add("unbind " + deviceId);
            callback.call("{\"code\":0}");
        }

        @Override
        public void deviceRelay(String path, String method, String params, IUbusRelayCallback callback) throws android.os.RemoteException {
            calls.add("relay " + path + " " + method + " " + params);
            callback.call(relayAnswer);
        }
    }
}
