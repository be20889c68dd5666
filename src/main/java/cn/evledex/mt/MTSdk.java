/*
 * Stores the application, then checks the device identifiers and saves them through SPUtil. It
 * then sets the update interval, starts file logging and MTService, and installs an
 * uncaught-exception handler. Static flags report debug, log and secrecy modes, and getExecutor
 * shares a four-thread pool.
 */
package cn.evledex.mt;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.mt.service.MTService;
import cn.evledex.mt.util.LogToFile;
import cn.evledex.mt.util.MTLog;
import cn.evledex.mt.util.MyUnCatchExceptionHandler;
import cn.evledex.mt.util.SPUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTSdk {
    public static String TAG = "MTSdk";
    private static Application application;
    private static boolean DEBUG_MODE = false;
    private static boolean LOG_MODE = false;
    private static boolean IS_KEEP_SECRET = false;

    /**
     * Created when the class loads, so the pool exists before init runs.
     */
    private static ExecutorService mFixedThreadExecutor = Executors.newFixedThreadPool(4); //创建一个线程池

    public static Application getApplication() {
        return application;
    }

    public static ExecutorService getExecutor() {
        return mFixedThreadExecutor;//固定线程池
    }

    public static void init(Application mApplication, String imei, String imei2, String imsi, String app_id) {
        // Stored before the checks, so getApplication is non-null even when init returns early on
        // a missing imei or app_id.
        application = mApplication;

        if (TextUtils.isEmpty(imei)) {
            MTLog.e(TAG, "imei is null");
            return;
        }

        if (TextUtils.isEmpty(app_id)) {
            MTLog.e(TAG, "appId is null");
            return;
        }


        SPUtil.saveImei(mApplication, imei);
        if (!TextUtils.isEmpty(imei2)) {
            SPUtil.saveImei2(mApplication, imei2);
        } else {
            // A missing imei2 or imsi is saved as this fixed placeholder, so the endpoint later
            // built from them still has all four dash-separated parts.
            SPUtil.saveImei2(mApplication, "****");
        }

        SPUtil.saveAppId(mApplication, app_id);

        if (!TextUtils.isEmpty(imsi)) {
            SPUtil.saveImsi(mApplication, imsi);
        } else {
            SPUtil.saveImsi(mApplication, "****");
        }
        initUpdateTime();
//初始化文件记录log
        LogToFile.init();
        application.startService(new Intent(application, MTService.class));

        MyUnCatchExceptionHandler.init(mApplication);
    }

    /**
     * 设置更新间隔：DEBUG_MODE为true时是debug模式，间隔15分钟
     * 生产上，间隔24小时
     */
    private static void initUpdateTime() {
        // DEBUG_MODE is only assigned at its declaration, so this sets 24*60*60*1000 = 86,400,000
        // ms; the debug branch would give 900,000 ms.
        UpdateConfig.updateInterval = isDebugMode() ? 15 * 60 * 1000 : 24 * 60 * 60 * 1000;
    }


    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public static boolean isWriteLog() {
        return LOG_MODE;
    }

    public static boolean isKeepSecret() {
        return IS_KEEP_SECRET;
    }

}
