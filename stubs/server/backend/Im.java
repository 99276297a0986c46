package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of IM: chats (price check, charge, chat room info, per-peer settings), contacts (follows, fans, close
 * friends) and the official messages. State, keyed by uid: "follows" (uid -> followed uids), "nopush", "blacklist",
 * "feed_blocks", "translates", "video_translates" (in calls), "ups" (uid -> peers), "coins" (uid -> balance), "im_price" (uid -> price the others pay
 * per message to them), "im_counts" (uid -> peer -> messages sent), "im_active" (uid -> peer -> time of the last
 * message), "im_official" (uid -> official messages, oldest first: title, content, image, url, tips, cat, value).
 */
final class Im {
    private static final int PAGE = 20;

    private Im() {
    }

    static Map<Long, Set<Long>> set(BackendServer s, String name) {
        return s.state(name, HashMap::new);
    }

    private static Set<Long> of(BackendServer s, String name, long uid) {
        return set(s, name).computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static BackendServer.User signedIn(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure(-1, "please log in again");
        }
        return r.user;
    }

    /** The peer named by the first non-empty parameter of {@code names}; it must be an existing account. */
    private static BackendServer.User peer(BackendServer s, BackendServer.Request r, String... names) {
        for (String n : names) {
            String v = r.get(n);
            if (!v.isEmpty()) {
                BackendServer.User u;
                try {
                    u = s.users.get(Long.parseLong(v));
                } catch (NumberFormatException e) {
                    u = null;
                }
                if (u == null) {
                    throw new BackendServer.Failure(0, "no such user");
                }
                return u;
            }
        }
        throw new BackendServer.Failure(0, "no user given");
    }

    private static int coins(BackendServer s, long uid) {
        Map<Long, Integer> coins = s.state("coins", HashMap::new);
        Integer c = coins.get(uid);
        return c == null ? 0 : c;
    }

    private static int price(BackendServer s, long uid) {
        Map<Long, Integer> prices = s.state("im_price", HashMap::new);
        Integer p = prices.get(uid);
        return p == null ? 0 : p;
    }

    private static Map<Long, Integer> counts(BackendServer s, long uid) {
        Map<Long, Map<Long, Integer>> all = s.state("im_counts", HashMap::new);
        return all.computeIfAbsent(uid, k -> new HashMap<>());
    }

    /** Messages both ways between two users: the sweetness of their friendship. */
    private static int exchanged(BackendServer s, long a, long b) {
        return counts(s, a).getOrDefault(b, 0) + counts(s, b).getOrDefault(a, 0);
    }

    /** Close friends: the users this one has chatted with where both have written to each other. */
    static List<Long> closeFriends(BackendServer s, long uid) {
        List<Long> ids = new ArrayList<>();
        Map<Long, Map<Long, Long>> active = s.state("im_active", HashMap::new);
        for (Long peer : active.getOrDefault(uid, new HashMap<>()).keySet()) {
            if (counts(s, uid).getOrDefault(peer, 0) > 0 && counts(s, peer).getOrDefault(uid, 0) > 0) {
                ids.add(peer);
            }
        }
        return ids;
    }

    /** Adds or removes {@code peer} in the caller's {@code name} set: on/off as the path says. */
    private static Set<Long> toggle(BackendServer s, BackendServer.Request r, String name, boolean on, String... peerParams) {
        BackendServer.User me = signedIn(r);
        BackendServer.User peer = peer(s, r, peerParams);
        if (peer.uid == me.uid) {
            throw new BackendServer.Failure(0, "not possible with yourself");
        }
        Set<Long> set = of(s, name, me.uid);
        if (on) {
            set.add(peer.uid);
        } else {
            set.remove(peer.uid);
        }
        return set;
    }

    private static JsonObject card(BackendServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("appface", u.appface);
        o.addProperty("sex", u.sex);
        return o;
    }

    private static <T> List<T> page(List<T> all, BackendServer.Request r) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.get("page")));
        } catch (NumberFormatException ignored) {
            // first page
        }
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static void register(final BackendServer s) {
        s.on("/social/im/chat_room", r -> {
            BackendServer.User me = signedIn(r);
            BackendServer.User peer = peer(s, r, "tuid");
            JsonObject d = new JsonObject();
            d.addProperty("coin", coins(s, me.uid));
            d.addProperty("price_video", String.valueOf(price(s, peer.uid) * 10));
            d.addProperty("price_audio", String.valueOf(price(s, peer.uid) * 5));
            d.addProperty("sweetLevel", exchanged(s, me.uid, peer.uid) / 10);
            d.addProperty("privateMsg", of(s, "blacklist", peer.uid).contains(me.uid) ? 0 : 1);
            return d;
        });
        s.on("/social/im/check", r -> {
            BackendServer.User me = signedIn(r);
            BackendServer.User peer = peer(s, r, "tuid");
            if (of(s, "blacklist", peer.uid).contains(me.uid)) {
                throw new BackendServer.Failure(0, "you are on this user's blacklist");
            }
            if (of(s, "blacklist", me.uid).contains(peer.uid)) {
                throw new BackendServer.Failure(0, "remove this user from your blacklist first");
            }
            int price = price(s, peer.uid);
            int mine = coins(s, me.uid);
            if (price > mine) {
                throw new BackendServer.Failure(-5, "not enough coins");
            }
            JsonObject d = new JsonObject();
            d.addProperty("price", price);
            d.addProperty("price_txt", price + " coins");
            d.addProperty("_mycoin", mine);
            return d;
        });
        s.on("/social/im/send_msg", r -> {
            BackendServer.User me = signedIn(r);
            BackendServer.User peer = peer(s, r, "tuid");
            int price = price(s, peer.uid);
            int mine = coins(s, me.uid);
            if (price > mine) {
                throw new BackendServer.Failure(-5, "not enough coins");
            }
            Pay.addCoins(s, me.uid, -price);
            counts(s, me.uid).merge(peer.uid, 1, Integer::sum);
            Map<Long, Map<Long, Long>> active = s.state("im_active", HashMap::new);
            long now = System.currentTimeMillis();
            active.computeIfAbsent(me.uid, k -> new HashMap<>()).put(peer.uid, now);
            active.computeIfAbsent(peer.uid, k -> new HashMap<>()).put(me.uid, now);
            if (!r.get("dynamic_id").isEmpty()) {
                Posts.comment(s, me, r);
            }
            JsonObject d = new JsonObject();
            d.addProperty("_mycoin", mine - price);
            return d;
        });
        s.on("/social/im/setting", r -> {
            BackendServer.User me = signedIn(r);
            BackendServer.User peer = peer(s, r, "tuid");
            JsonObject d = new JsonObject();
            d.addProperty("isfollow", of(s, "follows", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("isnopush", of(s, "nopush", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("isfeed", of(s, "feed_blocks", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("istranslate", of(s, "translates", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("isVideoTranslate", of(s, "video_translates", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("isblack", of(s, "blacklist", me.uid).contains(peer.uid) ? 1 : 0);
            d.addProperty("isup", of(s, "ups", me.uid).contains(peer.uid) ? 1 : 0);
            return d;
        });
        for (String path : new String[] {"/user/add_nopush", "/user/remove_nopush"}) {
            s.on(path, r -> {
                Set<Long> set = toggle(s, r, "nopush", path.contains("add"), "touid");
                JsonArray list = new JsonArray();
                for (Long uid : set) {
                    list.add(String.valueOf(uid));
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                return d;
            });
        }
        s.on("/user/add_black", r -> {
            toggle(s, r, "blacklist", true, "touid", "tuid");
            return null;
        });
        s.on("/user/remove_black", r -> {
            toggle(s, r, "blacklist", false, "touid", "tuid");
            return null;
        });
        s.on("/feed/users/black", r -> {
            toggle(s, r, "feed_blocks", true, "tuid", "touid");
            return null;
        });
        s.on("/feed/users/blackrm", r -> {
            toggle(s, r, "feed_blocks", false, "tuid", "touid");
            return null;
        });
        s.on("/social/friend/translate", r -> {
            toggle(s, r, "translates", "1".equals(r.get("type")), "tuid");
            return null;
        });
        s.on("/social/friend/videoTranslate", r -> {
            toggle(s, r, "video_translates", "1".equals(r.get("type")), "tuid");
            return null;
        });
        s.on("/social/friend/up", r -> {
            toggle(s, r, "ups", "1".equals(r.get("type")), "tuid");
            return null;
        });
        s.on("/live/fans/follow", r -> {
            toggle(s, r, "follows", true, "follow_uid", "touid", "tuid");
            return null;
        });
        s.on("/live/fans/cancel_follow", r -> {
            toggle(s, r, "follows", false, "follow_uid", "touid", "tuid");
            return null;
        });
        s.on("/live/fans/follow_list", r -> {
            BackendServer.User me = signedIn(r);
            List<Long> ids = new ArrayList<>(of(s, "follows", me.uid));
            java.util.Collections.reverse(ids);
            JsonArray list = new JsonArray();
            for (Long uid : page(ids, r)) {
                BackendServer.User u = s.users.get(uid);
                if (u != null) {
                    JsonObject o = card(u);
                    o.addProperty("uid", String.valueOf(u.uid));
                    o.addProperty("isfans", of(s, "follows", u.uid).contains(me.uid) ? 1 : 0);
                    list.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("follow_list", list);
            return d;
        });
        s.on("/live/fans/fans_list", r -> {
            BackendServer.User me = signedIn(r);
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, Set<Long>> e : set(s, "follows").entrySet()) {
                if (e.getValue().contains(me.uid)) {
                    ids.add(e.getKey());
                }
            }
            java.util.Collections.sort(ids);
            JsonArray list = new JsonArray();
            for (Long uid : page(ids, r)) {
                BackendServer.User u = s.users.get(uid);
                if (u != null) {
                    JsonObject o = card(u);
                    o.addProperty("follow", of(s, "follows", me.uid).contains(u.uid) ? 1 : 0);
                    list.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("fans_list", list);
            return d;
        });
        s.on("/v1-1/match/sweet_friend", r -> {
            BackendServer.User me = signedIn(r);
            Map<Long, Long> mine = s.<Map<Long, Map<Long, Long>>>state("im_active", HashMap::new).getOrDefault(me.uid, new HashMap<>());
            List<Long> ids = closeFriends(s, me.uid);
            if ("activetime".equals(r.get("sort"))) {
                ids.sort((a, b) -> Long.compare(mine.get(b), mine.get(a)));
            } else {
                ids.sort((a, b) -> Integer.compare(exchanged(s, me.uid, b), exchanged(s, me.uid, a)));
            }
            JsonArray list = new JsonArray();
            for (Long uid : page(ids, r)) {
                BackendServer.User u = s.users.get(uid);
                if (u != null) {
                    JsonObject o = card(u);
                    o.addProperty("sweetLevel", exchanged(s, me.uid, uid));
                    o.addProperty("beforeSecond", String.valueOf((System.currentTimeMillis() - mine.get(uid)) / 1000));
                    list.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("closeFriendsList", list);
            return d;
        });
        s.on("/message/sys", r -> {
            BackendServer.User me = signedIn(r);
            Map<Long, List<Map<String, Object>>> all = s.state("im_official", HashMap::new);
            List<Map<String, Object>> msgs = new ArrayList<>(all.getOrDefault(me.uid, new ArrayList<>()));
            java.util.Collections.reverse(msgs);
            JsonObject d = new JsonObject();
            d.add("list", new com.google.gson.Gson().toJsonTree(page(msgs, r)));
            return d;
        });
    }
}
