package aym.util.log;

/**
 * Stand-in for the aym library's log: a switch (isShowLog) in front of android.util.Log.
 */
public class Log {

	private static boolean showLog = true;

	public static void isShowLog(boolean isShowLog) {
		showLog = isShowLog;
	}

	public static boolean isShowLog() {
		return showLog;
	}

	public static void i(String tag, String msg) {
		if (showLog) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (showLog) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (showLog) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (showLog) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
