package app.util.log;

import android.util.Log;

import java.util.Locale;

public abstract class ServerLog {
    private static final String TAG = "MediaServer";

    /**
     * Formats only when arguments are given, so finished text with a % in it is logged as it is.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    public static void logInfo(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void logError(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logStackTrace(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
