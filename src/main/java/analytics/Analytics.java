/*
 * Records app events as pipe-joined lines. Every public entry point goes through record, which
 * appends the line to a bounded in-memory list and also writes it to the Logger. pending returns a
 * copy of that list, and flush logs its size and then empties it. record, pending and flush all
 * hold the class lock, so the list is never read while it is being changed.
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

import app.core.Logger;

/**
 * App event log. Each event (name, optional value / product / amount) is written to the log and
 * kept in memory until flush(); no analytics service is linked into this app.
 */
public final class Analytics {
    /**
     * Cap on kept events; once it is reached, the oldest line is dropped for each new one.
     */
    private static final int MAX = 500;
    private static final List<String> PENDING = new ArrayList<>();

    private Analytics() {
    }

    private static synchronized void record(String name, Object... values) {
        // String.valueOf turns a null name into "null" instead of throwing, and null values are
        // appended the same way. For example, record("buy", "p1", 990000) gives buy|p1|990000.
        StringBuilder sb = new StringBuilder(String.valueOf(name));
        for (Object v : values) {
            sb.append('|').append(v);
        }
        String line = sb.toString();
        // Removing index 0 of an ArrayList shifts every remaining element, which is at most 499
        // moves here.
        if (PENDING.size() >= MAX) {
            PENDING.remove(0);
        }
        PENDING.add(line);
        Logger.getInstance().info("Analytics", line);
    }

    /** Events recorded since the last flush, oldest first. */
    public static synchronized List<String> pending() {
        // Returns a copy, so callers can iterate over it while new events arrive.
        return new ArrayList<>(PENDING);
    }

    /** Sends (here: logs) and forgets the recorded events. */
    public static synchronized void flush() {
        Logger.getInstance().info("Analytics", "flush " + PENDING.size() + " events");
        PENDING.clear();
    }

    /**
     * Each entry point below only names a variant of record. The one-argument forms log the name
     * alone, the two-argument forms add one value, and the product/amount forms add the product
     * and then the amount.
     */
    public static void event(String name) { record(name); }
    public static void event(String name, String value) { record(name, value); }
    public static void logEvent(String name) { record(name); }
    public static void logEvent(String name, String value) { record(name, value); }
    public static void onEvent(String name) { record(name); }
    public static void onEvent(String name, String value) { record(name, value); }
    public static void track(String name, String value) { record(name, value); }
    public static void trackEvent(String name, String value) { record(name, value); }
    public static void logEventValue(String name, Object value) { record(name, value); }
    public static void logEventWithValue(String name, Object value) { record(name, value); }
    public static void logEventWithCode(String name, String code) { record(name, code); }
    public static void logEventWithAmount(String name, Object product, Object amountMicros) { record(name, product, amountMicros); }
    public static void logEventWithProduct(String name, Object product, Object amountMicros) { record(name, product, amountMicros); }
    public static void logPayEvent(String name, Object product, Object amountMicros) { record(name, product, amountMicros); }
    public static void logConsumeFlow() { record("consume_flow"); }
    public static void onPageStart(String page) { record("page_start", page); }
    public static void onPageEnd(String page) { record("page_end", page); }
    public static void reportUserSex(String name, int sex) { record(name, sex); }
    public static void trackSexSelect(String name, int sex) { record(name, sex); }
}
