/*
 * Tracks the MQTT connection state and announces it through a broadcast carrying a boolean
 * "status" extra. A connect is broadcast at once. A disconnect only arms a one-minute timer whose
 * task broadcasts whatever the state is when it fires, so a reconnect within that minute leads to
 * a true broadcast rather than false. The process-wide instance is obtained through getManager.
 */
package com.xiaomi.mico.mqtt.service;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

    private static volatile ConnectionManager sManager;

    //milliseconds = 1 * 60 * 1000
    private static final long DISCONNECT_TIME_OUT = TimeUnit.MINUTES.toMillis(1);

    private static Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

    private Context context;
    private AtomicBoolean connectionStatus;
    private Timer timer;

    /**
     * Uses double-checked locking on the volatile field. Once the instance exists, the context
     * passed on later calls is ignored.
     */
    public static ConnectionManager getManager(Context context) {
        if (null == sManager) {
            synchronized (ConnectionManager.class) {
                if (null == sManager) {
                    sManager = new ConnectionManager(context);
                }
            }
        }
        return sManager;
    }

    public ConnectionManager(Context context) {
        this.context = context;
        connectionStatus = new AtomicBoolean();
    }

    public synchronized void onConnectionStatusChanged(boolean status) {
        connectionStatus.set(status);
        if (status) {
            sendConnectionStatusBroadcast(this.connectionStatus.get());
        } else {
            if (null == timer) {
                timer = new Timer();
            }
            // The task locks the manager before reading state and tearing down the timer, so it
            // cannot interleave with a concurrent status change. Cancelling the timer also drops
            // any other pending disconnect tasks.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ConnectionManager.this) {
                        sendConnectionStatusBroadcast(connectionStatus.get());
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                }
            }, DISCONNECT_TIME_OUT);
        }
    }

    private void sendConnectionStatusBroadcast(boolean status) {
        logger.info("MQTT client send connection status broadcast, status: {}, connectionStatus: {}", status, connectionStatus.get());
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.mico.mqtt.action.CONNECTION_STATUS");
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }
}
