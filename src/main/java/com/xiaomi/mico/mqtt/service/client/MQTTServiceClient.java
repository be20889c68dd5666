/*
 * Starts the MQTT service through an explicit component name given as package and class strings,
 * so the caller needs no class reference, and launches it through the application context.
 */
package com.xiaomi.mico.mqtt.service.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MQTTServiceClient {


    public static void startService(Context context) {

        Intent it = new Intent();
        it.setComponent(getServiceComponentName());
        context.getApplicationContext().startService(it);
    }


    public static ComponentName getServiceComponentName() {
        return new ComponentName("com.xiaomi.mico.mqtt.service.application", "com.xiaomi.mico.mqtt.service.MqttService");
    }


}
