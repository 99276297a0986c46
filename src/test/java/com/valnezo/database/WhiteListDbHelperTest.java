/*
 * Exercises the SQLite helper under Robolectric. Opening a database for an app id creates the
 * white_list and white_list_metadata tables at version 1, in a file named after that id, while a
 * null id uses the plain ValnezoSDK.db file. The tests write rows through the returned database
 * and read them back, including after closing it and reopening through a fresh helper.
 */
package com.valnezo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WhiteListDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstOpenCreatesTheTablesInTheAppsOwnFile() {
        WhiteListDbHelper helper = new WhiteListDbHelper(context, "app1");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(1, db.getVersion());
        // The app id is prefixed to the base file name, so "app1" gives app1.ValnezoSDK.db.
        assertTrue(context.getDatabasePath("app1.ValnezoSDK.db").exists());
        db.execSQL("INSERT INTO white_list (app_id, word, insert_order) VALUES (?, ?, ?)",
                new Object[] {"app1", "hi", 1});
        db.execSQL("INSERT INTO white_list (app_id, word, insert_order) VALUES (?, ?, ?)",
                new Object[] {"app1", "hi", 2});
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM white_list WHERE word = ?", new String[] {"hi"})) {
            c.moveToFirst();
            assertEquals("white_list has no key: duplicates stay", 2, c.getInt(0));
        }
        // A second getWritableDatabase on the same helper returns the already open instance,
        // checked by identity.
        assertSame("an open database is reused", db, helper.getWritableDatabase());
    }

    @Test
    public void reopeningKeepsTheRowsAndANullAppIdSharesThePlainFile() {
        SQLiteDatabase db = new WhiteListDbHelper(context, null).getWritableDatabase();
        db.execSQL("INSERT INTO white_list_metadata (app_id, version, sync_time) VALUES (?, ?, ?)",
                new Object[] {"x", 3, 10});
        // Closing before reopening makes the second helper read the metadata row back from the
        // file, not from the first connection.
        db.close();
        assertTrue(context.getDatabasePath("ValnezoSDK.db").exists());
        SQLiteDatabase again = new WhiteListDbHelper(context, null).getWritableDatabase();
        try (Cursor c = again.rawQuery("SELECT version FROM white_list_metadata WHERE app_id = ?", new String[] {"x"})) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        }
    }
}
