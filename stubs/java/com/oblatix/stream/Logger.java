// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import android.util.Log;

/**
 * Stand-in for the EZ stream SDK's logger: writes to logcat.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
