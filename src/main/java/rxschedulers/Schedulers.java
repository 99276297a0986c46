package rxschedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background executors for {@link rxcore.Observable#schedule}. */
public final class Schedulers {
	private static final ExecutorService IO = Executors.newCachedThreadPool();

	private Schedulers() {
	}

	/** A pool for blocking work such as file compression. */
	public static Executor io() {
		return IO;
	}
}
