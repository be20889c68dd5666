/*
 * Takes decoded messages from the MQTT layer, routes server requests to a handler chosen by URI,
 * and sends each reply back as an encrypted, HMAC-signed frame. Several handlers relay the request
 * to the device service held by mqttService and store the result on the message with setResponse.
 * sendResponse then reads that stored response, so a handler must set it before calling
 * sendResponse. Admin-status sync and unbinding share the super-admin ID kept by the identity
 * manager, where -1 means no bound admin. Every reply uses the same protocol version, which also
 * puts the device ID into the frame header.
 */
package com.xiaomi.mico.mqtt.service;

import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.xiaomi.mico.androidmqtt.codec.DeviceInfoAck;
import com.xiaomi.mico.androidmqtt.codec.OpCode;
import com.xiaomi.mico.androidmqtt.codec.ProtocolVersion;
import com.xiaomi.mico.androidmqtt.codec.XQCodec;
import com.xiaomi.mico.androidmqtt.codec.XQHttpRequestToDevice;
import com.xiaomi.mico.androidmqtt.codec.XQMessage;
import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;
import com.xiaomi.mico.device.service.iface.IUbusRelayCallback;
import com.xiaomi.mico.mqtt.service.api.MicoAPIUtils;
import com.xiaomi.mico.mqtt.service.api.RegisterDeviceAPI;
import com.xiaomi.mico.mqtt.service.utils.ResponseCode;
import com.xiaomi.mico.mqtt.service.utils.ResponseUtils;
import com.xiaomi.mico.mqtt.service.utils.SecurityUtils;
import com.xiaomi.mico.mqtt.service.utils.StringZlibUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.fusesource.mqtt.client.QoS;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the processor interface from MqttModule. Apart from the logger and service it holds
 * no state of its own: each request message carries its own response, URI, server payload and
 * reply channel.
 */
public class XQMessageProcessor implements MqttModule.XQMessageProcessorInterface {

    private final Logger logger = LoggerFactory.getLogger(XQMessageProcessor.class);
    /**
     * Charset name that getParameterMap passes to URLDecoder when it decodes parameter values.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Provides what the handlers need: the identity manager, the device service, the AES and HMAC
     * keys, the device ID and the outbound send.
     */
    private MqttService mqttService;

    /**
     * Injected constructor, which XQMessageProcessor_Factory also calls directly.
     */
    @Inject
    public XQMessageProcessor(MqttService mqttService) {
        this.mqttService = mqttService;

    }

    /**
     * Dispatches on the message's runtime type. Requests go to the URI router, and a DeviceInfoAck
     * only records that device info was uploaded. Any other message type is dropped without a
     * reply.
     */
    @Override
    public void processMessage(XQMessage message) throws Exception {
        if (message instanceof XQHttpRequestToDevice) {
            processHttpRequestToDevice((XQHttpRequestToDevice) message);
        } else if (message instanceof DeviceInfoAck) {
            logger.info("DeviceInfoACKMessage received");
            mqttService.setUploadStatus(true);
        }
    }

    /**
     * Routes on exact URI equality. experience_plan, fetch_device_info, repair and upload_log take
     * the same path as any unknown URI: they are forwarded unchanged through processDeviceRequest.
     */
    private void processHttpRequestToDevice(XQHttpRequestToDevice message) throws Exception {
        String uri = message.getUri();
        String method = message.getMethod();
        String params = message.getParams();
        logger.debug("URI: {}, method: {}", uri, method);

        if (StringUtils.equals("/internal/experience_plan", message.getUri())) {
            processDeviceRequest(message);
        } else if (StringUtils.equals("/internal/fetch_device_info", message.getUri())) {
            processDeviceRequest(message);
        } else if (StringUtils.equals("/internal/mibrain_level", message.getUri())) {
            processMibrainLevelRequest(message);
        } else if (StringUtils.equals("/internal/ping", message.getUri())) {
            processPingRequest(message);
        } else if (StringUtils.equals("/internal/repair", message.getUri())) {
            processDeviceRequest(message);
        } else if (StringUtils.equals("/internal/ubus", message.getUri())) {
            processUbusRequest(message);
        } else if (StringUtils.equals("/internal/upload_log", message.getUri())) {
            processDeviceRequest(message);
        } else if (StringUtils.equals("/internal/sync_admin_status", message.getUri())) {
            processSyncAdminStatusRequest(message);
        } else if (StringUtils.equals("/internal/unbind_device", message.getUri())) {
            processUnbindDeviceRequest(message);
        } else {
            processDeviceRequest(message);
        }
    }

    /**
     * The success reply is built and sent as soon as the admin lookup is enqueued. It therefore
     * does not reflect whether that lookup later succeeds or changes the stored admin.
     */
    private void processSyncAdminStatusRequest(final XQHttpRequestToDevice message) {
        final long begin = System.currentTimeMillis();
        /*
         * 1. get deviceId
         * 2. check userAdminId is changed
         * 3. update Admin user id
         */
        processSyncAdminStatusRequest();
        String response = ResponseUtils.successResponse();
        message.setResponse(response);
        long elapsedTime = System.currentTimeMillis() - begin;
        sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
    }

    /**
     * Splits params on "=" only and pairs even-indexed pieces with the ones that follow. "level=3"
     * gives {level: 3}, and "a=1=b=2" gives {a: 1, b: 2}. An odd number of pieces, as in "a=1=b",
     * gives an empty map.
     */
    private void processMibrainLevelRequest(XQHttpRequestToDevice message) {
        Map<String, String> params = new HashMap<>();
        String param = message.getParams();
        if (!TextUtils.isEmpty(param)) {
            String[] segs = param.split("=");
            if (segs.length >= 2 && (segs.length % 2) == 0) {
                for (int i = 0; i < segs.length; i += 2) {
                    params.put(segs[i], segs[i + 1]);
                }
            }
        }

        try {
            // When a level is present it is saved into device info as mi_brain_level. The request
            // is forwarded to the device service whether or not this happens.
            if (params.containsKey("level")) {
                JSONObject deviceInfoJson = new JSONObject();
                deviceInfoJson.put("mi_brain_level", params.get("level"));
                mqttService.getIdentityManager().setDeviceInfo(deviceInfoJson.toString());
            }
        } catch (Exception e) {
            logger.error("ProcessMibrainLevelRequest hit an error!", e);
        }
        processDeviceRequest(message);
    }

    /**
     * Answered here without the device service. params must carry payload, a JSON object with an
     * integer "level". payload={"level":1} succeeds and {"level":2} gives PING_LEVEL_ERROR. A
     * missing payload, bad JSON or a missing level all give INVALID_PAYLOAD.
     */
    private void processPingRequest(XQHttpRequestToDevice message) {
        long begin = System.currentTimeMillis();

        try {
            String response;
            String param = message.getParams();
            Map<String, String> parameterMap = getParameterMap(param);
            if (parameterMap.isEmpty() || StringUtils.isBlank(parameterMap.get("payload"))) {
                response = ResponseUtils.errorResponse(ResponseCode.INVALID_PAYLOAD);
            } else {
                JSONObject payload = new JSONObject(parameterMap.get("payload"));
                int level = payload.getInt("level");
                if (level == 0 || level == 1) {
                    response = ResponseUtils.successResponse();
                } else {
                    response = ResponseUtils.errorResponse(ResponseCode.PING_LEVEL_ERROR);
                }
            }
            message.setResponse(response);
        } catch (Exception e) {
            logger.error("Hit an error!", e);
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.INVALID_PAYLOAD));
        }

        long elapsedTime = System.currentTimeMillis() - begin;
        sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
    }

    /**
     * Checks method, message and path in that order. Only the first blank one sets an error,
     * because isValidParam then skips the later checks. For example, a blank method together with
     * a blank path yields UBUS_EMPTY_METHOD.
     */
    private void processUbusRequest(final XQHttpRequestToDevice message) {
        final long begin = System.currentTimeMillis();
        Map<String, String> parameterMap = getParameterMap(message.getParams());
        Boolean isValidParam = true;

        // method can't be empty
        String method = parameterMap.get("method");
        if (isValidParam && StringUtils.isBlank(method)) {
            isValidParam = false;
            logger.error("invalid params:{}", parameterMap);
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_EMPTY_METHOD));
        }

        // message can't be empty
        String msg = parameterMap.get("message");
        if (isValidParam && StringUtils.isBlank(msg)) {
            isValidParam = false;
            logger.error("invalid params:{}", parameterMap);
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_EMPTY_MESSAGE));
        }

        // path can't be empty
        String path = parameterMap.get("path");
        if (isValidParam && StringUtils.isBlank(path)) {
            isValidParam = false;
            logger.error("invalid params:{}", parameterMap);
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_EMPTY_PATH));
        }

        // invalid parameter exception processing
        if (!isValidParam) {
            long elapsedTime = System.currentTimeMillis() - begin;
            sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
            return;
        }

        logger.debug("processUbusRequest,parameterMap:{}", parameterMap);

        // 取不到deviceService
        IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
        // Without the device service the relay cannot run, so a disconnect error is returned at
        // once.
        if (micoDeviceService == null) { // 1. 取不到micoDeviceService
            logger.error("micoDeviceService is null!");
            final long elapsedTime = System.currentTimeMillis() - begin;
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_DISCONNECT_DEVICESERVICE));
            sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
            return;
        } else {
            try {
                // The callback treats a "code" of 0, whether a string or a number (optString
                // renders both as "0"), as success and wraps the whole JSON result as success
                // data. Any other code, a missing code or an unparsable result becomes UBUS_ERROR.
                micoDeviceService.ubusRelay(path, method, msg, new IUbusRelayCallback.Stub() {
                    @Override
                    public void call(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code", null);
                            if (StringUtils.equals("0", code)) {
                                logger.info("micoDeviceService ubusRelay successful.");
                                message.setResponse(ResponseUtils.successResponseData(jsonObject));
                            } else {
                                logger.error("micoDeviceService ubusRelay Failed: {}", result);
                                message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
                            }
                        } catch (Exception e) {
                            logger.error("Hit an error!", e);
                            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
                        }
                    }
                });
            } catch (Exception e) {
                logger.error("Hit an error!", e);
                message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
            }
        }
        // Sends whatever response the message holds once ubusRelay returns. The elapsed time
        // includes the relay call.
        long elapsedTime = System.currentTimeMillis() - begin;
        sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
    }

    /**
     * Default path for unlisted URIs and several listed ones. It forwards the URI, method and raw
     * params to deviceRelay. Unlike the ubus path, the result string is stored unchanged as the
     * response, with no code check.
     */
    private void processDeviceRequest(final XQHttpRequestToDevice message) {
        final long begin = System.currentTimeMillis();

        IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
        if (micoDeviceService == null) { // 1. 取不到micoDeviceService
            logger.error("micoDeviceService is null, processDeviceRequest failed!");
            final long elapsedTime = System.currentTimeMillis() - begin;
            message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_DISCONNECT_DEVICESERVICE));
            sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
            return;
        } else {
            try {
                micoDeviceService.deviceRelay(message.getUri(), message.getMethod(), message.getParams(), new IUbusRelayCallback.Stub() {
                    @Override
                    public void call(String result) {
                        logger.info("micoDeviceService deviceRelay successful,result:{}", result);
                        message.setResponse(result);
                    }
                });
            } catch (Exception e) {
                logger.error("Hit an error!", e);
                message.setResponse(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
            }
        }

        long elapsedTime = System.currentTimeMillis() - begin;
        sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
    }

    /**
     * Splits on "&" and then on "=", and URL-decodes values as UTF-8 while leaving keys as they
     * are. "path=a%2Fb&method=get" gives {path: "a/b", method: "get"}. A piece without exactly one
     * "=" is logged and skipped: "x=" yields one piece because split drops trailing empty strings,
     * and "a=b=c" yields three. Duplicate keys keep the last value. Blank or null input returns an
     * empty map. A decode failure ends the loop and returns the pairs gathered so far, so the
     * result is never null.
     */
    private Map<String,String> getParameterMap(String params){
        Map<String, String> parameterMap = new HashMap<>();
        try {
            if (!StringUtils.isBlank(params)) {
                String[] splits = params.split("&");

                for (String split : splits) {
                    String[] parameterSplits = split.split("=");
                    if (parameterSplits.length != 2) {
                        logger.error("Invalid parameter {}", split);
                    } else {
                        parameterMap.put(parameterSplits[0],
                                URLDecoder.decode(parameterSplits[1], UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Hit an error!", e);
        }
        return parameterMap;
    }
    /**
     * Builds the reply in two layers: an inner payload encrypted with AES, then an outer frame
     * signed with HMAC-SHA1. If no keys are stored, nothing is sent and the server gets no reply.
     */
    private void sendResponse(int protocolVersion, XQHttpRequestToDevice message, long elapsedTime) {
        Pair<byte[], byte[]> aesKeyAndHmacKey = mqttService.getAesKeyAndHmacKey();
        if (aesKeyAndHmacKey == null) {
            logger.error("AesKeyAndHmacKey not exist!");
            return;
        }
        byte[] aesKey = aesKeyAndHmacKey.first;
        byte[] hmacKey = aesKeyAndHmacKey.second;
        // Each reply gets a new random 16-byte IV, which is written unencrypted into the frame so
        // the receiver can decrypt.
        byte[] iv = RandomUtils.nextBytes(16);

        try {
            DataByteArrayOutputStream payloadOs = new DataByteArrayOutputStream(500);
            String response = message.getResponse();
            byte[] compressResponse = null;
            // 1: plain string, 2: zlib-compressed bytes
            int serverResponseDataCompressType = 1;
            // Responses longer than 500 characters are zlib-compressed. A 501-character response
            // goes out as type 2 bytes, while a 500-character one goes as a type 1 string. Blank
            // or null responses stay type 1.
            if (StringUtils.isNotBlank(response) && response.length() > 500) {
                compressResponse = StringZlibUtil.zlibCompress(response);
                serverResponseDataCompressType = 2;
            }

            // The inner payload fields go in this order: opcode, compress type, elapsed
            // milliseconds as a short, URI, the request's server payload echoed back, a zero
            // short, then the response. The receiver reads them in the same order, so they must
            // not be reordered.
            XQCodec.encodeByte(payloadOs, OpCode.HttpResponseToServer.getType());
            XQCodec.encodeByte(payloadOs, serverResponseDataCompressType);
            XQCodec.encodeShort(payloadOs, (int) elapsedTime);
            XQCodec.encodeString(payloadOs, message.getUri());
            XQCodec.encodeByteArray(payloadOs, message.getServerPayload());
            XQCodec.encodeShort(payloadOs, 0);
            // The compress type written above tells the receiver whether the response is a string
            // or raw bytes, so the two must stay in step.
            if (serverResponseDataCompressType == 1) {
                XQCodec.encodeString(payloadOs, response);
            } else {
                XQCodec.encodeByteArray(payloadOs, compressResponse);
            }

            // Only the inner payload is encrypted; the version, IV and device ID in the outer
            // frame stay readable.
            byte[] encrypted_data = SecurityUtils.aesEncrypt(payloadOs.toBuffer().toByteArray(), aesKey, iv);
            DataByteArrayOutputStream os = new DataByteArrayOutputStream(500);
            XQCodec.encodeByte(os, protocolVersion);

            os.write(iv);

            // Every caller in this class passes this version, so the device ID is always present
            // in the header.
            if (ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value == protocolVersion) {
                XQCodec.encodeString(os, mqttService.getXqDeviceId());
            }

            XQCodec.encodeByteArray(os, encrypted_data);

            // The HMAC-SHA1 covers the version, IV, optional device ID and ciphertext, and its 20
            // bytes are appended as the last part of the frame.
            byte[] hmacSha1 = SecurityUtils.hmacSha1(os.toBuffer().toByteArray(), hmacKey);
            os.write(hmacSha1);
            // Published on the reply channel named by the request with at-most-once QoS, so a lost
            // reply is not redelivered.
            mqttService.sendResponse(message.getRespChannel(), os.toBuffer().toByteArray(), QoS.AT_MOST_ONCE);
        } catch (Exception e) {
            // Any failure while encoding, compressing, encrypting or sending is only logged.
            logger.error("Hit an error!", e);
        }
    }

    /**
     * Fetches the current super admin through the device API, authenticated with the stored device
     * ID and channel secret, and enqueues the call asynchronously. It returns without any call
     * when no device ID is stored. The API result is applied later in onResponse.
     */
    @Override
    public void processSyncAdminStatusRequest() {
        Pair<String, String> miDeviceIDAndChannelSecret = mqttService.getIdentityManager().getDeviceIDAndChannelSecret();
        if (miDeviceIDAndChannelSecret == null || TextUtils.isEmpty(miDeviceIDAndChannelSecret.first)) {
            return;
        }
        // Read before the call, so the callback compares against the admin stored when the call
        // was enqueued.
        final Long oldAdminUserID = mqttService.getIdentityManager().getSuperAdmin();
        logger.info("before processSyncAdminStatus userId:{}", oldAdminUserID);
        RegisterDeviceAPI registerDeviceAPI = MicoAPIUtils.deviceAPIwithCookie(miDeviceIDAndChannelSecret.first, miDeviceIDAndChannelSecret.second);
        Call<String> call = registerDeviceAPI.getSuperAdmin(true);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                logger.info("getSuperAdmin onResponse:{}, body:{}", response, response.body());
                final int statusCode = response.code();
                // A 401 is treated as the device being unbound on the server, and it triggers a
                // local unbind whose callback only logs. Any status other than 200 or 401 is just
                // logged.
                if (statusCode == 200 || statusCode == 401) {
                    if (statusCode == 401) {
                        logger.warn("getSuperAdmin return code 401,device unbind,deviceId:{}",
                                miDeviceIDAndChannelSecret.first);
                        unbindDevice(new Function<String, String>() {
                            @Override
                            public String apply(String s) {
                                logger.info("unbindDevice response:{}", s);
                                return null;
                            }
                        });

                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(response.body());
                        // A "code" that is not an integer makes this cast throw. The exception is
                        // caught below and the response is ignored.
                        Integer code = (Integer) json.get("code");
                        if (code != 0) {
                            logger.warn("getSuperAdmin error,result:{}", response.body());
                            return;
                        }
                        long adminUserID = json.getLong("data");
                        // A null old ID counts as a change. An old ID of 42 and a new ID of 42
                        // leave things as they are; an old null and a new 42 store 42.
                        if (oldAdminUserID != null && oldAdminUserID == adminUserID) {
                            logger.info("admin user id not changed:{}", adminUserID);
                            return;
                        }
                        logger.warn("admin user id changed,admin user id:{}, old admin user id:{}",
                                adminUserID, oldAdminUserID);
                        // -1 means no bound user. It is not stored, so an older stored admin ID
                        // remains in place.
                        if (adminUserID == -1) {
                            logger.warn("no bindUser or already unbind,deviceId:{}",
                                    miDeviceIDAndChannelSecret.first);
                            return;
                        }

                        mqttService.getIdentityManager().setSuperAdmin(adminUserID);

                    } catch (Exception e) {
                        logger.error("Hit an error!", e);
                    }
                    return;
                }
                logger.error("getSuperAdmin() failed with code:{}", statusCode);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.error("getSuperAdmin hit an error!", t);
            }
        });

    }

    /**
     * The reply is sent from inside the unbind callback, so nothing goes out until the callback
     * runs, and the elapsed time covers the whole unbind.
     */
    private void processUnbindDeviceRequest(final XQHttpRequestToDevice message) {
        final long begin = System.currentTimeMillis();

        unbindDevice(new Function<String, String>() {
            @Override
            public String apply(String input) {
                message.setResponse(input);
                final long elapsedTime = System.currentTimeMillis() - begin;
                sendResponse(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value, message, elapsedTime);
                return null;
            }
        });
    }

    /**
     * Requires a stored device ID and a super admin that is neither null nor -1; otherwise the
     * callback receives INVALID_ADMIN without contacting the device service. Each branch below
     * ends by passing a single response string to callback.
     */
    private void unbindDevice(final Function<String, String> callback) {
        logger.info("micoDeviceService unbindDevice begin!");

        MqttModule.DeviceIdentityManagerInterface identityManagerInterface = mqttService.getIdentityManager();
        Pair<String, String> deviceInfo = identityManagerInterface.getDeviceIDAndChannelSecret();
        Long userId = identityManagerInterface.getSuperAdmin();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.first) || userId == null || userId == -1) {
            logger.error("unbindDevice,deviceInfo:{},userId:{}", deviceInfo, userId);
            callback.apply(ResponseUtils.errorResponse(ResponseCode.INVALID_ADMIN));
            return;
        }

        IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
        if (micoDeviceService == null) { // 1. 取不到micoDeviceService
            logger.error("micoDeviceService is null, unbindDevice failed!");
            callback.apply(ResponseUtils.errorResponse(ResponseCode.UBUS_DISCONNECT_DEVICESERVICE));
        } else {
            try {
                micoDeviceService.unbindDevice(deviceInfo.first, new IUbusRelayCallback.Stub() {
                    @Override
                    public void call(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code", null);
                            if (StringUtils.equals("0", code)) {
                                logger.info("micoDeviceService unbindDevice successful,result:{}", result);
                                // Resets the admin to the -1 sentinel, so a repeated unbind is
                                // rejected with INVALID_ADMIN before it reaches the device
                                // service.
                                mqttService.getIdentityManager().setSuperAdmin(-1L);
                                callback.apply(result);
                            } else {
                                logger.error("micoDeviceService unbindDevice Failed: {}", result);
                                callback.apply(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
                            }
                        } catch (Exception e) {
                            logger.error("Hit an error!", e);
                            callback.apply(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
                        }
                    }
                });
            } catch (Exception e) {
                // If the unbind call throws, the callback still runs, so
                // processUnbindDeviceRequest still sends a reply.
                logger.error("UnbindDevice hit an error!", e);
                callback.apply(ResponseUtils.errorResponse(ResponseCode.UBUS_ERROR));
            }
        }
    }
}
