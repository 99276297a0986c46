package com.valnezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * App ID white list database helper.
 *
 */
public class WhiteListDbHelper extends BaseDbHelper {
    /**
     * Stored only; nothing in this class reads it.
     */
    private String appId;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // white_list has no key, so duplicate rows are possible. The metadata table holds one row
        // per app_id.
        String create = "CREATE TABLE white_list (app_id TEXT, word TEXT, insert_order INTEGER)";
        db.execSQL(create);
        create = "CREATE TABLE white_list_metadata (app_id TEXT PRIMARY KEY, version INTEGER, sync_time INTEGER)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public WhiteListDbHelper(Context context, String appId) {
        // One database file per app id. A null app id shares the plain "ValnezoSDK.db" file.
        super(context, appId == null ? "ValnezoSDK.db" : appId + ".ValnezoSDK.db", null, 1);
        this.appId = appId;
    }
}
