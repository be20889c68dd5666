/*
 * Timer task that makes MqttService refresh its AI service token on each run, holding the service
 * only through a weak reference.
 */
package com.xiaomi.mico.mqtt.service.task;

import com.xiaomi.mico.mqtt.service.MqttService;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateAIServiceTokenTask extends TimerTask {


    private Logger logger = LoggerFactory.getLogger(UpdateAIServiceTokenTask.class);

    /**
     * Held weakly so that a pending timer does not keep the service alive.
     */
    private WeakReference<MqttService> weakMqttService;

    public UpdateAIServiceTokenTask(WeakReference<MqttService> weakMqttService) {
        this.weakMqttService = weakMqttService;

    }


    @Override
    public void run() {
        MqttService mqttService;
        // A null reference or a collected service logs a warning and skips this run.
        if (weakMqttService != null) {
            mqttService = weakMqttService.get();
            if (mqttService == null) {
                logger.warn("weakMqttService is null,updateAIServiceTokenTask  blocked!");
                return;
            }
        } else {
            logger.warn("weakMqttService is null!");
            return;
        }
        mqttService.updateAIServiceToken();
    }


}
