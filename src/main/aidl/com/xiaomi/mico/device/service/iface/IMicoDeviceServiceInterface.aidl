package com.xiaomi.mico.device.service.iface;

import com.xiaomi.mico.device.service.iface.IUbusRelayCallback;

interface IMicoDeviceServiceInterface {
    String getSN();
    String getMAC();
    String getHardware();
    String getROMVersion();
    String getROMChannel();
    String getMiotDID();
    String getBssid();
    String getLocale();
    String getMIBrainLevel();
    void setMIBrainLevel(String level);
    String getRegisterJsonExtras();
    void ubusRelay(String path, String method, String message, IUbusRelayCallback callback);
    void unbindDevice(String deviceId, IUbusRelayCallback callback);
    void deviceRelay(String path, String method, String params, IUbusRelayCallback callback);
}
