/*
 * Drives a cold start under Robolectric. run resolves the launcher intent, builds each activity to
 * resumed and lets it settle, then reports it through show. It then follows the next intent the
 * application started, stopping when none is left or the cap is reached. show prints the visible
 * texts and renders the window at 720 by 1280 into a PNG, printing the error instead of failing
 * when drawing breaks.
 */
package com.lanlarex.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start runner (README: "Start"): starts the backend stand-in, lets Robolectric create the
 * application, launches the manifest's launcher activity, follows the activities it starts and
 * prints what each screen shows; a PNG of each screen goes to target/screens/. As a test it checks
 * that a logged-out start ends on the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void loggedOutStartEndsOnTheLoginScreen() throws Exception {
        // A cap of six screens ends the walk even if activities keep opening one another; the
        // login screen has to be the last one reached within that cap.
        List<Activity> screens = run(app, 6);
        assertEquals("com.lanlarex.qy.login.activity.LoginActivity",
                screens.get(screens.size() - 1).getClass().getName());
    }

    /** Launches the app and follows the activities started, up to max screens. */
    static List<Activity> run(Context app, int max) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < max) {
            // The class comes from the intent's component, so an intent that names no component
            // fails here with a null pointer.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            screens.add(activity);
            // 1.5 s of looper time lets the activity's HTTP answers come in before its texts are
            // read and its next started intent is taken.
            settle(1500);
            show(activity, screens.size());
            // Each call removes the intent it returns, so the loop moves one screen forward each
            // time, and null ends it.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return screens;
    }

    static void show(Activity activity, int n) {
        System.out.println("== screen " + n + ": " + activity.getClass().getName());
        for (String t : visibleTexts(activity)) {
            System.out.println("   " + t);
        }
        View root = activity.getWindow().getDecorView();
        // A screen that cannot be measured or drawn costs only its picture, and the run goes on.
        try {
            int w = 720;
            int h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            // The result of mkdirs is ignored; if the folder is missing, the stream fails and the
            // catch prints that.
            dir.mkdirs();
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + png.getPath() + ")");
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
