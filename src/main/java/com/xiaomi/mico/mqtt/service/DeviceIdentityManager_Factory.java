/*
 * Creates DeviceIdentityManager objects for the injection graph from a service provider and a
 * device info provider. get() resolves both providers on every call and builds a new manager, so
 * any caching comes from the wrapper the component puts around this factory.
 * newDeviceIdentityManager skips the providers and takes the objects directly.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdentityManager_Factory implements Factory<DeviceIdentityManager> {
  private final Provider<MqttService> serviceProvider;

  private final Provider<DeviceInfoInterface> deviceInfoProvider;

  public DeviceIdentityManager_Factory(
      Provider<MqttService> serviceProvider, Provider<DeviceInfoInterface> deviceInfoProvider) {
    this.serviceProvider = serviceProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public DeviceIdentityManager get() {
    return provideInstance(serviceProvider, deviceInfoProvider);
  }

  public static DeviceIdentityManager provideInstance(
      Provider<MqttService> serviceProvider, Provider<DeviceInfoInterface> deviceInfoProvider) {
    // Resolves the service before the device info, in constructor argument order.
    return new DeviceIdentityManager(serviceProvider.get(), deviceInfoProvider.get());
  }

  public static DeviceIdentityManager_Factory create(
      Provider<MqttService> serviceProvider, Provider<DeviceInfoInterface> deviceInfoProvider) {
    return new DeviceIdentityManager_Factory(serviceProvider, deviceInfoProvider);
  }

  public static DeviceIdentityManager newDeviceIdentityManager(
      MqttService service, DeviceInfoInterface deviceInfo) {
    return new DeviceIdentityManager(service, deviceInfo);
  }
}
