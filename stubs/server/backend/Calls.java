package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * The endpoints of calls. A call is a room ("calls.rooms": rt_id -> Call) made by the caller's
 * check; the callee's answer connects it, the end bills the caller per started minute at the
 * callee's price (the chat price "im_price" x10 for video, x5 for audio) from the shared "coins".
 */
public final class Calls {
    /** AgoraAVChatType values: 1 audio, 2 video. */
    static final int AUDIO = 1;
    /** How long an incoming call rings before its tip has expired. */
    static final int RING_SECONDS = 60;

    private Calls() {
    }

    /** One call between two users. */
    public static final class Call {
        public long caller;
        public long callee;
        public int type;
        public int price;
        public long connectedAt;
        public long endedAt;
        /** "", "answered", "refused", "ended". */
        public String state = "";
        public int cost;
        public String reason = "";
    }

    public static Map<String, Call> rooms(BackendServer s) {
        return s.state("calls.rooms", LinkedHashMap::new);
    }

    /** Event codes logged by the call screens, per user. */
    public static List<String> events(BackendServer s, long uid) {
        Map<Long, List<String>> all = s.state("calls.events", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new ArrayList<>());
        }
    }

    static int perMinute(BackendServer s, long callee, int type) {
        Map<Long, Integer> prices = s.state("im_price", HashMap::new);
        int p = prices.getOrDefault(callee, 0);
        return type == AUDIO ? p * 5 : p * 10;
    }

    static BackendServer.User signedIn(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure(-1, "please sign in");
        }
        return r.user;
    }

    static long uid(BackendServer s, String value) {
        try {
            long id = Long.parseLong(value.trim());
            if (s.users.containsKey(id)) {
                return id;
            }
        } catch (NumberFormatException ignored) {
            // fall through
        }
        throw new BackendServer.Failure(0, "no such user: " + value);
    }

    static int type(BackendServer.Request r) {
        try {
            return Integer.parseInt(r.get("type"));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    static Call room(BackendServer s, BackendServer.Request r) {
        Call c = rooms(s).get(r.get("rt_id"));
        if (c == null) {
            throw new BackendServer.Failure(0, "no such call: " + r.get("rt_id"));
        }
        return c;
    }

    /** Users whose video calls are moderated ("calls.moderated"): snapshots are checked and the call can be reported. */
    public static java.util.Set<Long> moderated(BackendServer s) {
        return s.state("calls.moderated", java.util.concurrent.ConcurrentHashMap::newKeySet);
    }

    /** The snapshot upload keys of the in-call reports, by reported uid. */
    public static Map<Long, List<String>> snapshots(BackendServer s) {
        return s.state("calls.snapshots", HashMap::new);
    }

    static JsonObject check(BackendServer s, Call c, String rtId, int coins) {
        JsonObject d = new JsonObject();
        boolean moderated = moderated(s).contains(c.caller) || moderated(s).contains(c.callee);
        d.addProperty("illegal", c.type != AUDIO && moderated ? 1 : 0);
        d.addProperty("income", 0);
        d.addProperty("price", c.price);
        d.addProperty("price_txt", c.price + " coins/min");
        d.addProperty("rt_id", rtId);
        d.addProperty("_hangup_msg", "");
        d.addProperty("_mycoin", coins);
        return d;
    }

    /**
     * An in-call report (the call screen's report dialog): a multipart upload of the reason "rid",
     * the reported "touid" and the call's snapshot "msg"; the snapshot is kept with the report.
     */
    static Object report(BackendServer s, BackendServer.Request r) {
        Map<String, byte[]> parts = Profile.multipart(r);
        BackendServer.User me = Profile.partUser(s, r, parts);
        byte[] shot = parts.get("msg");
        if (shot == null || shot.length == 0) {
            throw new BackendServer.Failure(0, "no snapshot was sent");
        }
        long to = uid(s, new String(parts.getOrDefault("touid", new byte[0]), java.nio.charset.StandardCharsets.UTF_8));
        int rid;
        try {
            rid = Integer.parseInt(new String(parts.getOrDefault("rid", new byte[0]), java.nio.charset.StandardCharsets.UTF_8).trim());
        } catch (NumberFormatException e) {
            rid = 0;
        }
        if (rid < 1 || rid > Profile.REPORT_REASONS.length) {
            throw new BackendServer.Failure(0, "choose a reason");
        }
        List<Profile.Report> reports = s.state("reports", ArrayList::new);
        synchronized (reports) {
            reports.add(new Profile.Report(me.uid, to, rid));
        }
        Map<Long, List<String>> shots = snapshots(s);
        synchronized (shots) {
            shots.computeIfAbsent(to, k -> new ArrayList<>()).add(Profile.store(s, "report/" + me.uid, parts, "msg"));
        }
        return null;
    }

    static void register(final BackendServer s) {
        s.on("/social/im/avchat_check", r -> {
            BackendServer.User me = signedIn(r);
            long peer = uid(s, r.get("tuid"));
            if (peer == me.uid) {
                throw new BackendServer.Failure(0, "you cannot call yourself");
            }
            Call c = new Call();
            c.caller = me.uid;
            c.callee = peer;
            c.type = type(r);
            c.price = perMinute(s, peer, c.type);
            int coins = Pay.coins(s, me.uid);
            if (coins < c.price) {
                throw new BackendServer.Failure(-5, "not enough coins for a call");
            }
            Map<String, Call> rooms = rooms(s);
            String rtId;
            synchronized (rooms) {
                rtId = "rt" + me.uid + "x" + peer + "n" + (rooms.size() + 1);
                rooms.put(rtId, c);
            }
            return check(s, c, rtId, coins);
        });
        s.on("/social/im/avchat_receive_check", r -> {
            signedIn(r);
            Call c = room(s, r);
            if (!c.state.isEmpty()) {
                throw new BackendServer.Failure(0, "the call has ended");
            }
            return check(s, c, r.get("rt_id"), Pay.coins(s, r.user.uid));
        });
        s.on("/social/im/avchat_receive", r -> {
            BackendServer.User me = signedIn(r);
            Call c = room(s, r);
            if (c.callee != me.uid && c.caller != me.uid) {
                throw new BackendServer.Failure(0, "not your call");
            }
            if (!c.state.isEmpty()) {
                throw new BackendServer.Failure(0, "the call has ended");
            }
            if (Pay.coins(s, c.caller) < c.price) {
                throw new BackendServer.Failure(-5, "not enough coins for a call");
            }
            c.state = "answered";
            c.connectedAt = System.currentTimeMillis();
            return check(s, c, r.get("rt_id"), Pay.coins(s, me.uid));
        });
        s.on("/social/im/session_cost", r -> {
            signedIn(r);
            Call c = room(s, r);
            synchronized (c) {
                if (!"ended".equals(c.state)) {
                    long from = c.connectedAt == 0 ? System.currentTimeMillis() : c.connectedAt;
                    c.endedAt = System.currentTimeMillis();
                    long minutes = Math.max(1, (c.endedAt - from + 59999) / 60000);
                    c.cost = (int) (minutes * c.price);
                    c.state = "ended";
                    c.reason = r.get("reason");
                    Pay.addCoins(s, c.caller, -c.cost);
                }
            }
            return check(s, c, r.get("rt_id"), Pay.coins(s, r.user.uid));
        });
        s.on("/social/im/refuse", r -> {
            signedIn(r);
            Call c = room(s, r);
            synchronized (c) {
                if (c.state.isEmpty()) {
                    c.state = "refused";
                    c.endedAt = System.currentTimeMillis();
                    c.reason = r.get("reason") + ":" + r.get("code");
                }
            }
            return check(s, c, r.get("rt_id"), Pay.coins(s, r.user.uid));
        });
        s.on("/social/mission/check_hangup", r -> {
            signedIn(r);
            room(s, r);
            return null;
        });
        s.on("/open/getSubscriptionKey", r -> {
            BackendServer.User me = signedIn(r);
            boolean vip = Pay.vipLevel(s, me.uid) > 0;
            Map<Long, Boolean> auto = s.state("calls.autoTranslate", HashMap::new);
            JsonObject d = new JsonObject();
            d.addProperty("provider", "azure");
            d.addProperty("key", s.state("calls.speechKey", () -> "speech-" + Long.toHexString(System.nanoTime())));
            d.addProperty("grokKey", "");
            d.addProperty("lang", r.get("lang").isEmpty() ? "en" : r.get("lang"));
            d.addProperty("isOpen", 1);
            d.addProperty("isAutoTran", vip && auto.getOrDefault(me.uid, false) ? 1 : 0);
            d.addProperty("isVip", vip);
            d.addProperty("host", "Your words are translated for the caller");
            d.addProperty("vip", "VIP: calls are translated automatically");
            d.addProperty("guest", "Become a VIP to translate calls");
            return d;
        });
        s.on("/user/setAutoVoiceTran", r -> {
            BackendServer.User me = signedIn(r);
            if (Pay.vipLevel(s, me.uid) <= 0) {
                throw new BackendServer.Failure(0, "automatic translation is for VIP members");
            }
            Map<Long, Boolean> auto = s.state("calls.autoTranslate", HashMap::new);
            auto.put(me.uid, "1".equals(r.get("status")));
            return null;
        });
        s.on("/social/im/checkImTimeExpired", r -> {
            signedIn(r);
            Call c = room(s, r);
            long time;
            try {
                time = Long.parseLong(r.get("time").trim());
            } catch (NumberFormatException e) {
                time = 0;
            }
            // the incoming-call tip is stamped in seconds; it rings for a minute at most
            if (!c.state.isEmpty() || System.currentTimeMillis() / 1000 - time > RING_SECONDS) {
                throw new BackendServer.Failure(0, "the call has ended");
            }
            return null;
        });
        s.on("/live/room/user_tips/v2", r -> {
            BackendServer.User me = signedIn(r);
            BackendServer.User peer = s.users.get(uid(s, r.get("tuid")));
            Map<Long, java.util.Set<Long>> follows = s.state("follows", HashMap::new);
            JsonObject info = new JsonObject();
            info.addProperty("nickname", peer.nickname);
            info.addProperty("appface", peer.appface);
            info.addProperty("follow", follows.getOrDefault(me.uid, java.util.Set.of()).contains(peer.uid) ? 1 : 0);
            info.addProperty("videoUrl", "");
            JsonObject d = new JsonObject();
            d.add("userinfo", info);
            return d;
        });
        s.on("/v1-1/im/realtime_spend", r -> {
            BackendServer.User me = signedIn(r);
            Call c = room(s, r);
            if ("ended".equals(c.state) || "refused".equals(c.state)) {
                throw new BackendServer.Failure(-10007, "the call has ended");
            }
            // the caller must afford the minutes begun so far and the next one
            long from = c.connectedAt == 0 ? System.currentTimeMillis() : c.connectedAt;
            long minutes = (System.currentTimeMillis() - from) / 60000 + 1;
            if (Pay.coins(s, c.caller) < (minutes + 1) * c.price) {
                throw new BackendServer.Failure(-5, "your balance is running low, recharge to keep talking");
            }
            JsonObject d = new JsonObject();
            d.addProperty("_mycoin", Pay.coins(s, me.uid));
            return d;
        });
        s.on("/social/im/illegal", r -> {
            BackendServer.User me = signedIn(r);
            Call c = room(s, r);
            Profile.stored(s, me, r.get("file_key"));
            // the snapshot is judged by the in-call reports (with their snapshots) against the call's users
            Map<Long, List<String>> shots = snapshots(s);
            int reported;
            synchronized (shots) {
                reported = Math.max(shots.getOrDefault(c.caller, List.of()).size(), shots.getOrDefault(c.callee, List.of()).size());
            }
            if (reported > 1) {
                throw new BackendServer.Failure(4, "This call was ended: it was reported again for breaking the rules");
            }
            if (reported == 1) {
                throw new BackendServer.Failure(-6, "This call was reported: keep to the rules or it will be ended");
            }
            return null;
        });
        s.on("/user/rt_report_cfg", r -> {
            signedIn(r);
            JsonArray list = new JsonArray();
            for (int i = 0; i < Profile.REPORT_REASONS.length; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("rid", i + 1);
                c.addProperty("name", Profile.REPORT_REASONS[i]);
                list.add(c);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return d;
        });
        s.on("/social/im/live_event_log", r -> {
            BackendServer.User me = signedIn(r);
            List<String> events = events(s, me.uid);
            synchronized (events) {
                events.add(r.get("event"));
            }
            return null;
        });
    }
}
