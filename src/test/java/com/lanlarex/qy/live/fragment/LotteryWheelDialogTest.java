package com.lanlarex.qy.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendServer;

/** The daily lottery wheel: opened with its prizes, one free spin a day, later spins ask to pay. */
public class LotteryWheelDialogTest extends AppTest {

    private AppCompatActivity host;

    /** The wheel as the IM tip 503 opens it over the current screen. */
    private LotteryWheelDialog openWheel() throws InterruptedException {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LotteryPrizeDialogHelper.loadAndShowPrizes();
        settle(2000);
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof LotteryWheelDialog) {
                return (LotteryWheelDialog) f;
            }
        }
        return null;
    }

    @Test
    public void theFreeDailySpinStopsOnThePrizeTheServerDrew() throws Exception {
        signIn();
        LotteryWheelDialog wheel = openWheel();
        assertNotNull("the wheel opens once its prize icons are in", wheel);

        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(200);
        ResultDialog result = (ResultDialog) host.getSupportFragmentManager().findFragmentByTag("ResultDialog");
        assertNotNull("the prize is shown when the wheel stops", result);
        String shown = LiveTestSupport.find(result.requireView(), TextView.class).getText().toString();
        assertEquals("You won: " + wheel.getDataBean().getData().getPrizeList().get(wheel.getLuckyIndex() - 1).getName(),
                shown);
        assertTrue("the wheel closes", !wheel.isAdded());
    }

    @Test
    public void aSecondSpinTheSameDayOpensThePayScreen() throws Exception {
        BackendServer.User me = signIn();
        assertEquals(1, LiveTestSupport.call(server, me, "/social/DailyLottery/lottery").get("result").getAsInt());
        LotteryWheelDialog wheel = openWheel();

        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        Intent started = nextStarted();
        assertNotNull("a spin without a free draw asks to pay", started);
        assertEquals("com.lanlarex.qy.pay.activity.PayDialogActivity", started.getComponent().getClassName());
        assertTrue("the wheel stays open", wheel.isAdded());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ResultDialog"));
    }
}
