/*
 * Static helpers that write a message to the Android log at debug, error or info level, only while
 * DatabaseManager reports debug as enabled.
 */
package app.data;

import android.util.Log;

public class AppLog {
    private static String TAG = "";


    public static void debug(Object msg){
        updateTag();
        if (DatabaseManager.isDebugEnabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
    public static void error(Object msg){
        updateTag();

        if (DatabaseManager.isDebugEnabled()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * Runs before every log call and always sets the same tag.
     */
    private static void updateTag() {
        TAG = "MYLOG";
    }

    public static void info(Object msg) {
        updateTag();
        if (DatabaseManager.isDebugEnabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
