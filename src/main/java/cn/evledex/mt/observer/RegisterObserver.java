/*
 * Receives Leshan LwM2M client callbacks for bootstrap, registration, registration update and
 * deregistration, and logs each one except deregistration timeout. Only the two success callbacks
 * do more. A successful registration re-arms the heartbeat alarm and stores the current wall-clock
 * time as the last successful report. A successful update stores that time alone. MTService reads
 * the stored time on connectivity changes to decide whether to start the client again.
 */
package cn.evledex.mt.observer;

import android.content.Context;

import cn.evledex.mt.MTSdk;
import cn.evledex.mt.util.MTLog;
import cn.evledex.mt.util.SPUtil;
import cn.evledex.mt.util.UpdateUtil;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.client.observer.LwM2mClientObserver;
import org.eclipse.leshan.client.servers.DmServerInfo;
import org.eclipse.leshan.client.servers.ServerInfo;

public class RegisterObserver implements LwM2mClientObserver {
    public static String TAG = "RegisterObserver";
    /**
     * Used only to re-arm the heartbeat alarm; the report time is stored through the SDK
     * application instead.
     */
    private Context context;

    public RegisterObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onRegistrationTimeout(DmServerInfo server) {
        MTLog.i(TAG, "onRegistrationTimeout");
    }

    @Override
    public void onRegistrationSuccess(DmServerInfo server, String registrationId) {
        MTLog.i(TAG, "onRegistrationSuccess");
        // Re-arming cancels the pending heartbeat, so the next one is counted from this
        // registration rather than from an older schedule.
        UpdateUtil.resetHeartbeatAlarm(context);
        SPUtil.saveSuccessReportTime(MTSdk.getApplication(), System.currentTimeMillis());
    }

    @Override
    public void onRegistrationFailure(DmServerInfo server, ResponseCode code, String errorDescription) {
        MTLog.i(TAG, "onRegistrationFailure");
    }

    @Override
    public void onBootstrapSuccess(ServerInfo bootstrapServer) {
        MTLog.i(TAG, "onBootstrapSuccess");
    }

    @Override
    public void onBootstrapFailure(ServerInfo bootstrapServer, ResponseCode code, String errorDescription) {
        MTLog.i(TAG, "onBootstrapFailure");
    }

    @Override
    public void onUpdateTimeout(DmServerInfo server) {
        MTLog.i(TAG, "onUpdateTimeout");
    }

    @Override
    public void onUpdateSuccess(DmServerInfo server, String registrationId) {
        MTLog.i(TAG, "onUpdateSuccess");
        // The alarm is not re-armed here; on the heartbeat path MTService.updateClient re-arms it
        // before it triggers the update.
        SPUtil.saveSuccessReportTime(MTSdk.getApplication(), System.currentTimeMillis());
    }

    @Override
    public void onUpdateFailure(DmServerInfo server, ResponseCode code, String errorDescription) {
        MTLog.i(TAG, "onUpdateFailure");
    }

    @Override
    public void onBootstrapTimeout(ServerInfo bootstrapServer) {
        MTLog.i(TAG, "onBootstrapTimeout");
    }

    @Override
    public void onDeregistrationTimeout(DmServerInfo server) {

    }

    @Override
    public void onDeregistrationSuccess(DmServerInfo server, String registrationId) {
        MTLog.i(TAG, "onDeregistrationSuccess");
    }

    @Override
    public void onDeregistrationFailure(DmServerInfo server, ResponseCode code, String errorDescription) {
        MTLog.i(TAG, "onDeregistrationFailure");
    }
}
