/*
 * Maps PayValue objects to rows of pay_table and back, in the pattern of Room-generated DAO code.
 * The constructor builds three statement adapters on one database: insert, delete by id, and
 * full-row update by id. Each write method runs its adapter inside a transaction that commits only
 * if the adapter returns without throwing. Each read method acquires a pooled query, reads the
 * column indexes once, copies every field of each cursor row into a new PayValue, and closes the
 * cursor and releases the query in finally. In each bind method, the order of the bound values
 * must match the placeholders in that adapter's SQL string.
 */
package app.pay.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lanlarex.qy.bean.db.PayValue;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayValueDaoImpl implements PayValueDao {

    /**
     * Shared by all three adapters and by both queries, so every read and write goes to the same
     * database.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Returns the shared immutable empty list; calling add on it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.EMPTY_LIST;
    }
    public PayValueDaoImpl(final RoomDatabase database) {
        this.database = database;
        // The inserter writes all eight columns. nullif(?, 0) turns an id of 0 into NULL, so a new
        // PayValue with id 0 is inserted with a NULL id, while any other id is stored as given.
        // With OR ABORT, a constraint conflict aborts the statement and raises an exception.
        this.insertionAdapter = new EntityInsertionAdapter<PayValue>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `pay_table` (`id`,`ptOrderId`,`googleOrderId`,`creatTime`,`orderState`,`productId`,`originalJson`,`Signature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PayValue value) {
                // Placeholders are numbered from 1, in the order of the column list in
                // createQuery.
                stmt.bindLong(1, value.getId());
                // Each String field binds an explicit NULL when it is null, because bindString
                // does not accept null.
                if (value.ptOrderId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.ptOrderId);
                }
                if (value.googleOrderId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.googleOrderId);
                }
                // creatTime and orderState are bound directly, with no null case.
                stmt.bindLong(4, value.creatTime);
                stmt.bindLong(5, value.orderState);
                if (value.productId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.productId);
                }
                if (value.originalJson == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.originalJson);
                }
                if (value.Signature == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.Signature);
                }
            }
        };
        // Deletes by id alone, so the other fields of the passed value are ignored; an id that
        // matches no row deletes nothing and raises no error.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PayValue>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `pay_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PayValue value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Rewrites all eight columns of the row whose id equals parameter 9. Parameters 1 and 9
        // both come from getId(), so this statement never changes a row's id.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PayValue>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `pay_table` SET `id` = ?,`ptOrderId` = ?,`googleOrderId` = ?,`creatTime` = ?,`orderState` = ?,`productId` = ?,`originalJson` = ?,`Signature` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PayValue value) {
                stmt.bindLong(1, value.getId());
                if (value.ptOrderId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.ptOrderId);
                }
                if (value.googleOrderId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.googleOrderId);
                }
                stmt.bindLong(4, value.creatTime);
                stmt.bindLong(5, value.orderState);
                if (value.productId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.productId);
                }
                if (value.originalJson == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.originalJson);
                }
                if (value.Signature == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.Signature);
                }
                // Fills the WHERE placeholder, which must stay the last one bound.
                stmt.bindLong(9, value.getId());
            }
        };
    }

    // Runs the INSERT statement for each value
    @Override
    public void insert(PayValue... users) {
        // Room's thread guard runs first. Then the whole batch is wrapped in one transaction, so
        // it is all-or-nothing: if three values are passed and the second aborts, the first row is
        // rolled back as well.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Binds and executes the insert once for each element of the varargs array; an empty
            // array runs nothing and commits an unchanged table.
            this.insertionAdapter.insert(users);
            this.database.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; after an exception this rolls
            // back instead.
            this.database.endTransaction();
        }
    }

    // Runs the DELETE statement for each value
    @Override
    public void delete(PayValue... users) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs one DELETE per value, all inside the same transaction.
            this.deletionAdapter.handleMultiple(users);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the first row whose ptOrderId equals id, or null when none match. With no ORDER BY,
     * SQLite decides which row comes first when several rows share an order id.
     */
    @Override
    public PayValue findByOrderId(String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pay_table WHERE ptOrderId =?", 1);
        // A null id binds NULL, and "ptOrderId = NULL" is never true in SQL, so a null id always
        // yields null, even if some rows have a null ptOrderId.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        // Runs the query directly against the database, with no cancellation signal and without
        // copying the cursor.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails fast if a column is missing from the result, for example
            // after a schema change that renames a column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPtOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ptOrderId");

            final int _cursorIndexOfGoogleOrderId = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "googleOrderId");
            final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");

            final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "orderState");

            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "Signature");
            final PayValue _result;
            // moveToFirst returns false on an empty result, which is how the no-match case leads
            // to null.
            if(_cursor.moveToFirst()) {
                _result = new PayValue();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPtOrderId)) {
                    _result.ptOrderId = null;
                } else {
                    _result.ptOrderId = _cursor.getString(_cursorIndexOfPtOrderId);
                }
                if (_cursor.isNull(_cursorIndexOfGoogleOrderId)) {
                    _result.googleOrderId = null;
                } else {
                    _result.googleOrderId = _cursor.getString(_cursorIndexOfGoogleOrderId);
                }
                // creatTime and orderState are read with no null check; Android's SQLite cursor
                // returns 0 for a NULL cell.
                _result.creatTime = _cursor.getLong(_cursorIndexOfCreatTime);

                _result.orderState = _cursor.getInt(_cursorIndexOfOrderState);
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _result.productId = null;
                } else {
                    _result.productId = _cursor.getString(_cursorIndexOfProductId);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalJson)) {
                    _result.originalJson = null;
                } else {
                    _result.originalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _result.Signature = null;
                } else {
                    _result.Signature = _cursor.getString(_cursorIndexOfSignature);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool; _statement must not be
            // used after release.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row as a raw List of PayValue, in the order SQLite returns them. An empty
     * table gives an empty, mutable ArrayList, not null.
     */
    @Override
    public List findAll() {
        // The 0 is the number of bind arguments, since this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `pay_table`.`id` AS `id`, `pay_table`.`ptOrderId` AS `ptOrderId`, `pay_table`.`googleOrderId` AS `googleOrderId`, `pay_table`.`creatTime` AS `creatTime`, `pay_table`.`orderState` AS `orderState`, `pay_table`.`productId` AS `productId`, `pay_table`.`originalJson` AS `originalJson`, `pay_table`.`Signature` AS `Signature` FROM pay_table", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPtOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ptOrderId");

            final int _cursorIndexOfGoogleOrderId = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "googleOrderId");
            final int _cursorIndexOfCreatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creatTime");

            final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "orderState");

            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "Signature");
            // Presized to the row count, so the list does not grow while rows are added.
            final List _result = new ArrayList(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and the loop ends after the last.
            while(_cursor.moveToNext()) {
                final PayValue _item;
                _item = new PayValue();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                if (_cursor.isNull(_cursorIndexOfPtOrderId)) {
                    _item.ptOrderId = null;
                } else {
                    _item.ptOrderId = _cursor.getString(_cursorIndexOfPtOrderId);
                }
                if (_cursor.isNull(_cursorIndexOfGoogleOrderId)) {
                    _item.googleOrderId = null;
                } else {
                    _item.googleOrderId = _cursor.getString(_cursorIndexOfGoogleOrderId);
                }
                _item.creatTime = _cursor.getLong(_cursorIndexOfCreatTime);

                _item.orderState = _cursor.getInt(_cursorIndexOfOrderState);
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _item.productId = null;
                } else {
                    _item.productId = _cursor.getString(_cursorIndexOfProductId);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalJson)) {
                    _item.originalJson = null;
                } else {
                    _item.originalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _item.Signature = null;
                } else {
                    _item.Signature = _cursor.getString(_cursorIndexOfSignature);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Runs the UPDATE statement for the value
    @Override
    public void update(PayValue value) {
        // handle runs one UPDATE and its changed-row count is discarded, so a value whose id
        // matches no row changes nothing and raises no error.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

}
