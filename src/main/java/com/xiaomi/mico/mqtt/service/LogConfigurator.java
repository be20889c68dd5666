package com.xiaomi.mico.mqtt.service;

import android.content.Context;

import com.mobile.voip.sdk.api.utils.LogCatAppender;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sets up the service's logging (slf4j over log4j): every logger writes to the Android log, tagged
 * with its class's simple name.
 */
public class LogConfigurator {

    public static void configure(Context context) {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.setLevel(Level.INFO);
        root.addAppender(new LogCatAppender());
    }
}
