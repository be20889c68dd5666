/*
 * Creates DeviceInfo objects for the injection graph. get() resolves the service provider and
 * builds a new DeviceInfo on each call, so the single shared instance comes from the DoubleCheck
 * wrapper in the component.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfo_Factory implements Factory<DeviceInfo> {
  private final Provider<MqttService> serviceProvider;

  public DeviceInfo_Factory(Provider<MqttService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public DeviceInfo get() {
    return provideInstance(serviceProvider);
  }

  public static DeviceInfo provideInstance(Provider<MqttService> serviceProvider) {
    return new DeviceInfo(serviceProvider.get());
  }

  public static DeviceInfo_Factory create(Provider<MqttService> serviceProvider) {
    return new DeviceInfo_Factory(serviceProvider);
  }

  public static DeviceInfo newDeviceInfo(MqttService service) {
    return new DeviceInfo(service);
  }
}
