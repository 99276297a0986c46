/*
 * Builds AppDatabase's open helper by hand. A schema-version-1 delegate creates or drops
 * pay_table, records the opened database and starts invalidation tracking. The helper factory from
 * the configuration turns this delegate into an SQLite helper. getDao lazily makes a single
 * PayValueDaoImpl bound to this database.
 */
package com.lanlarex.qy;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.pay.db.PayValueDao;
import app.pay.db.PayValueDaoImpl;

/**
 * Room implementation of AppDatabase (what Room's annotation processor would write; this build
 * runs no processor). Room.databaseBuilder finds it by name. Schema version 1: pay_table.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * id is autoincremented, creatTime and orderState are NOT NULL, and the text columns may be
     * null.
     */
    static final String CREATE_PAY_TABLE = "CREATE TABLE IF NOT EXISTS `pay_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`ptOrderId` TEXT, `googleOrderId` TEXT, `creatTime` INTEGER NOT NULL, `orderState` INTEGER NOT NULL, "
            + "`productId` TEXT, `originalJson` TEXT, `Signature` TEXT)";

    private volatile PayValueDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room stores the version and identity hash with the database and compares them on open,
        // so a changed schema needs a new version and hash.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_PAY_TABLE);
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `pay_table`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room's query and tracking code uses mDatabase, so it is set before the tracker
                // starts on this database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "vicq-pay-v1", "vicq-pay-v1");
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "pay_table");
    }

    @Override
    public void clearAllTables() {
        // Deletes the rows but keeps the table.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `pay_table`");
    }

    @Override
    public PayValueDao getDao() {
        // Double-checked against the volatile field, so concurrent callers share one DAO.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new PayValueDaoImpl(this);
                }
            }
        }
        return dao;
    }
}
