package gift;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Confirmation rules before sending gifts: a gift costing at least CONFIRM_COST coins asks first
 * unless the user chose not to be asked again; a gift costing at least BIG_GIFT_COST (type 1) or
 * HUGE_GIFT_COST (type 2) asks with the big-gift dialog until the user confirmed one.
 */
public class CacheCleaner {
    private static final String PREFS = "gift_confirm";
    public static final int CONFIRM_COST = 1000;
    public static final int BIG_GIFT_COST = 5000;
    public static final int HUGE_GIFT_COST = 50000;

    public static class CheckResult {
        private final boolean needsConfirm;
        private final int cost;

        CheckResult(boolean needsConfirm, int cost) {
            this.needsConfirm = needsConfirm;
            this.cost = cost;
        }

        public boolean needsConfirm() { return needsConfirm; }

        public int getCost() { return cost; }
    }

    public static class BigGifType {
        private final int type;

        BigGifType(int type) { this.type = type; }

        public boolean isBigGift() { return type > 0; }

        /** 1 big, 2 huge, 0 neither. */
        public int getType() { return type; }
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static CheckResult check(Context context, boolean enabled, int cost) {
        boolean skip = prefs(context).getBoolean("skip_confirm", false);
        return new CheckResult(enabled && !skip && cost >= CONFIRM_COST, cost);
    }

    public static void setSkipConfirm(Context context, boolean skip) {
        prefs(context).edit().putBoolean("skip_confirm", skip).apply();
    }

    public static BigGifType checkBigGift(Context context, boolean enabled, int cost) {
        if (!enabled || prefs(context).getBoolean("big_confirmed", false)) return new BigGifType(0);
        return new BigGifType(cost >= HUGE_GIFT_COST ? 2 : cost >= BIG_GIFT_COST ? 1 : 0);
    }

    public static void setConfirmed(Context context, boolean confirmed) {
        prefs(context).edit().putBoolean("big_confirmed", confirmed).apply();
    }
}
