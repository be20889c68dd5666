package cn.evledex.mt.observer;

import android.content.Context;

import cn.evledex.mt.MTSdk;
import cn.evledex.mt.util.MTLog;
import cn.evledex.mt.util.SPUtil;
import cn.evledex.mt.util.UpdateUtil;

import org.a.b.a.f.b;
import org.a.b.a.f.d;
import org.a.b.c_2;

public class RegisterObserver implements org.a.b.a.c.a_2 {
    public static String TAG = "RegisterObserver";
    private Context context;

    public RegisterObserver(Context context) {
        this.context = context;
    }

    @Override
    public void a(b server) {
        MTLog.i(TAG, "onRegistrationTimeout");
    }

    @Override
    public void a(b server, String string) {
        MTLog.i(TAG, "onRegistrationSuccess");
        UpdateUtil.resetHeartbeatAlarm(context);
        SPUtil.saveSuccessReportTime(MTSdk.getApplication(), System.currentTimeMillis());
    }

    @Override
    public void a(b server, c_2 code, String errorDescription) {
        MTLog.i(TAG, "onRegistrationFailure");
    }

    @Override
    public void a(d bootstrapServer) {
        MTLog.i(TAG, "onBootstrapSuccess");
    }

    @Override
    public void a(d bootstrapServer, c_2 code, String errorDescription) {
        MTLog.i(TAG, "onBootstrapFailure");
    }

    @Override
    public void b(b server) {
        MTLog.i(TAG, "onUpdateTimeout");
    }

    @Override
    public void b(b server, String string) {
        MTLog.i(TAG, "onUpdateSuccess");
        SPUtil.saveSuccessReportTime(MTSdk.getApplication(), System.currentTimeMillis());
    }

    @Override
    public void b(b server, c_2 code, String errorDescription) {
        MTLog.i(TAG, "onUpdateFailure");
    }

    @Override
    public void b(d bootstrapServer) {
        MTLog.i(TAG, "onBootstrapTimeout");
    }

    @Override
    public void c(b server) {

    }

    @Override
    public void c(b server, String string) {
        MTLog.i(TAG, "onDeregistrationSuccess");
    }

    @Override
    public void c(b server, c_2 code, String errorDescription) {
        MTLog.i(TAG, "onDeregistrationFailure");
    }
}
