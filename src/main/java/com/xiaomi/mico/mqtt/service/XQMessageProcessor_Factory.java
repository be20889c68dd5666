/*
 * Supplies XQMessageProcessor instances through the dagger Factory interface. get and
 * provideInstance take an MqttService from the provider on each call and build a new processor, so
 * every get returns a fresh instance. newXQMessageProcessor builds one from a service passed in
 * directly.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class XQMessageProcessor_Factory implements Factory<XQMessageProcessor> {
  private final Provider<MqttService> serviceProvider;

  public XQMessageProcessor_Factory(Provider<MqttService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public XQMessageProcessor get() {
    return provideInstance(serviceProvider);
  }

  public static XQMessageProcessor provideInstance(Provider<MqttService> serviceProvider) {
    // Reads the provider each time, so the processor receives whatever MqttService the provider
    // currently returns.
    return new XQMessageProcessor(serviceProvider.get());
  }

  public static XQMessageProcessor_Factory create(Provider<MqttService> serviceProvider) {
    return new XQMessageProcessor_Factory(serviceProvider);
  }

  public static XQMessageProcessor newXQMessageProcessor(MqttService mqttService) {
    return new XQMessageProcessor(mqttService);
  }
}
