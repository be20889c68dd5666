/*
 * Keeps one MQTT connection for the service, using the device ID as client ID, the channel secret
 * as password, and the given broker host and port. start() runs run() on its own thread. run()
 * sets a listener and issues an asynchronous connect. Connection events then set the volatile
 * connected flag and report status to ConnectionManager. Incoming frames are acknowledged,
 * screened for the 3-byte challenge ack, checked with HMAC-SHA1, AES-decrypted, decoded by
 * XQCodecs and passed to the service's message processor. send() publishes only while that flag is
 * set and stop() has not cleared the connection.
 */
package com.xiaomi.mico.mqtt.service;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.mico.androidmqtt.codec.OpCode;
import com.xiaomi.mico.androidmqtt.codec.ProtocolVersion;
import com.xiaomi.mico.androidmqtt.codec.XQCodec;
import com.xiaomi.mico.androidmqtt.codec.XQCodecs;
import com.xiaomi.mico.androidmqtt.codec.XQMessage;
import com.xiaomi.mico.mqtt.service.utils.SecurityUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.ExtendedListener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttConnectionClient implements Runnable {
    /**
     * Shared by all instances. Each constructor takes the next value, so clients are numbered 0,
     * 1, 2 and so on in the log lines.
     */
    private static AtomicLong clientCount = new AtomicLong(0L);

    private static Logger logger = LoggerFactory.getLogger(MqttConnectionClient.class);
    private CallbackConnection callbackConnection;
    /**
     * Written by the listener's connect and disconnect callbacks and read by send() on other
     * threads; volatile makes each write visible to those readers.
     */
    private volatile boolean isCallbackConnected;
    private Thread thread;
    private XQCodecs xqCodecs;
    /**
     * Held weakly so this client does not keep the service alive. Each use calls get() and stops
     * with a log line when it returns null.
     */
    private WeakReference<MqttService> mqttService;
    public long clientID;
    private MQTT mqtt;
    private Context context;
    public MqttConnectionClient(MqttService service, String deviceID,
                                String channelSecret,
                                String host, int port, Context context) throws URISyntaxException {
    {
            this.isCallbackConnected = false;
            this.mqttService = new WeakReference<>(service);
            this.mqtt = new MQTT();
            this.mqtt.setClientId(deviceID);
            this.mqtt.setPassword(channelSecret);
            this.mqtt.setHost(host, port);
            this.callbackConnection = mqtt.callbackConnection();
            this.xqCodecs = new XQCodecs();
        }
        this.thread = new Thread(this);
        this.clientID = clientCount.getAndIncrement();
        this.context = context;
    }

    @Override
    public void run() {
        logger.info("MQTT client #{} thread started", clientID);

        callbackConnection.listener(new ExtendedListener() {
            @Override
            public void onPublish(UTF8Buffer topic, Buffer msg, Callback<Callback<Void>> ack) {
                // Acknowledged at once, before any check, so a frame that later fails to verify or
                // decode has still been acknowledged.
                ack.onSuccess(null);
                byte[] data = msg.toByteArray();
                if (data == null) {
                    logger.error("Null data!");
                    return;
                }

                MqttService mqttService = MqttConnectionClient.this.mqttService.get();
                if (mqttService == null) {
                    logger.error("MQTT Service destroyed");
                    return;
                }

                // A 3-byte challenge ack has nothing to decode and ends here. Without this check
                // it would be rejected below as too short and logged as an error.
                if (isChallengeACK(data)) {
                    return;
                }

                // challenge ack may have only 3 bytes
                if (data.length < 20) {
                    logger.error("Data less than 20 bytes");
                    return;
                }

                try {
                    // Decrypt, decode, then process. An exception from any step, such as a missing
                    // key or a signature mismatch, is logged and the frame is dropped.
                    XQMessage message = xqCodecs.decode(decryptedMessage(data));
                    mqttService.getMessageProcessor().processMessage(message);
                } catch (Exception e) {
                    logger.error("Hit an error!", e);
                }
            }

            @Override
            public void onConnected() {
                isCallbackConnected = true;
                logger.info("MQTT client #{} connected, isCallbackConnected:{}", clientID, isCallbackConnected);
                MqttService mqttService = MqttConnectionClient.this.mqttService.get();
                if (mqttService == null) {
                    logger.error("MQTT Service destroyed");
                    return;
                }
                // On each new connection the processor is asked for an admin status sync, and then
                // ConnectionManager is told the link is up.
                mqttService.getMessageProcessor().processSyncAdminStatusRequest();
                ConnectionManager.getManager(context).onConnectionStatusChanged(true);
            }

            @Override
            public void onDisconnected() {
                isCallbackConnected = false;
                logger.info("MQTT client #{} disconnected, isCallbackConnected:{}", clientID, isCallbackConnected);
                ConnectionManager.getManager(context).onConnectionStatusChanged(false);
            }

            @Override
            public void onPublish(UTF8Buffer utf8Buffer, Buffer buffer, Runnable runnable) {
                logger.info("MQTT client #{} onPublish", clientID);
            }

            @Override
            public void onFailure(Throwable value) {
                logger.error("MQTT client #{} onFailure", clientID, value);
            }
        });

        // connect() returns without waiting. Its outcome arrives through this callback and the
        // listener, so the log line below comes right after the connect is issued, not after it
        // completes.
        callbackConnection.connect(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                logger.info("MQTT client #{} connect onSuccess", clientID);
            }

            @Override
            public void onFailure(Throwable value) {
                logger.error("MQTT client #{} connect onFailure", clientID, value);
            }
        });

        logger.info("MQTT client #{} thread finished", clientID);
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public void start() {
        thread.start();
    }

    /**
     * Kills the connection without waiting for the outcome, then drops both references. A repeated
     * call finds the null field and only logs a warning.
     */
    public void stop() {
        if (callbackConnection == null) {
            logger.warn("null callbackConnection");
            return;
        }
        callbackConnection.kill(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                logger.info("MQTT client #{} kill onSuccess", clientID);
            }

            @Override
            public void onFailure(Throwable value) {
                logger.error("MQTT client #{} kill onFailure", clientID, value);
            }
        });
        // With the field cleared, later send() calls log and skip instead of publishing on a
        // killed connection.
        callbackConnection = null;
        mqtt = null;
    }

    void send(String topic, byte[] msg, QoS qos) {
        // Reads the field once, so the null check and the publish use the same reference even if
        // stop() clears the field in between.
        final CallbackConnection localConn = callbackConnection;
        if (localConn != null && isCallbackConnected) {
            localConn.publish(topic, msg, qos, false, new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                }

                @Override
                public void onFailure(Throwable value) {
                    logger.error("Send message hit an error!", value);
                }
            });
        } else {
            logger.info("MQTT send Message failed! localConn:{},isCallbackConnected:{}", localConn, isCallbackConnected);
        }
    }

    /**
     * True only for exactly 3 bytes: the no-encryption protocol version, then the type and then
     * the version of the AuthChallengeResponse op code.
     */
    private static boolean isChallengeACK(byte[] payload) {
        if (payload.length != 3) {
            return false;
        }

        if (payload[0] != ProtocolVersion.NO_ENCRYPTION.value
                || payload[1] != OpCode.AuthChallengeResponse.getType()
                || payload[2] != OpCode.AuthChallengeResponse.getVersion()) {
            return false;
        }

        return true;
    }

    /**
     * Reads the frame, in this code's order, as: protocol version (1 byte), IV (16 bytes), a
     * device ID string in the server variant only, a variable-length payload length, the AES
     * payload, and a 20-byte HMAC-SHA1 over everything before it. Returns the version byte
     * followed by the plaintext, or null if the service is gone. Needs at least 20 bytes, which
     * onPublish ensures.
     */
    private byte[] decryptedMessage(byte[] data) throws Exception {
        MqttService mqttService = this.mqttService.get();
        if (mqttService == null) {
            logger.error("MQTT Service destroyed");
            return null;
        }

        Pair<byte[], byte[]> aesKeyAndHmacKey = mqttService.getAesKeyAndHmacKey();
        if (aesKeyAndHmacKey == null) {
            throw new Exception("no valid key!");
        }

        byte[] aes_sk = aesKeyAndHmacKey.first;
        byte[] hmac_sk = aesKeyAndHmacKey.second;
        byte[] hmacData = new byte[data.length - 20];

        // protocol_version(1byte) { device_id(Variable Header) } + iv(16bytes)   + payload_len(VBI)  + payload_data(length 不定) + hmac_sign(20bytes)
        byte protocol_version = data[0];
        if (protocol_version != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_DEVICE.value
                && protocol_version != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value) {
            logger.error("Unknow protocol version:{}", protocol_version);
            throw new Exception("no valid protocol_version");
        }

        //hmac_sign = HmacSHA1(hmac_sk, data - hmac_sign_len)
        byte[] sign = new byte[20];
        // For a 60-byte frame, bytes 0 to 39 are signed and bytes 40 to 59 are the expected
        // signature. The frame is rejected unless HMAC-SHA1 of the first part with hmac_sk equals
        // them.
        System.arraycopy(data, 0, hmacData, 0, data.length - 20);
        System.arraycopy(data, data.length - 20, sign, 0, 20);
        byte[] hmacSha1 = SecurityUtils.hmacSha1(hmacData, hmac_sk);
        if (!Arrays.equals(sign, hmacSha1)) {
            logger.error("hmacSha1 failed,data:{}", data);
            throw new Exception("hmacSha1 failed");
        }

        byte[] iv = new byte[16];
        // The IV follows the version byte at offsets 1 to 16, so reading resumes at offset 17.
        System.arraycopy(data, 1, iv, 0, iv.length);
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.position(17);
        if (protocol_version == ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value) {
            String deviceId = XQCodec.decodeString(byteBuffer);
            logger.info("deviceId:", deviceId);
        }

        //aesOutDataLen = Variable Byte Integer包含的长度
        int aesOutDataLen = XQCodec.decodeLength(byteBuffer);
        // The length may not exceed the bytes left in the buffer, which keeps the copy below
        // inside the array.
        if (aesOutDataLen < 0 || aesOutDataLen > byteBuffer.remaining()) {
            logger.error("Invalid payload length:{}", aesOutDataLen);
            throw new Exception("invalid payload length");
        }
        byte[] aesEncryptedData = new byte[aesOutDataLen];
        System.arraycopy(byteBuffer.array(), byteBuffer.position(), aesEncryptedData, 0, aesEncryptedData.length);
        //aesDecryptedData = AES_DECRYPTION(aes_sk，iv,aesEncryptedData)
        byte[] aesDecryptedData = SecurityUtils.aesDecrypt(aesEncryptedData, aes_sk, iv);
        //构造出 Protocol version + aesDecryptedData
        byte[] tmpResult = new byte[aesDecryptedData.length + 1];
        // The version byte stays in front of the plaintext. For example, 32 decrypted bytes give a
        // 33-byte result for XQCodecs to decode.
        System.arraycopy(data, 0, tmpResult, 0, 1);
        System.arraycopy(aesDecryptedData, 0, tmpResult, 1, aesDecryptedData.length);

        return tmpResult;
    }
}
