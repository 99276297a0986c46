/*
 * Installs request handlers on a BackendServer for the main screen's user lists, caller-to-host
 * matching, launch popups, rank tabs and invites, keeping every piece of data in named server
 * state maps created on first use. A caller asks and joins the callers map once they hold the
 * price of the match or can spend a free coupon, while a host joins the hosts map with a timestamp
 * that ask, tick and start_live refresh. After each of these requests, pair drops hosts whose last
 * beat is older than the timeout. It then matches the oldest remaining caller with the oldest
 * remaining host in insertion order, adding a MatchLog to both users' histories. Lookups and
 * changes to the callers and hosts maps lock on the callers map, and register must run once to
 * install every route.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of main screen, discover, match, H5, popups. State: "main.buttons" (the find tab's
 * action buttons: type 1 live, 2 match, 3 party, and label), "main.banners" (the find lists'
 * banners), "main.greeted" (uid -> the uids that user said hello to); the match: "main.callers"
 * (who waits for a match -> type 3 voice / 4 video), "main.hosts" (hosts waiting -> last heartbeat),
 * "main.matchLogs" (uid -> their matches), "main.waits" (uid -> their match count at their last ask),
 * "main.freeCoupons" (uid -> free match coupons held), the launch popups: "main.tips" (announcements: title,
 * content, button, type, url), "main.activities" (activity pages: id, url, image, delay seconds),
 * "main.daily" (uid -> sign-in streak and day, seen tips, register bonus, VIP reminder day),
 * "main.dirtyWords", "main.auth" (uid -> permission flags),
 * "main.feedSeen" (uid -> likes on their posts already told),
 * "main.matchFilter" (uid -> who may match them).
 */
final class Main {
    static final int PAGE = 10;
    /** Coins a match asks for the caller to hold: voice (3) and video (4). */
    static final int VOICE_PRICE = 10;
    static final int VIDEO_PRICE = 20;

    /** One match as each side's history shows it: the other user, when, voice or video. */
    static final class MatchLog {
        final long uid;
        final long time = System.currentTimeMillis();
        final int type;

        MatchLog(long uid, int type) {
            this.uid = uid;
            this.type = type;
        }
    }

    static Map<Long, Integer> callers(BackendServer s) {
        return s.state("main.callers", LinkedHashMap::new);
    }

    static Map<Long, Long> hosts(BackendServer s) {
        return s.state("main.hosts", LinkedHashMap::new);
    }

    /** Free match coupons held: uid -> count; a caller gets one when a wait ends without a host. */
    static Map<Long, Integer> freeCoupons(BackendServer s) {
        return s.state("main.freeCoupons", HashMap::new);
    }

    static List<MatchLog> matchLogs(BackendServer s, long uid) {
        Map<Long, List<MatchLog>> all = s.state("main.matchLogs", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new ArrayList<>());
        }
    }

    /** A waiting host without a heartbeat for this long has left. */
    static final long HEARTBEAT_TIMEOUT_MS = 30_000;

    /** Pairs the longest-waiting caller with the longest-waiting host, while both wait. */
    static void pair(BackendServer s) {
        synchronized (callers(s)) {
            hosts(s).values().removeIf(beat -> System.currentTimeMillis() - beat > HEARTBEAT_TIMEOUT_MS);
            while (!callers(s).isEmpty() && !hosts(s).isEmpty()) {
                Map.Entry<Long, Integer> caller = callers(s).entrySet().iterator().next();
                long host = hosts(s).keySet().iterator().next();
                callers(s).remove(caller.getKey());
                hosts(s).remove(host);
                matchLogs(s, caller.getKey()).add(0, new MatchLog(host, caller.getValue()));
                matchLogs(s, host).add(0, new MatchLog(caller.getKey(), caller.getValue()));
            }
        }
    }

    /** What the launch popups remember of a user. */
    static final class Daily {
        int streak;
        String signedOn = "";
        final Set<Integer> tipsSeen = new LinkedHashSet<>();
        boolean regBonusTaken;
        String vipRemindedOn = "";
    }

    /** Rewards of the seven sign-in days, in coins. */
    static final int[] SIGN_IN_COINS = {10, 20, 30, 40, 50, 60, 100};
    /** The register bonus: gifts (id, count) into the new user's bag. */
    static final int[][] REG_BONUS = {{1, 3}, {2, 1}};

    static Daily daily(BackendServer s, long uid) {
        Map<Long, Daily> all = s.state("main.daily", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new Daily());
        }
    }

    static List<String[]> tips(BackendServer s) {
        return s.state("main.tips", ArrayList::new);
    }

    static List<String[]> activities(BackendServer s) {
        return s.state("main.activities", ArrayList::new);
    }

    static String today() {
        return java.time.LocalDate.now().toString();
    }

    static int price(int type) {
        return type == 3 ? VOICE_PRICE : VIDEO_PRICE;
    }

    private Main() {
    }

    static List<String[]> buttons(BackendServer s) {
        return s.state("main.buttons", () -> new ArrayList<>(List.of(
                new String[]{"2", "Random match"}, new String[]{"1", "Go live"}, new String[]{"3", "Party"})));
    }

    static List<String[]> banners(BackendServer s) {
        return s.state("main.banners", ArrayList::new);
    }

    static Set<Long> greeted(BackendServer s, long uid) {
        Map<Long, Set<Long>> all = s.state("main.greeted", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        }
    }

    /** The open room a user owns, or null. */
    static Live.Room openRoom(BackendServer s, long uid) {
        synchronized (Live.rooms(s)) {
            for (Live.Room room : Live.rooms(s).values()) {
                if (room.ownerId == uid && room.state == 1) {
                    return room;
                }
            }
        }
        return null;
    }

    /** Others the caller may meet: not blacklisted either way, of the other sex when both have one. */
    static List<BackendServer.User> others(BackendServer s, BackendServer.User me) {
        List<BackendServer.User> list = new ArrayList<>();
        for (BackendServer.User u : s.users.values()) {
            if (u.uid != me.uid && !Profile.blacklist(s, me.uid).contains(u.uid)
                    && !Profile.blacklist(s, u.uid).contains(me.uid)
                    && (me.sex == 0 || u.sex == 0 || u.sex != me.sex)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(a.uid, b.uid));
        return list;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static int number(BackendServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void register(final BackendServer s) {
        registerMatch(s);
        registerPopups(s);
        registerRank(s);
        registerInvite(s);
        // User search by the numeric id ("numid", the uid) the searcher typed.
        s.on("/user/search", r -> {
            if (r.user == null) {
                throw new BackendServer.Failure(-1, "Please log in");
            }
            String numid = r.get("numid").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (BackendServer.User u : s.users.values()) {
                if (String.valueOf(u.uid).equals(numid)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("uid", u.uid);
                    m.put("numid", String.valueOf(u.uid));
                    m.put("nickname", u.nickname);
                    m.put("appface", u.appface);
                    m.put("sex", u.sex);
                    found.add(m);
                }
            }
            if (found.isEmpty()) {
                throw new BackendServer.Failure(0, "No user with the ID " + numid);
            }
            return found;
        });
        s.on("/cfg/btnCfg", r -> {
            Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (String[] b : buttons(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("type", Integer.parseInt(b[0]));
                o.addProperty("btn", b[1]);
                list.add(o);
            }
            return list;
        });
        s.on("/dialog/banner", r -> {
            Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (String[] b : banners(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("title", b[0]);
                o.addProperty("imgUrl", b[1]);
                o.addProperty("type", Integer.parseInt(b[2]));
                o.addProperty("value", b[3]);
                list.add(o);
            }
            return list;
        });
        // Recommended users: "newer" lists the newest accounts first, the other tabs by uid.
        s.on("/v1-1/match/country", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            List<BackendServer.User> all = others(s, me);
            if ("newer".equals(r.get("sid"))) {
                java.util.Collections.reverse(all);
            }
            JsonArray list = new JsonArray();
            for (BackendServer.User u : page(all, number(r, "page", 1))) {
                JsonObject o = recommended(s, u);
                o.addProperty("level", Pay.vipLevel(s, u.uid));
                o.addProperty("isTalked", greeted(s, me.uid).contains(u.uid) ? "1" : "0");
                Live.Room room = openRoom(s, u.uid);
                o.addProperty("isLive", room != null);
                if (room != null) {
                    JsonObject ro = new JsonObject();
                    ro.addProperty("roomId", room.roomId);
                    ro.addProperty("roomName", room.roomName);
                    ro.addProperty("type", room.type);
                    o.add("room", ro);
                }
                list.add(o);
            }
            return list;
        });
        // Say hello: the first hello to a user is sent; a second one asks for an own message (-6);
        // a user who blacklisted the caller takes none (-7).
        s.on("/message/sendHiTmp", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            BackendServer.User to = Profile.other(s, r, "tuid");
            if (Profile.blacklist(s, to.uid).contains(me.uid)) {
                throw new BackendServer.Failure(-7, to.nickname + " does not take messages from you");
            }
            if (!greeted(s, me.uid).add(to.uid)) {
                throw new BackendServer.Failure(-6, "Write your own message");
            }
            return null;
        });
        s.on("/message/chat", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            BackendServer.User to = Profile.other(s, r, "tuid");
            Accounts.required(r, "msg");
            greeted(s, me.uid).add(to.uid);
            return null;
        });
        // The waiting deck: the other users, hosts with an open live room first.
        s.on("/live/videopa/getLiveV2", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            List<BackendServer.User> all = others(s, me);
            all.sort((a, b) -> Boolean.compare(openRoom(s, b.uid) != null, openRoom(s, a.uid) != null));
            Set<Long> follows = Im.set(s, "follows").getOrDefault(me.uid, new LinkedHashSet<>());
            JsonArray list = new JsonArray();
            for (BackendServer.User u : page(all, number(r, "page", 1))) {
                JsonObject o = recommended(s, u);
                o.addProperty("url", u.appface);
                o.addProperty("level", Pay.vipLevel(s, u.uid));
                o.addProperty("type", 3);
                o.addProperty("isFollow", follows.contains(u.uid) ? 1 : 0);
                o.addProperty("videopricePopup", String.valueOf(Calls.perMinute(s, u.uid, 2)));
                Live.Room room = openRoom(s, u.uid);
                o.addProperty("roomId", room == null ? 0 : number(room.roomId));
                list.add(o);
            }
            return list;
        });
    }

    /** A user as the recommended-user cards read them. */
    static JsonObject recommended(BackendServer s, BackendServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("nickname", u.nickname);
        o.addProperty("appface", u.appface);
        o.addProperty("appface_webp", u.appface);
        o.addProperty("age", String.valueOf(Accounts.age(u.birthday)));
        o.addProperty("sex", u.sex);
        o.addProperty("intro", Profile.info(s, u.uid).intro);
        o.addProperty("online", 1);
        return o;
    }

    static void registerMatch(final BackendServer s) {
        s.on("/event/jump/match_skill", r -> BackendServer.File.page("Match tips", "Callers pay " + VIDEO_PRICE
                + " coins for a video match and " + VOICE_PRICE + " for a voice match; keep your face in the light"
                + " and greet the caller at once."));
        s.on("/social/mission/", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            if (me.sex == 2) {
                throw new BackendServer.Failure(-3, "Hosts match from the video match screen");
            }
            JsonArray faces = new JsonArray();
            for (BackendServer.User u : others(s, me)) {
                if (u.sex == 2 && faces.size() < 6) {
                    JsonObject f = new JsonObject();
                    f.addProperty("appface", u.appface);
                    f.addProperty("city", "");
                    f.addProperty("intro", Profile.info(s, u.uid).intro);
                    faces.add(f);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("appface", me.appface);
            data.add("girl_face", faces);
            JsonArray online = new JsonArray();
            online.add(hosts(s).size());
            online.add(hosts(s).size() + callers(s).size() + 1);
            data.add("online", online);
            JsonArray types = new JsonArray();
            types.add(4);
            types.add(3);
            data.add("type", types);
            data.addProperty("video_txt", VIDEO_PRICE + " coins a video match");
            data.addProperty("voice_txt", VOICE_PRICE + " coins a voice match");
            return data;
        });
        // A caller asks for a match: they must hold its price; then they wait for a host.
        s.on("/social/mission/ask", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            int type = number(r, "type", 4);
            synchronized (callers(s)) {
                // Short of coins, a free match coupon pays for the match.
                if (Pay.coins(s, me.uid) < price(type) && freeCoupons(s).merge(me.uid, -1, Integer::sum) < 0) {
                    freeCoupons(s).remove(me.uid);
                    throw new BackendServer.Failure(-10008, "A match needs " + price(type) + " coins; you have "
                            + Pay.coins(s, me.uid));
                }
                callers(s).put(me.uid, type);
                s.<Map<Long, Integer>>state("main.waits", HashMap::new).put(me.uid, matchLogs(s, me.uid).size());
            }
            pair(s);
            return null;
        });
        // Asked when the caller's wait ends: a wait no host answered earns a free match coupon.
        s.on("/social/mission/freeCoupon", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonObject data = new JsonObject();
            synchronized (callers(s)) {
                Integer logsAtAsk = s.<Map<Long, Integer>>state("main.waits", HashMap::new).remove(me.uid);
                if (logsAtAsk == null || logsAtAsk != matchLogs(s, me.uid).size()) {
                    data.addProperty("msg", "");
                    return data;
                }
                int held = freeCoupons(s).merge(me.uid, 1, Integer::sum);
                data.addProperty("msg", "No host was free this time. Here is a free match coupon; you hold " + held + ".");
            }
            return data;
        });
        s.on("/social/mission/leave", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            synchronized (callers(s)) {
                callers(s).remove(me.uid);
            }
            return null;
        });
        // The users related to the caller: their match partners, then who said hello to them or follows them.
        s.on("/v1-1/match/my_list", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Set<Long> related = new LinkedHashSet<>();
            for (MatchLog log : matchLogs(s, me.uid)) {
                related.add(log.uid);
            }
            for (BackendServer.User u : s.users.values()) {
                if (greeted(s, u.uid).contains(me.uid)
                        || Im.set(s, "follows").getOrDefault(u.uid, Set.of()).contains(me.uid)) {
                    related.add(u.uid);
                }
            }
            List<Long> all = new ArrayList<>(related);
            int page = number(r, "page", 1);
            JsonArray list = new JsonArray();
            for (long uid : page(all, page)) {
                list.add(recommended(s, s.users.get(uid)));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("islast", page * PAGE >= all.size() ? 1 : 0);
            return data;
        });
        s.on("/social/mission/logs", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (MatchLog log : matchLogs(s, me.uid)) {
                BackendServer.User u = s.users.get(log.uid);
                JsonObject o = new JsonObject();
                o.addProperty("uid", log.uid);
                o.addProperty("nickname", u.nickname);
                o.addProperty("appface", u.appface);
                o.addProperty("etime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(log.time)));
                o.addProperty("type", log.type);
                list.add(o);
            }
            return list;
        });
        s.on("/social/mission/getMissionPromptText", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonObject data = new JsonObject();
            data.addProperty("msg", hosts(s).size() + " hosts are waiting for a match");
            data.addProperty("msgExt", "You have " + Pay.coins(s, me.uid) + " coins; leaving this screen ends the match");
            return data;
        });
        // A host waits for callers and keeps waiting by heartbeats.
        s.on("/social/GirlMission/ask", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            synchronized (callers(s)) {
                hosts(s).put(me.uid, System.currentTimeMillis());
            }
            pair(s);
            return null;
        });
        s.on("/social/GirlMission/tick", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            synchronized (callers(s)) {
                if (!hosts(s).containsKey(me.uid)) {
                    throw new BackendServer.Failure(0, "not waiting for a match");
                }
                hosts(s).put(me.uid, System.currentTimeMillis());
            }
            pair(s);
            return null;
        });
        s.on("/social/GirlMission/leave", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            synchronized (callers(s)) {
                hosts(s).remove(me.uid);
            }
            return null;
        });
        // The host's video match: who may match them ("accept": everyone or VIP users only).
        s.on("/live/videopa/getCfg", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Map<Long, String> filters = s.state("main.matchFilter", HashMap::new);
            JsonObject group = new JsonObject();
            group.addProperty("key", "accept");
            group.addProperty("title", "Who can match me");
            group.addProperty("selected", filters.getOrDefault(me.uid, "all"));
            JsonArray options = new JsonArray();
            for (String[] o : new String[][]{{"all", "Everyone"}, {"vip", "VIP users"}}) {
                JsonObject option = new JsonObject();
                option.addProperty("value", o[0]);
                option.addProperty("name", o[1]);
                options.add(option);
            }
            group.add("options", options);
            JsonArray list = new JsonArray();
            list.add(group);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        s.on("/live/videopa/setCfg", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            String accept = Accounts.required(r, "accept");
            if (!accept.equals("all") && !accept.equals("vip")) {
                throw new BackendServer.Failure(0, "unknown choice");
            }
            s.state("main.matchFilter", HashMap::new).put(me.uid, accept);
            return null;
        });
        // A host goes live for the video match; without an avatar they are told to set one (state 0).
        s.on("/live/videopa/start_live", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonObject data = new JsonObject();
            if (me.appface.isEmpty()) {
                data.addProperty("state", 0);
                data.addProperty("msg", "Set an avatar before you go live");
                return data;
            }
            synchronized (callers(s)) {
                hosts(s).put(me.uid, System.currentTimeMillis());
            }
            pair(s);
            data.addProperty("state", 1);
            data.addProperty("rtmp", "rtmp://127.0.0.1/videopa/" + me.uid);
            return data;
        });
        s.on("/live/videopa/status", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonArray faces = new JsonArray();
            synchronized (callers(s)) {
                for (long uid : callers(s).keySet()) {
                    faces.add(s.users.get(uid).appface);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("chatnum", String.valueOf(matchLogs(s, me.uid).size()));
            data.addProperty("onlinenum", String.valueOf(callers(s).size()));
            data.addProperty("recomnum", String.valueOf(faces.size()));
            data.add("faces", faces);
            return data;
        });
    }

    static void registerPopups(final BackendServer s) {
        // The first announcement the user has not seen pops up (pop 1); then none (pop 0).
        s.on("/dialog/tipV2", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonObject data = new JsonObject();
            data.addProperty("pop", 0);
            List<String[]> tips = tips(s);
            for (int i = 0; i < tips.size(); i++) {
                if (daily(s, me.uid).tipsSeen.add(i)) {
                    String[] t = tips.get(i);
                    data.addProperty("pop", 1);
                    data.addProperty("title", t[0]);
                    data.addProperty("content", t[1]);
                    data.addProperty("btn", t[2]);
                    data.addProperty("type", Integer.parseInt(t[3]));
                    data.addProperty("url", t[4]);
                    break;
                }
            }
            return data;
        });
        // The popups due: 1 register bonus, 3 sign-in, 4 avatar layer, 6 profile, 8 activities.
        s.on("/dialog", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Daily d = daily(s, me.uid);
            JsonArray codes = new JsonArray();
            if (!d.regBonusTaken) {
                codes.add(1);
            }
            if (!today().equals(d.signedOn)) {
                codes.add(3);
            }
            if (me.appface.isEmpty()) {
                codes.add(4);
            }
            if (me.sex == 2 && Profile.info(s, me.uid).intro.isEmpty()) {
                codes.add(6);
            }
            if (!activities(s).isEmpty()) {
                codes.add(8);
            }
            return codes;
        });
        s.on("/task/get_signed_cfg", r -> {
            Daily d = daily(s, Accounts.signedIn(r).uid);
            JsonObject data = new JsonObject();
            data.addProperty("title", "Daily check-in");
            data.addProperty("des", "Check in " + SIGN_IN_COINS.length + " days in a row for " + SIGN_IN_COINS[SIGN_IN_COINS.length - 1] + " coins");
            data.addProperty("my_signed", d.streak);
            JsonArray cfg = new JsonArray();
            for (int c : SIGN_IN_COINS) {
                cfg.add(c);
            }
            data.add("cfg", cfg);
            return data;
        });
        // Checking in: an account with neither phone nor email binds one first (24); once a day.
        s.on("/event/daily_login_bonus", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            if (me.phone.isEmpty() && me.email.isEmpty()) {
                throw new BackendServer.Failure(24, "Bind a phone or email to check in");
            }
            Daily d = daily(s, me.uid);
            if (today().equals(d.signedOn)) {
                throw new BackendServer.Failure(0, "You have checked in today");
            }
            boolean yesterday = java.time.LocalDate.now().minusDays(1).toString().equals(d.signedOn);
            d.streak = yesterday && d.streak < SIGN_IN_COINS.length ? d.streak + 1 : 1;
            d.signedOn = today();
            int coins = SIGN_IN_COINS[d.streak - 1];
            Pay.addCoins(s, me.uid, coins);
            JsonObject dialog = new JsonObject();
            dialog.addProperty("icon", "");
            dialog.addProperty("content", "+" + coins + " coins");
            dialog.addProperty("tips", "Day " + d.streak + " of " + SIGN_IN_COINS.length);
            JsonObject data = new JsonObject();
            data.add("dialog", dialog);
            return data;
        });
        s.on("/task/light_my_v2", r -> today().equals(daily(s, Accounts.signedIn(r).uid).signedOn) ? 0 : 1);
        s.on("/event/daily_guide_layer", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("layer", Accounts.signedIn(r).appface.isEmpty() ? 1 : 0);
            return data;
        });
        // The register bonus goes into the bag once.
        s.on("/dialog/reg_bonus_v2", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Daily d = daily(s, me.uid);
            JsonArray list = new JsonArray();
            synchronized (d) {
                if (!d.regBonusTaken) {
                    d.regBonusTaken = true;
                    for (int[] b : REG_BONUS) {
                        Gifts.bag(s, me.uid).merge(b[0], b[1], Integer::sum);
                        JsonObject o = new JsonObject();
                        o.addProperty("icon", "");
                        o.addProperty("name", Gifts.gift(s, String.valueOf(b[0])).name);
                        o.addProperty("num", String.valueOf(b[1]));
                        list.add(o);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", "Welcome gifts");
            data.addProperty("btn_coupon_msg", list.size() + " gifts are in your bag");
            data.add("list", list);
            return data;
        });
        s.on("/task/getActivity", r -> {
            Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (String[] a : activities(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", a[0]);
                o.addProperty("url", a[1]);
                o.addProperty("img", a[2]);
                o.addProperty("interval", a[3]);
                list.add(o);
            }
            return list;
        });
        // A VIP is reminded to renew once a day.
        s.on("/dialog/checkVip", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Daily d = daily(s, me.uid);
            boolean remind = Pay.vipLevel(s, me.uid) > 0 && !today().equals(d.vipRemindedOn);
            if (remind) {
                d.vipRemindedOn = today();
            }
            JsonObject data = new JsonObject();
            data.addProperty("isRemind", remind ? "1" : "0");
            data.addProperty("btnMsg", "Renew now");
            data.addProperty("coupon", "");
            data.addProperty("remain", String.valueOf(Pay.coins(s, me.uid)));
            data.addProperty("remainDes", "coins left");
            return data;
        });
        s.on("/pushsetting/get", r -> {
            Map<String, String> push = Profile.info(s, Accounts.signedIn(r).uid).push;
            JsonObject data = new JsonObject();
            for (String key : new String[]{"strange", "preview", "sweet", "dynamic", "tips", "popularize", "live",
                    "fast_chat_voice", "fast_chat_video", "only_video", "video_auth", "imdnd_night", "imdnd", "imdnd_sex",
                    "imdnd_approve", "strange_realtime", "hidden_location", "shield_contact", "hidden_wtop1", "invisible",
                    "mystery", "yueliao", "linkmic", "pk_invite_set", "minvisible"}) {
                data.addProperty(key, Integer.parseInt(push.getOrDefault(key, "0")));
            }
            return data;
        });
        s.on("/social/im/dirty_word", r -> {
            Accounts.signedIn(r);
            return s.state("main.dirtyWords", () -> new ArrayList<>(List.of("scam", "fraud")));
        });
        s.on("/u/bag/get", r -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Integer> e : Gifts.bag(s, Accounts.signedIn(r).uid).entrySet()) {
                Gifts.Gift g = Gifts.gift(s, String.valueOf(e.getKey()));
                JsonObject gift = new JsonObject();
                gift.addProperty("giftid", String.valueOf(g.id));
                gift.addProperty("name", g.name);
                gift.addProperty("giftUrl", s.baseUrl() + "static/gift/image/" + g.id + ".png");
                gift.addProperty("price", g.price);
                JsonObject o = new JsonObject();
                o.add("gift", gift);
                o.addProperty("num", e.getValue());
                list.add(o);
            }
            return list;
        });
        // The party guide shows while a party room is open.
        s.on("/user/isGuideParty", r -> {
            Accounts.signedIn(r);
            boolean party = false;
            synchronized (Live.rooms(s)) {
                for (Live.Room room : Live.rooms(s).values()) {
                    party |= room.type == 1 && room.state == 1;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", party ? 1 : 0);
            data.addProperty("gitUrl", s.baseUrl() + "static/guide_party.png");
            return data;
        });
        s.on("/static/guide_party.png", r -> BackendServer.File.picture());
        // The banner leads into the open party room with the most users.
        s.on("/live/party/guideParty", r -> {
            Accounts.signedIn(r);
            Live.Room best = null;
            synchronized (Live.rooms(s)) {
                for (Live.Room room : Live.rooms(s).values()) {
                    if (room.type == 1 && room.state == 1 && (best == null || room.users.size() > best.users.size())) {
                        best = room;
                    }
                }
            }
            if (best == null) {
                throw new BackendServer.Failure(0, "no party is open now");
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", 1);
            data.addProperty("id", best.roomId);
            data.addProperty("name", best.roomName);
            return data;
        });
        for (String[] auth : new String[][]{{"/user/pushAuth", "push_auth"}, {"/user/floatAuth", "float_auth"},
                {"/v1-1/user/updateAuthority", "isOpenNotice"}}) {
            s.on(auth[0], r -> {
                BackendServer.User me = Accounts.signedIn(r);
                Map<Long, Map<String, String>> all = s.state("main.auth", HashMap::new);
                synchronized (all) {
                    all.computeIfAbsent(me.uid, k -> new HashMap<>()).put(auth[1], Accounts.required(r, auth[1]));
                }
                return null;
            });
        }
        // New likes on the user's posts since they were last told.
        s.on("/feed/users/message", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            Map<Long, Posts.Post> posts = s.state("posts", LinkedHashMap::new);
            int likes = 0;
            synchronized (posts) {
                for (Posts.Post p : posts.values()) {
                    likes += p.uid == me.uid ? p.likes.size() : 0;
                }
            }
            Map<Long, Integer> seen = s.state("main.feedSeen", HashMap::new);
            Integer before = seen.put(me.uid, likes);
            JsonObject data = new JsonObject();
            data.addProperty("isnew", likes > (before == null ? 0 : before) ? 1 : 0);
            data.addProperty("appface", me.appface);
            return data;
        });
        // Hosts to say hello to, and the waiting host a match notice offers.
        s.on("/v1-1/match/get_hi_girl", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (BackendServer.User u : others(s, me)) {
                if (u.sex == 2 && list.size() < 9) {
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", u.uid);
                    o.addProperty("nickname", u.nickname);
                    o.addProperty("appface", u.appface);
                    o.addProperty("age", Accounts.age(u.birthday));
                    o.addProperty("isSelect", true);
                    list.add(o);
                }
            }
            return list;
        });
        s.on("/v1-1/im/send_hi_girl_msg", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            for (String uid : Accounts.required(r, "uids").split(",")) {
                BackendServer.User to = s.users.get((long) number(uid.trim()));
                if (to == null) {
                    throw new BackendServer.Failure(0, "no such user");
                }
                greeted(s, me.uid).add(to.uid);
            }
            return null;
        });
        s.on("/social/mission/getGirl", r -> {
            Accounts.signedIn(r);
            JsonObject data = new JsonObject();
            data.addProperty("isPop", 0);
            synchronized (callers(s)) {
                for (long uid : hosts(s).keySet()) {
                    BackendServer.User u = s.users.get(uid);
                    data.addProperty("isPop", 1);
                    data.addProperty("uid", u.uid);
                    data.addProperty("nickname", u.nickname);
                    data.addProperty("appface", u.appface);
                    data.addProperty("msg", u.nickname + " is waiting for a match");
                    break;
                }
            }
            return data;
        });
    }

    /** The rank tabs: id, title; each ranks the users by one number of theirs. */
    static final String[][] RANKS = {{"1", "Wealth"}, {"2", "Charm"}};

    static long rankValue(BackendServer s, String tab, BackendServer.User u) {
        if (tab.equals("1")) {
            return Pay.coins(s, u.uid);
        }
        long fans = 0;
        for (Set<Long> follows : Im.set(s, "follows").values()) {
            fans += follows.contains(u.uid) ? 1 : 0;
        }
        return fans;
    }

    static void registerRank(final BackendServer s) {
        s.on("/open/newRankV3", r -> {
            Accounts.signedIn(r);
            JsonArray tabs = new JsonArray();
            for (String[] rank : RANKS) {
                JsonObject menu = new JsonObject();
                menu.addProperty("id", Integer.parseInt(rank[0]));
                menu.addProperty("text", rank[1]);
                JsonObject tab = new JsonObject();
                tab.add("menu", menu);
                tab.addProperty("descUrl", "");
                tabs.add(tab);
            }
            JsonObject data = new JsonObject();
            data.add("tabs", tabs);
            return data;
        });
        // One rank: the users with a value above 0, highest first.
        s.on("/open/newRankV3List", r -> {
            Accounts.signedIn(r);
            String tab = Accounts.required(r, "tab_id");
            List<BackendServer.User> ranked = new ArrayList<>();
            for (BackendServer.User u : s.users.values()) {
                if (rankValue(s, tab, u) > 0) {
                    ranked.add(u);
                }
            }
            ranked.sort((a, b) -> Long.compare(rankValue(s, tab, b), rankValue(s, tab, a)));
            JsonArray list = new JsonArray();
            for (BackendServer.User u : ranked) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.uid));
                o.addProperty("nickname", u.nickname);
                o.addProperty("appface", u.appface);
                o.addProperty("value", String.valueOf(rankValue(s, tab, u)));
                o.addProperty("level", Pay.vipLevel(s, u.uid));
                list.add(o);
            }
            return list;
        });
    }

    static void registerInvite(final BackendServer s) {
        // The user's invite: their own code and a link to the invite page of that type.
        s.on("/invite/get", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            String code = "V" + me.uid;
            JsonObject cfg = new JsonObject();
            cfg.addProperty("title", me.nickname + " invites you");
            cfg.addProperty("content", "Sign up with my code " + code);
            cfg.addProperty("url", "http://127.0.0.1/invite/" + Accounts.required(r, "type") + "?code=" + code);
            cfg.addProperty("icon", me.appface);
            JsonObject data = new JsonObject();
            data.add("shareCfg", cfg);
            data.addProperty("code", code);
            return data;
        });
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
