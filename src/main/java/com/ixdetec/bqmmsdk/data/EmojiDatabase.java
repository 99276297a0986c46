/*
 * SQLite store of the downloaded packages and their stickers, opened lazily as a single instance.
 * The packages table is read in sort_order order; the emojis table has no key and is read in
 * insertion order. savePackage puts a package before all others by giving it the smallest order
 * value minus one. updateOrder renumbers packages as 0, 1, 2 from a list of guids. Any schema
 * version change drops both tables, so all stored packages are lost.
 */
package com.ixdetec.bqmmsdk.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

/** Downloaded sticker packages (in the user's order) and their stickers. */
public class EmojiDatabase extends SQLiteOpenHelper {
    private static EmojiDatabase instance;

    private EmojiDatabase() {
        // Takes its context from SdkManager, which must have one before the first getInstance
        // call.
        super(SdkManager.getInstance().getContext(), "bqmm_emoji.db", null, 1);
    }

    public static synchronized EmojiDatabase getInstance() {
        if (instance == null) {
            instance = new EmojiDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // guid is the primary key, so savePackage's REPLACE overwrites an existing row instead of
        // adding a second.
        db.execSQL("CREATE TABLE packages (guid TEXT PRIMARY KEY, name TEXT, cover TEXT, intro TEXT, "
                + "author_guid TEXT, author_name TEXT, author_icon TEXT, author_desc TEXT, sort_order INTEGER)");
        // This table has no key; saveEmojis deletes by code before each insert to avoid duplicate
        // rows.
        db.execSQL("CREATE TABLE emojis (guid TEXT, code TEXT, text TEXT, main TEXT, thumb TEXT, path TEXT, "
                + "package_id TEXT, gif INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS packages");
        db.execSQL("DROP TABLE IF EXISTS emojis");
        onCreate(db);
    }

    /**
     * Column indexes follow the projection order used in query.
     */
    private static Emoji readEmoji(Cursor c) {
        Emoji e = new Emoji();
        e.setGuid(c.getString(0));
        e.setEmoCode(c.getString(1));
        e.setEmoText(c.getString(2));
        e.setMainImage(c.getString(3));
        e.setThumbail(c.getString(4));
        e.setPathofImage(c.getString(5));
        e.setPackageId(c.getString(6));
        e.setGif(c.getInt(7) != 0);
        return e;
    }

    private List<Emoji> query(String where, String arg) {
        List<Emoji> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("emojis",
                new String[]{"guid", "code", "text", "main", "thumb", "path", "package_id", "gif"},
                where, new String[]{arg}, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(readEmoji(c));
            }
        }
        return list;
    }

    public List<Emoji> queryEmojis(String packageGuid) {
        return query("package_id = ?", packageGuid);
    }

    public List<Emoji> queryEmojisByCode(String code) {
        return query("code = ?", code);
    }

    public synchronized void saveEmojis(List<Emoji> emojis) {
        SQLiteDatabase db = getWritableDatabase();
        // Runs the whole batch in one transaction, so either every sticker is saved or none is.
        db.beginTransaction();
        try {
            for (Emoji e : emojis) {
                // Removes any row with the same code, even one from another package, so each saved
                // code has one row afterward. A null code is bound as an empty string.
                db.delete("emojis", "code = ?", new String[]{e.getEmoCode() != null ? e.getEmoCode() : ""});
                ContentValues v = new ContentValues();
                v.put("guid", e.getGuid());
                v.put("code", e.getEmoCode());
                v.put("text", e.getEmoText());
                v.put("main", e.getMainImage());
                v.put("thumb", e.getThumbail());
                v.put("path", e.getPathofImage());
                v.put("package_id", e.getPackageId());
                v.put("gif", e.isGif() ? 1 : 0);
                db.insert("emojis", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds a package at the front of the user's order (or refreshes it). */
    public synchronized void savePackage(EmojiPackage p) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("guid", p.getGuid());
        v.put("name", p.getName());
        v.put("cover", p.getCover());
        v.put("intro", p.getIntro());
        v.put("author_guid", p.getAuthorGUID());
        v.put("author_name", p.getAuthorName());
        v.put("author_icon", p.getAuthorIcon());
        v.put("author_desc", p.getAuthorDescription());
        // min stays 0 when the table is empty, so the first package gets -1. With orders 0, 1 and
        // 2 stored, a new package gets -1 and the next one -2.
        int min = 0;
        try (Cursor c = db.rawQuery("SELECT MIN(sort_order) FROM packages", null)) {
            if (c.moveToFirst() && !c.isNull(0)) {
                min = c.getInt(0);
            }
        }
        v.put("sort_order", min - 1);
        // A package that is saved again is replaced and also moves to the front.
        db.insertWithOnConflict("packages", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        if (p.getEmojis() != null) {
            // saveEmojis runs under the same lock; Java monitors are reentrant, so this nested
            // call does not block.
            saveEmojis(p.getEmojis());
        }
    }

    public synchronized void removePackage(String guid) {
        SQLiteDatabase db = getWritableDatabase();
        // The package row and its stickers are deleted as two separate statements, not in one
        // transaction.
        db.delete("packages", "guid = ?", new String[]{guid});
        db.delete("emojis", "package_id = ?", new String[]{guid});
    }

    public List<EmojiPackage> queryPackages() {
        List<EmojiPackage> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("packages", new String[]{"guid", "name", "cover", "intro",
                "author_guid", "author_name", "author_icon", "author_desc"}, null, null, null, null, "sort_order")) {
            while (c.moveToNext()) {
                EmojiPackage p = new EmojiPackage(c.getString(0), c.getString(1));
                p.setCover(c.getString(2));
                p.setIntro(c.getString(3));
                p.setAuthorGUID(c.getString(4));
                p.setAuthorName(c.getString(5));
                p.setAuthorIcon(c.getString(6));
                p.setAuthorDescription(c.getString(7));
                // Every package in this table is reported as downloaded.
                p.setDownstate("1");
                list.add(p);
            }
        }
        return list;
    }

    public EmojiPackage queryPackage(String guid) {
        // Scans all packages for the guid and loads stickers only for the match; returns null when
        // none matches.
        for (EmojiPackage p : queryPackages()) {
            if (p.getGuid().equals(guid)) {
                p.setEmojis(queryEmojis(guid));
                return p;
            }
        }
        return null;
    }

    /** Stores the given order of package guids. */
    public synchronized void updateOrder(List<String> guids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A list's index becomes the package's order: ["b","a"] gives b 0 and a 1. A guid with
            // no row updates nothing, and packages missing from the list keep their old values.
            for (int i = 0; i < guids.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("sort_order", i);
                db.update("packages", v, "guid = ?", new String[]{guids.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
