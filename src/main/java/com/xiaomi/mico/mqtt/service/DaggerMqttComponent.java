/*
 * Wires the MQTT object graph from a single MqttServiceModule, whose service factory feeds the
 * device info, identity manager, service binder and message processor factories. Each exposed
 * accessor goes through a DoubleCheck wrapper. The first call builds the object and later calls
 * return that same instance for the lifetime of this component. Instances come only from Builder,
 * which refuses to build without the module.
 */
package com.xiaomi.mico.mqtt.service;

import com.xiaomi.mico.mqtt.service.iface.IMQTTService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMqttComponent implements MqttComponent {
  private Provider<MqttModule.DeviceIdentityManagerInterface> provideDeviceIdentityManagerProvider;

  private Provider<DeviceInfoInterface> provideDeviceInfoProvider;

  private Provider<IMQTTService.Stub> provideMQTTServiceBinderProvider;

  private Provider<MqttModule.XQMessageProcessorInterface> provideMessageProcessorProvider;

  private DeviceInfo_Factory deviceInfoProvider;

  private MqttServiceModule_ProvideMQTTServiceFactory provideMQTTServiceProvider;

  private DeviceIdentityManager_Factory deviceIdentityManagerProvider;

  private MqttServiceBinder_Factory mqttServiceBinderProvider;

  private XQMessageProcessor_Factory xQMessageProcessorProvider;

  private DaggerMqttComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory takes providers created above it, so the service provider must
   * exist before any of the others.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideMQTTServiceProvider =
        MqttServiceModule_ProvideMQTTServiceFactory.create(builder.mqttServiceModule);

    this.deviceInfoProvider = DeviceInfo_Factory.create(provideMQTTServiceProvider);

    // The raw-type cast adapts the factory to the Provider type of the cached field, which is why
    // unchecked warnings are suppressed on this method.
    this.provideDeviceInfoProvider = DoubleCheck.provider((Provider) deviceInfoProvider);

    // The identity manager receives the cached device info provider, so it shares the DeviceInfo
    // that deviceInfo() returns.
    this.deviceIdentityManagerProvider =
        DeviceIdentityManager_Factory.create(provideMQTTServiceProvider, provideDeviceInfoProvider);

    this.provideDeviceIdentityManagerProvider = DoubleCheck.provider((Provider) deviceIdentityManagerProvider);

    this.mqttServiceBinderProvider =
        MqttServiceBinder_Factory.create(
            provideMQTTServiceProvider, deviceIdentityManagerProvider);

    this.provideMQTTServiceBinderProvider = DoubleCheck.provider((Provider) mqttServiceBinderProvider);

    this.xQMessageProcessorProvider = XQMessageProcessor_Factory.create(provideMQTTServiceProvider);

    this.provideMessageProcessorProvider = DoubleCheck.provider((Provider) xQMessageProcessorProvider);
  }

  @Override
  public void inject(MqttService service) {}

  @Override
  public MqttModule.DeviceIdentityManagerInterface deviceIdentityManager() {
    return provideDeviceIdentityManagerProvider.get();
  }

  @Override
  public DeviceInfoInterface deviceInfo() {
    return provideDeviceInfoProvider.get();
  }

  @Override
  public IMQTTService.Stub mqttServiceBinder() {
    return provideMQTTServiceBinderProvider.get();
  }

  @Override
  public MqttModule.XQMessageProcessorInterface messageProcessor() {
    return provideMessageProcessorProvider.get();
  }

  public static final class Builder {
    private MqttServiceModule mqttServiceModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming the module class when mqttServiceModule was never set.
     * The setter itself already rejects null through checkNotNull.
     */
    public MqttComponent build() {
      if (mqttServiceModule == null) {
        throw new IllegalStateException(MqttServiceModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMqttComponent(this);
    }

    public Builder mqttServiceModule(MqttServiceModule mqttServiceModule) {
      this.mqttServiceModule = Preconditions.checkNotNull(mqttServiceModule);
      return this;
    }
  }
}
