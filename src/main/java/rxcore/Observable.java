package rxcore;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import rxfunctions.MapFunction;
import rxfunctions.ResultConsumer;

/**
 * A one-value pipeline: just(value), then map steps, each run on the executor named by the
 * schedule(...) call before it (the calling thread when none), ending in subscribe(consumer).
 * Nothing runs until subscribe. A step that throws ends the chain and the consumer is not called.
 */
public final class Observable<T> {
	private static final String TAG = "Observable";

	private final Object value;
	private final List<Object[]> steps;
	private final Executor pending;

	private Observable(Object value, List<Object[]> steps, Executor pending) {
		this.value = value;
		this.steps = steps;
		this.pending = pending;
	}

	public static <T> Observable<T> just(T value) {
		return new Observable<>(value, new ArrayList<Object[]>(), null);
	}

	/** The following map or subscribe step runs on executor. */
	public Observable<T> schedule(Executor executor) {
		return new Observable<>(value, steps, executor);
	}

	public <R> Observable<R> map(MapFunction<? super T, ? extends R> function) {
		List<Object[]> next = new ArrayList<>(steps);
		next.add(new Object[]{pending, function});
		return new Observable<>(value, next, pending);
	}

	public void subscribe(ResultConsumer<? super T> consumer) {
		List<Object[]> all = new ArrayList<>(steps);
		all.add(new Object[]{pending, consumer});
		run(all, 0, value);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void run(final List<Object[]> all, final int index, final Object current) {
		if (index >= all.size()) {
			return;
		}
		final Object[] step = all.get(index);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (step[1] instanceof ResultConsumer) {
					((ResultConsumer) step[1]).accept(current);
					return;
				}
				Object result;
				try {
					result = ((MapFunction) step[1]).apply(current);
				} catch (Exception e) {
					Log.e(TAG, "map step failed", e);
					return;
				}
				Observable.run(all, index + 1, result);
			}
		};
		Executor executor = (Executor) step[0];
		if (executor == null) {
			task.run();
		} else {
			executor.execute(task);
		}
	}
}
