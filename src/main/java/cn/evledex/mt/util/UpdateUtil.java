/*
 * Re-arms the heartbeat by cancelling any pending alarm for a package-local HEARTBEAT broadcast
 * and scheduling a new one UpdateConfig.updateInterval later. MTBroadCastReceiver turns that
 * broadcast into an MTService command whose handler calls back here, so the cycle repeats.
 */
package cn.evledex.mt.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.mt.UpdateConfig;

public class UpdateUtil {

    public static String TAG = "UpdateUtil";

    /**
     * 重置心跳定时器
     *
     */
    public static void resetHeartbeatAlarm(Context context) {
        long interval = UpdateConfig.updateInterval;
        MTLog.i(TAG, "resetHeartbeatAlarm " + "interval: " + interval);

        // 取消当前心跳定时器并设置下次周期
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("cn.evledex.mutm.action.HEARTBEAT");
        PendingIntent broadcast =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);// 取消
        AlarmManagerUtil.setAlarm(context, System.currentTimeMillis(), interval, broadcast);

    }
}
