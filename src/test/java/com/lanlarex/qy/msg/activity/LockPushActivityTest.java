package com.lanlarex.qy.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.main.activity.MainActivity;
import com.qy.vicq.R;

import org.junit.Test;

/** The lock-screen notice: the count of new messages; a tap opens the main screen, the cross closes it. */
public class LockPushActivityTest extends AppTest {
    @Test
    public void showsTheCountAndOpensMainOrCloses() throws Exception {
        LockPushActivity lock = launch(LockPushActivity.class, new Intent(app, LockPushActivity.class).putExtra("count", 3));
        String appName = app.getString(R.string.app_name);
        assertTrue(visibleTexts(lock).contains("您收到了3条" + appName + "新消息"));

        lock.findViewById(R.id.root).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        lock.findViewById(R.id.iv_close).performClick();
        assertTrue(lock.isFinishing());
    }
}
