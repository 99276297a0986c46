package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The endpoints of posts, comments, topics. */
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
        final Set<Long> likes = new HashSet<>();
    }

    static final int PAGE = 10;

    static void register(final BackendServer s) {
        final Map<Long, Post> posts = s.state("posts", LinkedHashMap::new);
        final java.util.concurrent.atomic.AtomicLong nextId =
                s.state("posts.nextId", () -> new java.util.concurrent.atomic.AtomicLong(1000));

        s.on("/feed/dynamic/add", r -> {
            BackendServer.User u = signedIn(r);
            Post p = new Post();
            synchronized (posts) {
                p.id = nextId.incrementAndGet();
                p.uid = u.uid;
                p.type = r.get("type").isEmpty() ? "pic" : r.get("type");
                p.content = r.get("content");
                p.imgs = r.get("imgs");
                p.video = r.get("video");
                p.visible = r.get("visible").isEmpty() ? 0 : Integer.parseInt(r.get("visible"));
                p.time = System.currentTimeMillis() / 1000;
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

        s.on("/feed/dynamic/detail", r -> json(s, find(posts, r), signedIn(r)));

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
