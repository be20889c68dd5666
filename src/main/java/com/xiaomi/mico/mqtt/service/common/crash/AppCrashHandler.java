/*
 * Uncaught-exception handler that logs the crash, stops MqttService, schedules the service to
 * start again after a delay and then kills the process.
 */
package com.xiaomi.mico.mqtt.service.common.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mico.mqtt.service.MqttService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {


    private static final Logger logger = LoggerFactory.getLogger(AppCrashHandler.class);
    private Context applicationContext;


    public AppCrashHandler(Context context) {
        applicationContext = context;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        logger.error("application uncaughtException!", ex);


        Intent intent = new Intent(applicationContext, MqttService.class);
        applicationContext.stopService(intent);

        // An equal intent with request code 0 and FLAG_UPDATE_CURRENT matches the same pending
        // intent on every crash instead of creating a new one.
        PendingIntent restartIntent = PendingIntent.getService(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC alarms do not wake a sleeping device, so the restart may wait until the device
        // wakes.
        AlarmManager mgr = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        // restart the service 20 seconds later
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20 * 1000, restartIntent);


        logger.info("applicationContext reStartService!");
        // Must come after the alarm is set, because nothing else in this handler runs once the
        // process dies.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
