/*
 * Gates each log submission on an upload flag and a configured URL, then hands accepted requests
 * to one background thread that prepares the log at the lowest priority. getInstance creates a
 * single shared manager on first use. submit and submitWithExtra share the same gate and differ
 * only in also carrying a response object. Exceptions thrown inside the queued task are caught and
 * logged instead of reaching the caller.
 */
package app.log;

import android.os.Process;
import android.text.TextUtils;

import app.oblatix.EZGlobalConfig;
import app.netstream.params.NetStreamOpenRequest;

import com.oblatix.stream.d_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues log submissions and runs them one at a time on a background thread.
 */
public class LogManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static LogManager instance = null;
    /**
     * One worker thread, so queued logs are prepared one after another in submission order.
     */
    private ExecutorService  executor;
    /**
     * Both this flag must be true and logUrl non-empty for submit to queue any work; otherwise
     * requests are logged at debug level and dropped.
     */
    private boolean uploadEnabled = false;
    private String logUrl;

    private LogManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Null params return null.
     */
    private String prepareLog(final NetStreamOpenRequest baseParams) {
        String log = null;
        if (baseParams != null) {
            EZGlobalConfig.getInstance();
            // Always ends in a NullPointerException for non-null params.
            throw null;
        }
        return log;
    }

    private String prepareLogWithExtra(final NetStreamOpenRequest baseParams,
                                      final Object responseParams) {
        // Null is returned only when both params are null.
        String log = null;
        if (baseParams != null || responseParams != null) {
            EZGlobalConfig.getInstance();
            // Always ends in a NullPointerException when any param is set.
            throw null;
        }
        return log;
    }

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Checks run in order: null params, upload flag, then URL. Each failing check returns without
     * queueing, and the first two debug lines are written even when upload is off.
     */
    public void submit(final NetStreamOpenRequest baseParams) {
        if (baseParams == null) {
            Logger.debug("EZDcLogManager", "submit baseParams = null");
            return;
        }
        Logger.debug("EZDcLogManager", "submit " + d_2.c(baseParams));
        Logger.debug("EZDcLogManager", "isNeedUpLoadLog =" + uploadEnabled);
        if (!uploadEnabled) {
            return;
        }
        if (TextUtils.isEmpty(logUrl)) {
            Logger.debug("EZDcLogManager", "EZLOG_URL is null");
            return;
        }
        Logger.debug("EZDcLogManager", "EZLOG_URL =" + logUrl);
        final NetStreamOpenRequest params = baseParams;
        executor.submit(new Runnable() {
            public void run() {
                // The priority change stays on the executor's single thread, so later tasks run at
                // the lowest priority too.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {
                    prepareLog(params);
                } catch (Exception e) {
                    // fillInStackTrace re-records the stack at this catch site before the
                    // throwable is logged.
                    Logger.error("EZDcLogManager", e.fillInStackTrace());
                }
            }
        });
    }

    /**
     * Same gate and queueing as submit; only baseParams is null-checked, and responseParams is
     * passed through unchanged.
     */
    public void submitWithExtra(final NetStreamOpenRequest baseParams,
                                final Object responseParams) {
        if (baseParams == null) {
            Logger.debug("EZDcLogManager", "submit baseParams = null");
            return;
        }
        Logger.debug("EZDcLogManager", "submit " + d_2.c(baseParams));
        Logger.debug("EZDcLogManager", "isNeedUpLoadLog =" + uploadEnabled);
        if (!uploadEnabled) {
            return;
        }
        if (TextUtils.isEmpty(logUrl)) {
            Logger.debug("EZDcLogManager", "EZLOG_URL is null");
            return;
        }
        Logger.debug("EZDcLogManager", "EZLOG_URL =" + logUrl);
        final NetStreamOpenRequest params = baseParams;
        final Object extra = responseParams;
        executor.submit(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {
                    prepareLogWithExtra(params, extra);
                } catch (Exception e) {
                    Logger.error("EZDcLogManager", e.fillInStackTrace());
                }
            }
        });
    }
}
