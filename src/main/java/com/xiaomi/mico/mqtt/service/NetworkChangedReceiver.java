/*
 * Broadcast receiver that reconnects the MQTT client when the network comes back. It remembers
 * whether the network was last seen connected, starting from the constructor value. A broadcast
 * that finds the network up while the flag is false calls reConnectMqttClient() once and sets the
 * flag; one that finds it down clears the flag.
 */
package com.xiaomi.mico.mqtt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mico.mqtt.service.utils.NetStateUtils;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private boolean isNetworkConnected;
    private WeakReference<MqttService> weakMqttService;
    private Logger logger = LoggerFactory.getLogger(NetworkChangedReceiver.class);

    public NetworkChangedReceiver(WeakReference<MqttService> weakMqttService, boolean isNetworkConnected) {
        this.weakMqttService = weakMqttService;
        this.isNetworkConnected = isNetworkConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (weakMqttService != null) {
            MqttService mqttService = weakMqttService.get();
            if (mqttService == null) {
                logger.warn("weakMqttService is null!");
                return;
            }
            // While the device is not allowed online, broadcasts are ignored and the flag keeps
            // its last value.
            if (!mqttService.getIdentityManager().getIsAllowOnline()) {
                logger.debug("The device does not allowed online!");
                return;
            }
            // For example, with the flag false and the network up, the client reconnects and the
            // flag becomes true; a later broadcast with the network still up does nothing.
            if (NetStateUtils.isNetworkConnected(context) && !isNetworkConnected) {
                logger.info("NetworkChanged, MQTT client reConnect!");
                mqttService.reConnectMqttClient();
                isNetworkConnected = true;
            } else if (!NetStateUtils.isNetworkConnected(context)) {
                isNetworkConnected = false;
            }
        } else {
            logger.warn("weakMqttService is null!");
        }
    }
}
