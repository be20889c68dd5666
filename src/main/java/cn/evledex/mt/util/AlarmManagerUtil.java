/*
 * Schedules a one-shot wake-up alarm that fires the PendingIntent intervalMillis after the current
 * elapsed realtime. Repeats come only from callers scheduling again, as UpdateUtil does on each
 * heartbeat.
 */
package cn.evledex.mt.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

public class AlarmManagerUtil {
    public static String TAG = "AlarmManagerUtil";

    /**
     * 设置精确定时器
     */
    public static void setAlarm(Context context, long triggerAtTime, long intervalMillis,
                                PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, plain set may be delivered late, so setExact is used; earlier releases
        // deliver set alarms on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
        }
    }

}
