/*
 * Stores a set of cookie strings under one key in the MqttService's private "mqtt" preferences and
 * reads it back; getCookies returns null until something has been stored.
 */
package com.xiaomi.mico.mqtt.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mico.mqtt.service.MqttService;

import java.util.HashSet;

public class SharedPreferencesService {
    private static final String SP_KEY_DEVICE_COOKIE = "device_cookie";

    private MqttService mqttService;

    public SharedPreferencesService(MqttService mqttService) {
        this.mqttService = mqttService;
    }

    public void setCookies(HashSet<String> cookies) {
        SharedPreferences sp = mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(SP_KEY_DEVICE_COOKIE, cookies);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public HashSet<String> getCookies() {
        return (HashSet<String>) mqttService.getSharedPreferences("mqtt", Context.MODE_PRIVATE).getStringSet(SP_KEY_DEVICE_COOKIE, null);
    }
}
