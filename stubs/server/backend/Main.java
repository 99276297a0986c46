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
 * banners), "main.greeted" (uid -> the uids that user said hello to).
 */
final class Main {
    static final int PAGE = 10;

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
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.uid));
                o.addProperty("nickname", u.nickname);
                o.addProperty("appface", u.appface);
                o.addProperty("appface_webp", u.appface);
                o.addProperty("age", String.valueOf(Accounts.age(u.birthday)));
                o.addProperty("sex", u.sex);
                o.addProperty("level", Pay.vipLevel(s, u.uid));
                o.addProperty("intro", Profile.info(s, u.uid).intro);
                o.addProperty("online", 1);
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
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.uid));
                o.addProperty("nickname", u.nickname);
                o.addProperty("appface", u.appface);
                o.addProperty("url", u.appface);
                o.addProperty("age", String.valueOf(Accounts.age(u.birthday)));
                o.addProperty("level", Pay.vipLevel(s, u.uid));
                o.addProperty("online", 1);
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

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
