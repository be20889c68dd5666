/*
 * Dagger factory that yields the MqttService held by a MqttServiceModule. get() goes through
 * provideInstance() to proxyProvideMQTTService(), which calls the module's provider method and
 * wraps the result in checkNotNull. A module built with null therefore fails with a
 * NullPointerException carrying the message below instead of returning null.
 */
package com.xiaomi.mico.mqtt.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MqttServiceModule_ProvideMQTTServiceFactory implements Factory<MqttService> {
  private final MqttServiceModule module;

  public MqttServiceModule_ProvideMQTTServiceFactory(MqttServiceModule module) {
    this.module = module;
  }

  @Override
  public MqttService get() {
    return provideInstance(module);
  }

  public static MqttService provideInstance(MqttServiceModule module) {
    return proxyProvideMQTTService(module);
  }

  public static MqttServiceModule_ProvideMQTTServiceFactory create(MqttServiceModule module) {
    return new MqttServiceModule_ProvideMQTTServiceFactory(module);
  }

  public static MqttService proxyProvideMQTTService(MqttServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMQTTService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
