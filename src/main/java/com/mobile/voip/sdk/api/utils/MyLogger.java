/*
 * Gives one logger per tag that prints to logcat when DEBUG is on and always queues each message
 * for log4j on a single background thread. When DEBUG is off, file messages are shifted by encrypt
 * before writing. initLogger sets DEBUG, stores the log folder in VoIPConfig and sets up log4j's
 * rolling file there.
 */
package com.mobile.voip.sdk.api.utils;

import android.util.Log;

import com.mobile.voip.sdk.config.VoIPConfig;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class MyLogger {
	public static boolean DEBUG = true;
	public final static String FILE_NAME = "xxvoip.txt";

	/**
	 * Adds 5 to every character code, so "abc" becomes "fgh". The cast to char wraps values past
	 * 0xFFFF.
	 */
	public static String encrypt(final String s) {
		StringBuffer buf = new StringBuffer();
		char[] sr = s.toCharArray();
		for (int i = 0; i < sr.length; i++) {
			char c = (char) (sr[i] + 5);
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * One MyLogger per tag, cached for the life of the process.
	 */
	private static Hashtable<String, MyLogger> loggers = new Hashtable<String, MyLogger>();
	private String tag;

	public static MyLogger getLogger(String tag) {
		MyLogger logger = loggers.get(tag);
		if (logger == null) {
			logger = new MyLogger(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}

	/**
	 * Files roll over at 3 * 1024 * 1024 = 3,145,728 bytes, with up to 4 backups. A setup failure
	 * is only written to logcat.
	 */
	public static synchronized void initLogger(boolean debug, String fileSavePath) {
		Log.e("fileutil","initlogger");
		DEBUG =debug;
		Log.e("fileutil","start initlogger");
		VoIPConfig.setLoggerPath(fileSavePath);
		try {
			File f = new File(fileSavePath);
			f.mkdirs();
			final LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setPriority(Priority.DEBUG);
			logConfigurator.setLevel("org.apache", Level.DEBUG);
			logConfigurator.setFileName(fileSavePath + File.separator + FILE_NAME);
			logConfigurator.setMaxFileSize(1024 * 1024 * 3);
			logConfigurator.setMaxBackupSize(4);
			logConfigurator.setFilePattern("%-d{yyyy-MM-dd HH:mm:ss} [%t:%r]-[%p]-[%-20c] %m%n");
			logConfigurator.configure();
			Log.e("fileutil","log "+" configured");
		} catch (Exception ex) {
			Log.e("fileutil",Log.getStackTraceString(ex));
		}
	}

	public MyLogger(String tag) {
		super();
		this.tag = tag;
	}

	/**
	 * One worker thread, so file writes happen in the order they were submitted and never on the
	 * caller's thread.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(1);

	private static void submitTask(Runnable r) {
		executor.submit(r);
	}

	/**
	 * log4j's Level.toLevel matches names without regard to case, so "error", "info" and "warn"
	 * map to their levels.
	 */
	private void logInternal(final String message, final String level, final Throwable throwable) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				try {

					if (throwable == null)
						Logger.getLogger(tag).log(Level.toLevel(level), DEBUG ? message : encrypt(message));
					else
						Logger.getLogger(tag).log(Level.toLevel(level), DEBUG ? message : encrypt(message), throwable);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError it logs an empty error with the throwable, which queues
					// one more task on the same executor.
					e("", e);
				}

			}
		});
	}

	public void d(String message) {
		if (DEBUG)
			Log.d("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);

		// The file copy is written even when DEBUG is off; only the logcat copy depends on the
		// flag.
		logInternal(message, "DEBUG", null);

	}

	public void e(String message) {
		if (DEBUG)
			Log.e("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);

		logInternal(message, "error", null);
	}

	public void e(String message, Throwable t) {
		if (DEBUG) {
			Log.e("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);
			t.printStackTrace();
		}

		logInternal(message, "error", t);
	}

	public void e(Throwable t) {
		// Logs the stack trace as message text only, so log4j gets no throwable object.
		e(Log.getStackTraceString(t));
	}

	public void i(String message) {
		if (DEBUG)
			Log.i("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);

		logInternal(message, "info", null);
	}

	/**
	 * Logcat only; nothing goes to the file.
	 */
	public void onPrint(String message) {
		if (DEBUG)
			Log.i("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);
	}

	public void v(String message) {
		if (DEBUG)
			Log.v("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);
		// Verbose messages are written to the file at DEBUG level, the same as d.
		logInternal(message, "DEBUG", null);
	}

	public void w(String message) {
		if (DEBUG)
			Log.w("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);

		logInternal(message, "warn", null);
	}

	public void w(String message, Throwable t) {
		if (DEBUG) {
			Log.w("LITTLEC-VOIP-SDK",
					"{Thread:" + Thread.currentThread().getName() + "}[" + tag + ":]" + " " + message);
			t.printStackTrace();
		}

		logInternal(message, "warn", t);
	}
}
