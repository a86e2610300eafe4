package app.config;

/**
 * Log switches of the camera SDK glue.
 */
public final class LogFlags {
    /** Verbose native logging instead of the crash report. */
    public static boolean debug = false;

    private LogFlags() {
    }
}
