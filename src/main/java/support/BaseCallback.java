package support;

/** Common parent of the support callbacks (Executable, ResumableCallback). */
public interface BaseCallback {
}
