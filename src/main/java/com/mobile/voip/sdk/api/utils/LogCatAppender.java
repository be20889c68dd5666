/*
 * Log4j appender that forwards each event to the Android log. The tag is the last dot-separated
 * segment of the logger name, and log4j levels are folded into four Android priorities.
 */
package com.mobile.voip.sdk.api.utils;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender writing to the Android log, tagged with the logger's simple name.
 */
public class LogCatAppender extends AppenderSkeleton {

    @Override
    protected void append(LoggingEvent event) {
        String name = event.getLoggerName();
        // A name without dots gives lastIndexOf -1, so the whole name becomes the tag. "a.b.Foo"
        // gives "Foo".
        String tag = name.substring(name.lastIndexOf('.') + 1);
        String text = event.getRenderedMessage();
        Throwable t = event.getThrowableInformation() == null ? null
                : event.getThrowableInformation().getThrowable();
        Level level = event.getLevel();
        // FATAL and ERROR map to ERROR, WARN to WARN, INFO to INFO, and DEBUG and TRACE to DEBUG.
        int priority = level.isGreaterOrEqual(Level.ERROR) ? Log.ERROR
                : level.isGreaterOrEqual(Level.WARN) ? Log.WARN
                : level.isGreaterOrEqual(Level.INFO) ? Log.INFO : Log.DEBUG;
        // Any stack trace goes into the same log entry, after a newline.
        Log.println(priority, tag, t == null ? text : text + '\n' + Log.getStackTraceString(t));
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // The message is used as already rendered, so no layout is needed.
        return false;
    }
}
