package app.util;

import com.lanlarex.qy.bean.db.PayValue;

import java.util.ArrayList;
import java.util.List;

import app.pay.db.PayValueDao;

/**
 * The locally kept Google Play orders (pay_table) as one static store. orderState 0 = waiting
 * for the server, other values = done / given up. The DAO is the app database's unless a caller
 * hands one in with setDao. Calls touch the database: run them off the main thread.
 */
public final class DataCleaner {
    /** Seconds after which an order still in state 0 counts as abandoned. */
    public static final int TIMEOUT = 60;

    private static volatile PayValueDao dao;

    private DataCleaner() {
    }

    public static void setDao(PayValueDao d) {
        if (d != null) {
            dao = d;
        }
    }

    public static PayValueDao getDao() {
        PayValueDao d = dao;
        return d != null ? d : AppDatabaseHolder.getInstance().getMessageDao();
    }

    public static PayValueDao getPayValueDao() {
        return getDao();
    }

    @SuppressWarnings("unchecked")
    public static List<PayValue> findAll() {
        PayValueDao d = getDao();
        List<PayValue> all = d == null ? null : d.findAll();
        return all == null ? new ArrayList<>() : new ArrayList<>(all);
    }

    public static List<PayValue> getAll() {
        return findAll();
    }

    /** Inserts a new order (id 0) or updates the stored one. */
    public static void save(PayValue value) {
        PayValueDao d = getDao();
        if (d == null || value == null) {
            return;
        }
        if (value.getId() == 0) {
            d.insert(value);
        } else {
            d.update(value);
        }
    }

    public static void delete(PayValue value) {
        PayValueDao d = getDao();
        if (d != null && value != null) {
            d.delete(value);
        }
    }

    public static PayValue findByOrderId(String orderId) {
        PayValueDao d = getDao();
        return d == null ? null : d.findByOrderId(orderId);
    }

    /** The newest order of any state, or null. */
    public static PayValue findLatest() {
        PayValue latest = null;
        for (PayValue v : findAll()) {
            if (latest == null || v.getCreatTime() >= latest.getCreatTime()) {
                latest = v;
            }
        }
        return latest;
    }

    /** The newest order of this product, or null. */
    public static PayValue findByProductId(String productId) {
        PayValue latest = null;
        for (PayValue v : findAll()) {
            if (productId != null && productId.equals(v.productId)
                    && (latest == null || v.getCreatTime() >= latest.getCreatTime())) {
                latest = v;
            }
        }
        return latest;
    }

    /** The newest order of this product still in state 0, or null. */
    public static PayValue findPendingByProductId(String productId) {
        PayValue latest = null;
        for (PayValue v : findAll()) {
            if (v.getOrderState() == 0 && productId != null && productId.equals(v.productId)
                    && (latest == null || v.getCreatTime() >= latest.getCreatTime())) {
                latest = v;
            }
        }
        return latest;
    }

    /** Uses dao and marks orders waiting longer than TIMEOUT seconds as abandoned (state 1). */
    public static void clean(PayValueDao d) {
        setDao(d);
        long nowSeconds = System.currentTimeMillis() / 1000;
        for (PayValue v : findAll()) {
            if (v.getOrderState() == 0 && nowSeconds - v.getCreatTime() / 1000 > TIMEOUT) {
                v.setOrderState(1);
                save(v);
            }
        }
    }

    public static void clearPayValues(PayValueDao d) {
        clean(d);
    }

    /** The newest order still waiting for the server (state 0), or null. */
    public static PayValue getPayValue() {
        PayValue latest = null;
        for (PayValue v : findAll()) {
            if (v.getOrderState() == 0 && (latest == null || v.getCreatTime() >= latest.getCreatTime())) {
                latest = v;
            }
        }
        return latest;
    }

    public static PayValue loadPayValue() {
        return getPayValue();
    }

    /** On logout: drops the finished orders; orders still waiting (state 0) are kept. */
    public static void clear() {
        for (PayValue v : findAll()) {
            if (v.getOrderState() != 0) {
                delete(v);
            }
        }
    }
}
