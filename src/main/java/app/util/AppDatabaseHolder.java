/*
 * Holds one process-wide AppDatabase behind a lazily created singleton. init must run before
 * getMessageDao, which returns null until then.
 */
package app.util;

import android.content.Context;

import app.pay.db.PayValueDao;

import com.lanlarex.qy.AppDatabase;

public class AppDatabaseHolder {

    AppDatabase database;

    private AppDatabaseHolder(){
    }

    public static final AppDatabaseHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PayValueDao getMessageDao(){
        return database != null ? database.getDao() : null;
    }

    private abstract static class InstanceHolder {
        private static final AppDatabaseHolder INSTANCE = new AppDatabaseHolder();
    }

    public void init(Context context) {
        database = AppDatabase.getInstance(context);
    }
}
