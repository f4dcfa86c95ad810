/*
 * Singleton uncaught-exception handler. It logs the crashing thread's name with the package name
 * and stack trace, then passes the same thread and exception to whatever handler was the default
 * when init ran. init must run before any crash reaches this handler, because the log line reads
 * context.
 */
package so.shanku.goodfood;

import android.content.Context;
import android.util.Log;

/**
 * Handler for uncaught exceptions: logs the crash and hands it on to the handler that was the
 * default before init.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler instance = new MyCrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static MyCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Captured once at init; if no default handler existed, a crash is only logged.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MyCrashHandler", context.getPackageName() + " crashed in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
