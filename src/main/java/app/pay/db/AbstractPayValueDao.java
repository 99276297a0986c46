/*
 * Abstract base for pay-value DAOs that supplies a shared, immutable empty list.
 */
package app.pay.db;

import java.util.Collections;
import java.util.List;

public abstract class AbstractPayValueDao implements PayValueDaoBase {

    public static List emptyValues() {
        return Collections.EMPTY_LIST;
    }

}
