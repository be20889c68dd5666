/*
 * Device identity values read by the MQTT service; DeviceInfo answers them by combining the
 * identity manager with the device service.
 */
package com.xiaomi.mico.mqtt.service;

public interface DeviceInfoInterface {

    String getSN();

    String getHardware();

    String getROMVersion();

    String getROMChannel();

    String getMAC();

    String getCountryCode();

    String getMiotDID();

    String getLocale();

    String getBssid();

    String getMIBrainLevel();

    String getRegisterJsonExtras();
}
