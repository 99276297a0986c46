package app.pay.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lanlarex.qy.bean.db.PayValue;

import f1.b_2;
import f1.c_2;
import h1.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for pay_table. In each adapter the bind positions follow the column order in its SQL string.
 * A column added in one place must be added at the same position in the other adapters and in both
 * cursor readers.
 */
public final class PayValueDaoImpl implements PayValueDao {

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
        this.insertionAdapter = new EntityInsertionAdapter<PayValue>(database) {
            @Override
            public String d() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. For
                // example, a new PayValue with id 0 gets a fresh key, while id 5 is stored as 5.
                // OR ABORT makes a constraint conflict fail the statement instead of replacing the
                // row.
                return "INSERT OR ABORT INTO `pay_table` (`id`,`ptOrderId`,`googleOrderId`,`creatTime`,`orderState`,`productId`,`originalJson`,`Signature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 stmt, PayValue value) {
                // Positions 1 to 8 must line up with the eight columns listed in the INSERT.
                stmt.i0(1, value.getId());
                if (value.ptOrderId == null) {
                    stmt.s0(2);
                } else {
                    stmt.Z(2, value.ptOrderId);
                }
                if (value.googleOrderId == null) {
                    stmt.s0(3);
                } else {
                    stmt.Z(3, value.googleOrderId);
                }
                stmt.i0(4, value.creatTime);
                stmt.i0(5, value.orderState);
                if (value.productId == null) {
                    stmt.s0(6);
                } else {
                    stmt.Z(6, value.productId);
                }
                if (value.originalJson == null) {
                    stmt.s0(7);
                } else {
                    stmt.Z(7, value.originalJson);
                }
                if (value.Signature == null) {
                    stmt.s0(8);
                } else {
                    stmt.Z(8, value.Signature);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PayValue>(database) {
            @Override
            public String d() {
                // Only the id selects the row, so the other fields of the value have no effect
                // here.
                return "DELETE FROM `pay_table` WHERE `id` = ?";
            }

            @Override
            public void g(k_2 stmt, PayValue value) {
                stmt.i0(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PayValue>(database) {
            @Override
            public String d() {
                // The WHERE clause uses the ninth placeholder. Slot 1 writes the same id back, so
                // the row keeps its key.
                return "UPDATE OR ABORT `pay_table` SET `id` = ?,`ptOrderId` = ?,`googleOrderId` = ?,`creatTime` = ?,`orderState` = ?,`productId` = ?,`originalJson` = ?,`Signature` = ? WHERE `id` = ?";
            }

            @Override
            public void g(k_2 stmt, PayValue value) {
                stmt.i0(1, value.getId());
                if (value.ptOrderId == null) {
                    stmt.s0(2);
                } else {
                    stmt.Z(2, value.ptOrderId);
                }
                if (value.googleOrderId == null) {
                    stmt.s0(3);
                } else {
                    stmt.Z(3, value.googleOrderId);
                }
                stmt.i0(4, value.creatTime);
                stmt.i0(5, value.orderState);
                if (value.productId == null) {
                    stmt.s0(6);
                } else {
                    stmt.Z(6, value.productId);
                }
                if (value.originalJson == null) {
                    stmt.s0(7);
                } else {
                    stmt.Z(7, value.originalJson);
                }
                if (value.Signature == null) {
                    stmt.s0(8);
                } else {
                    stmt.Z(8, value.Signature);
                }
                // This must be the same id as slot 1, or the SET would rewrite the key of the
                // matched row.
                stmt.i0(9, value.getId());
            }
        };
    }

    // Runs the UPDATE statement for each value
    @Override
    public void insert(PayValue... users) {
        this.database.d();
        this.database.e();
        try {
            this.updateAdapter.i(users);
            this.database.y();
        } finally {
            this.database.i();
        }
    }

    // Runs the INSERT statement for each value
    @Override
    public void delete(PayValue... users) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.i(users);
            this.database.y();
        } finally {
            this.database.i();
        }
    }

    @Override
    public PayValue findByOrderId(String id) {
        // The lookup is by ptOrderId, not by the id column.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d("SELECT * FROM pay_table WHERE ptOrderId =?", 1);
        if (id == null) {
            _statement.s0(1);
        } else {
            _statement.Z(1, id);
        }
        this.database.d();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            // Indices are looked up by name once, so the mapping does not rely on the column order
            // of SELECT *.
            final int _cursorIndexOfId = b_2.d(_cursor, "id");
            final int _cursorIndexOfPtOrderId = b_2.d(_cursor, "ptOrderId");

            final int _cursorIndexOfGoogleOrderId = b_2.d(_cursor,
                    "googleOrderId");
            final int _cursorIndexOfCreatTime = b_2.d(_cursor, "creatTime");

            final int _cursorIndexOfOrderState = b_2.d(_cursor, "orderState");

            final int _cursorIndexOfProductId = b_2.d(_cursor, "productId");
            final int _cursorIndexOfOriginalJson = b_2.d(_cursor, "originalJson");
            final int _cursorIndexOfSignature = b_2.d(_cursor, "Signature");
            final PayValue _result;
            // Only the first matching row is read; when nothing matches, the method returns null.
            if(_cursor.moveToFirst()) {
                _result = new PayValue();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                // isNull is checked first so that a SQL NULL stays a Java null.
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
                // creatTime and orderState are read with no NULL check.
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
            // These run in finally, so the cursor and statement are released even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List findAll() {
        // The aliases keep each result column name equal to the name looked up below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d("SELECT `pay_table`.`id` AS `id`, `pay_table`.`ptOrderId` AS `ptOrderId`, `pay_table`.`googleOrderId` AS `googleOrderId`, `pay_table`.`creatTime` AS `creatTime`, `pay_table`.`orderState` AS `orderState`, `pay_table`.`productId` AS `productId`, `pay_table`.`originalJson` AS `originalJson`, `pay_table`.`Signature` AS `Signature` FROM pay_table", 0);
        this.database.d();
        Cursor _cursor = c_2.b(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b_2.d(_cursor, "id");
            final int _cursorIndexOfPtOrderId = b_2.d(_cursor, "ptOrderId");

            final int _cursorIndexOfGoogleOrderId = b_2.d(_cursor,
                    "googleOrderId");
            final int _cursorIndexOfCreatTime = b_2.d(_cursor, "creatTime");

            final int _cursorIndexOfOrderState = b_2.d(_cursor, "orderState");

            final int _cursorIndexOfProductId = b_2.d(_cursor, "productId");
            final int _cursorIndexOfOriginalJson = b_2.d(_cursor, "originalJson");
            final int _cursorIndexOfSignature = b_2.d(_cursor, "Signature");
            // The list is presized from the row count. An empty table gives an empty list, never
            // null.
            final List _result = new ArrayList(_cursor.getCount());
            // Starting before the first row, moveToNext visits each row once.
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

    // Runs the DELETE statement for the value
    @Override
    public void update(PayValue value) {
        this.database.d();
        this.database.e();
        try {
            this.deletionAdapter.h(value);
            this.database.y();
        } finally {
            this.database.i();
        }
    }

}
