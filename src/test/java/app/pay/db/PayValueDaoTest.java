/*
 * Checks the Room DAO for pending purchases on a fresh in-memory database. Two orders are
 * inserted, and one is looked up by order id, changed, written back and then deleted. At each step
 * the other row is checked to be left alone.
 */
package app.pay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import com.lanlarex.qy.AppDatabase;
import com.lanlarex.qy.AppTest;
import com.lanlarex.qy.bean.db.PayValue;

import org.junit.Test;

/** The pending-purchase store: insert, update and delete do what they say. */
public class PayValueDaoTest extends AppTest {

    /**
     * Builds an unsaved order with only the order id, product id and a fixed creation time set, so
     * the order state keeps its default, which reads back as 0.
     */
    static PayValue order(String no, String product) {
        PayValue v = new PayValue();
        v.setPtOrderId(no);
        v.setProductId(product);
        v.setCreatTime(1000L);
        return v;
    }

    @Test
    public void insertUpdateAndDeleteChangeOnlyTheirRow() {
        // allowMainThreadQueries lets every DAO call run directly on the test thread.
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        PayValueDao dao = db.getDao();
        dao.insert(order("C1", "vicq_topup_100"), order("C2", "vicq_topup_500"));
        assertEquals(2, dao.findAll().size());

        PayValue first = dao.findByOrderId("C1");
        assertEquals("vicq_topup_100", first.getProductId());
        first.setOrderState(2);
        first.setOriginalJson("{\"orderId\":\"GPA.1\"}");
        first.setSignature("sig");
        dao.update(first);

        PayValue stored = dao.findByOrderId("C1");
        // A matching id shows that update rewrote the existing row and did not add a new one.
        assertEquals(first.getId(), stored.getId());
        assertEquals(2, stored.getOrderState());
        assertEquals("{\"orderId\":\"GPA.1\"}", stored.getOriginalJson());
        assertEquals("sig", stored.getSignature());
        assertEquals(0, dao.findByOrderId("C2").getOrderState());

        dao.delete(stored);
        assertNull(dao.findByOrderId("C1"));
        assertEquals("C2", ((PayValue) dao.findAll().get(0)).getPtOrderId());
        assertEquals(1, dao.findAll().size());
        db.close();
    }
}
