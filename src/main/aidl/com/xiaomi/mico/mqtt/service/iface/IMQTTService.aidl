package com.xiaomi.mico.mqtt.service.iface;

import com.xiaomi.mico.mqtt.service.iface.IAiServiceTokenCallback;
import com.xiaomi.mico.mqtt.service.iface.IBindDeviceCallback;
import com.xiaomi.mico.mqtt.service.iface.IIdentifyDeviceCallback;

interface IMQTTService {
    String echo(String value);
    void bindDevice(long userID, String alias, IBindDeviceCallback callback);
    void registerAndBindDevice(long userID, String alias, String deviceInfo, IBindDeviceCallback callback);
    void unbindDevice(IBindDeviceCallback callback);
    String getDeviceID();
    String getDeviceIDAndChannelSecret();
    void identifyDevice(String deviceInfo, IIdentifyDeviceCallback callback);
    long getSuperAmin();
    String getAiServiceToken();
    void forceRefreshAiServiceToken(IAiServiceTokenCallback callback);
    void uploadMiotToken(long userID, String miotToken, String sessionId, IAiServiceTokenCallback callback);
    void forceDeviceOffline();
    void allowDeviceOnline();
}
