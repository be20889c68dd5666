/*
 * Typed accessors over one private SharedPreferences file, CONFIG_MT, for the app id, two IMEIs,
 * the IMSI and the time of the last successful report. Unsaved strings read back as the fixed
 * default "****" and an unsaved time as 0. Readers pass the file name before the key, but writers
 * pass the key before the file name. MTService compares the saved IMSI, RegisterObserver and
 * MTService write and read the report time, and AesCoder appends the app id.
 */
package cn.evledex.mt.util;

import android.content.Context;

public class SPUtil {

    public static final String CONFIG_MT = "CONFIG_MT";
    public static final String KEY_IMEI = "KEY_IMEI";
    public static final String KEY_IMEI_SECOND = "KEY_IMEI_SECOND";
    public static final String KEY_IMSI = "KEY_IMSI";
    public static final String KEY_SUCCESS_REPORT_TIME = "KEY_SUCCESS_REPORT_TIME";
    public static final String KEY_APPID = "KEY_APPID";

    public static String getAppId(Context context) {
        return SharedPreferencesUtils.getValueInPrivateMode(context, CONFIG_MT, KEY_APPID,
                "****");
    }

    public static String getImei(Context context) {
        return SharedPreferencesUtils.getValueInPrivateMode(context, CONFIG_MT, KEY_IMEI,
                "****");
    }

    public static String getImei2(Context context) {
        return SharedPreferencesUtils.getValueInPrivateMode(context, CONFIG_MT, KEY_IMEI_SECOND,
                "****");
    }

    public static String getImsi(Context context) {
        return SharedPreferencesUtils.getValueInPrivateMode(context, CONFIG_MT, KEY_IMSI,
                "****");
    }

    /**
     * MTService.onCreate writes 0 here, and RegisterObserver writes System.currentTimeMillis
     * values.
     */
    public static long getSuccessReportTime(Context context) {
        return SharedPreferencesUtils.getValueInPrivateMode(context, CONFIG_MT,
                KEY_SUCCESS_REPORT_TIME, 0l);

    }

    public static void saveAppId(Context context, String appId) {
        SharedPreferencesUtils.setValueInPrivateMode(context, KEY_APPID, appId, CONFIG_MT);
    }

    public static void saveImei(Context context, String imei) {
        SharedPreferencesUtils.setValueInPrivateMode(context, KEY_IMEI, imei, CONFIG_MT);
    }

    public static void saveImei2(Context context, String imei2) {
        SharedPreferencesUtils.setValueInPrivateMode(context, KEY_IMEI_SECOND, imei2,
                CONFIG_MT);
    }

    public static void saveImsi(Context context, String imsi) {
        SharedPreferencesUtils.setValueInPrivateMode(context, KEY_IMSI, imsi, CONFIG_MT);
    }

    public static void saveSuccessReportTime(Context context, long time) {
        SharedPreferencesUtils.setValueInPrivateMode(context, KEY_SUCCESS_REPORT_TIME, time,
                CONFIG_MT);
    }

}
