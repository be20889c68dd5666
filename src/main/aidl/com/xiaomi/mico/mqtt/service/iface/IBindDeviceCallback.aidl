package com.xiaomi.mico.mqtt.service.iface;

interface IBindDeviceCallback {
    void call(boolean success, String message);
}
