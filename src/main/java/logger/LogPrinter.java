package logger;

/** A log output made by app.core.ComponentFactory. */
public interface LogPrinter {
}
