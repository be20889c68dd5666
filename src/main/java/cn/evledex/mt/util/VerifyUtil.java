/*
 * Builds a device description string out of '#'-terminated fragments of the form 'prefix_value#'.
 * Each private helper reads one source (MobileUtil, SensorManager, TelephonyManager, display
 * metrics or external storage StatFs) and returns its fragment. getVerifyInfo joins the IMEI,
 * model, system version, free external space and ROM fragments in that order and logs the result.
 * Most helpers catch exceptions and fall back to a bare prefix with no '#', so one failing source
 * does not stop the whole string; getFreeSpace has no such guard.
 */
package cn.evledex.mt.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.evledex.mt.lwm2m.SensorTypes;

import java.io.File;
import java.util.Map;

public class VerifyUtil {

	private static final String TAG = "VerifyUtil";

	/**
	 * True only when the manager returns a default sensor for the type; null or any exception
	 * gives false.
	 */
	private static boolean checkSensor(int type, SensorManager sensorManager) {
		boolean exists = false;
		try {
			exists = sensorManager.getDefaultSensor(type) == null ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	private static String getCpu() {
		// Starts as the bare prefix so a failure returns "cpu_" with no trailing '#'.
		String result = "cpu_";

		try {
			String cpu = MobileUtil.getCpuName();
			result = "cpu_" + cpu + "#";
		} catch (Exception e) {
			MTLog.e(TAG, e.getMessage() + "");
		}

		return result;
	}

	private static String getFreeSpace() {
		//SD卡空间
		File file = Environment.getExternalStorageDirectory();
		// Not wrapped in try, so a StatFs failure propagates out of getVerifyInfo.
		StatFs statFs = new StatFs(file.getPath());
		
        long blockSize = statFs.getBlockSize();
        // The long block count is multiplied by a double block size, then divided twice by 1024 to
        // give megabytes, e.g. 262144 blocks of 4096 bytes give "SDFreeSpace_1024.0#".
        long blocks = statFs.getAvailableBlocks();

        // 单位是M
        double availableSpare = (blocks * (double) blockSize / 1024 / 1024 * 1.0);

		return "SDFreeSpace_" + availableSpare + "#";
	}

	private static String getImei(Context context) {
		String result = "imei_";
		try {
			String imei = MobileUtil.getDeviceID(context);
			// String concatenation turns a null ID into "imei_null#"; exceptions are swallowed
			// silently and leave "imei_".
			result = "imei_" + imei + "#";
		} catch (Exception e) {
		}
		return result;
	}

	private static String getImsi(Context context) {
		String result = "imsi_";
		try {
			String imsi = MobileUtil.getIMSI(context);
			result = "imsi_" + imsi + "#";
		} catch (Exception e) {
			MTLog.e(TAG, e.getMessage() + "");
		}
		return result;
	}

	private static String getMac(Context context) {
		String result = "mac_";
		try {
			String mac = MobileUtil.getMacAddress(context);
			result = "mac_" + mac + "#";
		} catch (Exception e) {
			MTLog.e(TAG, e.getMessage() + "");
		}
		return result;
	}

	private static String getScreenSize(Context context) {
		// Stays -1 on failure, producing "screen_-1*-1#".
		int Height = -1, Width = -1;
		try {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			Width = displayMetrics.widthPixels; // 屏幕宽度
			Height = displayMetrics.heightPixels; // 屏幕高度
		} catch (Exception e) {
			MTLog.e(TAG, "Exception " + e.getMessage());
		}
		return "screen_" + Width + "*" + Height + "#";
	}

	private static String getSensor(Context context) {

		StringBuffer sb = new StringBuffer();

		try {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);

			Map<String, Integer> sensorIds = SensorTypes.getSensorIds();

			// Pairs follow the map's key iteration order, e.g. "accel:Y||light:N||#".
			for (String key : sensorIds.keySet()) {
				boolean present = checkSensor(sensorIds.get(key).intValue(),
						sensorManager);

				sb.append(key + ":" + (present ? "Y" : "N") + "||");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString() + "#";
	}

	private static String getSimSerialNumber(Context context) {
		String result = "simSerialNumber_";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null serial becomes "simSerialNumber_null#".
			String num = tm.getSimSerialNumber();
			result = "simSerialNumber_" + num + "#";
		} catch (Exception e) {
			MTLog.e(TAG, "Exception " + e.getMessage());
		}

		return result;
	}

	private static String getTotalRam() {
		String result = "totalRam_";

		try {
			long ram = MobileUtil.getTotalRam();
			result = "totalRam_" + ram + "#";

		} catch (Exception e) {
			MTLog.e(TAG, e.getMessage() + "");
		}

		return result;
	}

	private static String getTotalRom(Context context) {
		String result = "totalRom_";

		try {
			long rom = MobileUtil.getTotalRom(context);

			result = "totalRom_" + rom + "#";

		} catch (Exception e) {
			MTLog.e(TAG, e.getMessage() + "");
		}

		return result;
	}

	/**
	 * Only five fragments are used here; the other helpers do not contribute.
	 */
	public static String getVerifyInfo(Context context) {

		StringBuffer sb = new StringBuffer();

		// IMEI
		sb.append(getImei(context));

		// model
		sb.append("model_" + MobileUtil.getModel() + "#");

		// sysVersion
		sb.append("version_" + MobileUtil.getSysVersion() + "#");

		// SDCardFreeSpare
		sb.append(getFreeSpace());

		// ROM
		sb.append("romSpace_" + MobileUtil.getRomSpace(context) + "#");

		MTLog.i(TAG, "getVerifyInfo: " + sb.toString());

		return sb.toString();
	}
}
