package com.lanlarex.qy.agora.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.qy.vicq.R;

import app.util.CommonUtils;

/** Waiting for an appointed (mission) call; closes when the server cancels the mission. */
public class AppointmentChatActivity extends BaseActivity {
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_chat);
        statusText = findViewById(R.id.appointment_status);
        findViewById(R.id.appointment_cancel).setOnClickListener(v -> finish());
    }

    /** The mission was cancelled: say so and close. */
    public void onMissionCanceled() {
        if (statusText != null) {
            statusText.setText(R.string.appointment_canceled);
        }
        CommonUtils.showToast(R.string.appointment_canceled);
        finish();
    }
}
