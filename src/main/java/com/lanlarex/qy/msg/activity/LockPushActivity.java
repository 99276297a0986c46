/*
 * Shows a full-screen notice over the lock screen that says how many new messages arrived, read
 * from the count intent extra. On create and on each new intent, wakeUpAndUnlock sets window flags
 * to show over the keyguard and turn the screen on, briefly holds a wake lock to wake the device
 * and asks the keyguard to dismiss. The close icon finishes the activity; tapping the root view
 * opens MainActivity.
 */
package com.lanlarex.qy.msg.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;
import com.lanlarex.qy.main.activity.MainActivity;

public class LockPushActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned on every wakeUpAndUnlock call and cleared by releaseWakeLock when the activity is
     * destroyed.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also called from onNewIntent, so each push wakes the screen again.
        wakeUpAndUnlock(this);
        setContentView(R.layout.activity_push);

        closeImage = (ImageView) findViewById(R.id.iv_close);
        msgText = (TextView) findViewById(R.id.tv_msg);
        closeImage.setOnClickListener(this);
        // The text is set only when count is present; otherwise the layout's own text stays.
        if (getIntent() != null && getIntent().hasExtra("count")) {
            String msg = "您收到了" + getIntent().getIntExtra("count", 0) + "条" + getString(R.string.app_name) + "新消息";
            msgText.setText(msg);
        }


         findViewById(R.id.root).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases after the base teardown; any RuntimeException is logged rather than thrown.
        releaseWakeLock();
    }

    public void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (RuntimeException exception) {
            Log.e("wakeUpAndUnlock", "wakeUpAndUnlock " + exception);
        }
    }
    public void wakeUpAndUnlock(Activity activity) {
        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; it is released
            // at once, so it serves only that wake-up.
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "xx");
            wakeLock.acquire();
            wakeLock.release();
            KeyguardManager keyguardManager = (KeyguardManager) activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            // The callbacks only log the outcome; the activity behaves the same whether the
            // keyguard is dismissed or not.
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    Log.d("xxx-->", "1 onDismissCancelled");
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                    Log.d("xxx-->", "1 onDismissError");
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    Log.d("xxx-->", "1 onDismissSucceeded");
                }
            });
        } catch (RuntimeException exception) {
            // A RuntimeException from any window, power or keyguard call is logged, and the
            // remaining steps are skipped.
            Log.e("wakeUpAndUnlock", "wakeUpAndUnlock " + exception);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wakeUpAndUnlock(this);
        if (intent != null && intent.hasExtra("count")) {

            // Refreshes the count text for the new push; the activity itself is reused rather than
            // recreated.
            String msg = "您收到了" + intent.getIntExtra("count", 0) + "条" + getString(R.string.app_name) + "新消息";
            msgText.setText(msg);
        }
    }

    private ImageView closeImage;
    private TextView msgText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.root:
                if (getIntent() != null) {
                    // Starts MainActivity from the application context; clear-top with single-top
                    // reuses an existing MainActivity instead of stacking another, and this notice
                    // is not finished here.
                    Intent intent = new Intent(VicqApplication.getInstance().getBaseContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }
}
