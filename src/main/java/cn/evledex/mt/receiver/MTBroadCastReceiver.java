/*
 * Turns broadcasts into MTService start commands. A heartbeat action or the connectivity action
 * starts the service with an "MT_ACTION" extra naming that same action. Any other action,
 * including an empty or null one, is only logged. MTService.dispatchCommand compares the extra
 * against the same literals, so the strings in both files must match exactly.
 */
package cn.evledex.mt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.mt.service.MTService;

public class MTBroadCastReceiver extends BroadcastReceiver {

    public static String TAG = "DMBroadCastReceiver";

    private Context context;

    /**
     * 发送心跳
     */
    private void sendHeartbeat(Context context) {
        Intent serviceIntent = new Intent(context, MTService.class);
        // startService creates MTService if it is not running; its onCreate queues the client
        // start before this command is dispatched.
        serviceIntent.putExtra("MT_ACTION", "cn.evledex.mutm.action.HEARTBEAT");
        context.startService(serviceIntent);
    }

    /**
     * 根据action处理不同的广播
     */
    private void dispatchAction(Intent intent, Context context) {
        // TextUtils.isEmpty also covers a null action, so the equals calls below never see null.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (intent.getAction().equals("cn.evledex.mutm.action.HEARTBEAT")) {
            sendHeartbeat(context);
        } else if (intent.getAction().equals("android.evledex.net.conn.CONNECTIVITY_CHANGE")) {
            sendConnectivityChange(context);
        }
    }

    /**
     * 网络状态改变时候发送
     */
    private void sendConnectivityChange(Context context) {
        Intent serviceIntent = new Intent(context, MTService.class);
        serviceIntent.putExtra("MT_ACTION", "android.evledex.net.conn.CONNECTIVITY_CHANGE");
        context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        Log.i(TAG, "action: " + action);
        dispatchAction(intent, context);
    }
}
