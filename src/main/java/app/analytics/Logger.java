package app.analytics;

import android.util.Log;

import com.segment.analytics.Analytics;

/**
 * All output uses the "Analytics" tag; messages are formatted only after the level check passes,
 * so filtered calls never run String.format.
 */
public final class Logger  {
  public final Analytics.LogLevel level;

  public Logger(Analytics.LogLevel level) {
    this.level = level;
  }

  /** Log a verbose message with optional format args, if the log level allows it. */
  public void verbose(String msg, Object... args) {
    if (!isLoggable(Analytics.LogLevel.VERBOSE)) return;
    Log.v("Analytics", String.format(msg, args));
  }

  /** Log a debug message with optional format args, if the log level allows it. */
  public void debug(String msg, Object... args) {
    if (!isLoggable(Analytics.LogLevel.DEBUG)) return;
    Log.d("Analytics", String.format(msg, args));
  }

  /** Log an info message with optional format args, if the log level allows it. */
  public void info(String msg, Object... args) {
    if (!isLoggable(Analytics.LogLevel.INFO)) return;
    Log.i("Analytics", String.format(msg, args));
  }

  /** Log an error message with optional format args, if the log level allows it. */
  public void error(Throwable error, String msg, Object... args) {
    if (!isLoggable(Analytics.LogLevel.INFO)) return;
    Log.e("Analytics", String.format(msg, args), error);
  }

  /** Returns true iff the given log level is loggable. */
  protected boolean isLoggable(Analytics.LogLevel level) {
    return this.level.ordinal() >= level.ordinal();
  }
}
