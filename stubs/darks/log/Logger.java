/*
 * Stand-in for the darks-logs library (darks.log), which no registry here serves. It has only the
 * members the app calls: each line goes to android.util.Log and is appended to app.log in the
 * folder named by the LOGPATH system property; the crash handler writes the uncaught exception
 * there and hands it on to the handler that was set before.
 */
package darks.log;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(tag, msg);
		append("DEBUG", msg, null);
	}

	public void info(String msg) {
		Log.i(tag, msg);
		append("INFO", msg, null);
	}

	public void error(String msg) {
		Log.e(tag, msg);
		append("ERROR", msg, null);
	}

	private synchronized void append(String level, String msg, Throwable error) {
		String path = System.getProperty("LOGPATH");
		if (path == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(path, "app.log"), true))) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			out.println(time + " " + level + " " + tag + " - " + msg);
			if (error != null) {
				error.printStackTrace(out);
			}
		} catch (Exception e) {
			Log.e(tag, "cannot write log file", e);
		}
	}

	public static class Android {

		private static Application application;

		public static void setApplication(Application app) {
			application = app;
		}

		public static void registerCrashHandler() {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			final Logger logger = new Logger(application == null ? "crash" : application.getPackageName());
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.e(logger.tag, "uncaught exception in " + thread.getName(), ex);
					logger.append("FATAL", "uncaught exception in " + thread.getName(), ex);
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			});
		}
	}
}
