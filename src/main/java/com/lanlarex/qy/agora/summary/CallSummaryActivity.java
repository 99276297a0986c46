/*
 * Reads the room id that AgoraSummaryManager.refresh puts into the launching intent under
 * EXTRA_ROOM_ID and shows it in a formatted string; closing only finishes the activity.
 */
package com.lanlarex.qy.agora.summary;

import android.os.Bundle;
import android.widget.TextView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.qy.vicq.R;

/** Shown after a call: which call ended (its room id); the button closes it. */
public class CallSummaryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_summary);
        String roomId = getIntent().getStringExtra(AgoraSummaryManager.EXTRA_ROOM_ID);
        TextView room = findViewById(R.id.call_summary_room);
        // A missing extra becomes an empty string, so the format never prints the text null.
        room.setText(getString(R.string.call_summary_room, roomId == null ? "" : roomId));
        findViewById(R.id.call_summary_close).setOnClickListener(v -> finish());
    }
}
