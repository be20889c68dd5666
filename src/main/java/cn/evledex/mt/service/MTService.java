/*
 * Background service that owns the LwM2M client. Creating it clears the stored success time,
 * fetches the LeshanClient instance and starts it on the SDK executor; destroying it stops the
 * client on that executor. Each start command carries an "MT_ACTION" extra. A heartbeat re-arms
 * the alarm, then sends a registration update, or restarts the client and saves the new IMSI when
 * MobileUtil's IMSI differs from the saved one. A connectivity change restarts the client only
 * when nothing has succeeded for longer than the update interval plus five minutes.
 */
package cn.evledex.mt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.evledex.mt.LeshanClient;
import cn.evledex.mt.MTSdk;
import cn.evledex.mt.UpdateConfig;
import cn.evledex.mt.util.MTLog;
import cn.evledex.mt.util.MobileUtil;
import cn.evledex.mt.util.SPUtil;
import cn.evledex.mt.util.UpdateUtil;

public class MTService extends Service {
    public static String TAG = "MTService";

    private LeshanClient manager;

    /**
     * 与服务器创建连接
     */
    private void start() {
        MTLog.i(TAG, "clientStart");
        MTSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The alarm is re-armed only after start returns, so the first heartbeat is
                // counted from the end of this start.
                manager.start(MTService.this);
                UpdateUtil.resetHeartbeatAlarm(MTService.this);
            }
        });
    }

    private void dispatchCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an MT_ACTION string, is ignored.
        if (null == intent) {
            return;
        }
        if (null == intent.getStringExtra("MT_ACTION")) {
            return;
        }
        String action = intent.getStringExtra("MT_ACTION");
        if (action.equals("cn.evledex.mutm.action.HEARTBEAT")) {
            updateClient();
        } else if (action.equals("android.evledex.net.conn.CONNECTIVITY_CHANGE")) {
            // Example: onCreate stored 0, so the first connectivity change sees a gap equal to the
            // whole current epoch time and restarts. With a later success stored at time T, a
            // restart happens only once now passes T plus updateInterval plus 300000 ms. This
            // start runs on the calling thread, not on the executor.
            if (System.currentTimeMillis() - SPUtil.getSuccessReportTime(MTService.this)
                    > UpdateConfig.updateInterval + 5 * 60 * 1000L) {
                manager.start(this);
            }
        }
    }

    /**
     * 与服务器断开连接
     */
    private void shutdown() {
        MTSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                manager.getClient().stop(true);
            }
        });
    }

    private void updateClient() {
        MTLog.i(TAG, "clientUpdate ");
        UpdateUtil.resetHeartbeatAlarm(this);
        MTSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String regImsi = SPUtil.getImsi(MTService.this);
                String currentImsi = MobileUtil.getIMSI(MTService.this);
                MTLog.i(TAG, "regImsi: " + regImsi);
                MTLog.i(TAG, "currentImsi: " + currentImsi);
                // A mismatch restarts the client, including one against SPUtil's default when no
                // IMSI has been saved yet. The new IMSI is saved only after start returns.
                if (regImsi.equals(currentImsi)) {
                    MTLog.i(TAG, "update regImsi: " + regImsi);
                    manager.getClient().triggerRegistrationUpdate();
                } else {
                    // imsi变化，重新注册
                    manager.start(MTService.this);
                    SPUtil.saveImsi(MTService.this, currentImsi);
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        MTLog.i(TAG, "onCreate");
        super.onCreate();
        // Zero marks no success yet, so the first connectivity check does not rely on a time left
        // by an earlier process.
        SPUtil.saveSuccessReportTime(this, 0);

        manager = LeshanClient.getInstance(this);
        start();
    }

    @Override
    public void onDestroy() {
        MTLog.i(TAG, "onDestroy");
        super.onDestroy();
        shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MTLog.i(TAG, "onStartCommand");
        dispatchCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

}
