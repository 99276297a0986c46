package com.valnezo.store.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.data.EmojiDatabase;
import com.lanlarex.qy.AppTest;
import com.valnezo.store.StoreFacade;
import com.valnezo.store.activity.DTStorePackageSettingActivity;
import com.valnezo.store.activity.StoreScreensTest;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The sticker keyboard over the packages on the device: tabs, pages, typing and sending. */
public class StoreKeyboardTest extends AppTest {

    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static TextView find(View root, String text) {
        for (TextView t : texts(root, new ArrayList<>())) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void theKeyboardShowsTheTabsTypesEmojisAndSendsAPackagesSticker() throws Exception {
        for (EmojiPackage p : EmojiDatabase.getInstance().queryPackages()) {
            EmojiDatabase.getInstance().removePackage(p.getGuid());
        }
        StoreScreensTest.download("k1", "Cats", "meow", "purr");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(chat);
        root.setOrientation(LinearLayout.VERTICAL);
        DTStoreEditView input = new DTStoreEditView(chat);
        root.addView(input);
        DTStoreKeyboard keyboard = new DTStoreKeyboard(chat);
        root.addView(keyboard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
        chat.setContentView(root);
        AtomicReference<String> sent = new AtomicReference<>();
        StoreFacade.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(String code, String text) {
                sent.set(code);
            }

            @Override
            public void onSendGif(String url, int width, int height) {
            }
        });
        StoreFacade.bindEditView(input);
        StoreFacade.bindKeyboard(keyboard);

        // The keyboard waits up to 3 s for the unreachable store's recommendations, then shows the
        // packages on the device.
        for (int s = 0; s < 5 && find(keyboard.tabBar, "Cats") == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle(100);
        }
        assertNotNull("the downloaded package has its tab", find(keyboard.tabBar, "Cats"));
        assertNotNull(find(keyboard.tabBar, "Shop"));
        assertNotNull(find(keyboard.tabBar, "Emoji"));
        assertNotNull(find(keyboard.tabBar, "Saved"));
        assertEquals("the keyboard opens on the emoji tab", -2, keyboard.tabBar.getSelected());

        List<TextView> cells = texts(keyboard.pageController, new ArrayList<>());
        TextView emoji = cells.get(cells.size() - 1);
        emoji.performClick();
        assertEquals(emoji.getText().toString(), input.getText().toString());

        find(keyboard.tabBar, "Cats").performClick();
        waitFor(() -> find(keyboard.pageController, "meow") != null, 3000);
        assertEquals(0, keyboard.tabBar.getSelected());
        assertNotNull(find(keyboard.pageController, "purr"));
        find(keyboard.pageController, "meow").performClick();
        assertNotNull("picking a sticker sends it", sent.get());
        assertEquals("meow", SessionCodec.decode(sent.get()).payload);

        ((Button) find(keyboard.tabBar, "Shop")).performClick();
        Intent shop = nextStarted();
        assertEquals(DTStorePackageSettingActivity.class.getName(), shop.getComponent().getClassName());
    }
}
