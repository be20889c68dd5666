/*
 * Dagger factory for MqttServiceBinder. It holds providers for the service and the identity
 * manager, and each get() asks both for their current values and constructs a binder from them.
 * create() wraps a pair of providers, and newMqttServiceBinder() builds a binder directly from
 * ready instances.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MqttServiceBinder_Factory implements Factory<MqttServiceBinder> {
  private final Provider<MqttService> serviceProvider;

  private final Provider<DeviceIdentityManager> managerProvider;

  public MqttServiceBinder_Factory(
      Provider<MqttService> serviceProvider, Provider<DeviceIdentityManager> managerProvider) {
    this.serviceProvider = serviceProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public MqttServiceBinder get() {
    return provideInstance(serviceProvider, managerProvider);
  }

  public static MqttServiceBinder provideInstance(
      Provider<MqttService> serviceProvider, Provider<DeviceIdentityManager> managerProvider) {
    // Nothing is cached, so two get() calls yield two distinct binders.
    return new MqttServiceBinder(serviceProvider.get(), managerProvider.get());
  }

  public static MqttServiceBinder_Factory create(
      Provider<MqttService> serviceProvider, Provider<DeviceIdentityManager> managerProvider) {
    return new MqttServiceBinder_Factory(serviceProvider, managerProvider);
  }

  public static MqttServiceBinder newMqttServiceBinder(
      MqttService mqttService, DeviceIdentityManager deviceIdentityManager) {
    return new MqttServiceBinder(mqttService, deviceIdentityManager);
  }
}
