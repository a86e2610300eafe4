// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import android.content.Context;

/**
 * Stand-in for the EZ stream SDK's client manager (native, not loaded). c(context) gives the
 * single instance; createClient gives a StreamClient stand-in for a URL.
 */
public class EZStreamClientManager {

    /** Log listener type the app registers with k(); the stand-in never calls it. */
    public interface b_2 {
        void a(int level, String message);
    }

    private static EZStreamClientManager instance;
    private final TaskManager taskManager = new TaskManager();
    public boolean customTimeoutEnabled;
    private boolean debug;
    private b_2 logListener;

    public static synchronized EZStreamClientManager c(Context context) {
        if (instance == null) {
            instance = new EZStreamClientManager();
        }
        return instance;
    }

    /** debug logging on or off */
    public void l(boolean debug) {
        this.debug = debug;
    }

    /** log listener */
    public void k(b_2 listener) {
        this.logListener = listener;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public StreamClient createClient(String url) {
        return new StreamClient(url);
    }
}
