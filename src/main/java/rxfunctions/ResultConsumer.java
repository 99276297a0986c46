package rxfunctions;

/** Receives the final value of an {@link rxcore.Observable} chain. */
public interface ResultConsumer<T> {
	void accept(T value);
}
