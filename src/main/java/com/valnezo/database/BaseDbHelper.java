package com.valnezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Database opener.
 *
 */
public abstract class BaseDbHelper {
    private static final String TAG = "b";

    /**
     * The second argument true grants read and write to the owner only.
     */
    private static void makeAccessible(File f) {
        f.setReadable(true, true);
        f.setWritable(true, true);
    }

    private final File file;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;

    private SQLiteDatabase database;
    private boolean opening;

    /**
     * Create a helper object to create, open, and/or manage a database. The
     * database is not actually created or opened until
     * {@link #getWritableDatabase} is called.
     *
     * @param context to use for locating paths to the database
     * @param name    of the database file, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1); if the database is
     *                older, {@link #onUpgrade} will be used to upgrade the database
     */
    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Version 0 is kept for a newly created file: openDatabase treats version 0 as "run
        // onCreate".
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.file = context.getDatabasePath(name);
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Gets a database that will be used both for reading and writing. Makes a
     * synchronized, blocking call.
     *
     * @return A database that can be read and written
     */
    public SQLiteDatabase getWritableDatabase() {
        // The lock keeps the cached database and the opening flag consistent across threads.
        synchronized (this) {
            return openDatabase();
        }
    }

    private SQLiteDatabase openDatabase() {
        if (database != null) {
            if (!database.isOpen()) {
                // The database has been closed.
                database = null;
            } else if (!database.isReadOnly()) {
                return database;  // The database is already open for writing.
            } else {
                // The database is opened read-only; close it to reopen read-write.
                database.close();
                database = null;
            }
        }

        // The lock is re-entrant. This flag is what stops onCreate or onUpgrade from reopening the
        // database on the same thread.
        if (opening) {
            throw new IllegalStateException("getDatabase called recursively");
        }

        // database is always null at this point, so db stays null until a database is actually
        // opened.
        SQLiteDatabase db = database;
        try {
            opening = true;

            if (this.name == null) {
                db = SQLiteDatabase.create(null);
            } else {
                File filePath = file.getParentFile();
                if (!filePath.isDirectory()) {
                    if (!filePath.mkdirs()) {
                        throw new SQLiteException("Can't access database.");
                    }
                }

                db = SQLiteDatabase.openDatabase(
                    file.getPath(), factory,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                makeAccessible(file);
            }

            int oldVersion = db.getVersion();
            if (oldVersion != version) {
                if (db.isReadOnly()) {
                    throw new SQLiteException("Can't upgrade read-only database from version "
                            + db.getVersion() + " to " + version + ": " + name);
                }

                // Creation or upgrade and the version bump commit together. If a callback throws,
                // the old version stays and the work is retried on the next open.
                db.beginTransaction();
                try {
                    if (oldVersion == 0) {
                        onCreate(db);
                    } else {
                        // A newer file version only gets its version number set back; no callback
                        // runs.
                        if (oldVersion < version) {
                            onUpgrade(db, oldVersion, version);
                        }
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (db.isReadOnly()) {
                Log.w(TAG, "Opened " + name + " in read-only mode");
            }

            database = db;
            return db;
        } finally {
            opening = false;
            // On any exception the just-opened database was never stored, so it is closed here.
            if (db != null && db != database) {
                db.close();
            }
        }
    }
}
