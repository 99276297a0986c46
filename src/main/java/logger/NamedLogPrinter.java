package logger;

/** A log output with a tag name. */
public class NamedLogPrinter implements LogPrinter {
    private final String name;

    public NamedLogPrinter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
