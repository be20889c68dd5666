package com.xiaomi.mico.device.service.iface;

interface IUbusRelayCallback {
    void call(String result);
}
