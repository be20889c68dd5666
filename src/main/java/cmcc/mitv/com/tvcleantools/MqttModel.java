/*
 * Keeps the broker URL, user, password, client id and device id given at construction. On init it
 * replaces the single static async client with a fresh one that uses in-memory persistence, then
 * starts an asynchronous connect. Calls must go constructor first, then init. doClientConnection
 * relies on the options init builds, and can be called again later to reconnect. Arriving messages
 * and lost connections are only logged.
 */
package cmcc.mitv.com.tvcleantools;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The TV's connection to the home gateway's MQTT broker, with the credentials the gateway handed out in
 * its boot report answer. One client at a time: a new model's init releases the previous client.
 */
public class MqttModel {
    private static final String TAG = "MqttModel";

    /**
     * Static, so it is shared by every MqttModel instance; whichever model ran init last owns it.
     * Other code can also reach it directly.
     */
    public static MqttAsyncClient mqttAndroidClient;

    private final String mqttUrl;
    private final String mqttUser;
    private final String mqttPassword;
    private final String mqttClientId;
    private final String mDeviceId;
    /**
     * Built in init; null until then.
     */
    private MqttConnectOptions mOptions;

    public MqttModel(Context context, String mqttUrl, String mqttUser, String mqttPassword, String mqttClientId,
            String deviceId) {
        this.mqttUrl = mqttUrl;
        this.mqttUser = mqttUser;
        this.mqttPassword = mqttPassword;
        this.mqttClientId = mqttClientId;
        this.mDeviceId = deviceId;
    }

    public void init() {
        // Releases the client of any earlier init, so the old connection is closed before a new
        // client is made.
        if (mqttAndroidClient != null) {
            try {
                if (mqttAndroidClient.isConnected()) {
                    // disconnectForcibly does not wait for a clean disconnect. close(true) then
                    // frees the client even if operations are still pending.
                    mqttAndroidClient.disconnectForcibly();
                }
                mqttAndroidClient.close(true);
            } catch (MqttException e) {
                // A failure while releasing is logged, and init goes on to build the new client
                // anyway.
                Log.w(TAG, "release previous client", e);
            }
        }
        try {
            mqttAndroidClient = new MqttAsyncClient(mqttUrl, mqttClientId, new MemoryPersistence());
        } catch (MqttException e) {
            Log.e(TAG, "init " + mqttUrl, e);
            // Left null when the URL or client id is rejected, which turns doClientConnection into
            // a no-op.
            mqttAndroidClient = null;
            return;
        }
        // These callbacks only log. No subscription or automatic reconnect is set up here, so a
        // lost connection stays down until doClientConnection is called again.
        mqttAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.d(TAG, "connectionLost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                Log.d(TAG, "messageArrived: " + topic);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        mOptions = new MqttConnectOptions();
        mOptions.setUserName(mqttUser);
        // toCharArray fails on a null password, so callers must pass a non-null one.
        mOptions.setPassword(mqttPassword.toCharArray());
        doClientConnection();
    }

    public void doClientConnection() {
        if (mqttAndroidClient == null || mqttAndroidClient.isConnected()) {
            return;
        }
        try {
            // connect returns at once; success or failure arrives later on this listener. The
            // listener only logs, so the caller cannot learn from this method whether the
            // connection came up.
            mqttAndroidClient.connect(mOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "connected to " + mqttUrl + " as " + mqttClientId + ", device " + mDeviceId);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w(TAG, "connect to " + mqttUrl + " failed: " + exception);
                }
            });
        } catch (MqttException e) {
            // Thrown synchronously when the connect cannot even start, for example while another
            // connect is in progress. It is only logged.
            Log.w(TAG, "doClientConnection", e);
        }
    }
}
