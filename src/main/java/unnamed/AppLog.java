package unnamed;

import android.util.Log;

/**
 * Log accessor with "e-Constat" as the tag.
 */
public class AppLog
{
	private static final boolean logToFile = false;

    private static String getCallerLocation() {
        String loc = "";

        // Depth 5 (at most the stack's last frame), so the frame reported depends on the call path:
        // calls through error/info/debug and direct WithTag calls land on different frames.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        final StackTraceElement trace = stack[Math.min(5, stack.length - 1)];
        loc = "(" + trace.getFileName() + ":" + trace.getLineNumber() + ")";

        return loc;
    }

	public static void error(String msg)
	{
		// Appending "" turns a null message into "null", so Log never receives null.
		errorWithTag("e-Constat", msg+"");
	}

	public static void info(String msg)
	{
		infoWithTag("e-Constat", msg+"");
	}

	public static void debug(String msg)
	{
		debugWithTag("e-Constat", msg+"");
	}

	public static void errorWithTag(String tag, String msg)
	{
		Log.e(tag+getCallerLocation(), msg+"");
		if (logToFile) DebugLog.write(msg);
	}

	public static void infoWithTag(String tag, String msg)
	{
		Log.i(tag+getCallerLocation(), msg+"");
		if (logToFile) DebugLog.write(msg);
	}

	public static void debugWithTag(String tag, String msg)
	{
		Log.d(tag+getCallerLocation(), msg+"");
		if (logToFile) DebugLog.write(msg);
	}
}
