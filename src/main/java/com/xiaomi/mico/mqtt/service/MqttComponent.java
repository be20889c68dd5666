/*
 * Declares the objects the MQTT injection graph exposes, built with MqttModule and scoped as
 * singletons; DaggerMqttComponent implements it.
 */
package com.xiaomi.mico.mqtt.service;

import com.xiaomi.mico.mqtt.service.iface.IMQTTService;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {MqttModule.class})
@Singleton
public interface MqttComponent {
  MqttModule.DeviceIdentityManagerInterface deviceIdentityManager();

  DeviceInfoInterface deviceInfo();

  IMQTTService.Stub mqttServiceBinder();

  MqttModule.XQMessageProcessorInterface messageProcessor();

  void inject(MqttService service);
}
