package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The endpoints of profile, face verification, uploads, settings. */
public final class Profile {
    /** What the server keeps of a user's profile and settings beyond the account. */
    public static final class Info {
        public String intro = "";
        public int marriage;
        public int trade;
        public String lang = "";
        public int hideLine;
        public int hideTrace;
        public int realpersonverify;
        /** Key of the last face-check video; the verdict it got (1 passed, 2 under review, 3 failed). */
        public String faceVideo = "";
        /** Owned avatar frames by sub_type, and the one worn ("" for none). */
        public final Map<String, Frame> frames = new LinkedHashMap<>();
        public String frameInUse = "";
        /** Whether the reward for completing the profile tasks was claimed. */
        public boolean taskRewardClaimed;
        public int faceReason;
        /** The kept settings (/pushsetting/set), by the name /pushsetting/get answers each under. */
        public final Map<String, String> push = new HashMap<>();
        /** Remark names this user gave others, by their uid. */
        public final Map<Long, String> remarks = new HashMap<>();
        public final List<String> photos = new ArrayList<>();
        /** Options picked on the choice screens, by "type:class" (keys of CHOICES' lists). */
        public final Map<String, List<Integer>> choices = new HashMap<>();
        /** Where the user lives (a key of AREAS), 0 for not said. */
        public int area;
        /** The mass-message templates: type ("1" text), content. */
        public final List<String[]> templates = new ArrayList<>();
        /** Key of the home-page video; its review status (0 none, 1 under review, 2 passed). */
        public String video = "";
        public int videoStatus;
    }

    /** The setting types /pushsetting/set takes, by the name /pushsetting/get answers each under. */
    static final Map<String, String> PUSH_TYPES = Map.ofEntries(Map.entry("1", "preview"), Map.entry("2", "strange"),
            Map.entry("3", "sweet"), Map.entry("7", "imdnd"), Map.entry("8", "fast_chat_voice"),
            Map.entry("9", "fast_chat_video"), Map.entry("10", "hidden_location"), Map.entry("14", "imdnd_night"),
            Map.entry("600", "imdnd_sex"), Map.entry("603", "imdnd_approve"), Map.entry("621", "dynamic"),
            Map.entry("623", "only_video"));

    /** An avatar frame a user owns. */
    public static final class Frame {
        public final String subType;
        public final String name;
        public final long expire;

        public Frame(String subType, String name, long expire) {
            this.subType = subType;
            this.name = name;
            this.expire = expire;
        }
    }

    /** A report: who, whom, which reason. */
    public static final class Report {
        public final long uid;
        public final long touid;
        public final int rid;

        Report(long uid, long touid, int rid) {
            this.uid = uid;
            this.touid = touid;
            this.rid = rid;
        }
    }

    static final String[] REPORT_REASONS = {"Spam or ads", "Pornography", "Fraud", "Harassment", "Other"};
    static final String[] MARRIAGES = {"", "Single", "In a relationship", "Married", "Divorced", "Prefer not to say"};
    static final int MAX_PHOTOS = 6;
    static final String[] TRADES = {"", "IT", "Finance", "Education", "Medicine", "Arts", "Student"};

    /** The choice screens' options, by "type:class": languages, features, sport, food, music, occupation. */
    static final Map<String, String[]> CHOICES = Map.of(
            "10011:0", new String[]{"", "English", "Español", "Français", "العربية", "中文", "Bahasa Indonesia"},
            "10013:0", new String[]{"", "Cheerful", "Gentle", "Humorous", "Caring", "Romantic"},
            "10014:1", new String[]{"", "Running", "Swimming", "Yoga", "Football", "Dance"},
            "10015:2", new String[]{"", "Pizza", "Sushi", "Barbecue", "Noodles", "Desserts"},
            "10016:3", new String[]{"", "Pop", "Rock", "Jazz", "Classical", "Hip-hop"},
            "10017:0", TRADES);

    static final String[] AREAS = {"", "Indonesia", "Philippines", "Malaysia", "India", "Brazil", "United States"};

    static final int PAGE = 20;
    static final int TASK_REWARD_COINS = 50;

    private Profile() {
    }

    public static Info info(BackendServer s, long uid) {
        Map<Long, Info> all = s.state("profiles", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new Info());
        }
    }

    /** Uids each user blacklisted. */
    public static Set<Long> blacklist(BackendServer s, long uid) {
        Map<Long, Set<Long>> all = s.state("blacklist", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        }
    }

    /** Uids of the users who visited each user's profile, latest last. */
    public static Set<Long> visitors(BackendServer s, long uid) {
        Map<Long, Set<Long>> all = s.state("visitors", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        }
    }

    static BackendServer.User other(BackendServer s, BackendServer.Request r, String name) {
        String v = Accounts.required(r, name);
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

    /** The choice list that the request's "type" and "class_id" name. */
    static String[] choices(BackendServer.Request r) {
        String[] options = CHOICES.get(r.get("type") + ":" + r.get("class_id"));
        if (options == null) {
            throw new BackendServer.Failure(0, "no such choice list");
        }
        return options;
    }

    static int number(BackendServer.Request r, String name, int min, int max) {
        int v;
        try {
            v = Integer.parseInt(Accounts.required(r, name));
        } catch (NumberFormatException e) {
            throw new BackendServer.Failure(0, name + " must be a number");
        }
        if (v < min || v > max) {
            throw new BackendServer.Failure(0, name + " is out of range");
        }
        return v;
    }

    /** A choice list as the choice screens read it: key and shown value, from 1 on. */
    static JsonArray options(String[] values) {
        JsonArray list = new JsonArray();
        for (int i = 1; i < values.length; i++) {
            list.add(keyValue(i, values[i]));
        }
        return list;
    }

    static JsonObject keyValue(int key, String value) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", String.valueOf(key));
        kv.addProperty("value", value);
        return kv;
    }

    static JsonObject friend(BackendServer.User u) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", u.uid);
        f.addProperty("nickname", u.nickname);
        f.addProperty("appface", u.appface);
        f.addProperty("sex", u.sex);
        f.addProperty("age", 0);
        return f;
    }

    /** The user as /account/userinfo describes it (ToUserRoomInfoResponse.ToUserRoom). */
    static JsonObject userInfo(BackendServer s, BackendServer.User u, BackendServer.User viewer) {
        Info in = info(s, u.uid);
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("nickname", u.nickname);
        d.addProperty("original_name", u.nickname);
        d.addProperty("appface", u.appface);
        d.addProperty("sex", u.sex);
        d.addProperty("birthday", u.birthday);
        d.addProperty("email", u.email);
        d.addProperty("appuser", u.phone.isEmpty() ? u.email : u.phone);
        d.addProperty("bindphone", u.phone.isEmpty() ? 0 : 1);
        d.addProperty("intro", in.intro);
        d.add("marriage", keyValue(in.marriage, MARRIAGES[in.marriage]));
        d.add("trade", keyValue(in.trade, TRADES[in.trade]));
        d.add("live_location", keyValue(in.area, AREAS[in.area]));
        JsonArray langs = new JsonArray();
        for (int k : in.choices.getOrDefault("10011:0", List.of())) {
            langs.add(keyValue(k, CHOICES.get("10011:0")[k]));
        }
        d.add("speak_lang", langs);
        JsonArray tags = new JsonArray();
        for (int group = 1; group <= 3; group++) {
            String which = (10013 + group) + ":" + group;
            JsonArray children = new JsonArray();
            for (int k : in.choices.getOrDefault(which, List.of())) {
                JsonObject t = new JsonObject();
                t.addProperty("id", k);
                t.addProperty("name", CHOICES.get(which)[k]);
                children.add(t);
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", group);
            g.add("tags", children);
            tags.add(g);
        }
        d.add("tag", tags);
        d.addProperty("realpersonverify", in.realpersonverify);
        d.addProperty("visitorCount", visitors(s, u.uid).size());
        Map<Long, Set<Long>> follows = s.state("follows", HashMap::new);
        synchronized (follows) {
            Set<Long> mine = follows.getOrDefault(u.uid, Set.of());
            int fans = 0;
            for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
                if (e.getKey() != u.uid && e.getValue().contains(u.uid)) {
                    fans++;
                }
            }
            d.addProperty("followCount", mine.size());
            d.addProperty("fansCount", fans);
            d.addProperty("friendCount", Im.closeFriends(s, u.uid).size());
            d.addProperty("isFollow", viewer != null && follows.getOrDefault(viewer.uid, Set.of()).contains(u.uid) ? 1 : 0);
        }
        if (viewer != null && viewer.uid == u.uid) {
            d.addProperty("coin", Pay.coins(s, u.uid));
            d.addProperty("bean", Pay.wallet(s, u.uid).bean);
            d.addProperty("gold", Pay.wallet(s, u.uid).gold);
            // The me tab's task entry: shown until the profile tasks' reward is claimed.
            boolean done = tasks(u, in).stream().allMatch(t -> "1".equals(t[2]));
            d.addProperty("isReceiveAward", in.taskRewardClaimed ? "0" : "1");
            d.addProperty("awardMsg", in.taskRewardClaimed ? "" : done
                    ? "Claim your " + TASK_REWARD_COINS + " coins" : "Finish your profile to get " + TASK_REWARD_COINS + " coins");
        }
        if (viewer != null && viewer.uid != u.uid) {
            String remark = info(s, viewer.uid).remarks.get(u.uid);
            d.addProperty("remark_name", remark == null ? "" : remark);
        }
        // The profile's pages: the avatar (when set) first, then the album.
        List<String> urls = new ArrayList<>();
        if (!u.appface.isEmpty()) {
            urls.add(u.appface);
        }
        for (String p : in.photos) {
            urls.add(fileUrl(s, p));
        }
        JsonArray photos = new JsonArray();
        for (String url : urls) {
            JsonObject ph = new JsonObject();
            ph.addProperty("img_url", url);
            photos.add(ph);
        }
        d.add("photo", photos);
        return d;
    }

    static void register(final BackendServer s) {
        // The help pages of the me tab, the intimacy levels and the avatar rules.
        s.on("/h5/help", r -> BackendServer.File.page("Help", "Calls and matches are paid in coins from your"
                + " wallet; hosts earn points for the calls and gifts they receive and may withdraw them as income."));
        s.on("/h5/help/level_intimacy", r -> BackendServer.File.page("Intimacy levels", "Each coin's worth of gifts"
                + " two users send each other adds to their intimacy; a higher intimacy level unlocks more."));
        s.on("/h5/notice/avatar", r -> BackendServer.File.page("Avatar rules", "Your avatar must be a clear photo of"
                + " yourself; photos of others, drawings and indecent photos are refused at review."));
        s.on("/event/make", r -> BackendServer.File.page("My income", "Hosts earn points for each call and gift"
                + " they receive; the points are shown in your wallet and can be withdrawn."));
        s.on("/account/userinfo", r -> userInfo(s, Accounts.signedIn(r), r.user));
        s.on("/account/update_nickname", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String name = Accounts.required(r, "nickname");
            if (name.length() > 20) {
                throw new BackendServer.Failure(0, "the nickname is too long");
            }
            u.nickname = name;
            return null;
        });
        s.on("/account/update_intro", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String intro = r.get("intro").trim();
            if (intro.length() > 100) {
                throw new BackendServer.Failure(0, "the intro is too long");
            }
            info(s, u.uid).intro = intro;
            return null;
        });
        s.on("/account/update_birthday", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String b = Accounts.required(r, "birthday");
            if (!b.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                throw new BackendServer.Failure(0, "the birthday is not a date");
            }
            u.birthday = b;
            return null;
        });
        s.on("/account/update_marriage", r -> {
            info(s, Accounts.signedIn(r).uid).marriage = number(r, "marriage", 1, MARRIAGES.length - 1);
            return null;
        });
        s.on("/social/friend/remark", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            BackendServer.User to = other(s, r, "tuid");
            String name = r.get("remarkname").trim();
            Info in = info(s, u.uid);
            if (name.isEmpty()) {
                in.remarks.remove(to.uid);
            } else {
                in.remarks.put(to.uid, name);
            }
            return null;
        });
        s.on("/user/reportCfg", r -> {
            Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (int i = 0; i < REPORT_REASONS.length; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("rid", i + 1);
                c.addProperty("name", REPORT_REASONS[i]);
                list.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        s.on("/user/add_report", r -> {
            if (r.contentType != null && r.contentType.startsWith("multipart/")) {
                return Calls.report(s, r);
            }
            BackendServer.User u = Accounts.signedIn(r);
            BackendServer.User to = other(s, r, "touid");
            int rid = number(r, "rid", 1, REPORT_REASONS.length);
            List<Report> reports = s.state("reports", ArrayList::new);
            synchronized (reports) {
                reports.add(new Report(u.uid, to.uid, rid));
            }
            if ("1".equals(r.get("is_black"))) {
                blacklist(s, u.uid).add(to.uid);
            }
            return null;
        });
        s.on("/user/list_black", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (long id : blacklist(s, u.uid)) {
                BackendServer.User b = s.users.get(id);
                if (b != null) {
                    list.add(friend(b));
                }
            }
            JsonObject data = new JsonObject();
            data.add("blacklist", list);
            return data;
        });
        s.on("/v1-1/user/isSetHideLine", r -> info(s, Accounts.signedIn(r).uid).hideLine);
        s.on("/v1-1/user/isSetHideTrace", r -> info(s, Accounts.signedIn(r).uid).hideTrace);
        s.on("/v1-1/user/setHideLine", r -> {
            info(s, Accounts.signedIn(r).uid).hideLine = number(r, "status", 0, 1);
            return null;
        });
        s.on("/v1-1/user/setHideTrace", r -> {
            info(s, Accounts.signedIn(r).uid).hideTrace = number(r, "status", 0, 1);
            return null;
        });
        // Kept under the name /pushsetting/get answers it by; 600 (the stranger filter's sex) takes 0..2.
        s.on("/pushsetting/set", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String name = PUSH_TYPES.get(Accounts.required(r, "type"));
            if (name == null) {
                throw new BackendServer.Failure(0, "unknown setting type " + r.get("type"));
            }
            info(s, u.uid).push.put(name, String.valueOf(number(r, "status", 0, "imdnd_sex".equals(name) ? 2 : 1)));
            return null;
        });
        s.on("/user/set_lang", r -> {
            info(s, Accounts.signedIn(r).uid).lang = Accounts.required(r, "lang_set");
            return null;
        });
        s.on("/upload/image", r -> upload(s, r));
        s.on("/photo/uploadAppface", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            u.appface = fileUrl(s, stored(s, u, Accounts.required(r, "key")));
            return null;
        });
        s.on("/photo/get_photo", r -> photos(s, Accounts.signedIn(r)));
        s.on("/photo/server_photo", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            List<String> keys = new ArrayList<>();
            for (String k : r.get("keys").split(",")) {
                if (!k.trim().isEmpty()) {
                    keys.add(stored(s, u, k.trim()));
                }
            }
            if (keys.size() > MAX_PHOTOS) {
                throw new BackendServer.Failure(0, "at most " + MAX_PHOTOS + " photos");
            }
            Info in = info(s, u.uid);
            in.photos.clear();
            in.photos.addAll(keys);
            return photos(s, u);
        });
        s.on("/v1-1/user/realPersonVerify", r -> {
            BackendServer.User u;
            Info in;
            if (r.contentType != null && r.contentType.startsWith("multipart/")) {
                Map<String, byte[]> parts = multipart(r);
                u = partUser(s, r, parts);
                byte[] video = parts.get("video");
                if (video == null || video.length == 0) {
                    throw new BackendServer.Failure(0, "no video was sent");
                }
                in = info(s, u.uid);
                in.faceVideo = store(s, "video/" + u.uid, parts, "video");
            } else {
                u = Accounts.signedIn(r);
                in = info(s, u.uid);
                if (in.faceVideo.isEmpty()) {
                    throw new BackendServer.Failure(0, "record a short video of yourself first");
                }
            }
            // The video is checked against the avatar: with no avatar there is nothing to compare.
            in.faceReason = u.appface.isEmpty() ? 3 : 1;
            in.realpersonverify = in.faceReason == 1 ? 1 : 0;
            return faceResult(s, u, in);
        });
        // The face-verification state the "appface_auth" action opens its page by.
        s.on("/v1-1/user/verify", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            JsonObject d = new JsonObject();
            d.addProperty("realpersonverify", in.realpersonverify);
            d.addProperty("realpersoncomplete", in.faceVideo.isEmpty() ? 0 : 1);
            return d;
        });
        s.on("/v1-1/user/realPersonShow", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            BackendServer.User u = r.get("tuid").isEmpty() ? me : other(s, r, "tuid");
            return faceResult(s, u, info(s, u.uid));
        });
        s.on("/v1-1/user/goAvatarCheck", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            if (in.faceVideo.isEmpty()) {
                throw new BackendServer.Failure(0, "record a short video of yourself first");
            }
            in.faceReason = 2;
            in.realpersonverify = 2;
            return null;
        });
        s.on("/passport/cancer_check", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            if (u.phone.isEmpty()) {
                throw new BackendServer.Failure(0, "bind a phone number before deleting the account");
            }
            return null;
        });
        s.on("/passport/checkPwd", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            if (u.password.isEmpty() || !u.password.equals(r.get("password"))) {
                throw new BackendServer.Failure(0, "wrong password");
            }
            // The answer's msg carries the bound phone the deletion code goes to.
            throw new BackendServer.Failure(1, u.phone);
        });
        s.on("/passport/cancer_submit", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String sent = s.codes.get(u.phone);
            if (sent == null || !sent.equals(r.get("msg_code").trim())) {
                throw new BackendServer.Failure(0, "wrong verification code");
            }
            s.codes.remove(u.phone);
            s.users.remove(u.uid);
            s.tokens.remove(u.token);
            return null;
        });
        s.on("/u/bag/getHeadByUid", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            JsonArray list = new JsonArray();
            for (Frame f : in.frames.values()) {
                if (f.expire > System.currentTimeMillis()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("sub_type", f.subType);
                    o.addProperty("name", f.name);
                    o.addProperty("img", s.baseUrl() + "static/frame/" + f.subType + ".png");
                    o.addProperty("is_use", f.subType.equals(in.frameInUse) ? "1" : "0");
                    o.addProperty("expire", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.expire)));
                    list.add(o);
                }
            }
            return list;
        });
        s.on("/u/bag/setHead", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            Frame f = in.frames.get(Accounts.required(r, "sub_type"));
            if (f == null || f.expire <= System.currentTimeMillis()) {
                throw new BackendServer.Failure(0, "you don't own this frame");
            }
            in.frameInUse = f.subType;
            return null;
        });
        s.on("/user/wallet_record", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String type = r.get("type");
            int page = number(r, "page", 1, Integer.MAX_VALUE);
            // The server keeps the recharges (paid orders); they are income of coins.
            List<JsonObject> records = new ArrayList<>();
            if (type.equals("all") || type.equals("get") || type.equals("pay")) {
                Map<String, Long> catalog = Pay.catalog(s);
                for (Pay.Order o : Pay.orders(s).values()) {
                    if (o.uid == u.uid && o.paid) {
                        JsonObject rec = new JsonObject();
                        rec.addProperty("msg", "Recharge");
                        rec.addProperty("coin", catalog.getOrDefault(o.productId, 0L));
                        rec.addProperty("coin_type", 1);
                        records.add(rec);
                    }
                }
            }
            if (type.equals("all") || type.equals("cost")) {
                records.addAll(walletRecords(s, u.uid, true));
            }
            return page(records, page);
        });
        // The income tab: the points and gold earned.
        s.on("/user/totalcash", r -> page(walletRecords(s, Accounts.signedIn(r).uid, false), number(r, "page", 1, Integer.MAX_VALUE)));
        s.on("/user/mycash", r -> {
            long uid = Accounts.signedIn(r).uid;
            java.time.LocalDate today = java.time.LocalDate.now();
            long[] bean = new long[3];
            long[] gold = new long[3];
            synchronized (Pay.records(s)) {
                for (Pay.Record rec : Pay.records(s)) {
                    java.time.LocalDate day = java.time.Instant.ofEpochMilli(rec.time).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                    if (rec.uid != uid) {
                        continue;
                    }
                    for (int i = 0; i < 3; i++) {
                        boolean in = i == 0 ? day.equals(today) : i == 1 ? day.equals(today.minusDays(1))
                                : day.getYear() == today.getYear() && day.getMonth() == today.getMonth();
                        bean[i] += in ? rec.bean : 0;
                        gold[i] += in ? rec.gold : 0;
                    }
                }
            }
            JsonObject d = new JsonObject();
            String[] when = {"today", "yesterday", "month"};
            for (int i = 0; i < 3; i++) {
                d.addProperty(when[i], String.valueOf(gold[i]));
                d.addProperty(when[i] + "_bean", String.valueOf(bean[i]));
                d.addProperty(when[i] + "_gold", String.valueOf(gold[i]));
            }
            d.addProperty("yuan", 0);
            return d;
        });
        // Red dots of the me tab's entries: 0 notices, while no notice setting was ever chosen;
        // 3 settings, while no phone is bound.
        s.on("/task/light_v2", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            JsonArray icon = new JsonArray();
            if (info(s, u.uid).push.isEmpty()) {
                icon.add(0);
            }
            if (u.phone.isEmpty()) {
                icon.add(3);
            }
            JsonObject d = new JsonObject();
            d.add("icon", icon);
            return d;
        });
        s.on("/dialog/checkInfoV2", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Info in = info(s, u.uid);
            JsonArray list = new JsonArray();
            int done = 0;
            for (String[] t : tasks(u, in)) {
                JsonObject o = new JsonObject();
                o.addProperty("name", t[0]);
                o.addProperty("title", t[1]);
                o.addProperty("isOk", t[2]);
                list.add(o);
                done += "1".equals(t[2]) ? 1 : 0;
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.addProperty("giftUrl", s.baseUrl() + "static/gift/task_reward.svga");
            d.addProperty("message", "Finish your profile to get " + TASK_REWARD_COINS + " coins (" + done + "/" + list.size() + ")");
            d.addProperty("finishMsg", "All done! Claim your " + TASK_REWARD_COINS + " coins");
            d.addProperty("isReceive", in.taskRewardClaimed ? "1" : "0");
            return d;
        });
        s.on("/task/receiveFinishInfoAware", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Info in = info(s, u.uid);
            for (String[] t : tasks(u, in)) {
                if (!"1".equals(t[2])) {
                    throw new BackendServer.Failure(0, "finish all the tasks first");
                }
            }
            if (in.taskRewardClaimed) {
                throw new BackendServer.Failure(0, "the reward was already claimed");
            }
            in.taskRewardClaimed = true;
            Pay.addCoins(s, u.uid, TASK_REWARD_COINS);
            throw new BackendServer.Failure(1, "You got " + TASK_REWARD_COINS + " coins");
        });
        s.on("/account/choice_list", r -> {
            Accounts.signedIn(r);
            return options(choices(r));
        });
        s.on("/account/update_choice", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            String which = r.get("type") + ":" + r.get("class_id");
            String[] options = choices(r);
            List<Integer> keys = new ArrayList<>();
            for (String k : r.get("keys").split(",")) {
                try {
                    int key = Integer.parseInt(k.trim());
                    if (key > 0 && key < options.length) {
                        keys.add(key);
                    }
                } catch (NumberFormatException e) {
                    // not one of the list's keys
                }
            }
            info(s, u.uid).choices.put(which, keys);
            if (which.equals("10017:0") && !keys.isEmpty()) {
                info(s, u.uid).trade = keys.get(0);
            }
            return null;
        });
        s.on("/account/area_list", r -> {
            Accounts.signedIn(r);
            return options(AREAS);
        });
        s.on("/account/update_live_location", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            info(s, u.uid).area = number(r, "area", 1, AREAS.length - 1);
            return null;
        });
        // Mass-message templates (approved as they are added).
        s.on("/message/tmp_list", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            JsonArray list = new JsonArray();
            synchronized (in.templates) {
                for (String[] t : in.templates) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", t[0]);
                    o.addProperty("tmp", t[1]);
                    o.addProperty("audit", "Approved");
                    o.addProperty("aniType", "");
                    list.add(o);
                }
            }
            return list;
        });
        s.on("/message/add_tmp", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            String tmp = Accounts.required(r, "tmp").trim();
            synchronized (in.templates) {
                in.templates.add(new String[]{r.get("type").isEmpty() ? "1" : r.get("type"), tmp});
            }
            return null;
        });
        s.on("/message/del_tmp", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            synchronized (in.templates) {
                if (!in.templates.removeIf(t -> t[0].equals(r.get("type")) && t[1].equals(r.get("tmp")))) {
                    throw new BackendServer.Failure(0, "no such template");
                }
            }
            return null;
        });
        // The gifts a user received, counted up by gift from the gifts sent to them.
        s.on("/user/gift_gallery", r -> {
            Accounts.signedIn(r);
            long uid = other(s, r, "touid").uid;
            Map<Long, Integer> counts = new LinkedHashMap<>();
            synchronized (Gifts.sends(s)) {
                for (long[] send : Gifts.sends(s)) {
                    if (send[1] == uid) {
                        counts.merge(send[2], (int) send[3], Integer::sum);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Integer> e : counts.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", Gifts.gift(s, String.valueOf(e.getKey())).name);
                o.addProperty("gift_url", s.baseUrl() + "static/gift/icon/" + e.getKey() + ".png");
                o.addProperty("num", e.getValue());
                list.add(o);
            }
            return list;
        });
        // The home-page video: a face-verified user may upload one; it is passed as it is added.
        s.on("/account/homePageVideo", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            JsonObject d = new JsonObject();
            d.addProperty("status", in.videoStatus);
            d.addProperty("video", in.video.isEmpty() ? "" : fileUrl(s, in.video));
            d.addProperty("webp_img", in.video.isEmpty() ? "" : fileUrl(s, in.video));
            d.addProperty("realpersonverify", in.realpersonverify);
            d.addProperty("realpersoncomplete", in.faceVideo.isEmpty() ? 0 : 1);
            if (in.realpersonverify != 1) {
                throw new BackendServer.Failure(400041, "Verify your face before you upload a video", d);
            }
            return d;
        });
        s.on("/feed/vshow/add", r -> {
            BackendServer.User u = Accounts.signedIn(r);
            Info in = info(s, u.uid);
            in.video = stored(s, u, Accounts.required(r, "video"));
            in.videoStatus = 2;
            return null;
        });
        s.on("/account/get_all_trade", r -> {
            Accounts.signedIn(r);
            JsonArray list = new JsonArray();
            for (int i = 1; i < TRADES.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("trade_id", i);
                t.addProperty("name", TRADES[i]);
                list.add(t);
            }
            return list;
        });
        s.on("/account/update_trade", r -> {
            Info in = info(s, Accounts.signedIn(r).uid);
            in.trade = number(r, "trade_id", 1, TRADES.length - 1);
            return keyValue(in.trade, TRADES[in.trade]);
        });
        s.on("/v1-1/user/space", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            BackendServer.User u = other(s, r, "touid");
            if (u.uid != me.uid) {
                Set<Long> seen = visitors(s, u.uid);
                synchronized (seen) {
                    seen.remove(me.uid);
                    seen.add(me.uid);
                }
            }
            JsonObject d = userInfo(s, u, me);
            Posts.feedInfo(s, d, u.uid);
            return d;
        });
        s.on("/live/visitor/visitor_list", r -> {
            BackendServer.User me = Accounts.signedIn(r);
            int page = number(r, "page", 1, Integer.MAX_VALUE);
            List<Long> ids;
            Set<Long> seen = visitors(s, me.uid);
            synchronized (seen) {
                ids = new ArrayList<>(seen);
            }
            java.util.Collections.reverse(ids);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(ids.size(), page * PAGE); i++) {
                BackendServer.User v = s.users.get(ids.get(i));
                JsonObject f = friend(v);
                f.addProperty("intro", info(s, v.uid).intro);
                list.add(f);
            }
            JsonObject data = new JsonObject();
            data.add("fans_list", list);
            return data;
        });
    }

    /** The profile-completion tasks: name, title, done ("1") or not ("0"). */
    /** A page of records, the newest first. */
    static JsonArray page(List<JsonObject> records, int page) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(records.size(), page * PAGE); i++) {
            list.add(records.get(records.size() - 1 - i));
        }
        return list;
    }

    /** The user's coins spent (spent) or points and gold earned, as the records pages read them. */
    static List<JsonObject> walletRecords(BackendServer s, long uid, boolean spent) {
        List<JsonObject> records = new ArrayList<>();
        java.text.SimpleDateFormat ymd = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US);
        synchronized (Pay.records(s)) {
            for (Pay.Record rec : Pay.records(s)) {
                if (rec.uid == uid && (spent ? rec.coin > 0 : rec.bean + rec.gold > 0)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msg", rec.msg);
                    o.addProperty("ymd", ymd.format(new java.util.Date(rec.time)));
                    o.addProperty("timeline", time.format(new java.util.Date(rec.time)));
                    o.addProperty("coin", -rec.coin);
                    o.addProperty("coin_type", spent ? 1 : rec.gold > 0 ? 3 : 2);
                    o.addProperty("bean", rec.bean);
                    o.addProperty("gold", rec.gold);
                    records.add(o);
                }
            }
        }
        return records;
    }

    static List<String[]> tasks(BackendServer.User u, Info in) {
        List<String[]> t = new ArrayList<>();
        t.add(new String[] {"photo", "Set your avatar", u.appface.isEmpty() ? "0" : "1"});
        t.add(new String[] {"realpersonStatus", "Verify your face", in.realpersonverify == 1 ? "1" : "0"});
        t.add(new String[] {"marriage", "Tell us your marital status", in.marriage > 0 ? "1" : "0"});
        t.add(new String[] {"vshow", "Upload a video", in.videoStatus > 0 ? "1" : "0"});
        return t;
    }

    static JsonObject faceResult(BackendServer s, BackendServer.User u, Info in) {
        JsonObject d = new JsonObject();
        d.addProperty("reason", in.faceReason);
        d.addProperty("appface_img", u.appface);
        d.addProperty("realPerson_img", in.faceVideo.isEmpty() ? "" : fileUrl(s, in.faceVideo));
        if (in.faceReason == 3) {
            JsonObject f = new JsonObject();
            f.addProperty("message", "Set a photo of your face as avatar, then record again");
            f.addProperty("action", "retry_recording");
            d.add("failure", f);
        }
        return d;
    }

    static BackendServer.User partUser(BackendServer s, BackendServer.Request r, Map<String, byte[]> parts) {
        byte[] token = parts.get("token");
        BackendServer.User u = token == null ? r.user : s.tokens.get(new String(token, StandardCharsets.UTF_8));
        if (u == null) {
            throw new BackendServer.Failure(-1, "please sign in");
        }
        return u;
    }

    /** Keeps the named part of a multipart upload, served at its fileUrl with the type it was sent with; answers its key. */
    static String store(BackendServer s, String prefix, Map<String, byte[]> parts, String name) {
        Map<String, byte[]> files = s.state("uploads", LinkedHashMap::new);
        byte[] type = parts.get(name + "/type");
        BackendServer.File file = new BackendServer.File(type == null ? "application/octet-stream"
                : new String(type, StandardCharsets.UTF_8), parts.get(name));
        synchronized (files) {
            String key = prefix + "/" + (files.size() + 1);
            files.put(key, file.body);
            s.on("/files/" + key, r -> file);
            return key;
        }
    }

    /** The key if it names a file this user uploaded. */
    static String stored(BackendServer s, BackendServer.User u, String key) {
        Map<String, byte[]> files = s.state("uploads", LinkedHashMap::new);
        if (!files.containsKey(key) || !key.contains("/" + u.uid + "/")) {
            throw new BackendServer.Failure(0, "no such uploaded file: " + key);
        }
        return key;
    }

    static String fileUrl(BackendServer s, String key) {
        return s.baseUrl() + "files/" + key;
    }

    static JsonObject photos(BackendServer s, BackendServer.User u) {
        JsonArray list = new JsonArray();
        for (String key : info(s, u.uid).photos) {
            JsonObject p = new JsonObject();
            p.addProperty("key", key);
            p.addProperty("img_url", fileUrl(s, key));
            list.add(p);
        }
        JsonObject data = new JsonObject();
        data.addProperty("maxCount", MAX_PHOTOS);
        data.add("photo", list);
        return data;
    }

    /** A multipart upload: stores the "file" part's bytes and answers the key they are kept under. */
    static Object upload(BackendServer s, BackendServer.Request r) {
        Map<String, byte[]> parts = multipart(r);
        BackendServer.User u = partUser(s, r, parts);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            throw new BackendServer.Failure(0, "no file was sent");
        }
        byte[] type = parts.get("type");
        return store(s, (type == null ? "pic" : new String(type, StandardCharsets.UTF_8)) + "/" + u.uid, parts, "file");
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(BackendServer.Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new BackendServer.Failure(0, "expected a multipart upload");
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
                int t = head.toLowerCase(java.util.Locale.ROOT).indexOf("content-type:");
                if (t >= 0) {
                    parts.put(name + "/type", head.substring(t + 13).split("\r\n")[0].trim().getBytes(StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
