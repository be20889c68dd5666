/*
 * Keeps the SDK's port and string settings in a private SharedPreferences file. The file is opened
 * from CMVoIPManager's application context on first use, or earlier through init. Each public
 * accessor checks that context first: without it, reads return fixed fallbacks and writes return
 * false.
 */
package com.mobile.voip.sdk.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.voip.sdk.api.CMVoIPManager;

public class VoIPSharedPreferences {
    
    /**
     * Keys for getString and putString that name the appkey, service addresses and a log switch.
     */
    public static final String SERVICE_APPKEY = "cmcc-voip-appkey";//配置appkey
    public static final String SERVICE_IMS_HOST = "cmcc-ims-host";//配置ims地址
    public static final String SERVICE_IMS_LOG = "cmcc-ims-log";//配置ims日志开关
    public static final String SERVICE_ADAPTER_SERVER = "cmcc-im-adapter";//配置服务端地址
    public static final String SERVICE_CONFERENCE = "cmcc-im-service-conference";//配置会议的服务端地址
    public static final String SERVICE_1V1 = "cmcc-im-service-voip";//配置VoIP的服务端地址
    
    private static SharedPreferences preferences;

    public static int getPort(int defPort) {
        if (CMVoIPManager.getInstance().getApplicationContext() == null) {
            // Returns -1, not defPort, when there is no context.
            return -1;
        }

        return getSharedPreferences().getInt("voip-port", defPort);
    }
    /**
     * Double-checked lazy open: the class lock keeps concurrent first callers from running init
     * twice. Returns null while the manager has no context.
     */
    private static SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            synchronized (VoIPSharedPreferences.class) {
                if (preferences == null && CMVoIPManager.getInstance().getApplicationContext() != null) {
                    init(CMVoIPManager.getInstance().getApplicationContext());
                }
            }
        }
        return preferences;
    }

    public static  String getString(String key, String defaultValue) {
        if (CMVoIPManager.getInstance().getApplicationContext() == null) {
            // Returns an empty string, not defaultValue, when there is no context.
            return "";
        }

        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences(
                "cm_preferences_voip", Context.MODE_PRIVATE);
    }

    public static boolean putPort( int port) {
        if (CMVoIPManager.getInstance().getApplicationContext() == null) {
            return false;
        }
        // commit writes synchronously and reports whether the write succeeded, and that result
        // goes back to the caller.
        return getSharedPreferences().edit().putInt("voip-port", port).commit();
    }

    public static boolean putString(String key, String value) {
        if (CMVoIPManager.getInstance().getApplicationContext() == null) {
            return false;
        }

        return getSharedPreferences().edit().putString(key, value).commit();
    }
}
