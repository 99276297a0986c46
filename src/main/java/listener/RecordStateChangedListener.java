package listener;

/** State of a record button: 1 when it starts recording, 0 when it stops. */
public interface RecordStateChangedListener {
	void onStateChanged(int state);
}
