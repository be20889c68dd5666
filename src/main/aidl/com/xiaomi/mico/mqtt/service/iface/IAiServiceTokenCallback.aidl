package com.xiaomi.mico.mqtt.service.iface;

interface IAiServiceTokenCallback {
    void call(boolean success, String token);
}
