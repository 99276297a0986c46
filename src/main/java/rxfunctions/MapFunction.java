package rxfunctions;

/** Turns the value flowing through an {@link rxcore.Observable} into another one. */
public interface MapFunction<T, R> {
	R apply(T value) throws Exception;
}
