package com.xiaomi.mico.mqtt.service.iface;

interface IIdentifyDeviceCallback {
    void call(boolean success, String message);
}
