package com.lanlarex.qy.me;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the profile tests do on screens: tap a shown text, answer a dialog, read the last toast. */
public final class ProfileUi {
    private ProfileUi() {
    }

    /** The shown view whose text is exactly text, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view comes to show a picture the server sent (Glide loads it on its own threads), within 5 s. */
    public static boolean showsPicture(android.widget.ImageView view) throws InterruptedException {
        for (int i = 0; i < 25 && !(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            com.lanlarex.qy.AppTest.settle(200);
        }
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    /** Taps the button labelled text in the dialog on top. */
    public static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d == null ? null : find(d.getWindow().getDecorView(), text);
        if (b == null) {
            throw new AssertionError("no shown dialog button \"" + text + "\"");
        }
        b.performClick();
    }

    /** Taps the row of a list that shows text (the list's direct child holding it). */
    public static void tapRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no shown row \"" + text + "\"");
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Another user sends to: what the app's gift panels post for a gift of the given id. */
    public static void sendGift(backend.BackendServer server, backend.BackendServer.User from, long to, int giftId, int count) throws Exception {
        if (com.lanlarex.qy.live.LiveTestSupport.call(server, from, "/social/gift/send", "touid", String.valueOf(to),
                "giftId", String.valueOf(giftId), "giftNum", String.valueOf(count)).get("result").getAsInt() != 1) {
            throw new AssertionError("the gift was not sent");
        }
    }
}
