/*
 * Dagger module that stores the MqttService passed to its constructor and supplies that same
 * instance on every request.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.Provides;

@dagger.Module
public class MqttServiceModule {
    private MqttService mqttService;
    public MqttServiceModule(MqttService mqttService) {
        this.mqttService = mqttService;
    }

    @Provides
    MqttService provideMQTTService() {
        return this.mqttService;
    }
}
