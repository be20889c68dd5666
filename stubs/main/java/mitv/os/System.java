package mitv.os;

import android.os.SystemProperties;

/**
 * Stand-in for the TV vendor framework's mitv.os.System (only the member the app calls): the device id
 * is the device's serial number (system property ro.serialno).
 */
public class System {
    public static String getDeviceID() {
        return SystemProperties.get("ro.serialno");
    }
}
