/*
 * Thin wrapper over android.util.Log: each public method passes a priority, an optional throwable,
 * a tag and a printf-style message to log. Output is suppressed entirely when App reports logging
 * off.
 */
package cn.garrazo.parkingsearch;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log
 * 
 */
public class L {
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, null, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, null, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, null, tag, msg, args);
    }

    public static void e(Throwable ex) {
        log(Log.ERROR, ex, null, null);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, null, tag, msg, args);
    }

    public static void e(Throwable ex, String tag, String msg, Object... args) {
        log(Log.ERROR, ex, tag, msg, args);
    }

    private static void log(int priority, Throwable ex, String tag, String msg, Object... args) {
        // Needs App.onCreate to have run, since App.get() is null before that.
        if (!App.get().isLogOpen())
            return;

        // Formatting happens only when arguments are given, so a message with a literal percent
        // sign prints as is when none are passed.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }

        String log;
        if (ex == null) {
            log = msg;
        } else {
            // With a throwable, a null message falls back to getMessage, then LOG_FORMAT joins it
            // and the stack trace: the message, a newline, then the trace.
            String logMessage = msg == null ? ex.getMessage() : msg;
            String logBody = Log.getStackTraceString(ex);
            log = String.format(LOG_FORMAT, logMessage, logBody);
        }
        // Skips a null or empty message, which can only happen when no throwable is given.
        if (!TextUtils.isEmpty(log)) {
            Log.println(priority, tag, log);
        }
    }
}
