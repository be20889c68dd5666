/*
 * Installs itself as the process-wide default uncaught exception handler and keeps whichever
 * handler was the default before the first init. On an uncaught exception it prints the stack
 * trace. In NORMAL mode it then passes the exception to that earlier handler. In NO_MESSAGE mode
 * it kills the process when the failure happened on the main thread. The mode is a static field,
 * so the most recently constructed handler sets the behaviour for every instance.
 */
package cn.evledex.mt.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

public class MyUnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final int NO_MESSAGE = 0;
    public static final int NORMAL = 1;
    private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private static Context mContext;
    private static int mode;
    private static String locker;
    private static String dirName;
    private static String dirPath;

    public MyUnCatchExceptionHandler() {
        this(NORMAL);
    }

    public MyUnCatchExceptionHandler(int mode) {
        // Any value other than the two constants falls back to NORMAL.
        if (mode != NO_MESSAGE && mode != NORMAL) {
            MyUnCatchExceptionHandler.mode = NORMAL;
        } else {
            MyUnCatchExceptionHandler.mode = mode;
        }
    }

    static {
        locker = "lock";
        dirName = "";
        dirPath = null;
    }

    private static void getName(Context context) {
        dirName = context.getPackageName() + ".bingo";
    }


    private void handException(Throwable ex) {
        ex.printStackTrace();

        // NO_MESSAGE模式下在主线程结束进程
        if (mode == NO_MESSAGE) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // In NO_MESSAGE mode off the main thread, the method returns after the stack
                // trace, without killing the process or forwarding.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        handException(e);
        if (mode == NORMAL && mDefaultUncaughtExceptionHandler != null) {
            mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * 使用此方法后，如果进程中形成异常，则终结进程
     */
    public static void init(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            getName(context);
        }

        mContext = context;

        // Capturing only while still null keeps a repeated init from saving this class's own
        // handler as the earlier one and forwarding to itself.
        if (mDefaultUncaughtExceptionHandler == null) {
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // The no-argument constructor sets the mode back to NORMAL, even after init(int, Context)
        // chose NO_MESSAGE.
        Thread.setDefaultUncaughtExceptionHandler(new MyUnCatchExceptionHandler());
    }

    /**
     * 决定是否自动触发系统机制，如果设置成NO_MESSAGE，则会终结程序
     *
     * @see MyUnCatchExceptionHandler#NORMAL
     * @see MyUnCatchExceptionHandler#NO_MESSAGE
     */
    public static void init(int mode, Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            getName(context);
        }
        mContext = context;

        if (mDefaultUncaughtExceptionHandler == null) {
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(new MyUnCatchExceptionHandler(mode));
    }
}
