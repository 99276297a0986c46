/*
 * Caches the shared Logger's line separator when the class initializes.
 */
package app.core;

public abstract class LogConstants {
    public static String lineSeparator = Logger.getInstance().getLineSeparator();
}
