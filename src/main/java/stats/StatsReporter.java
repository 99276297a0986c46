/*
 * A singleton that writes each room entry as one info log line with a wall-clock timestamp.
 */
package stats;

import android.util.Log;

/** Reports room statistics events (room entries) to the log. */
public class StatsReporter {
    private static final String TAG = "StatsReporter";
    private static final StatsReporter INSTANCE = new StatsReporter();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    /**
     * A call with roomId "12", ownerId "5", userId "9" and liveOnAir true logs "enter_room room=12
     * owner=5 user=9 live=true at=" plus the current millis. A null id appears as "null".
     */
    public synchronized void reportEnterRoom(String roomId, String ownerId, String userId, boolean liveOnAir) {
        String event = "enter_room room=" + roomId + " owner=" + ownerId + " user=" + userId + " live=" + liveOnAir
                + " at=" + System.currentTimeMillis();
        Log.i(TAG, event);
    }
}
