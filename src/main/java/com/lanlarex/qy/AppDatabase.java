package com.lanlarex.qy;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.pay.db.PayValueDao;

/**
 * The app's local database (file "vicq.db"): table pay_table keeps the purchases that still have
 * to be confirmed with the server. AppDatabase_Impl is its Room implementation.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "vicq.db";
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract PayValueDao getDao();
}
