package app.pay.db;

/**
 * The pay DAO contract as seen by DAO bases: the same operations as PayValueDao.
 */
public interface PayValueDaoBase extends PayValueDao {
}
