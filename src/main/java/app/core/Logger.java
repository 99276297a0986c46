/*
 * Process-wide logger that formats each message as a level letter, an optional tag and the text,
 * then hands the line to print. At class load it picks an Android subclass when android.os.Build
 * can be loaded, which writes to the Android log, and otherwise uses this class, which prints to
 * standard output. The many instance methods are aliases that differ only in the level letter and
 * tag they pass to out.
 */
package app.core;

import android.util.Log;

public class Logger {
    private static final Logger instance = createDefault();

    static class AndroidLogger extends Logger {
        AndroidLogger() {
        }

        @Override
        public String getLineSeparator() {
            return System.lineSeparator();
        }

        @Override
        public void print(String message) {
            // Every level ends up here, so on Android each message is written at warning priority
            // under the tag "XLog", whatever its level letter.
            Log.w("XLog", message);
        }
    }

    private static Logger createDefault() {
        try {
            // Class.forName throws ClassNotFoundException on a plain JVM, so the fallback Logger
            // is chosen there.
            Class.forName("android.os.Build");
            return new AndroidLogger();
        } catch (ClassNotFoundException e) {
            return new Logger();
        }
    }

    public static Logger getInstance() {
        return instance;
    }

    public static Logger get() {
        return instance;
    }

    public String getLineSeparator() {
        return System.lineSeparator();
    }

    public void print(String message) {
        System.out.println(message);
    }

    /** Text of a log argument; a Throwable gives its stack trace. */
    static String text(Object o) {
        if (o instanceof Throwable) {
            java.io.StringWriter w = new java.io.StringWriter();
            ((Throwable) o).printStackTrace(new java.io.PrintWriter(w));
            return w.toString();
        }
        // String.valueOf renders a null argument as "null" instead of throwing.
        return String.valueOf(o);
    }

    private void out(String level, Object tag, Object msg) {
        // Example: level "E", tag "net" and message "timeout" give "E/net: timeout"; a null tag
        // gives "E: timeout".
        print(level + (tag == null ? "" : "/" + text(tag)) + ": " + text(msg));
    }

    /**
     * A call such as log("x") with a String argument picks this static overload over the instance
     * log(Object); both print the same line.
     */
    public static void log(String msg) { getInstance().out("L", null, msg); }
    public static void error(String msg) { getInstance().out("E", null, msg); }

    public void log(Object msg) { out("L", null, msg); }
    public void d(Object msg) { out("D", null, msg); }
    public void d(String tag, Object msg) { out("D", tag, msg); }
    public void e(Object msg) { out("E", null, msg); }
    public void e(String tag, Object msg) { out("E", tag, msg); }
    public void debug(Object msg) { out("D", null, msg); }
    public void debug(Object tag, Object msg) { out("D", tag, msg); }
    public void info(Object msg) { out("I", null, msg); }
    public void info(Object tag, Object msg) { out("I", tag, msg); }
    public void verbose(Object msg) { out("V", null, msg); }
    public void verbose(Object tag, Object msg) { out("V", tag, msg); }
    public void warn(Object msg) { out("W", null, msg); }
    public void warn(Object tag, Object msg) { out("W", tag, msg); }
    public void error(Object msg) { out("E", null, msg); }
    public void error(Object tag, Object msg) { out("E", tag, msg); }
    public void logDebug(Object msg) { out("D", null, msg); }
    public void logInfo(Object tag, Object msg) { out("I", tag, msg); }
    public void logWithTag(Object tag, Object msg) { out("L", tag, msg); }
    public void logError(Object msg) { out("E", null, msg); }
    public void logError(Object tag, Object msg) { out("E", tag, msg); }
    public void logException(Object e) { out("E", null, e); }
    public void logFailure(Object e) { out("E", null, e); }
    public void logThrowable(Object e) { out("E", null, e); }
    /** Crash report: recorded in the log at error level (no remote reporter in this app). */
    public void report(Object e) { out("E", "report", e); }
}
