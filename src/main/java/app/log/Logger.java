package app.log;

import android.util.Log;

/**
 * Log output of the camera SDK glue (AppManager, LogManager, EZPlayer, EZGlobalSDK), one tag per caller.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
