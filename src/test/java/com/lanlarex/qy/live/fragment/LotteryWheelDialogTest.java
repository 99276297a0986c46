/*
 * Robolectric tests that drive the daily lottery wheel against the test server. Each test signs in
 * and may replace a server route. It then opens the wheel through the prize helper, taps start,
 * and advances the main looper so the spin finishes and a result dialog appears. openWheel sets
 * the shared host field, and the tests later read it to find the ResultDialog fragment, so
 * openWheel must run before any of those lookups. Counts of server calls and the intents the wheel
 * starts show whether it drew a prize or sent the user to the pay screen.
 */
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.live.LiveTestSupport;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendServer;

/** The daily lottery wheel: opened with its prizes, one free spin a day, later spins ask to pay. */
public class LotteryWheelDialogTest extends AppTest {

    /**
     * Set by openWheel and null before it runs; its fragment manager holds both the wheel and the
     * ResultDialog that the tests look for.
     */
    private AppCompatActivity host;

    /** The wheel as the IM tip 503 opens it over the current screen. */
    private LotteryWheelDialog openWheel() throws InterruptedException {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LotteryPrizeDialogHelper.loadAndShowPrizes();
        // Two seconds of settling lets the prize list and its icons load before the wheel is
        // added, so the fragment scan below can find it.
        settle(2000);
        // Scans the host's fragments by class instead of looking one up by tag and returns the
        // first match. Null means the wheel never opened, which the callers assert against.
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

        // The two taps come back to back with no settling between them. The count below expects
        // exactly one lottery call, so the wheel must ignore the second tap while the first draw
        // is still running.
        wheel.requireView().findViewById(R.id.tv_start).performClick();
        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        assertEquals("a quick second tap draws nothing more", 1,
                server.calls.stream().filter("/social/DailyLottery/lottery"::equals).count());
        // idleFor moves the main looper's clock on by five seconds, which is enough for the spin
        // to end and post the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(200);
        ResultDialog result = (ResultDialog) host.getSupportFragmentManager().findFragmentByTag("ResultDialog");
        assertNotNull("the prize is shown when the wheel stops", result);
        String shown = LiveTestSupport.find(result.requireView(), TextView.class).getText().toString();
        // luckyIndex counts from 1, so a luckyIndex of 2 names prizeList.get(1), the second prize.
        assertEquals("You won: " + wheel.getDataBean().getData().getPrizeList().get(wheel.getLuckyIndex() - 1).getName(),
                shown);
        // The wheel is still added only when isFreeCoupon is non-zero, meaning the draw won
        // another draw; with 0 it must have closed itself.
        assertEquals("the wheel closes unless it won another draw",
                wheel.getLotteryResult().getData().isFreeCoupon != 0, wheel.isAdded());
    }

    @Test
    public void aWonDrawSpinsTheWheelAgain() throws Exception {
        signIn();
        // A one-element array so the lambda can count calls. The first call wins prize 2 with
        // isFreeCoupon 1, and every later call fails with code 2.
        int[] draws = {0};
        server.on("/social/DailyLottery/lottery", r -> {
            if (draws[0]++ > 0) {
                throw new BackendServer.Failure(2, "your free draw of today is used");
            }
            JsonObject data = new JsonObject();
            data.addProperty("luckyIndex", 2);
            data.addProperty("isFreeCoupon", 1);
            data.addProperty("msg", "You won: Free call");
            return data;
        });
        LotteryWheelDialog wheel = openWheel();
        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(200);
        ResultDialog result = (ResultDialog) host.getSupportFragmentManager().findFragmentByTag("ResultDialog");
        assertTrue("the wheel stays for the next draw", wheel.isAdded());

        // Confirming the result asks for the next draw. The server now refuses a free draw, so the
        // wheel has to send the user to the pay activity.
        result.requireView().findViewById(R.id.btn_ok).performClick();
        settle(800);
        Intent started = nextStarted();
        assertNotNull("the next draw is asked for, and it asks to pay", started);
        assertEquals("com.lanlarex.qy.pay.activity.PayDialogActivity", started.getComponent().getClassName());
    }

    @Test
    public void aLongPrizeListWithAMissingPictureStillSpins() throws Exception {
        signIn();
        server.on("/social/DailyLottery/getList", r -> {
            JsonArray prizes = new JsonArray();
            // Eleven prizes: prize 3's icon is a picture the server does not have, and prize 11
            // has no color, so the wheel must still build and spin with both gaps.
            for (int i = 1; i <= 11; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("index", i);
                p.addProperty("name", "Prize " + i);
                p.addProperty("icon", i == 3 ? server.baseUrl() + "missing.png" : backend.Live.PRIZE_ICON);
                if (i < 11) {
                    p.addProperty("color", "#FFE08A");
                }
                prizes.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("prizeList", prizes);
            return data;
        });
        LotteryWheelDialog wheel = openWheel();
        assertNotNull(wheel);
        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(200);
        assertNotNull("the wheel turned and stopped on the prize",
                host.getSupportFragmentManager().findFragmentByTag("ResultDialog"));
    }

    @Test
    public void aSecondSpinTheSameDayOpensThePayScreen() throws Exception {
        BackendServer.User me = signIn();
        // Uses up today's free draw straight on the server before the wheel opens; result 1
        // confirms that the draw went through.
        assertEquals(1, LiveTestSupport.call(server, me, "/social/DailyLottery/lottery").get("result").getAsInt());
        LotteryWheelDialog wheel = openWheel();

        wheel.requireView().findViewById(R.id.tv_start).performClick();
        settle(800);
        Intent started = nextStarted();
        assertNotNull("a spin without a free draw asks to pay", started);
        assertEquals("com.lanlarex.qy.pay.activity.PayDialogActivity", started.getComponent().getClassName());
        assertTrue("the wheel stays open", wheel.isAdded());
        // No ResultDialog exists because no draw happened, only the jump to the pay screen.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ResultDialog"));
    }
}
