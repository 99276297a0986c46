/*
 * Contract for inserting, deleting, updating and listing pay records, and for finding one by order
 * id.
 */
package app.pay.db;

import com.lanlarex.qy.bean.db.PayValue;

import java.util.List;

public interface PayValueDao {
    void insert(PayValue... users);

    void delete(PayValue... users);

    PayValue findByOrderId(String id);

    List findAll();

    public void update(PayValue value);
}
