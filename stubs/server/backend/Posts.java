package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of posts, comments, topics, a user's posts, translation and the report reasons.
 * State: "posts" (id -> post), "topics" (id -> topic, the catalogue the square lists).
 */
final class Posts {
    private Posts() {
    }

    /** A published post and who liked it. */
    static final class Post {
        long id;
        long uid;
        String type = "pic";
        String content = "";
        String imgs = "";
        String video = "";
        int visible;
        long time;
        long topicId;
        String gold = "";
        final Set<Long> likes = new HashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    /** A topic of the square: posts published with its id belong to it. */
    static final class Topic {
        long id;
        String title;
        String desc;
    }

    /** The topic catalogue the server starts with (title, description). */
    static final String[][] TOPICS = {{"Travel", "Places you have been"}, {"Food", "What is on your plate"},
            {"Music", "Songs you love"}, {"Pets", "Your animal friends"}};

    /** Word pairs the translation stand-in knows: English, Chinese. */
    static final String[][] GLOSSARY = {{"good morning", "早上好"}, {"hello", "你好"}, {"friends", "朋友们"},
            {"friend", "朋友"}, {"thank you", "谢谢"}, {"sea", "海"}, {"sunset", "日落"}, {"today", "今天"}};

    static final int PAGE = 10;

    static void register(final BackendServer s) {
        final Map<Long, Post> posts = s.state("posts", LinkedHashMap::new);
        final java.util.concurrent.atomic.AtomicLong nextId =
                s.state("posts.nextId", () -> new java.util.concurrent.atomic.AtomicLong(1000));

        final Map<Long, Topic> topics = s.state("topics", () -> {
            Map<Long, Topic> m = new LinkedHashMap<>();
            for (String[] t : TOPICS) {
                Topic topic = new Topic();
                topic.id = m.size() + 1;
                topic.title = t[0];
                topic.desc = t[1];
                m.put(topic.id, topic);
            }
            return m;
        });

        s.on("/feed/dynamic/add", r -> {
            BackendServer.User u = signedIn(r);
            Post p = new Post();
            long topicId = r.get("topicId").isEmpty() ? 0 : Long.parseLong(r.get("topicId"));
            if (topicId != 0 && !topics.containsKey(topicId)) {
                throw new BackendServer.Failure(0, "No such topic");
            }
            if (r.get("imgs").isEmpty() && r.get("video").isEmpty()) {
                throw new BackendServer.Failure(0, "Add a picture or a video");
            }
            synchronized (posts) {
                p.id = nextId.incrementAndGet();
                p.uid = u.uid;
                p.type = r.get("type").isEmpty() ? "pic" : r.get("type");
                p.content = r.get("content");
                p.imgs = r.get("imgs");
                p.video = r.get("video");
                p.visible = r.get("visible").isEmpty() ? 0 : Integer.parseInt(r.get("visible"));
                p.time = System.currentTimeMillis() / 1000;
                p.topicId = topicId;
                p.gold = r.get("gold");
                posts.put(p.id, p);
            }
            return json(s, p, u);
        });

        // Stage 0 lists every post newest first, PAGE a page; stage 1 (recommended) has nothing
        // beyond what stage 0 showed.
        s.on("/feed/dynamic/flist", r -> {
            BackendServer.User u = signedIn(r);
            int page = Math.max(1, r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page")));
            boolean recommended = "1".equals(r.get("type"));
            List<Post> all = new ArrayList<>();
            synchronized (posts) {
                for (Post p : posts.values()) {
                    if (!recommended) {
                        all.add(0, p);
                    }
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            int from = (page - 1) * PAGE;
            for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
                list.add(json(s, all.get(i), u));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("islast", from + PAGE >= all.size() ? 1 : 0);
            return data;
        });

        s.on("/feed/dynamic/detail", r -> {
            Post p = find(posts, r);
            Map<String, Object> m = json(s, p, signedIn(r));
            List<Map<String, Object>> comments = new ArrayList<>();
            synchronized (p.comments) {
                for (Map<String, Object> c : p.comments) {
                    Map<String, Object> shown = new LinkedHashMap<>(c);
                    shown.put("ctime", ago((Long) c.get("ctime")));
                    comments.add(shown);
                }
            }
            m.put("comments", comments);
            return m;
        });

        // A user's own posts, newest first.
        s.on("/feed/dynamic/fuserlist", r -> {
            BackendServer.User u = signedIn(r);
            long tuid = Long.parseLong(r.get("tuid"));
            return page(s, u, r, select(posts, p -> p.uid == tuid, false));
        });

        s.on("/feed/topic/getAllList", r -> {
            signedIn(r);
            int page = Math.max(1, r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page")));
            List<Map<String, Object>> list = new ArrayList<>();
            List<Topic> all = new ArrayList<>(topics.values());
            for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
                list.add(topicJson(posts, all.get(i)));
            }
            return list;
        });

        // A topic's posts: type 1 (hot) by likes, then newest; type 2 (new) newest first.
        s.on("/feed/topic/dynamicList", r -> {
            BackendServer.User u = signedIn(r);
            long topicId = Long.parseLong(r.get("topicId"));
            return page(s, u, r, select(posts, p -> p.topicId == topicId, "1".equals(r.get("type"))));
        });

        s.on("/v1-1/im/msg_trans", r -> {
            signedIn(r);
            BackendServer.User target = s.users.get(Long.parseLong(r.get("target_uid")));
            String lang = target == null ? "" : Profile.info(s, target.uid).lang;
            boolean toChinese = lang.startsWith("zh");
            String out = r.get("input");
            for (String[] pair : GLOSSARY) {
                out = toChinese ? out.replaceAll("(?i)" + java.util.regex.Pattern.quote(pair[0]), pair[1])
                        : out.replace(pair[1], pair[0]);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("output", out);
            return data;
        });

        s.on("/feed/social/zan", r -> {
            BackendServer.User u = signedIn(r);
            Post p = find(posts, r);
            if (p.uid == u.uid) {
                throw new BackendServer.Failure(0, "You can't like your own post");
            }
            if (!p.likes.add(u.uid)) {
                throw new BackendServer.Failure(0, "Already liked");
            }
            return null;
        });

        s.on("/feed/social/unzan", r -> {
            BackendServer.User u = signedIn(r);
            if (!find(posts, r).likes.remove(u.uid)) {
                throw new BackendServer.Failure(0, "Not liked");
            }
            return null;
        });

        s.on("/feed/dynamic/delete", r -> {
            BackendServer.User u = signedIn(r);
            Post p = find(posts, r);
            if (p.uid != u.uid) {
                throw new BackendServer.Failure(0, "Only the author can delete a post");
            }
            synchronized (posts) {
                posts.remove(p.id);
            }
            return null;
        });
    }

    /** The posts that match, newest first; with hot, the most liked first. */
    static List<Post> select(Map<Long, Post> posts, java.util.function.Predicate<Post> which, boolean hot) {
        List<Post> all = new ArrayList<>();
        synchronized (posts) {
            for (Post p : posts.values()) {
                if (which.test(p)) {
                    all.add(0, p);
                }
            }
        }
        if (hot) {
            all.sort((a, b) -> b.likes.size() - a.likes.size());
        }
        return all;
    }

    /** The request's page of posts as the list beans read it: "list" and "islast". */
    static Map<String, Object> page(BackendServer s, BackendServer.User u, BackendServer.Request r, List<Post> all) {
        int page = Math.max(1, r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            list.add(json(s, all.get(i), u));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("islast", page * PAGE >= all.size() ? 1 : 0);
        return data;
    }

    /** The topic as the beans read it; userCount is how many users posted in it. */
    static Map<String, Object> topicJson(Map<Long, Post> posts, Topic t) {
        Set<Long> authors = new HashSet<>();
        for (Post p : select(posts, p -> p.topicId == t.id, false)) {
            authors.add(p.uid);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(t.id));
        m.put("title", t.title);
        m.put("content", t.desc);
        m.put("desc", t.desc);
        m.put("img", "");
        m.put("userCount", String.valueOf(authors.size()));
        return m;
    }

    /** A message sent about a post (its "dynamic_id") is a comment on it. */
    static void comment(BackendServer s, BackendServer.User u, BackendServer.Request r) {
        Map<Long, Post> posts = s.state("posts", LinkedHashMap::new);
        add(find(posts, r), u, "comment", "content", r.get("content"));
    }

    /** A gift sent on a post is kept as a comment of type "gift"; giftnum counts them. */
    static void gift(Post p, BackendServer.User u, Gifts.Gift g, String num) {
        add(p, u, "gift", "giftid", String.valueOf(g.id), "giftname", g.name, "giftnum", num);
    }

    /** Adds to the post a comment of the type by u, now, with the ("key", value) pairs given. */
    private static void add(Post p, BackendServer.User u, String type, String... more) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("type", type);
        c.put("uid", String.valueOf(u.uid));
        c.put("uname", u.nickname);
        c.put("appface", u.appface);
        c.put("sex", u.sex);
        for (int i = 0; i + 1 < more.length; i += 2) {
            c.put(more[i], more[i + 1]);
        }
        c.put("ctime", System.currentTimeMillis() / 1000);
        synchronized (p.comments) {
            p.comments.add(c);
        }
    }

    /** A comment's time (epoch seconds) as the text the post's rows show: how long ago. */
    static String ago(long seconds) {
        long passed = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
        if (passed < 60) {
            return "Just now";
        }
        if (passed < 3600) {
            return passed / 60 + " min ago";
        }
        return passed < 86400 ? passed / 3600 + " h ago" : passed / 86400 + " d ago";
    }

    /** What a profile shows of the user's posts: isfeed (has any) and feedNum. */
    static void feedInfo(BackendServer s, com.google.gson.JsonObject d, long uid) {
        int n = select(s.state("posts", LinkedHashMap::new), p -> p.uid == uid, false).size();
        d.addProperty("isfeed", n > 0 ? 1 : 0);
        d.addProperty("feedNum", n);
    }

    static BackendServer.User signedIn(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure(-1, "Please log in");
        }
        return r.user;
    }

    static Post find(Map<Long, Post> posts, BackendServer.Request r) {
        Post p;
        try {
            p = posts.get(Long.parseLong(r.get("dynamic_id")));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            throw new BackendServer.Failure(0, "The post was deleted");
        }
        return p;
    }

    /** The post as the app's Dynamic bean reads it, seen by viewer. */
    static Map<String, Object> json(BackendServer s, Post p, BackendServer.User viewer) {
        BackendServer.User author = s.users.get(p.uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dynamic_id", String.valueOf(p.id));
        m.put("uid", String.valueOf(p.uid));
        m.put("uname", author == null ? "" : author.nickname);
        m.put("appface", author == null ? "" : author.appface);
        m.put("sex", author == null ? 0 : author.sex);
        m.put("content", p.content);
        m.put("type", p.type);
        m.put("time", String.valueOf(p.time));
        m.put("visible", p.visible);
        m.put("zannum", p.likes.size());
        m.put("zanflg", viewer != null && p.likes.contains(viewer.uid) ? 1 : 0);
        m.put("gold", p.gold);
        m.put("commentnum", p.comments.size());
        int gifts = 0;
        synchronized (p.comments) {
            for (Map<String, Object> c : p.comments) {
                gifts += "gift".equals(c.get("type")) ? 1 : 0;
            }
        }
        m.put("giftnum", gifts);
        // The author's open live or party room, which a tap on the post opens (0: none).
        synchronized (Live.rooms(s)) {
            for (Live.Room room : Live.rooms(s).values()) {
                if (room.ownerId == p.uid && room.state == 1) {
                    m.put("roomId", Integer.parseInt(room.roomId));
                }
            }
        }
        Topic topic = p.topicId == 0 ? null : s.<Map<Long, Topic>>state("topics", LinkedHashMap::new).get(p.topicId);
        if (topic != null) {
            m.put("topic", topicJson(s.state("posts", LinkedHashMap::new), topic));
        }
        m.put("iszan", viewer != null && p.likes.contains(viewer.uid));
        List<Map<String, Object>> imgs = new ArrayList<>();
        if ("pic".equals(p.type) && !p.imgs.isEmpty()) {
            for (String url : p.imgs.split("\\|")) {
                Map<String, Object> img = new LinkedHashMap<>();
                img.put("url", url);
                imgs.add(img);
            }
        }
        m.put("imgs", imgs);
        if (!p.video.isEmpty()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("url", p.video);
            m.put("video", v);
        }
        return m;
    }
}
