/*
 * Dagger module that includes MqttServiceModule, which supplies the MqttService instance. It binds
 * each interface type to its implementation as a singleton, so one object is shared wherever the
 * interface is injected. It also declares the identity-manager and message-processor contracts,
 * whose asynchronous calls report back through Guava Functions and whose results come as Pair or
 * Triple values.
 */
package com.xiaomi.mico.mqtt.service;

import android.util.Pair;

import com.google.common.base.Function;
import com.xiaomi.mico.androidmqtt.codec.XQMessage;
import com.xiaomi.mico.mqtt.service.iface.IMQTTService;

import dagger.Binds;

import javax.inject.Singleton;

import org.apache.commons.lang3.tuple.Triple;

@dagger.Module(includes = MqttServiceModule.class)
interface MqttModule {
    @Binds
    @Singleton
    DeviceIdentityManagerInterface provideDeviceIdentityManager(DeviceIdentityManager manager);

    @Binds
    @Singleton
    XQMessageProcessorInterface provideMessageProcessor(XQMessageProcessor processor);

    @Binds
    @Singleton
    DeviceInfoInterface provideDeviceInfo(DeviceInfo deviceInfo);


    /**
     * Requests for the IMQTTService.Stub type receive the single MqttServiceBinder.
     */
    @Binds
    @Singleton
    IMQTTService.Stub provideMQTTServiceBinder(MqttServiceBinder binder);

    public interface DeviceIdentityManagerInterface {
        Pair<String, String> getBrokerHostAndPort();
        void setBrokerHostAndPort(String host, String port);
        Pair<String, String> getDeviceIDAndChannelSecret();
        void registerDevice(Function<Boolean, Void> callback);
        String getSN();
        String getRegisterJsonExtra();
        void uploadMiotToken(long userID, String miotToken, String sessionId, final Function<Boolean, String> callback);

        void identifyDevice(Function<String, Void> callback);

        /**
         * getSuperAdmin() may return null, which MqttServiceBinder reports to clients as -1.
         */
        void setSuperAdmin(Long adminId);
        Long getSuperAdmin();


        String getMAC();
        String getROMVersion();
        String getROMChannel();
        String getHardware();
        String getBssid();
        String getLocale();
        String getMiotDID();
        String getCountryCode();
        String getMIBrainLevel();


        Triple<String, Long, Long> getAIServiceToken();
        void setAIServiceToken(String token, Long expiresIn, Long tokenTime);
        void forceRefreshAiServiceToken(Function<String, String> callback);
        Boolean getIsAllowOnline();
        void setIsAllowOnline(boolean isAllowOnline);
        void clearIdentity();

        boolean setDeviceInfo(String deviceInfo);
    }

    /**
     * MqttConnectionClient calls processSyncAdminStatusRequest() on each connect and
     * processMessage() for each decoded frame, catching and logging whatever processMessage()
     * throws.
     */
    public interface  XQMessageProcessorInterface {
        void processMessage(XQMessage message) throws Exception;
        void processSyncAdminStatusRequest();
    }

}
