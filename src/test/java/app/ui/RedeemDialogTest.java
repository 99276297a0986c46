/*
 * Opens the redeem sheet over a chat activity for a signed-in user who holds 120 points on the
 * server. The test waits for the points to appear, types 50 and checks the preview. It then taps
 * exchange and checks that the server turned the 50 points into 5 coins and that the sheet closed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.agora.activity.AppointmentChatActivity;
import com.qy.vicq.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.BackendServer;
import backend.Pay;

/** The points exchange sheet: it shows the points, previews the coins and exchanges them. */
public class RedeemDialogTest extends AppTest {

    @Test
    public void pointsAreShownPreviewedAndExchanged() throws Exception {
        BackendServer.User me = signIn();
        // The balance is set before the sheet opens, so the first wallet request reads 120.
        Pay.wallet(server, me.uid).bean = 120;
        ActivityController<AppointmentChatActivity> host =
                Robolectric.buildActivity(AppointmentChatActivity.class, new Intent(app, AppointmentChatActivity.class)).setup();
        RedeemDialog sheet = new RedeemDialog();
        sheet.show(host.get().getSupportFragmentManager(), "redeem");
        settle(1000);
        View v = sheet.getDialog().getWindow().getDecorView();
        TextView points = v.findViewById(R.id.tv_top);
        // The loop polls at most 20 times, 250 ms each, for about 5 s until the wallet reply is
        // drawn.
        for (int i = 0; i < 20 && !points.getText().toString().contains("120"); i++) {
            settle(250); // the wallet answer
        }
        assertTrue(((TextView) v.findViewById(R.id.tv_top)).getText().toString().contains("120"));

        ((EditText) v.findViewById(R.id.pay_convert_edittext)).setText("50");
        String preview = ((TextView) v.findViewById(R.id.tv_reduce_balance)).getText().toString();
        // 50 points preview as 5 coins, and the check only asks that the text contain 5.
        assertTrue(preview, preview.contains("5"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.findViewById(R.id.pay_convert_btn).performClick();
        // The sheet leaving the fragment manager marks that the exchange answer has arrived; the
        // wait is capped at about 5 s.
        for (int i = 0; i < 20 && sheet.isAdded(); i++) {
            settle(250); // the exchange answer
        }
        assertEquals(5, Pay.coins(server, me.uid));
        assertEquals(70, Pay.wallet(server, me.uid).bean);
        assertFalse(sheet.isAdded());
        host.pause().stop().destroy();
    }
}
