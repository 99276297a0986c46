package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of wallet, recharge, VIP. State: "coins" (uid -> coin balance, shared with the
 * chat and call charges), "pay.wallets" (uid -> points and gold), "pay.orders"
 * (charge_no -> Order), "pay.catalog" (product id -> coins, the server's coin packs),
 * "pay.vip" (uid -> VIP level), "pay.agents" (the gold agents listed in the wallet),
 * "pay.errors" (the pay error reports received), "pay.records" (coins spent, points and gold
 * earned).
 */
public final class Pay {
    /** Beans per coin in the points exchange. */
    static final int BEANS_PER_COIN = 10;

    private Pay() {
    }

    /** A user's points (beans) and gold; the coins are in the shared "coins" map. */
    public static final class Wallet {
        public long bean;
        public long gold;
    }

    /** The user's coin balance (the one the chat and call charges use). */
    public static int coins(BackendServer s, long uid) {
        Map<Long, Integer> coins = s.state("coins", HashMap::new);
        synchronized (coins) {
            return coins.getOrDefault(uid, 0);
        }
    }

    public static int addCoins(BackendServer s, long uid, long delta) {
        if (delta < 0) {
            record(s, uid, "Spent", -delta, 0, 0);
        }
        Map<Long, Integer> coins = s.state("coins", HashMap::new);
        synchronized (coins) {
            return coins.merge(uid, (int) delta, Integer::sum);
        }
    }

    /** Points and gold earned (gifts and calls received): the wallet grows and the income lists it. */
    public static void earn(BackendServer s, long uid, long bean, long gold, String msg) {
        Wallet w = wallet(s, uid);
        synchronized (w) {
            w.bean += bean;
            w.gold += gold;
        }
        record(s, uid, msg, 0, bean, gold);
    }

    /** A wallet movement the records pages list: coins spent, or points and gold earned. */
    public static final class Record {
        public long uid;
        public String msg;
        public long time;
        public long coin;
        public long bean;
        public long gold;
    }

    public static List<Record> records(BackendServer s) {
        return s.state("pay.records", () -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static void record(BackendServer s, long uid, String msg, long coin, long bean, long gold) {
        Record r = new Record();
        r.uid = uid;
        r.msg = msg;
        r.time = System.currentTimeMillis();
        r.coin = coin;
        r.bean = bean;
        r.gold = gold;
        records(s).add(r);
    }

    /** An order made by /pay/create; paid once Google's purchase for it is verified. */
    public static final class Order {
        public long uid;
        public String productId;
        public String amount;
        public String purchaseToken;
        public boolean paid;
    }

    public static Wallet wallet(BackendServer s, long uid) {
        Map<Long, Wallet> wallets = s.state("pay.wallets", HashMap::new);
        synchronized (wallets) {
            return wallets.computeIfAbsent(uid, k -> new Wallet());
        }
    }

    public static Map<String, Order> orders(BackendServer s) {
        return s.state("pay.orders", LinkedHashMap::new);
    }

    /** The coin packs on sale: product id -> coins. */
    static Map<String, Long> catalog(BackendServer s) {
        return s.state("pay.catalog", () -> {
            Map<String, Long> m = new LinkedHashMap<>();
            m.put("vicq_topup_100", 100L);
            m.put("vicq_topup_500", 500L);
            return m;
        });
    }

    /** VIP plans: product id -> level (1 = year, 2 = month, 3 = week). */
    static Map<String, Integer> vipPlans(BackendServer s) {
        return s.state("pay.vipPlans", () -> {
            Map<String, Integer> m = new LinkedHashMap<>();
            m.put("vicq_vip_year", 1);
            m.put("vicq_vip_month", 2);
            return m;
        });
    }

    /** The user's VIP level, 0 for none. */
    public static int vipLevel(BackendServer s, long uid) {
        Map<Long, Integer> vip = s.state("pay.vip", HashMap::new);
        Integer level = vip.get(uid);
        return level == null ? 0 : level;
    }

    /** The VIP line the me tab shows (vip_show): sent at sign-in and with a verified purchase. */
    static String vipShow(BackendServer s, long uid) {
        return vipLevel(s, uid) > 0 ? "VIP member" : "";
    }

    static BackendServer.User signedIn(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure(-1, "please sign in");
        }
        return r.user;
    }

    static void register(final BackendServer s) {
        // The pages the pay screen links to.
        s.on("/event/jump/article_pay", r -> BackendServer.File.page("Payment", "Coins are bought in the app with the"
                + " store's billing; they reach your wallet once the store confirms the purchase, and pay for calls,"
                + " matches and gifts."));
        s.on("/event/jump/pay_related", r -> BackendServer.File.page("Payment questions", "A purchase the store has"
                + " confirmed but your wallet does not show is delivered again at the next start of the app. Coins"
                + " are not refunded once spent."));
        s.on("/user/wallet", r -> {
            Wallet w = wallet(s, signedIn(r).uid);
            JsonObject d = new JsonObject();
            d.addProperty("coin", coins(s, signedIn(r).uid));
            d.addProperty("bean", w.bean);
            d.addProperty("gold", w.gold);
            d.addProperty("rate", 1.0 / BEANS_PER_COIN);
            d.addProperty("word", BEANS_PER_COIN + " points = 1 coin");
            d.addProperty("isHideSilver", "0");
            return d;
        });
        s.on("/wallet/exchange", r -> {
            Wallet w = wallet(s, signedIn(r).uid);
            long beans;
            try {
                beans = Long.parseLong(r.get("bean").trim());
            } catch (NumberFormatException e) {
                throw new BackendServer.Failure(0, "enter a number of points");
            }
            if (beans < BEANS_PER_COIN) {
                throw new BackendServer.Failure(0, "at least " + BEANS_PER_COIN + " points");
            }
            synchronized (w) {
                if (beans > w.bean) {
                    throw new BackendServer.Failure(0, "not enough points");
                }
                long coins = beans / BEANS_PER_COIN;
                w.bean -= coins * BEANS_PER_COIN;
                addCoins(s, r.user.uid, coins);
            }
            JsonObject d = new JsonObject();
            d.addProperty("_mycoin", coins(s, r.user.uid));
            d.addProperty("_mybean", w.bean);
            return d;
        });
        s.on("/dialog/isOpenWebSite", r -> {
            signedIn(r);
            JsonObject d = new JsonObject();
            d.addProperty("isPopup", 0);
            d.addProperty("pics", "");
            d.addProperty("url", "");
            d.addProperty("desc", "");
            return d;
        });
        s.on("/dialog/goldAgent", r -> {
            signedIn(r);
            Map<Long, String> agents = s.state("pay.agents", LinkedHashMap::new);
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, String> a : agents.entrySet()) {
                BackendServer.User u = s.users.get(a.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(a.getKey()));
                o.addProperty("nickname", u != null ? u.nickname : "");
                o.addProperty("appface", u != null ? u.appface : "");
                o.addProperty("intro", a.getValue());
                o.addProperty("location", "");
                o.addProperty("online", 1);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("vipBanner", "");
            d.add("goldAgent", list);
            return d;
        });
        s.on("/pay/price_list_v2", r -> {
            signedIn(r);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> p : catalog(s).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("product_id", p.getKey());
                o.addProperty("reference_name", p.getValue() + " coins");
                o.addProperty("tips", "");
                list.add(o);
            }
            return list;
        });
        s.on("/u/pb/getlist", r -> {
            signedIn(r);
            JsonObject d = new JsonObject();
            d.add("list", new JsonArray());
            return d;
        });
        s.on("/pay/create", r -> {
            BackendServer.User u = signedIn(r);
            String product = r.get("product_id");
            if (!catalog(s).containsKey(product) && !vipPlans(s).containsKey(product)) {
                throw new BackendServer.Failure(0, "no such product: " + product);
            }
            Order o = new Order();
            o.uid = u.uid;
            o.productId = product;
            o.amount = r.get("amount");
            Map<String, Order> orders = orders(s);
            String no;
            synchronized (orders) {
                no = "C" + u.uid + "-" + (orders.size() + 1);
                orders.put(no, o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("charge_no", no);
            return d;
        });
        s.on("/callback/save_transaction_no", r -> {
            Order o = orderOf(s, r);
            o.purchaseToken = purchase(r).has("purchaseToken") ? purchase(r).get("purchaseToken").getAsString() : null;
            return null;
        });
        s.on("/callback/google_iap", r -> {
            JsonObject purchase = purchase(r);
            Order o = orderOf(s, r);
            String product = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
            if (!o.productId.equals(product)) {
                throw new BackendServer.Failure(0, "the purchase is not for this order");
            }
            long coins = 0;
            synchronized (o) {
                if (!o.paid) {
                    o.paid = true;
                    Long pack = catalog(s).get(product);
                    if (pack != null) {
                        coins = pack;
                        addCoins(s, o.uid, coins);
                    } else {
                        Map<Long, Integer> vip = s.state("pay.vip", HashMap::new);
                        vip.put(o.uid, vipPlans(s).get(product));
                    }
                } else {
                    Long pack = catalog(s).get(product);
                    coins = pack == null ? 0 : pack;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("coin", String.valueOf(coins));
            d.addProperty("product_id", product);
            d.addProperty("vip_show", vipShow(s, o.uid));
            return d;
        });
        s.on("/message/payerrmsg", r -> {
            Map<String, String> errors = s.state("pay.errors", LinkedHashMap::new);
            errors.put(errors.size() + ":" + r.get("code"), r.get("reason"));
            return null;
        });
        s.on("/dialog/checkVipV2", r -> {
            BackendServer.User u = signedIn(r);
            boolean vip = vipLevel(s, u.uid) > 0;
            JsonObject d = new JsonObject();
            d.addProperty("isRemind", vip ? 0 : 1);
            d.addProperty("btn", "Join VIP");
            d.addProperty("msg", vip ? "" : "Join VIP to unlock call translation");
            return d;
        });
        BackendServer.Handler vipPage = r -> {
            BackendServer.User u = signedIn(r);
            Map<Long, Integer> vip = s.state("pay.vip", HashMap::new);
            Integer level = vip.get(u.uid);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> p : vipPlans(s).entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("product_id", p.getKey());
                o.addProperty("type", String.valueOf(p.getValue()));
                o.addProperty("title", p.getValue() == 1 ? "VIP for a year" : "VIP for a month");
                o.addProperty("btnMsg", "Subscribe");
                o.addProperty("price", "");
                o.addProperty("vip_icon", "");
                JsonArray details = new JsonArray();
                JsonObject detail = new JsonObject();
                detail.addProperty("text", "Auto translation in calls");
                details.add(detail);
                o.add("detail_list", details);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("price_list", list);
            d.addProperty("vip_type", String.valueOf(level == null ? 0 : level));
            d.addProperty("vip_desc", "VIP members translate calls automatically");
            d.addProperty("vip_days", level == null ? "" : "30");
            d.addProperty("service_url", "");
            d.addProperty("sub_url", "");
            // The me tab's banner: each plan's benefits, once.
            JsonArray benefits = new JsonArray();
            for (com.google.gson.JsonElement plan : list) {
                for (com.google.gson.JsonElement b : plan.getAsJsonObject().getAsJsonArray("detail_list")) {
                    if (!benefits.contains(b)) {
                        benefits.add(b);
                    }
                }
            }
            d.add("vip_detail_list", benefits);
            return d;
        };
        s.on("/pay/vip_sub_price_list_v3", vipPage);
        s.on("/pay/vip_sub_price_list", vipPage);
        s.on("/user/exchargeVip", r -> {
            BackendServer.User u = signedIn(r);
            int level;
            try {
                level = Integer.parseInt(r.get("type"));
            } catch (NumberFormatException e) {
                throw new BackendServer.Failure(0, "no such VIP plan");
            }
            if (!vipPlans(s).containsValue(level)) {
                throw new BackendServer.Failure(0, "no such VIP plan");
            }
            long cost = level == 1 ? 3000 : 300;
            Map<Long, Integer> coins = s.state("coins", HashMap::new);
            synchronized (coins) {
                if (coins.getOrDefault(u.uid, 0) < cost) {
                    throw new BackendServer.Failure(-5, "not enough coins");
                }
                addCoins(s, u.uid, -cost);
            }
            Map<Long, Integer> vip = s.state("pay.vip", HashMap::new);
            vip.put(u.uid, level);
            return null;
        });
    }

    /** The purchase JSON the app posts (inapp_purchase_data). */
    private static JsonObject purchase(BackendServer.Request r) {
        String data = r.get("inapp_purchase_data");
        if (data.isEmpty()) {
            throw new BackendServer.Failure(0, "no purchase data");
        }
        return JsonParser.parseString(data).getAsJsonObject();
    }

    /** The order named in the purchase's developerPayload ({"charge_no":...} as a string). */
    private static Order orderOf(BackendServer s, BackendServer.Request r) {
        JsonObject purchase = purchase(r);
        String no = null;
        if (purchase.has("developerPayload")) {
            JsonObject payload = JsonParser.parseString(purchase.get("developerPayload").getAsString()).getAsJsonObject();
            no = payload.has("charge_no") ? payload.get("charge_no").getAsString() : null;
        }
        Order o = no == null ? null : orders(s).get(no);
        if (o == null) {
            throw new BackendServer.Failure(0, "unknown order: " + no);
        }
        return o;
    }
}
