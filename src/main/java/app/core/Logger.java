package app.core;

import android.util.Log;

public class Logger {
    /**
     * Chosen once during class initialization; getInstance always returns this same object.
     */
    private static final Logger instance = createDefault();

    static class AndroidLogger extends Logger {
        AndroidLogger() {
        }

        @Override
        String getLineSeparator() {
            return System.lineSeparator();
        }

        @Override
        public void print(String message) {
            Log.w("XLog", message);
        }
    }

    /**
     * If android.os.Build loads, output goes to the Android log at warning level under tag "XLog";
     * otherwise, as on a plain JVM, it goes to standard output.
     */
    private static Logger createDefault() {
        try {
            Class.forName("android.os.Build");
            return new AndroidLogger();
        } catch (ClassNotFoundException e) {
            return new Logger();
        }
    }

    public static Logger getInstance() {
        return instance;
    }

    String getLineSeparator() {
        return System.lineSeparator();
    }

    public void print(String message) {
        System.out.println(message);
    }
}
