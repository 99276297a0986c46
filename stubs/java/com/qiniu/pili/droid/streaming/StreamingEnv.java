/* Stand-in for the Qiniu PLDroid streaming SDK's StreamingEnv (com.qiniu.pili.droid.streaming):
 * not served and native. Only the members the app calls: the SDK log level and log-file switch. */
package com.qiniu.pili.droid.streaming;

import android.util.Log;

/** Global settings of the streaming SDK: its log level and whether its log file is written. */
public final class StreamingEnv {
	private static int logLevel = Log.INFO;
	private static boolean logFileOn;

	private StreamingEnv() {
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static int getLogLevel() {
		return logLevel;
	}

	public static void startLogFile() {
		logFileOn = true;
	}

	public static void stopLogFile() {
		logFileOn = false;
	}

	public static boolean isLogFileOn() {
		return logFileOn;
	}
}
