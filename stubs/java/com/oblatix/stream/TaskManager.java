// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Stand-in for the EZ stream SDK's task manager: one background looper for player work.
 */
public class TaskManager {
    private HandlerThread thread;

    public synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("EZTaskManager");
            thread.start();
        }
        return thread.getLooper();
    }
}
