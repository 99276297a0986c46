package rxandroid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs the following steps of an {@link rxcore.Observable} chain on the main thread. */
public final class AndroidSchedulers {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Executor MAIN_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				command.run();
			} else {
				MAIN.post(command);
			}
		}
	};

	private AndroidSchedulers() {
	}

	public static Executor mainThread() {
		return MAIN_EXECUTOR;
	}
}
