package cn.evledex.mt.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the SDK reads of the device: IMSI, IMEI, MAC, model, system version, memory and storage.
 */
public class MobileUtil {

    /**
     * The SIM's IMSI, or "****" without one: the mark MTSdk.init stores for a missing IMSI, so a TV
     * without a SIM keeps its registration.
     */
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return TextUtils.isEmpty(imsi) ? "****" : imsi;
    }

    public static String getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Total RAM in bytes (MemTotal of /proc/meminfo). */
    public static long getTotalRam() throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(in.readLine().replaceAll("\\D+", "")) * 1024;
        }
    }

    /** Internal storage in bytes. */
    public static long getTotalRom(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** Free internal storage in bytes. */
    public static long getRomSpace(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
