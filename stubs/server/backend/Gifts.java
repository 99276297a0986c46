package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The endpoints of gifts: the gift lists, sending a gift to a user (chats, calls, rooms) or to a
 * post's author, and a gift's animation file. State: "gifts.catalog" (list name -> gifts),
 * "gifts.bag" (uid -> gift id -> count held), "gifts.spent" and "gifts.received" (uid -> coins'
 * worth of gifts), "gifts.sends" (sender, receiver, gift id, count and time of each gift sent). Sending takes price x count from the sender's "coins" (Pay; too few answers
 * -5) or from the backpack (from=bag), and credits the receiver's points (Pay wallet's bean) with
 * the same number; a gift to a user also reaches both sides' chat as an IM message.
 */
final class Gifts {
    /** Coins' worth of gifts sent (received) per wealth (charm) level. */
    static final int PER_LEVEL = 1000;

    private Gifts() {
    }

    /** A gift of the catalogue; frames > 0 when it has an animation. */
    static final class Gift {
        final int id;
        final String name;
        final int price;
        final int frames;

        Gift(int id, String name, int price, int frames) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.frames = frames;
        }
    }

    static Map<String, List<Gift>> catalog(BackendServer s) {
        return s.state("gifts.catalog", () -> {
            Map<String, List<Gift>> m = new LinkedHashMap<>();
            m.put("im_giftlist", Arrays.asList(new Gift(1, "Rose", 10, 0), new Gift(2, "Kiss", 50, 0),
                    new Gift(50014, "Sweet heart", 20, 0), new Gift(101, "Sports car", 500, 48)));
            m.put("off_giftlist", Collections.emptyList());
            m.put("sweet_giftlist", Arrays.asList(new Gift(301, "Diamond ring", 99, 0)));
            m.put("lucky_giftlist", Arrays.asList(new Gift(401, "Lucky clover", 5, 0)));
            m.put("im1v1_giftlist", Collections.emptyList());
            m.put("party_giftlist", Arrays.asList(new Gift(201, "Crown", 1000, 72)));
            return m;
        });
    }

    static Gift gift(BackendServer s, String id) {
        for (List<Gift> list : catalog(s).values()) {
            for (Gift g : list) {
                if (String.valueOf(g.id).equals(id.trim())) {
                    return g;
                }
            }
        }
        throw new BackendServer.Failure(0, "no such gift");
    }

    static Map<Integer, Integer> bag(BackendServer s, long uid) {
        Map<Long, Map<Integer, Integer>> bags = s.state("gifts.bag", HashMap::new);
        synchronized (bags) {
            return bags.computeIfAbsent(uid, k -> new HashMap<>());
        }
    }

    /** Every gift sent: {sender, receiver, gift id, count, time in ms}; the gift gallery counts them up. */
    static List<long[]> sends(BackendServer s) {
        return s.state("gifts.sends", () -> Collections.synchronizedList(new java.util.ArrayList<>()));
    }

    /** The coins' worth of the gifts that uid received from {@code from} to {@code until} (ms), by gift id. */
    static Map<Long, Long> received(BackendServer s, long uid, long from, long until) {
        Map<Long, Long> worth = new LinkedHashMap<>();
        synchronized (sends(s)) {
            for (long[] send : sends(s)) {
                if (send[1] == uid && send[4] >= from && send[4] <= until) {
                    worth.merge(send[2], send[3] * gift(s, String.valueOf(send[2])).price, Long::sum);
                }
            }
        }
        return worth;
    }

    static void register(final BackendServer s) {
        s.on("/social/gift/giftlistV2", r -> {
            Accounts.signedIn(r);
            JsonObject d = new JsonObject();
            for (Map.Entry<String, List<Gift>> e : catalog(s).entrySet()) {
                JsonArray list = new JsonArray();
                for (Gift g : e.getValue()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("giftid", String.valueOf(g.id));
                    o.addProperty("name", g.name);
                    o.addProperty("price", g.price);
                    o.addProperty("giftUrl", s.baseUrl() + "static/gift/image/" + g.id + ".png");
                    o.addProperty("giftPic", s.baseUrl() + "static/gift/icon/" + g.id + ".png");
                    if (g.frames > 0) {
                        o.addProperty("animationUrl", s.baseUrl() + "static/gift/svga?giftid=" + g.id);
                    }
                    list.add(o);
                }
                d.add(e.getKey(), list);
            }
            return d;
        });
        // Each gift's picture and icon, as the gift lists name them.
        for (List<Gift> list : catalog(s).values()) {
            for (Gift g : list) {
                s.on("/static/gift/image/" + g.id + ".png", r -> BackendServer.File.picture());
                s.on("/static/gift/icon/" + g.id + ".png", r -> BackendServer.File.picture());
            }
        }
        // The gift reaches the chat as the GIFT custom message from the sender to the receiver (CustomAttachParser).
        s.on("/social/gift/send", r -> {
            BackendServer.User peer = Profile.other(s, r, "touid");
            JsonObject d = send(s, r, peer, r.get("giftId"), r.get("giftNum"));
            Gift g = gift(s, r.get("giftId"));
            JsonObject data = new JsonObject();
            data.addProperty("giftID", String.valueOf(g.id));
            data.addProperty("giftName", g.name);
            data.addProperty("giftNum", Integer.parseInt(r.get("giftNum").trim()));
            if (g.frames > 0) {
                data.addProperty("svgaurl", s.baseUrl() + "static/gift/svga?giftid=" + g.id);
            }
            data.addProperty("fromNickName", r.user.nickname);
            data.addProperty("fromAppFace", r.user.appface);
            data.addProperty("toAppFace", peer.appface);
            JsonObject message = new JsonObject();
            message.addProperty("type", 1);
            message.add("data", data);
            com.netease.nimlib.session.InProcessIM.get().sendCustom(String.valueOf(r.user.uid), String.valueOf(peer.uid),
                    message.toString());
            return d;
        });
        s.on("/feed/social/sendgift", r -> {
            Posts.Post p = Posts.find(s.state("posts", LinkedHashMap::new), r);
            JsonObject d = send(s, r, s.users.get(p.uid), r.get("giftid"), r.get("giftnum"));
            Posts.gift(p, r.user, gift(s, r.get("giftid")), r.get("giftnum").trim());
            return d;
        });
        // The animation as an SVGA 1.x file: a zip holding movie.spec (size, frame rate, frames).
        s.on("/static/gift/svga", r -> {
            Gift g = gift(s, r.get("giftid"));
            if (g.frames == 0) {
                throw new BackendServer.Failure(0, "this gift has no animation");
            }
            String spec = "{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":1334},\"fps\":24,"
                    + "\"frames\":" + g.frames + "},\"images\":{},\"sprites\":[]}";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("movie.spec"));
                zip.write(spec.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new BackendServer.File("application/octet-stream", out.toByteArray());
        });
    }

    /** Sends the gift from the signed-in user to peer; answers what IMSendGiftNewBean reads. */
    static JsonObject send(BackendServer s, BackendServer.Request r, BackendServer.User peer, String giftId, String giftNum) {
        BackendServer.User me = Accounts.signedIn(r);
        Gift g = gift(s, giftId);
        int num;
        try {
            num = Integer.parseInt(giftNum.trim());
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1) {
            throw new BackendServer.Failure(0, "choose how many to send");
        }
        int cost = g.price * num;
        JsonObject d = new JsonObject();
        if ("bag".equals(r.get("from"))) {
            Map<Integer, Integer> bag = bag(s, me.uid);
            synchronized (bag) {
                int held = bag.getOrDefault(g.id, 0);
                if (held < num) {
                    throw new BackendServer.Failure(0, "not enough of this gift in your backpack");
                }
                bag.put(g.id, held - num);
                d.addProperty("id", g.id);
                d.addProperty("_num", held - num);
            }
        } else {
            Map<Long, Integer> coins = s.state("coins", HashMap::new);
            synchronized (coins) {
                if (coins.getOrDefault(me.uid, 0) < cost) {
                    throw new BackendServer.Failure(-5, "not enough coins");
                }
                Pay.addCoins(s, me.uid, -cost);
            }
        }
        Pay.earn(s, peer.uid, cost, 0, g.name + " from " + me.nickname);
        sends(s).add(new long[]{me.uid, peer.uid, g.id, num, System.currentTimeMillis()});
        Live.giftReceived(s, peer.uid);
        Map<Long, Long> spent = s.state("gifts.spent", HashMap::new);
        Map<Long, Long> received = s.state("gifts.received", HashMap::new);
        synchronized (spent) {
            spent.merge(me.uid, (long) cost, Long::sum);
            received.merge(peer.uid, (long) cost, Long::sum);
            d.addProperty("wealthLevel", spent.get(me.uid) / PER_LEVEL);
            d.addProperty("charmLevel", received.getOrDefault(me.uid, 0L) / PER_LEVEL);
        }
        d.addProperty("giftID", g.id);
        d.addProperty("_mycoin", Pay.coins(s, me.uid));
        return d;
    }
}
