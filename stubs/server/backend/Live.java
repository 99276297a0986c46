package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The endpoints of live and party rooms, gifts, lottery, games. */
public final class Live {
    private static final Random RANDOM = new Random();

    /** A room as the server keeps it; type 1 party, 2 live; state 1 open, 0 ended. */
    static final class Room {
        String roomId;
        String roomName;
        String channelName;
        long ownerId;
        int type;
        int state = 1;
        int gameId;
        String pwd = "";
        long started = System.currentTimeMillis();
        long ended;
        final Set<Long> users = new LinkedHashSet<>();
        /** Who sits on which guest seat (2..10; seat 1 is the owner's). */
        final Map<Integer, Long> seats = new java.util.TreeMap<>();
        int totalUsers;
        String noticTitle = "";
        String notic = "";
        int noticStatus;
    }

    /** A PK between two live rooms: from invited to; started is 0 until to accepts. */
    static final class Pk {
        Room from;
        Room to;
        long started;
    }

    /** The games of the game centre: id, name, url. */
    static final String[][] GAMES = {{"1", "Ludo", "http://127.0.0.1/games/ludo"},
            {"2", "Domino", "http://127.0.0.1/games/domino"}, {"3", "Fruit", "http://127.0.0.1/games/fruit"}};
    /** The prizes of the daily lottery wheel. */
    static final String[] PRIZES = {"10 coins", "Free call", "20 coins", "Video coupon", "50 coins", "Thanks"};

    /** A prize's icon, sent inline (a 1x1 PNG) as the stand-in serves no files. */
    public static final String PRIZE_ICON = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC";

    private Live() {
    }

    static Map<String, Room> rooms(BackendServer s) {
        return s.state("live.rooms", LinkedHashMap::new);
    }

    /** The PK phases: state and seconds, in order (what /live/pk/getPkProcess serves). */
    static List<int[]> pkPhases(BackendServer s) {
        return s.state("live.pkPhases", () -> new ArrayList<>(List.of(new int[] {1, 180}, new int[] {2, 60},
                new int[] {3, 60})));
    }

    /** The PK each room takes part in, by room id (both rooms map to it). */
    static Map<String, Pk> pks(BackendServer s) {
        return s.state("live.pks", java.util.concurrent.ConcurrentHashMap::new);
    }

    static void register(final BackendServer s) {
        // The party protocol's paths (ClientImp and its beans) name the success code "code".
        java.util.Collections.addAll(s.codeEnvelope, "/live/party/create_room", "/live/party/enter_room",
                "/live/party/leave_room", "/live/party/room_list", "/live/party/user_list", "/live/party/seat_event",
                "/live/party/modify_seat_state", "/live/party/modify_user", "/live/party/tick",
                "/live/party/get_room", "/live/party/check_access", "/live/party/user_party", "/live/pk/desc",
                "/live/pk/getPkProcess", "/live/pk/getRoomList");
        s.on("/cfg/initCfg", r -> {
            JsonObject party = new JsonObject();
            party.addProperty("isOpen", 1);
            party.addProperty("msg", "");
            JsonObject data = new JsonObject();
            data.add("partyConf", party);
            // the call settings: the last seconds a call runs once the balance is out, the free
            // chats, and whether calls ring as a banner and end on the call-end page
            data.addProperty("videoSecond", s.<Integer>state("cfg.videoSecond", () -> 30));
            JsonObject chargeQa = new JsonObject();
            chargeQa.addProperty("chat_free_two", String.valueOf(s.<Integer>state("cfg.chatFree", () -> 2)));
            data.add("charge_qa", chargeQa);
            data.addProperty("cancleCallMission", s.<Integer>state("cfg.callEndPage", () -> 1));
            data.addProperty("videoCouponNum", String.valueOf(r.user == null ? 0 : Main.freeCoupons(s).getOrDefault(r.user.uid, 0)));
            return data;
        });
        // No access for the signed-out and for users whose live rights are sealed.
        s.on("/live/party/check_access", r -> r.user == null
                || s.state("live.sealed", LinkedHashSet::new).contains(r.user.uid) ? 0 : 1);
        s.on("/live/party/get_seal_v2", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Set<Long> sealed = s.state("live.sealed", LinkedHashSet::new);
            if (sealed.contains(u.uid)) {
                throw new BackendServer.Failure(0, "your live rights are sealed");
            }
            return null;
        });
        s.on("/live/party/room_list", r -> {
            int type = intParam(r, "type", 0);
            int page = intParam(r, "page", 0);
            int size = intParam(r, "pageSize", 10);
            List<Room> open = new ArrayList<>();
            synchronized (rooms(s)) {
                for (Room room : rooms(s).values()) {
                    if (room.state == 1 && (type == 0 || room.type == type)) {
                        open.add(room);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (int i = page * size; i < open.size() && i < (page + 1) * size; i++) {
                list.add(roomJson(s, open.get(i)));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", open.size());
            data.add("list", list);
            return data;
        });
        s.on("/live/party/isPwdRoom", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("isPwd", room(s, r).pwd.isEmpty() ? 0 : 1);
            return data;
        });
        s.on("/live/party/checkPwd", r -> {
            if (!room(s, r).pwd.equals(r.get("pwd"))) {
                throw new BackendServer.Failure(0, "wrong room password");
            }
            return null;
        });
        s.on("/live/party/setPwd", r -> {
            Room room = ownRoom(s, r);
            room.pwd = Accounts.required(r, "pwd");
            return null;
        });
        s.on("/live/party/deletePwd", r -> {
            ownRoom(s, r).pwd = "";
            return null;
        });
        s.on("/live/party/updateRoom", r -> {
            Room room = ownRoom(s, r);
            if (!r.get("roomName").trim().isEmpty()) {
                room.roomName = r.get("roomName").trim();
            }
            room.noticTitle = r.get("noticTitle");
            room.notic = r.get("notic");
            room.noticStatus = intParam(r, "noticStatus", 0);
            return roomJson(s, room);
        });
        s.on("/live/party/create_room", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Map<String, Room> rooms = rooms(s);
            synchronized (rooms) {
                for (Room old : rooms.values()) {
                    if (old.ownerId == u.uid && old.state == 1) {
                        close(s, old);
                    }
                }
                Room room = new Room();
                room.roomId = String.valueOf(100 + rooms.size());
                room.roomName = r.get("roomName").isEmpty() ? u.nickname : r.get("roomName");
                room.channelName = "room_" + room.roomId;
                room.ownerId = u.uid;
                room.type = intParam(r, "type", 1);
                room.gameId = intParam(r, "gameId", 0);
                rooms.put(room.roomId, room);
                JsonObject data = new JsonObject();
                data.addProperty("roomId", room.roomId);
                data.addProperty("channelName", room.channelName);
                return data;
            }
        });
        s.on("/live/party/enter_room", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Room room = room(s, r);
            if (room.state == 1 && room.users.add(u.uid)) {
                room.totalUsers++;
            }
            JsonObject data = new JsonObject();
            data.add("room", roomJson(s, room));
            Pk pk = pks(s).get(room.roomId);
            if (pk != null && pk.started > 0 && timeLeft(s, pk) > 0) {
                data.add("pk", pkJson(s, pk));
            }
            JsonObject user = userJson(u);
            user.addProperty("isManager", room.ownerId == u.uid ? 1 : 0);
            user.addProperty("isHidden", 0);
            user.addProperty("sex", u.sex);
            data.add("user", user);
            return data;
        });
        s.on("/live/party/leave_room", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Room room = room(s, r);
            room.users.remove(u.uid);
            room.seats.values().remove(u.uid);
            if (room.ownerId == u.uid && room.state == 1) {
                close(s, room);
            }
            return true;
        });
        // "no" carries the event (3 leave the seat, 5 owner accepts an application, 6 an invited
        // user accepts), "type" the guest seat number 2..10 (else the first free seat).
        s.on("/live/party/seat_event", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Room room = room(s, r);
            long seatUid = Long.parseLong(Accounts.required(r, "seatUid"));
            int event = intParam(r, "no", 0);
            int no = intParam(r, "type", 0);
            boolean owner = u.uid == room.ownerId;
            synchronized (room) {
                if (event == 3) {
                    if (!owner && u.uid != seatUid) {
                        throw new BackendServer.Failure(0, "only the owner may free another's seat");
                    }
                    room.seats.values().remove(seatUid);
                    return true;
                }
                if ((event == 5 && !owner) || (event == 6 && u.uid != seatUid) || (event != 5 && event != 6)) {
                    throw new BackendServer.Failure(0, "this seat change is not allowed");
                }
                if (!room.users.contains(seatUid)) {
                    throw new BackendServer.Failure(0, "the user is not in the room");
                }
                room.seats.values().remove(seatUid);
                if (no < 2 || no > 10 || room.seats.containsKey(no)) {
                    no = 0;
                    for (int i = 2; i <= 10 && no == 0; i++) {
                        no = room.seats.containsKey(i) ? 0 : i;
                    }
                }
                if (no == 0) {
                    throw new BackendServer.Failure(0, "all seats are taken");
                }
                room.seats.put(no, seatUid);
            }
            return true;
        });
        s.on("/live/party/tick", r -> {
            Accounts.signedIn(r);
            return room(s, r).state == 1;
        });
        s.on("/live/party/user_list", r -> {
            JsonArray list = new JsonArray();
            for (Long uid : new ArrayList<>(room(s, r).users)) {
                BackendServer.User u = s.users.get(uid);
                if (u != null) {
                    list.add(userJson(u));
                }
            }
            return list;
        });
        // The profile's party card: the open room the user is in, and as what (1 owner, 2 on a
        // seat, 3 listening).
        s.on("/live/party/user_party", r -> {
            long uid = Long.parseLong(r.get("userId").isEmpty() ? "0" : r.get("userId"));
            JsonObject d = new JsonObject();
            for (Room room : rooms(s).values()) {
                if (room.state == 1 && (room.ownerId == uid || room.users.contains(uid))) {
                    d.add("room", roomJson(s, room));
                    d.addProperty("role", room.ownerId == uid ? 1 : room.seats.containsValue(uid) ? 2 : 3);
                    break;
                }
            }
            return d;
        });
        s.on("/live/party/get_room", r -> {
            Room room = room(s, r);
            JsonObject data = roomJson(s, room);
            long until = room.state == 1 ? System.currentTimeMillis() : room.ended;
            data.addProperty("duration", (until - room.started) / 1000);
            data.addProperty("totalUsers", room.totalUsers);
            data.addProperty("endReason", room.state == 1 ? "" : "The host ended the live");
            // The room's income: the gifts the owner received while it was open; the top gift by worth.
            Map<Long, Long> gifts = Gifts.received(s, room.ownerId, room.started, until);
            long point = 0;
            Map.Entry<Long, Long> top = null;
            for (Map.Entry<Long, Long> e : gifts.entrySet()) {
                point += e.getValue();
                top = top == null || e.getValue() > top.getValue() ? e : top;
            }
            data.addProperty("point", point);
            data.addProperty("giftName", top == null ? "" : Gifts.gift(s, String.valueOf(top.getKey())).name);
            return data;
        });
        s.on("/live/party/gameCenterV2", r -> {
            JsonArray games = new JsonArray();
            for (String[] g : GAMES) {
                JsonObject game = new JsonObject();
                game.addProperty("id", Integer.parseInt(g[0]));
                game.addProperty("name", g[1]);
                game.addProperty("icon", "");
                game.addProperty("isGetUrl", 1);
                game.addProperty("isParty", 1);
                games.add(game);
            }
            JsonObject data = new JsonObject();
            data.add("gameList", games);
            data.add("newList", new JsonArray());
            JsonArray recent = new JsonArray();
            Map<Long, List<Integer>> played = s.state("live.played", HashMap::new);
            if (r.user != null && played.containsKey(r.user.uid)) {
                for (int id : played.get(r.user.uid)) {
                    recent.add(games.get(id - 1));
                }
            }
            data.add("recentGameList", recent);
            data.addProperty("helpUrl", "");
            return data;
        });
        s.on("/live/party/getGameUrl", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            int id = intParam(r, "gameId", 0);
            if (id < 1 || id > GAMES.length) {
                throw new BackendServer.Failure(0, "no such game");
            }
            Map<Long, List<Integer>> played = s.state("live.played", HashMap::new);
            List<Integer> mine = played.computeIfAbsent(u.uid, k -> new ArrayList<>());
            mine.remove(Integer.valueOf(id));
            mine.add(0, id);
            JsonObject data = new JsonObject();
            data.addProperty("url", GAMES[id - 1][2] + "?uid=" + u.uid + "&token=" + u.token);
            return data;
        });
        s.on("/social/DailyLottery/getList", r -> {
            JsonArray prizes = new JsonArray();
            for (int i = 0; i < PRIZES.length; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("index", i + 1);
                p.addProperty("name", PRIZES[i]);
                p.addProperty("icon", PRIZE_ICON);
                p.addProperty("color", i % 2 == 0 ? "#FFE08A" : "#FFB74D");
                prizes.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("prizeList", prizes);
            data.addProperty("ruleH5", "");
            return data;
        });
        s.on("/social/DailyLottery/lottery", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Map<Long, Integer> drawn = s.state("live.lottery", HashMap::new);
            if (drawn.containsKey(u.uid)) {
                // 2: the free draw of the day is used; more draws are bought.
                throw new BackendServer.Failure(2, "your free draw of today is used");
            }
            int index = 1 + RANDOM.nextInt(PRIZES.length);
            drawn.put(u.uid, index);
            JsonObject data = new JsonObject();
            data.addProperty("luckyIndex", index);
            data.addProperty("isFreeCoupon", index == 2 ? 1 : 0);
            data.addProperty("isMoneyCoupon", index == 4 ? 1 : 0);
            data.addProperty("msg", "You won: " + PRIZES[index - 1]);
            return data;
        });
        // Closing the say-hello notice asks to be reminded of the free draw: an official notice, once, while it is unused.
        s.on("/social/DailyLottery/lotteryPush", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Map<Long, List<Map<String, Object>>> official = s.state("im_official", HashMap::new);
            synchronized (official) {
                if (!s.<Map<Long, Integer>>state("live.lottery", HashMap::new).containsKey(u.uid)
                        && s.state("live.lotteryPushed", LinkedHashSet<Long>::new).add(u.uid)) {
                    Map<String, Object> notice = new HashMap<>();
                    notice.put("title", "Daily lottery");
                    notice.put("content", "Your free draw of today is waiting");
                    notice.put("timeline", String.valueOf(System.currentTimeMillis() / 1000));
                    notice.put("cat", 0);
                    notice.put("url", "");
                    official.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(notice);
                }
            }
            return null;
        });
        s.on("/live/pk/getPkProcess", r -> {
            JsonArray list = new JsonArray();
            int start = 0;
            for (int[] phase : pkPhases(s)) {
                JsonObject p = new JsonObject();
                p.addProperty("state", phase[0]);
                p.addProperty("duration", phase[1]);
                p.addProperty("start", start);
                start += phase[1];
                list.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("delaySecond", 0);
            return data;
        });
        s.on("/live/pk/desc", r -> {
            int total = pkSeconds(s);
            StringBuilder phases = new StringBuilder();
            for (int[] phase : pkPhases(s)) {
                phases.append("<p>Phase ").append(phase[0]).append(": ").append(phase[1]).append(" s</p>");
            }
            JsonObject data = new JsonObject();
            data.addProperty("playDesc", "PK rules");
            data.addProperty("playSubDesc", pkPhases(s).size() + " phases, " + total + " s");
            data.addProperty("taskDesc", "PK points");
            data.addProperty("taskSubDesc", "Gifts to a host add to their side");
            data.addProperty("playIntr", phases.toString());
            data.addProperty("playPunishment", "<p>The side with fewer points after " + total + " s loses.</p>");
            return data;
        });
        // The owner of a live room invites another live room's host to a PK.
        s.on("/live/pk/invite", r -> {
            Room mine = ownRoom(s, r);
            Room other = rooms(s).get(r.get("inviteRoomId"));
            if (other == null || other.state != 1 || other.type != 2 || mine.type != 2 || other == mine) {
                throw new BackendServer.Failure(0, "this room cannot take part in a PK");
            }
            synchronized (pks(s)) {
                if (pks(s).containsKey(mine.roomId) || pks(s).containsKey(other.roomId)) {
                    throw new BackendServer.Failure(0, "the room is already in a PK");
                }
                Pk pk = new Pk();
                pk.from = mine;
                pk.to = other;
                pks(s).put(mine.roomId, pk);
                pks(s).put(other.roomId, pk);
            }
            return null;
        });
        // The invited host answers: accept starts the PK, refuse drops the invitation; both
        // answer the PK (pkUser1 the inviter).
        s.on("/live/pk/accept", r -> {
            Pk pk = invitation(s, r);
            pk.started = System.currentTimeMillis();
            return pkJson(s, pk);
        });
        s.on("/live/pk/refuse", r -> {
            Pk pk = invitation(s, r);
            endPk(s, pk.to);
            return pkJson(s, pk);
        });
        // The room's running PK, if any.
        s.on("/live/pk/asyn", r -> {
            Pk pk = pks(s).get(room(s, r).roomId);
            if (pk != null && pk.started > 0 && timeLeft(s, pk) <= 0) {
                endPk(s, pk.to);
            }
            return pk == null || pk.started == 0 || timeLeft(s, pk) <= 0 ? null : pkJson(s, pk);
        });
        s.on("/live/pk/getRoomList", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (Room room : new ArrayList<>(rooms(s).values())) {
                if (room.state == 1 && room.type == 2 && room.ownerId != u.uid) {
                    list.add(roomJson(s, room));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", list.size());
            data.add("list", list);
            return data;
        });
    }

    /** A room that ends takes its PK (or invitation) with it. */
    private static Pk endPk(BackendServer s, Room room) {
        Pk pk = pks(s).remove(room.roomId);
        if (pk != null) {
            pks(s).remove(pk.from.roomId);
            pks(s).remove(pk.to.roomId);
        }
        return pk;
    }

    /**
     * The owner ends the room: a PK it ran ends too, and the partner's room hears the PK result (status 0) in its
     * RTM channel, as the server's channel message.
     */
    private static void close(BackendServer s, Room room) {
        end(room);
        Pk pk = endPk(s, room);
        if (pk != null && pk.started > 0) {
            JsonObject result = pkJson(s, pk);
            result.addProperty("timeLeftStatus", 0);
            tell(pk.from == room ? pk.to : pk.from, room.ownerId, 21, result);
        }
    }

    /** A gift to the host of a room in a running PK changes its score: both PK rooms hear the new scores. */
    static void giftReceived(BackendServer s, long hostId) {
        for (Pk pk : new java.util.HashSet<>(pks(s).values())) {
            if (pk.started > 0 && timeLeft(s, pk) > 0 && (pk.from.ownerId == hostId || pk.to.ownerId == hostId)) {
                JsonObject scores = pkJson(s, pk);
                tell(pk.from, hostId, 22, scores);
                tell(pk.to, hostId, 22, scores);
            }
        }
    }

    /** The server's message cmd with data in the room's RTM channel, in the operator's name. */
    private static void tell(Room room, long operator, int cmd, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("cmd", cmd);
        message.addProperty("operator", String.valueOf(operator));
        message.addProperty("uid", 0);
        message.add("data", data);
        io.agora.rtm.RtmChannel.sendFromServer(String.valueOf(operator), room.channelName, message.toString());
    }

    private static Pk invitation(BackendServer s, BackendServer.Request r) {
        Room mine = ownRoom(s, r);
        Pk pk = pks(s).get(mine.roomId);
        if (pk == null || pk.to != mine || pk.started > 0) {
            throw new BackendServer.Failure(0, "no PK invitation for this room");
        }
        return pk;
    }

    /** The seconds of all the PK phases. */
    private static int pkSeconds(BackendServer s) {
        int total = 0;
        for (int[] phase : pkPhases(s)) {
            total += phase[1];
        }
        return total;
    }

    private static int timeLeft(BackendServer s, Pk pk) {
        int total = pkSeconds(s);
        long start = pk.started == 0 ? System.currentTimeMillis() : pk.started;
        return (int) Math.max(0, total - (System.currentTimeMillis() - start) / 1000);
    }

    private static JsonObject pkJson(BackendServer s, Pk pk) {
        JsonObject o = new JsonObject();
        o.add("pkUser1", pkUserJson(s, pk.from, pk.started));
        o.add("pkUser2", pkUserJson(s, pk.to, pk.started));
        o.addProperty("timeLeft", timeLeft(s, pk));
        o.addProperty("timeLeftStatus", pk.started > 0 && timeLeft(s, pk) > 0 ? 1 : 0);
        return o;
    }

    /** A side of the PK; its score is the worth of the gifts its host received since the PK began. */
    private static JsonObject pkUserJson(BackendServer s, Room room, long started) {
        BackendServer.User u = s.users.get(room.ownerId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(room.ownerId));
        o.addProperty("roomId", room.roomId);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("appface", u == null ? "" : u.appface);
        long score = 0;
        if (started > 0) {
            for (long worth : Gifts.received(s, room.ownerId, started, System.currentTimeMillis()).values()) {
                score += worth;
            }
        }
        o.addProperty("score", score);
        return o;
    }

    private static void end(Room room) {
        room.state = 0;
        room.ended = System.currentTimeMillis();
        room.users.clear();
    }

    private static int intParam(BackendServer.Request r, String name, int dflt) {
        try {
            return r.get(name).isEmpty() ? dflt : Integer.parseInt(r.get(name).trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.Failure(0, name + " must be a number");
        }
    }

    private static Room room(BackendServer s, BackendServer.Request r) {
        Room room = rooms(s).get(r.get("roomId"));
        if (room == null) {
            throw new BackendServer.Failure(0, "this room does not exist");
        }
        return room;
    }

    private static Room ownRoom(BackendServer s, BackendServer.Request r) {
        Room room = room(s, r);
        if (r.user == null || r.user.uid != room.ownerId) {
            throw new BackendServer.Failure(0, "only the room owner may do this");
        }
        return room;
    }

    private static JsonObject userJson(BackendServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("userId", String.valueOf(u.uid));
        o.addProperty("nickname", u.nickname);
        o.addProperty("appface", u.appface);
        o.addProperty("level", 1);
        return o;
    }

    private static JsonObject roomJson(BackendServer s, Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room.roomId);
        o.addProperty("roomName", room.roomName);
        o.addProperty("channelName", room.channelName);
        o.addProperty("ownerId", room.ownerId);
        o.addProperty("type", room.type);
        o.addProperty("state", room.state);
        o.addProperty("gameId", room.gameId);
        o.addProperty("currentUsers", room.users.size());
        o.addProperty("isOpen", room.pwd.isEmpty() ? 1 : 0);
        // Live rooms stream the owner's camera; party rooms are audio only.
        o.addProperty("video", room.type == 2 ? 1 : 0);
        Pk pk = pks(s).get(room.roomId);
        o.addProperty("isPk", pk != null && pk.started > 0 && timeLeft(s, pk) > 0 ? 1 : 0);
        o.addProperty("noticTitle", room.noticTitle);
        o.addProperty("notic", room.notic);
        o.addProperty("noticStatus", room.noticStatus);
        JsonArray seats = new JsonArray();
        for (Map.Entry<Integer, Long> e : new ArrayList<>(room.seats.entrySet())) {
            JsonObject seat = new JsonObject();
            seat.addProperty("no", e.getKey());
            seat.addProperty("state", 1);
            JsonObject sat = new JsonObject();
            BackendServer.User u = s.users.get(e.getValue());
            sat.addProperty("userId", String.valueOf(e.getValue()));
            sat.addProperty("nickname", u == null ? "" : u.nickname);
            sat.addProperty("appface", u == null ? "" : u.appface);
            sat.addProperty("enableAudio", 1);
            JsonObject info = new JsonObject();
            info.add("seat", seat);
            info.add("user", sat);
            seats.add(info);
        }
        o.add("coVideoSeats", seats);
        BackendServer.User owner = s.users.get(room.ownerId);
        if (owner != null) {
            JsonObject ow = userJson(owner);
            o.add("owner", ow);
            JsonArray hosts = new JsonArray();
            hosts.add(ow);
            o.add("hosts", hosts);
            o.addProperty("avatar", owner.appface);
        }
        return o;
    }
}
