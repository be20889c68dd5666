/*
 * Serves the IMQTTService Binder interface by forwarding each remote call to MqttService or
 * DeviceIdentityManager. Asynchronous operations take a remote callback. Each callback is wrapped
 * in a Guava Function whose apply() passes the result on and catches and logs failures of that
 * remote call, so they do not reach the code completing the operation. Binding, registering and
 * identifying call clearIdentity() before any other work.
 */
package com.xiaomi.mico.mqtt.service;

import android.os.RemoteException;
import android.util.Pair;

import com.google.common.base.Function;
import com.xiaomi.mico.mqtt.service.iface.IAiServiceTokenCallback;
import com.xiaomi.mico.mqtt.service.iface.IBindDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IIdentifyDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IMQTTService;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttServiceBinder extends IMQTTService.Stub {

    private final MqttService mqttService;
    private final DeviceIdentityManager deviceIdentityManager;
    private final Logger logger = LoggerFactory.getLogger(MqttServiceBinder.class);

    /**
     * Both collaborators arrive by Dagger injection; MqttServiceBinder_Factory calls this
     * constructor.
     */
    @Inject
    MqttServiceBinder(MqttService mqttService,
                        DeviceIdentityManager deviceIdentityManager) {
        this.mqttService = mqttService;
        this.deviceIdentityManager = deviceIdentityManager;
    }

    @Override
    public String echo(String value) throws RemoteException {
        return value;
    }


    @Override
    public void bindDevice(long userID, String alias, final IBindDeviceCallback callback) throws RemoteException {
        logger.info("client bindDevice begin,userID:{},alias:{}", userID, alias);
        deviceIdentityManager.clearIdentity();
        mqttService.bindDevice(userID, alias, new Function<Pair<Boolean, String>, Void>() {
            @Override
            public Void apply(Pair<Boolean, String> input) {
                try {
                    // The pair's first value is the success flag and the second is its message;
                    // both go to the callback unchanged.
                    callback.call(input.first, input.second);
                } catch (Exception e) {
                    logger.error("Hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public void registerAndBindDevice(long userID, String alias, String deviceInfo, final IBindDeviceCallback callback) throws RemoteException {
        logger.info("client registerAndBindDevice begin,userID:{},alias:{},deviceInfo:{}", userID, alias, deviceInfo);
        deviceIdentityManager.clearIdentity();
        // Invalid device info ends the call with a direct failure callback. That call is outside
        // any try, so a RemoteException from it reaches the caller, as the signature declares.
        if (! deviceIdentityManager.setDeviceInfo(deviceInfo)) {
            logger.error("registerAndBindDevice setDeviceInfo failed!", deviceInfo);
            callback.call(false, "deviceInfo is invalid!");
            return;
        }
        mqttService.bindDevice(userID, alias, new Function<Pair<Boolean, String>, Void>() {
            @Override
            public Void apply(Pair<Boolean, String> input) {
                try {
                    callback.call(input.first, input.second);
                } catch (Exception e) {
                    logger.error("Hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public void unbindDevice(final IBindDeviceCallback callback) throws RemoteException {
        logger.info("client unbindDevice begin!");
        // Unlike binding, unbinding does not clear the stored identity here, and it logs the
        // result pair before forwarding it.
        mqttService.unbindDevice(new Function<Pair<Boolean, String>, Void>() {
            @Override
            public Void apply(Pair<Boolean, String> input) {
                try {
                    logger.info("mqttService.unbindDevice callback:{}", input);
                    callback.call(input.first, input.second);
                } catch (Exception e) {
                    logger.error("unbindDevice hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public String getDeviceID() throws RemoteException {
        logger.info("client getDeviceID begin!");
        Pair<String, String> deviceIDAndSecret = deviceIdentityManager.getDeviceIDAndChannelSecret();
        if (deviceIDAndSecret == null) {
            logger.error("getDeviceID is null!");
            return null;
        }
        return deviceIDAndSecret.first;
    }

    @Override
    public String getDeviceIDAndChannelSecret() throws RemoteException {
        logger.info("client getDeviceIDAndChannelSecret begin.");
        Pair<String, String> deviceIDAndSecret = deviceIdentityManager.getDeviceIDAndChannelSecret();
        if (deviceIDAndSecret == null) {
            return null;
        }
        // Packs both values into one string split by a newline: ID "abc" and secret "s1" give
        // "abc\ns1". Returns null when no identity is stored.
        return deviceIDAndSecret.first + "\n" + deviceIDAndSecret.second;
    }


    @Override
    public void identifyDevice(String deviceInfo, final IIdentifyDeviceCallback callback) {
        logger.info("client identifyDevice begin.");
        deviceIdentityManager.clearIdentity();
        try {
            // This method declares no RemoteException, so the failure callback sits inside the
            // try. An exception there or from setDeviceInfo() is logged and the method returns
            // before identifyDevice() is reached.
            if (! deviceIdentityManager.setDeviceInfo(deviceInfo)) {
                logger.error("registerAndBindDevice setDeviceInfo failed!", deviceInfo);
                callback.call(false, "deviceInfo is invalid!");
                return;
            }
        } catch (Exception e) {
            logger.error("Hit an error!", e);
            return;
        }
        // Only reached after the device info was accepted. The result pair is forwarded as a
        // success flag and a message.
        mqttService.identifyDevice(new Function<Pair<Boolean, String>, Void>() {
            @Override
            public Void apply(Pair<Boolean, String> input) {
                try {
                    callback.call(input.first, input.second);
                } catch (RemoteException e) {
                    logger.error("Hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public long getSuperAmin() {
        logger.info("client getSuperAmin begin.");
        // Returns -1 when no super admin is stored, otherwise the stored ID unboxed. The manager
        // is queried twice, once for the check and once for the value.
        return deviceIdentityManager.getSuperAdmin() == null ? -1 : deviceIdentityManager.getSuperAdmin();
    }

    @Override
    public String getAiServiceToken() {
        logger.info("client getAiServiceToken begin.");
        String result = "";
        Triple<String, Long, Long> token =  deviceIdentityManager.getAIServiceToken();
        if (token != null) {
            // The token string is the left element of the triple. When no token is stored, the
            // caller gets an empty string rather than null.
            result = token.getLeft();
        }
        return  result;
    }

    @Override
    public void forceRefreshAiServiceToken(final IAiServiceTokenCallback callback) {
        logger.info("client forceRefreshAiServiceToken begin");
        deviceIdentityManager.forceRefreshAiServiceToken(new Function<String, String>() {
            @Override
            public String apply(String input) {
                try {
                    // Success is judged from the token alone: null or "" reports false, so ""
                    // arrives as (false, "").
                    callback.call(StringUtils.isNotEmpty(input), input);
                } catch (Exception e) {
                    logger.error("forceRefreshAiServiceToken hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public void uploadMiotToken(long userID, final String miotToken, String sessionId, final IAiServiceTokenCallback callback) {
        logger.info("client uploadMiotToken begin,userID: {}, sessionId: {}", userID, sessionId);
        deviceIdentityManager.uploadMiotToken(userID, miotToken, sessionId, new Function<Boolean, String>() {
            @Override
            public String apply(Boolean input) {
                try {
                    // The callback gets the manager's boolean result paired with the token the
                    // caller sent in, not a value from the manager.
                    callback.call(input, miotToken);
                } catch (Exception e) {
                    logger.error("Hit an error!", e);
                }
                return null;
            }
        });
    }

    @Override
    public void forceDeviceOffline() {
        logger.info("Client forceDeviceOffline!!!");
        mqttService.forceDeviceOffline();
    }

    @Override
    public void allowDeviceOnline() {
        logger.info("Client allowDeviceOnline!!!");
        mqttService.allowDeviceOnline();
    }
}
