package callback;

/**
 * Receives speech recognition results: invoke(ok, text, isFinal) with a Boolean, a String and a
 * Boolean. The return value is ignored.
 */
public interface StreamConfig {
    Object invoke(Object ok, Object text, Object isFinal);
}
