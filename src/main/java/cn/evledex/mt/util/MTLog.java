package cn.evledex.mt.util;

import android.util.Log;

import cn.evledex.mt.MTSdk;

/**
 * The SDK's log: Android's log, and the log file as well when MTSdk.isWriteLog().
 */
public class MTLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        if (MTSdk.isWriteLog()) {
            LogToFile.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (MTSdk.isWriteLog()) {
            LogToFile.e(tag, msg);
        }
    }
}
