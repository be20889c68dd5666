/*
 * Appends tagged log lines to a per-day file in the MTLog directory of external storage. Each
 * level method passes its line to writeToFile, which queues the write on a single background
 * thread, so callers do not block on disk and one caller's lines reach the file in call order.
 * writeToFile2 then opens the file in append mode, writes one line and closes it, all under a
 * lock. Errors are printed and dropped, not reported to the caller.
 */
package cn.evledex.mt.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class LogToFile {

    private static String TAG = "LogToFile";

    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';

    /**
     * Set when the class loads and again by init; writeToFile2 skips the write while it is null.
     */
    private static String logPath = Environment.getExternalStorageDirectory() + "/MTLog";

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance is used only on the log
     * thread, under the lock.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
            Locale.US);
    private static Date date = new Date();

    /**
     * 文件锁
     */
    private static ReentrantLock mLock = new ReentrantLock();

    private static ExecutorService logExecutor = Executors.newSingleThreadExecutor();

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void init() {
        logPath = Environment.getExternalStorageDirectory() + "/MTLog";
        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        File dir = new File(logPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    /**
     * 分线程
     */
    private static void writeToFile(char type, String tag, String msg) {

        if (logPath == null) {
            // 如果没有初始化
            init();
        }

        // The anonymous Runnable captures these parameters, so they must stay effectively final.
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeToFile2(type, tag, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 文件写入
     */
    private static void writeToFile2(char type, String tag, String msg) {
        mLock.lock();
        BufferedWriter out = null;

        try {

            if (logPath == null) {
                Log.e(TAG, "logPath == null ，未初始化LogToFile");
                return;
            }

            date = new Date(System.currentTimeMillis());
            // The first ten characters of the yyyy-MM-dd_HH-mm-ss pattern are its yyyy-MM-dd part,
            // so each calendar day gets one file named log_yyyy-MM-dd.log.
            String fileName = logPath + "/log_" + dateFormat.format(new Date()).substring(0, 10)
                    + ".log";
            // Line layout: timestamp, level letter and tag, then the literal 1.1.1 joined directly
            // to the message with no space, then a newline.
            String log = dateFormat.format(date) + " " + type + " " + tag + " " + "1.1.1" + msg +
                    "\n";
            File dir = new File(logPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream stream = new FileOutputStream(fileName, true);
            out = new BufferedWriter(new OutputStreamWriter(stream));
            out.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Unlocking in finally releases the lock even when the early return or an exception
            // leaves the try block.
            mLock.unlock();
        }
    }

}
