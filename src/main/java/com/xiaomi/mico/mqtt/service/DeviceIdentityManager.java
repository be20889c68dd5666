/*
 * Keeps this device's MQTT identity and related settings in the private "mqtt" SharedPreferences
 * file, and talks to the registration server through Retrofit clients. registerDevice creates a
 * random device ID and channel secret on first use and refreshes the cached device info. It then
 * sends the secret wrapped with RSA, together with the device info encrypted with AES and
 * authenticated with an HMAC. identifyDevice runs registration first and then builds a signed
 * identity blob from the stored pair, while forceRefreshAiServiceToken and uploadMiotToken use the
 * stored pair to build their API clients. Every getter reads the preferences file on each call, so
 * values written by any setter are seen right away, and clearIdentity wipes the whole file.
 */
package com.xiaomi.mico.mqtt.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.common.base.Function;
import com.xiaomi.mico.androidmqtt.codec.OpCode;
import com.xiaomi.mico.androidmqtt.codec.ProtocolVersion;
import com.xiaomi.mico.androidmqtt.codec.XQCodec;
import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;
import com.xiaomi.mico.mqtt.service.api.MicoAPIUtils;
import com.xiaomi.mico.mqtt.service.api.RegisterDeviceAPI;
import com.xiaomi.mico.mqtt.service.utils.SecurityUtils;
import com.xiaomi.mico.mqtt.service.utils.XQUuidUtils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no cached copies of its own: every value lives in the "mqtt" preferences file of
 * mqttService, so all reads and writes go through that shared file.
 */
public class DeviceIdentityManager implements MqttModule.DeviceIdentityManagerInterface {


    /**
     * Keys for server-issued values in the "mqtt" file; the broker port is stored as a string, and
     * the token time is stored as seconds.
     */
    private static final String SP_KEY_AISERVICE_TOKEN = "ai_service_token";
    private static final String SP_KEY_AISERVICE_EXPIRESIN = "ai_service_expires_in";
    private static final String SP_KEY_AISERVICE_TOKEN_TIME = "ai_service_token_time";
    private static final String SP_KEY_SUPER_ADMIN = "super_admin";
    private static final String SP_KEY_BROKER_HOST = "broker_host";
    private static final String SP_KEY_BROKER_PORT = "broker_port";

    /**
     * Device ID and channel secret are written and read as one pair; an empty or missing value for
     * either makes the whole pair count as absent.
     */
    private static final String SP_KEY_DEVICE_ID = "device_id";
    private static final String SP_KEY_CHANNEL_SECRET = "channel_secret";
    private static final String SP_KEY_IS_ALLOW_ONLINE = "is_allow_online";

    /**
     * These keys double as the JSON field names that setDeviceInfo reads and
     * setSharedPreferencesDeviceInfo writes.
     */
    private static final String SP_KEY_SN = "sn";
    private static final String SP_KEY_HARDWARE = "hardware";
    private static final String SP_KEY_ROM_VERSION = "rom_version";
    private static final String SP_KEY_ROM_CHANNEL = "rom_channel";
    private static final String SP_KEY_MAC = "mac";
    private static final String SP_KEY_COUNTRY_CODE = "country_code";
    private static final String SP_KEY_MIOT_DID = "miot_did";
    private static final String SP_KEY_LOCALE = "locale";
    private static final String SP_KEY_BSSID = "bssid";
    private static final String SP_KEY_MI_BRAIN_LEVEL = "mi_brain_level";

    private static final Logger logger = LoggerFactory.getLogger(DeviceIdentityManager.class);

    /**
     * mqttService supplies the preferences file, the device service and the message processor;
     * deviceInfo supplies the field values sent at registration.
     */
    @Inject
    public DeviceIdentityManager(MqttService mqttService, DeviceInfoInterface deviceInfo) {
        this.mqttService = mqttService;
        this.deviceInfo = deviceInfo;
    }


    @Override
    public Pair<String, String> getBrokerHostAndPort() {
        // getAll returns raw stored objects, so the casts below rely on setBrokerHostAndPort
        // having stored both values as strings; a value of another type would throw
        // ClassCastException.
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        String brokerHost = (String) map.get(SP_KEY_BROKER_HOST);
        String brokerPort = (String) map.get(SP_KEY_BROKER_PORT);
        // Returns null unless both parts are non-empty, so callers never get a half-filled pair.
        if (TextUtils.isEmpty(brokerHost) || TextUtils.isEmpty(brokerPort)) {
            return null;
        } else {
            return Pair.create(brokerHost, brokerPort);
        }
    }

    @Override
    public void setBrokerHostAndPort(String brokerHost, String brokerPort) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_BROKER_HOST, brokerHost);
        editor.putString(SP_KEY_BROKER_PORT, brokerPort);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after already sees the new values.
        editor.apply();
    }

    @Override
    public void setSuperAdmin(Long userId) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // userId must be non-null, because putLong unboxes it.
        editor.putLong(SP_KEY_SUPER_ADMIN, userId);
        editor.apply();
    }

    @Override
    public Long getSuperAdmin() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        // Null when no super admin was ever stored; registerDevice treats both null and -1 as
        // having no super admin.
        return (Long) map.get(SP_KEY_SUPER_ADMIN);
    }

    @Override
    public Triple<String, Long, Long> getAIServiceToken() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        String token = (String) map.get(SP_KEY_AISERVICE_TOKEN);
        Long expiresIn = (Long) map.get(SP_KEY_AISERVICE_EXPIRESIN);
        Long tokenTime = (Long) map.get(SP_KEY_AISERVICE_TOKEN_TIME);
        // All three values must be present, otherwise the method returns null rather than a
        // partial triple.
        if (TextUtils.isEmpty(token) || expiresIn == null || tokenTime == null) {
            return null;
        } else {
            // Element order is token, tokenTime, expiresIn, which is not the same as the setter's
            // argument order (token, expiresIn, tokenTime).
            return new MutableTriple<>(token, tokenTime, expiresIn);
        }
    }

    @Override
    public void setAIServiceToken(String token, Long expiresIn, Long tokenTime) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_AISERVICE_TOKEN, token);
        // Both Long arguments must be non-null, because putLong unboxes them.
        editor.putLong(SP_KEY_AISERVICE_EXPIRESIN, expiresIn);
        editor.putLong(SP_KEY_AISERVICE_TOKEN_TIME, tokenTime);
        editor.apply();
    }


    @Override
    public void forceRefreshAiServiceToken(final Function<String, String> callback) {
        final Pair<String, String> deviceIDAndChannelSecret = getDeviceIDAndChannelSecret();
        if (deviceIDAndChannelSecret == null || TextUtils.isEmpty(deviceIDAndChannelSecret.first) || TextUtils.isEmpty(deviceIDAndChannelSecret.second)) {
            logger.warn("updateAIServiceToken DeviceId or channelSecret is null,params:{}", deviceIDAndChannelSecret);
            // Every failure path hands the callback an empty string, so callers tell success from
            // failure by whether the token is empty.
            callback.apply("");
            return;
        }
        //get aiServicetoken from server
        RegisterDeviceAPI registerDeviceAPI = MicoAPIUtils.deviceAPIwithCookie(deviceIDAndChannelSecret.first, deviceIDAndChannelSecret.second);
        // The client is built from the stored device ID and channel secret; the response body
        // comes back as a raw string.
        Call<String> call = registerDeviceAPI.getAIServiceToken();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.info("getAIServiceToken: {}", response);
                // trimToEmpty turns a null body into "", so the length log cannot throw; an empty
                // body then fails JSON parsing and ends in the catch below.
                String result = StringUtils.trimToEmpty(response.body());
                logger.info("updateAIServiceToken getAIServiceToken, body length:{}", result.length());
                // The HTTP status is checked before the body is parsed, so error pages are never
                // parsed as JSON.
                if (response.code() != 200) {
                    logger.error("getAIServiceToken hit an error,response:{}", response);
                    callback.apply("");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        logger.error("getAIServiceToken return error,response:{}", response);
                        callback.apply("");
                        return;
                    }
                    // The data field is read as a string and parsed again as JSON to reach
                    // expiresIn and token.
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    Long expiresIn = dataObj.getLong("expiresIn");
                    // Token time is kept in whole seconds, e.g. 12345678 ms becomes 12345.
                    Long tokenTime = System.currentTimeMillis() / 1000;
                    String token = dataObj.getString("token");
                    // The token is stored before the callback runs, so a caller that reads
                    // getAIServiceToken inside the callback already sees the new token.
                    setAIServiceToken(token, expiresIn, tokenTime);
                    callback.apply(token);
                } catch (JSONException e) {
                    logger.error("Hit an error! body: {}", result, e);
                    callback.apply("");
                    return;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.error("Hit an error!", t);
                // Network or conversion failures also report an empty token.
                callback.apply("");
            }
        });
    }

    @Override
    public void identifyDevice(Function<String, Void> callback) {
        logger.info("identifyDevice, then registerDevice.");
        // Registration runs on every identify call, so each call makes a server round trip before
        // any identity is produced.
        registerDevice(new Function<Boolean, Void>() {
            @Override
            public Void apply(Boolean isSuccessful) {
                if (!isSuccessful) {
                    logger.error("register device failed");
                    // A failed registration gives the callback an empty string.
                    callback.apply("");
                    return null;
                }

                try {
                    // Reads the pair back from preferences; registration stores it before sending
                    // any request.
                    Pair<String, String> deviceIDAndChannelSecret = getDeviceIDAndChannelSecret();
                    String deviceID = deviceIDAndChannelSecret.first;
                    String channelSecret = deviceIDAndChannelSecret.second;
                    byte[] channelSecretBytes = new byte[16];
                    // Only the first 16 bytes of the UTF-8 secret text key the HMAC; a generated
                    // secret is 44 Base64 characters (32 random bytes form 11 groups of 3 bytes,
                    // each group padded to 4 characters), so the copy fits.
                    System.arraycopy(channelSecret.getBytes(Charsets.UTF_8), 0, channelSecretBytes, 0, 16);
                    Key hmacKey = new SecretKeySpec(channelSecretBytes, "HmacSHA1");
                    Mac macCipher = Mac.getInstance("HmacSHA1");
                    macCipher.init(hmacKey);
                    // HMAC-SHA1 over the device ID text gives 20 bytes.
                    byte[] hmac = macCipher.doFinal(deviceID.getBytes(Charsets.UTF_8));

                    JSONObject identifyJson = new JSONObject();
                    identifyJson.put("deviceID", deviceID);
                    identifyJson.put("hmac", Base64.encodeToString(hmac, Base64.NO_WRAP));
                    // The callback receives Base64 without line breaks of the JSON
                    // {"deviceID":..., "hmac":...}, where hmac is itself Base64 encoded.
                    callback.apply(Base64.encodeToString(identifyJson.toString().getBytes(Charsets.UTF_8), Base64.NO_WRAP));
                } catch (Exception t) {
                    logger.error("Hit an error!", t);
                }
                return null;
            }
        });
    }

    @Override
    public void registerDevice(final Function<Boolean, Void> callback) {
        // First run, or after the pair was blanked: a lowercase random UUID and a 32-byte random
        // secret are generated and stored before anything reads them.
        if (getDeviceIDAndChannelSecret() == null) {
            logger.info("generate a new device id & secret");
            String deviceID = generateDeviceID();
            byte[] genChannelSecretBytes = generateChannelSecret();
            // The secret that is stored and used from here on is this Base64 text, not the raw
            // random bytes.
            String channelSecret = Base64.encodeToString(genChannelSecretBytes, Base64.NO_WRAP);
            setDeviceIDAndChannelSecret(deviceID, channelSecret);
        }
        // Read back from preferences; apply has already updated the in-memory copy, so a newly
        // generated pair is visible here.
        final Pair<String, String> deviceIDAndChannelSecret = getDeviceIDAndChannelSecret();
        final String deviceID = deviceIDAndChannelSecret.first;
        final String channelSecret = deviceIDAndChannelSecret.second;
        //先同步deviceInfo
        setSharedPreferencesDeviceInfo();
        // Fields of the encrypted payload; the five image versions and hardwareCode are fixed
        // strings, while the rest come from deviceInfo and the stored pair.
        final JSONObject deviceInfoJson = new JSONObject();
        try {
            byte[] deviceInfoBytes;
            byte[] iv16bytes;
            logger.debug("deviceInfo,deviceId:{},SN:{},mac:{},romVersion:{},channel:{},hardwareVersion:{},bssid:{},locale:{},countryCode:{},miotDid:{}"
                    , deviceID
                    , deviceInfo.getSN()
                    , deviceInfo.getMAC(), deviceInfo.getROMVersion(), deviceInfo.getROMChannel(), deviceInfo.getHardware(), deviceInfo.getBssid(), deviceInfo.getLocale(), deviceInfo.getCountryCode(), deviceInfo.getMiotDID()
            );
            String hardwareVersion = deviceInfo.getHardware();
            deviceInfoJson.put("id", deviceID);
            deviceInfoJson.put("secret", channelSecret);
            deviceInfoJson.put("serial", deviceInfo.getSN());
            deviceInfoJson.put("mac", deviceInfo.getMAC());
            deviceInfoJson.put("romVersion", deviceInfo.getROMVersion());
            deviceInfoJson.put("channel", deviceInfo.getROMChannel());
            deviceInfoJson.put("countryCode", deviceInfo.getCountryCode());
            deviceInfoJson.put("hardwareVersion", hardwareVersion);
            deviceInfoJson.put("cfe", "0.0.1");
            deviceInfoJson.put("linux", "0.0.1");
            deviceInfoJson.put("ramfs", "0.0.1");
            deviceInfoJson.put("sqafs", "0.0.1");
            deviceInfoJson.put("rootfs", "0.0.1");
            deviceInfoJson.put("hardwareCode", "Ver.A");

            // Plain payload layout: the type and version of OpCode.PushV1, followed by the UTF-8
            // JSON text.
            DataByteArrayOutputStream registerJsonData = new DataByteArrayOutputStream();
            registerJsonData.write(OpCode.PushV1.getType());
            registerJsonData.write(OpCode.PushV1.getVersion());
            registerJsonData.write(deviceInfoJson.toString().getBytes(Charsets.UTF_8));
            deviceInfoBytes = registerJsonData.toBuffer().toByteArray();

            // encrypt the channel secret with server's RSA public key
            PublicKey serverPublicKey = getServerPublicKey();
            // RSA with OAEP padding (SHA-1 and MGF1) wraps the full Base64 secret text, so the
            // server can recover the key needed for the AES part.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, serverPublicKey);
            byte[] rsaSecretData = rsaCipher.doFinal(channelSecret.getBytes(Charsets.UTF_8));

            // encrypt the device info with channel secret key
            iv16bytes = RandomUtils.nextBytes(16);
            // The outer frame starts fresh: protocol version marker, then the 16 random IV bytes,
            // then the RSA block.
            registerJsonData = new DataByteArrayOutputStream();
            registerJsonData.write(ProtocolVersion.SERVER_KEY_ENCRYPTION.value);
            registerJsonData.write(iv16bytes);
            registerJsonData.write(rsaSecretData);

            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] channelSecretBytes = new byte[16];
            // The AES-128 key is the first 16 bytes of the secret text, the same bytes that key
            // the HMAC in identifyDevice.
            System.arraycopy(channelSecret.getBytes(Charsets.UTF_8), 0, channelSecretBytes, 0, 16);

            Key aesKey = new SecretKeySpec(channelSecretBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(iv16bytes);
            // CBC with PKCS5 padding rounds up to a whole block, e.g. a 100-byte payload encrypts
            // to 112 bytes; a new random IV is used on every call.
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);
            byte[] encodedData = aesCipher.doFinal(deviceInfoBytes);
            // The AES ciphertext is appended to the frame through XQCodec.encodeByteArray, after
            // the version, the IV and the RSA block.
            XQCodec.encodeByteArray(registerJsonData, encodedData);

            //hmac
            Mac macCipher = Mac.getInstance("HmacSHA1");
            // Unlike the AES key and the signature key, the authenticator is keyed with the full
            // secret text rather than its first 16 bytes.
            SecretKey macKey = new SecretKeySpec(channelSecret.getBytes(Charsets.UTF_8), "HmacSHA1");
            macCipher.init(macKey);
            // The MAC covers every frame byte written so far; its 20 bytes are appended last, so
            // they sit at the fixed end of the frame.
            byte[] hmac = macCipher.doFinal(registerJsonData.toBuffer().toByteArray());
            registerJsonData.write(hmac); //authenticator

            // The whole frame is sent as Base64 without line breaks.
            final String registerJson = Base64.encodeToString(registerJsonData.toBuffer().toByteArray(), Base64.NO_WRAP);
            //register to server
            final String nonce = XQUuidUtils.genUUID();
            // The signature covers "deviceID/SN/nonce" with a nonce generated per call. It is keyed
            // with the first 16 bytes of the secret text.
            final String sData = deviceID + "/" + deviceInfo.getSN() + "/" + nonce;
            // The copy needs at least 16 bytes of secret text; otherwise arraycopy throws and the
            // outer catch reports false without sending anything.
            byte[] signKeyBytes = new byte[16];
            System.arraycopy(channelSecret.getBytes(Charsets.UTF_8), 0, signKeyBytes, 0, 16);
            final byte[] signature = SecurityUtils.hmacSha1(sData.getBytes(Charsets.UTF_8), signKeyBytes);
            final String sigExtra = Base64.encodeToString(signature, Base64.NO_WRAP);

            // Extras come from deviceInfo. Null or unparsable JSON leaves every extra null, and
            // keys missing from valid JSON give empty strings through optString.
            String jsonExtra = deviceInfo.getRegisterJsonExtras();
            final RegisterExtras registerExtraObj = new RegisterExtras(jsonExtra);
            logger.info("Start registerDevice! cmei {}, cuei {}, ctei {}, sessionId {}", registerExtraObj.cmei,
                    registerExtraObj.cuei, registerExtraObj.ctei, registerExtraObj.sessionId);

            RegisterDeviceAPI registerDeviceAPI = MicoAPIUtils.registerDeviceAPI();
            // The plain device fields, nonce and signature are sent beside the encrypted blob; the
            // nonce is new on each call, including the re-register retry.
            Call<String> call = registerDeviceAPI.register(registerJson,
                    deviceID,
                    deviceInfo.getSN(),
                    deviceInfo.getHardware(),
                    deviceInfo.getMAC(),
                    deviceInfo.getBssid(),
                    deviceInfo.getROMVersion(),
                    deviceInfo.getROMChannel(),
                    deviceInfo.getCountryCode(),
                    deviceInfo.getLocale(),
                    deviceInfo.getMiotDID(),
                    registerExtraObj.cmei,
                    registerExtraObj.cuei,
                    registerExtraObj.ctei,
                    registerExtraObj.sessionId,
                    nonce,
                    sigExtra
            );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    logger.info("registerDevice: {}", response);
                    try {
                        // A non-200 status fails at once, without reading the body.
                        int code = response.code();
                        if (code != 200) {
                            logger.error("registerDevice failed with code:{}", code);
                            callback.apply(false);
                            return;
                        }
                        String result = response.body();
                        logger.info("RegisterDeviceAPI result:{}", result);
                        final JSONObject resultJson = new JSONObject(result);
                        // The code is compared as text; optString turns a numeric 0 into "0", so
                        // both numeric and string codes match.
                        String resultCode = resultJson.optString("code", null);
                        if ("0".equals(resultCode)) {
                            logger.info("Device registration successful. device id: {}", deviceID);
                            callback.apply(true);
                            return;
                        }
                        if ("3020".equals(resultCode)) {
                            logger.error("Duplicated device! device id: {}", deviceID);
                            //设备已经在其他帐号下注册了
                            //如果本身没有super admin，则账号恢复出厂
                            Long superAdmin = getSuperAdmin();
                            // With no super admin (null or -1), the stored pair is blanked and
                            // registration runs again with the same callback. The empty strings
                            // make getDeviceIDAndChannelSecret return null, so the retry generates
                            // a new ID and secret.
                            if (superAdmin == null || superAdmin == -1L) {
                                setDeviceIDAndChannelSecret("", "");//清空重新注册
                                registerDevice(callback);
                                return;
                            }

                            logger.info("Duplicated device, processSyncAdminStatusRequest");
                            // When a super admin is known, the admin state is synced through the
                            // message processor instead, and the callback still reports false.
                            mqttService.getMessageProcessor().processSyncAdminStatusRequest();
                            callback.apply(false);
                            return;
                        }
                        // Any other code, or a missing code, counts as failure.
                        logger.error("Failed to register device: {}", result);
                        callback.apply(false);
                    } catch (Exception e) {
                        // JSON parse errors in the body end here as false.
                        logger.error("Hit an error!", e);
                        callback.apply(false);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    //注册失败直接退出
                    logger.error("Hit an error", t);
                    // Network or conversion failures report false.
                    callback.apply(false);
                }
            });
        } catch (Exception t) {
            // Errors while building, encrypting or signing the payload report false, and no
            // request is sent.
            logger.error("Hit an error!", t);
            callback.apply(false);
        }
    }


    @Override
    public void uploadMiotToken(long userID, String miotToken, String sessionId, final Function<Boolean, String> callback) {
        logger.info("uploadMiotToken, userID:{}, sessionId:{} ", userID, sessionId);
        final Pair<String, String> deviceIDAndChannelSecret = getDeviceIDAndChannelSecret();
        // A non-null pair always has both fields non-empty, so only a stored identity is needed
        // before uploading.
        if (deviceIDAndChannelSecret == null || TextUtils.isEmpty(deviceIDAndChannelSecret.first)) {
            logger.warn("uploadMiotToken DeviceId is null,params:{}", deviceIDAndChannelSecret);
            callback.apply(false);
            return;
        }
        //upload miot token to server
        RegisterDeviceAPI registerDeviceAPI = MicoAPIUtils.deviceAPIwithCookie(deviceIDAndChannelSecret.first, deviceIDAndChannelSecret.second);
        // The client is built from the stored device ID and secret, as in
        // forceRefreshAiServiceToken.
        Call<String> call = registerDeviceAPI.uploadMiotToken(userID, miotToken, sessionId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.info("uploadMiotToken: {}", response);
                String result = StringUtils.trimToEmpty(response.body());
                logger.warn("uploadMiotToken result:{}", result);
                // The status is checked before parsing; a null body has already been turned into
                // "" above.
                if (response.code() != 200) {
                    logger.error("uploadMiotToken hit an error,response:{}", response);
                    callback.apply(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        logger.error("uploadMiotToken return error,response:{}", response);
                        callback.apply(false);
                        return;
                    }
                    // True only when the HTTP status is 200 and the JSON code is 0.
                    callback.apply(true);
                } catch (JSONException e) {
                    logger.error("Hit an error! body: {}", result, e);
                    callback.apply(false);
                    return;
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.error("Hit an error!", t);
                callback.apply(false);
            }
        });
    }


    @Override
    public Pair<String, String> getDeviceIDAndChannelSecret() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        String deviceID = (String) map.get(SP_KEY_DEVICE_ID);
        String channelSecret = (String) map.get(SP_KEY_CHANNEL_SECRET);
        // Either value being empty makes the pair absent, which is how blanking it with "" forces
        // registerDevice to create a new one.
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(channelSecret)) {
            logger.info("getDeviceIDAndChannelSecret is null,deviceID:{},channelSecret empty:{}", deviceID, TextUtils.isEmpty(channelSecret));
            return null;
        } else {
            return Pair.create(deviceID, channelSecret);
        }
    }

    /**
     * Accepts empty strings, which the getter then treats as no identity; registerDevice relies on
     * this to start over.
     */
    private void setDeviceIDAndChannelSecret(String deviceID, String channelSecret) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_DEVICE_ID, deviceID);
        editor.putString(SP_KEY_CHANNEL_SECRET, channelSecret);
        editor.apply();
    }

    @Override
    public void clearIdentity() {
        logger.info("MQTT client clearIdentity ");
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in the "mqtt" file, including broker, token, super admin,
        // allow-online flag and device info, not only the ID and secret.
        editor.clear();
        editor.apply();
    }

    @Override
    public void setIsAllowOnline(boolean isAllowOnline) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_IS_ALLOW_ONLINE, isAllowOnline);
        editor.apply();
    }

    @Override
    public Boolean getIsAllowOnline() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        Boolean isAllowOnline = (Boolean) map.get(SP_KEY_IS_ALLOW_ONLINE);
        // An unset flag counts as allowed, so a fresh install or a cleared file reports true.
        if (isAllowOnline == null) {
            isAllowOnline = true;
        }
        return isAllowOnline;
    }

    @Override
    public boolean setDeviceInfo(String deviceInfo) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_SN, ""))) {
                logger.info("sn:{}", jsonObject.optString(SP_KEY_SN, ""));
                editor.putString(SP_KEY_SN, jsonObject.optString(SP_KEY_SN, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_HARDWARE, ""))) {
                editor.putString(SP_KEY_HARDWARE, jsonObject.optString(SP_KEY_HARDWARE, ""));
            }
            // With a null default, an absent key gives isNotEmpty(null), which is false, the same
            // outcome as the "" default used elsewhere.
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_ROM_VERSION, null))) {
                editor.putString(SP_KEY_ROM_VERSION, jsonObject.optString(SP_KEY_ROM_VERSION, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_ROM_CHANNEL, null))) {
                editor.putString(SP_KEY_ROM_CHANNEL, jsonObject.optString(SP_KEY_ROM_CHANNEL, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_MAC, ""))) {
                editor.putString(SP_KEY_MAC, jsonObject.optString(SP_KEY_MAC, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_COUNTRY_CODE, ""))) {
                editor.putString(SP_KEY_COUNTRY_CODE, jsonObject.optString(SP_KEY_COUNTRY_CODE, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_MIOT_DID, ""))) {
                editor.putString(SP_KEY_MIOT_DID, jsonObject.optString(SP_KEY_MIOT_DID, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_LOCALE, ""))) {
                editor.putString(SP_KEY_LOCALE, jsonObject.optString(SP_KEY_LOCALE, ""));
            }
            if (StringUtils.isNotEmpty(jsonObject.optString(SP_KEY_BSSID, ""))) {
                editor.putString(SP_KEY_BSSID, jsonObject.optString(SP_KEY_BSSID, ""));
            }
            String mi_brain_level = jsonObject.optString(SP_KEY_MI_BRAIN_LEVEL, "");
            // Compared case-insensitively with the stored level. E.g. stored "A" and new "a" cause
            // no reset; stored "A" and new "" reset the API URL, yet "A" stays stored because
            // empty values are not written.
            if (!StringUtils.equalsIgnoreCase(getMIBrainLevel(), mi_brain_level)) {
                MicoAPIUtils.resetMicoApiUrl(mi_brain_level);
            }
            if (StringUtils.isNotEmpty(mi_brain_level)) {
                editor.putString(SP_KEY_MI_BRAIN_LEVEL, mi_brain_level);
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, returns before apply, so none of the queued
            // edits reach the preferences.
            logger.error("Set DeviceInfo hit an error,deviceInfo:{}", deviceInfo, e);
            return false;
        }
        editor.apply();
        return true;
    }


    @Override
    public String getSN() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        // Getters return "" for absent values, never null, and strip surrounding whitespace.
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_SN));
    }

    @Override
    public String getHardware() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_HARDWARE));
    }

    @Override
    public String getROMVersion() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_ROM_VERSION));
    }

    @Override
    public String getROMChannel() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_ROM_CHANNEL));
    }

    @Override
    public String getMAC() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_MAC));
    }

    @Override
    public String getCountryCode() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_COUNTRY_CODE));
    }

    @Override
    public String getMiotDID() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_MIOT_DID));
    }

    @Override
    public String getLocale() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_LOCALE));
    }

    @Override
    public String getBssid() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_BSSID));
    }

    @Override
    public String getMIBrainLevel() {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        return StringUtils.trimToEmpty((String) sp.getAll().get(SP_KEY_MI_BRAIN_LEVEL));
    }

    @Override
    public String getRegisterJsonExtra() {
        // Always null; registerDevice reads its extras from deviceInfo.getRegisterJsonExtras
        // instead.
        return null;
    }

    /**
     * Parsed view of the register extras JSON; registerDevice sends cmei, cuei, ctei and sessionId
     * from it.
     */
    private static class RegisterExtras {
        static final String IS_CMCC = "isCmcc";
        static final String CMEI = "cmei";
        static final String IS_CU = "isCu";
        static final String CUEI = "cuei";
        static final String IS_CT = "isCt";
        static final String CTEI = "ctei";
        static final String SESSION_ID = "sessionId";
        boolean isCmcc;
        String cmei;
        boolean isCu;
        String cuei;
        boolean isCt;
        String ctei;
        String sessionId;


        RegisterExtras(String jsonExtra) {
            // Null input leaves every boolean false and every string null.
            if (jsonExtra == null) {
                return;
            }
            try {
                final JSONObject jsonObject = new JSONObject(jsonExtra);
                // optBoolean gives false when a key is missing or holds no boolean-like value;
                // optString gives "" when a key is missing.
                isCmcc = jsonObject.optBoolean(IS_CMCC);
                cmei = jsonObject.optString(CMEI);
                isCu = jsonObject.optBoolean(IS_CU);
                cuei = jsonObject.optString(CUEI);
                isCt = jsonObject.optBoolean(IS_CT);
                ctei = jsonObject.optString(CTEI);
                sessionId = jsonObject.optString(SESSION_ID);
            } catch (JSONException e) {
                logger.error("failed to parse register extra json %s", jsonExtra);
            }
        }

        public boolean isCmcc() {
            return isCmcc;
        }

        public String getCmei() {
            return cmei;
        }

        public boolean isCu() {
            return isCu;
        }

        public String getCuei() {
            return cuei;
        }

        public boolean isCt() {
            return isCt;
        }

        public String getCtei() {
            return ctei;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    private static String generateDeviceID() {
        // Random UUID text of 36 characters, hyphens included.
        return StringUtils.lowerCase(UUID.randomUUID().toString());
    }

    private static byte[] generateChannelSecret() {
        byte[] channelSecretBytes = new byte[32];
        // 32 bytes from SecureRandom; Base64 turns them into the 44-character secret text.
        new SecureRandom().nextBytes(channelSecretBytes);
        return channelSecretBytes;
    }

    /**
     * Builds the server RSA public key on each call from a fixed modulus and the exponent 65537.
     */
    private static PublicKey getServerPublicKey() throws GeneralSecurityException {
        final BigInteger modulus = new BigInteger("24988170331459659271325302279242850351136031387708233188566901346461662620520416017841442898412712896107044527454292644504110955912308475543832954938273271162306551824062556584027132116897070758141723634801241843748480176463443782095360037313412618614395513673073980584827675464796666960873153672573691677690745603370174072804041713625894395457543591018288132545764239277699414471409956574687401606047186161011063767740897396090530404955796205926277652991403321908794901943680919337659165220046016481228577241469134757646739499010698127623056328419650263966256267184740942566271055046924018647738194339869534227359481");
        final BigInteger exponent = new BigInteger("65537");

        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }


    /**
     * Pulls the current values from the device service and passes them through setDeviceInfo, so
     * its empty-value filter and level check apply; country code is not included, so the stored
     * one is kept.
     */
    private void setSharedPreferencesDeviceInfo() {
        try {
            IMicoDeviceServiceInterface deviceModule = mqttService.getMicoDeviceService();
            // Without a device service, nothing is written and the stored values stay as they
            // were.
            if (deviceModule == null) {
                logger.error("micoDeviceService is null!");
                return;
            }
            JSONObject json = new JSONObject();
            json.put(SP_KEY_SN, deviceModule.getSN());
            json.put(SP_KEY_HARDWARE, deviceModule.getHardware());
            json.put(SP_KEY_ROM_VERSION, deviceModule.getROMVersion());
            json.put(SP_KEY_ROM_CHANNEL, deviceModule.getROMChannel());
            json.put(SP_KEY_MAC, deviceModule.getMAC());
            json.put(SP_KEY_MIOT_DID, deviceModule.getMiotDID());
            json.put(SP_KEY_LOCALE, deviceModule.getLocale());
            json.put(SP_KEY_BSSID, deviceModule.getBssid());
            json.put(SP_KEY_MI_BRAIN_LEVEL, deviceModule.getMIBrainLevel());
            logger.debug("setSharedPreferencesDeviceInfo, deviceInfo:{}", json);

            // The boolean result is ignored; failures are only logged by setDeviceInfo.
            setDeviceInfo(json.toString());
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
    }
    /**
     * Set once in the constructor; mqttService is the only path to the preferences file.
     */
    private MqttService mqttService;
    private DeviceInfoInterface deviceInfo;
}
