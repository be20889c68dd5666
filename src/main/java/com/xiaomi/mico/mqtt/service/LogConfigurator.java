package com.xiaomi.mico.mqtt.service;

import android.content.Context;
import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sets up the service's logging (slf4j over log4j): every logger writes to the Android log, tagged
 * with its class's simple name.
 */
public class LogConfigurator {

    public static void confifure(Context context) {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.setLevel(Level.INFO);
        root.addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                String name = event.getLoggerName();
                String tag = name.substring(name.lastIndexOf('.') + 1);
                String text = event.getRenderedMessage();
                Throwable t = event.getThrowableInformation() == null ? null
                        : event.getThrowableInformation().getThrowable();
                Level level = event.getLevel();
                int priority = level.isGreaterOrEqual(Level.ERROR) ? Log.ERROR
                        : level.isGreaterOrEqual(Level.WARN) ? Log.WARN
                        : level.isGreaterOrEqual(Level.INFO) ? Log.INFO : Log.DEBUG;
                Log.println(priority, tag, t == null ? text : text + '\n' + Log.getStackTraceString(t));
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
    }
}
