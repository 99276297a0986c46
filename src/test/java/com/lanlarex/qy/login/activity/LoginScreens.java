package com.lanlarex.qy.login.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlarex.qy.AppTest;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the login screens' tests do as a user: type into a field, tap a view, read the toast. */
abstract class LoginScreens extends AppTest {
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and lets the call it makes come back. */
    static void tap(View view) throws InterruptedException {
        assertTrue("the view answers a tap", view.performClick());
        settle(700);
    }

    static void tap(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
    }

    /** Taps the shown view whose text is exactly this, or its clickable parent (a list cell). */
    static void tapText(View root, String text) throws InterruptedException {
        View found = find(root, text);
        assertNotNull("shows " + text, found);
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        tap(found);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class names of the screens started since the last look. */
    List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            names.add(i.getComponent() == null ? String.valueOf(i.getAction()) : i.getComponent().getClassName());
        }
        return names;
    }

    /** The next started screen of this class (others started before it are passed over). */
    Intent startedOf(Class<? extends Activity> type) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
