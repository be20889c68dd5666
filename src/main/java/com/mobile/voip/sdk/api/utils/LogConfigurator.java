/*
 * Collects logging settings through setters and applies them all at once in configure, which first
 * resets any earlier log4j configuration. Afterwards the root logger has the chosen level and a
 * LogCatAppender, and each named logger has its own level. If enabled, a rolling file appender is
 * added, filtered at the chosen priority.
 */
package com.mobile.voip.sdk.api.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets up log4j for MyLogger: the Android log, a rolling file appender (size, backups, pattern) at
 * the given priority, the root level and levels of named loggers.
 */
public class LogConfigurator {
    private boolean useFileAppender;
    /**
     * Defaults are root level DEBUG, file threshold DEBUG and file appender off. The file name,
     * sizes and pattern have no defaults, so set them before configure when the file appender is
     * on.
     */
    private Level rootLevel = Level.DEBUG;
    private Priority priority = Priority.DEBUG;
    /**
     * Keyed by logger name; setting the same name twice keeps the last level.
     */
    private final Map<String, Level> levels = new HashMap<String, Level>();
    private String fileName;
    private long maxFileSize;
    private int maxBackupSize;
    private String filePattern;

    public void setUseFileAppender(boolean useFileAppender) {
        this.useFileAppender = useFileAppender;
    }

    public void setRootLevel(Level rootLevel) {
        this.rootLevel = rootLevel;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setLevel(String loggerName, Level level) {
        levels.put(loggerName, level);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupSize(int maxBackupSize) {
        this.maxBackupSize = maxBackupSize;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    public void configure() throws IOException {
        Logger root = Logger.getRootLogger();
        // Reset first, so a second configure replaces the appenders instead of adding more, and
        // drops levels set elsewhere.
        root.getLoggerRepository().resetConfiguration();
        root.setLevel(rootLevel);
        for (Map.Entry<String, Level> level : levels.entrySet()) {
            Logger.getLogger(level.getKey()).setLevel(level.getValue());
        }
        // The logcat appender has no threshold, so it gets everything the logger levels let
        // through. Only the file appender is limited by priority.
        root.addAppender(new LogCatAppender());
        if (useFileAppender) {
            // This constructor opens the file in append mode. If the path is bad, the IOException
            // leaves the root logger already reset, with only the logcat appender.
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(filePattern), fileName);
            appender.setMaximumFileSize(maxFileSize);
            // The number of rolled-over files kept. For example, 5 keeps name.1 to name.5 next to
            // the current file.
            appender.setMaxBackupIndex(maxBackupSize);
            appender.setThreshold(priority);
            root.addAppender(appender);
        }
    }
}
