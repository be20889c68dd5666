package org.sysalia.voiceengine.custom.socket.base;

import android.util.Log;

/**
 * Log of the socket classes.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
