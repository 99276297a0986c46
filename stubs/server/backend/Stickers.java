/*
 * Stand-in for the sticker SDK's two servers (the store's token API "api/v1" and the provider's
 * GIF/collection/promotion API "private/v2"), which can't be had here. It answers under
 * /sticker/ on the backend stand-in, from its in-memory state: the catalog of packages (stickers
 * with their image files), the GIFs, each user's collection (by third key) and the promotions.
 * The app finds it through its "sticker_api_url" setting.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Serves sticker requests under /sticker/ from the in-memory state that of() keeps in the
 * BackendServer under "stickers"; register() seeds that state with two packages and two GIFs
 * before mounting serve. serve decodes the query, reads the body and builds a URL prefix from the
 * Host header, then, holding this object's lock, routes by path: files/ returns an 8x8
 * single-colour PNG coloured from the name's hash, api/v1/ goes to store, and private/v2/ goes to
 * provider only when an openid parameter is present, otherwise it answers 403. In store, /token
 * maps a fresh UUID to the openid, and every other path answers 401 unless access_token maps back
 * to that same openid, so a client must call /token first. provider keeps one collection per
 * third_key, pages GIFs whose text contains q, groups promotions by entrance, matches promotions
 * to posted codes and appends uploaded events.
 */
public final class Stickers {
    /** A package of the store's catalog; its stickers are (code, text) pairs. */
    public static class Pack {
        public final String guid;
        public final String name;
        public final String author;
        public final List<String[]> stickers = new ArrayList<>();

        Pack(String guid, String name, String author) {
            this.guid = guid;
            this.name = name;
            this.author = author;
        }
    }

    /** A promotion shown at an entrance ("innerEmojiTab"...), or for a sticker code. */
    public static class Promotion {
        public final String guid = UUID.randomUUID().toString();
        public String entrance;
        public String code;
        public String url;
        public int position = 1;
    }

    public final Map<String, Pack> catalog = new LinkedHashMap<>();
    public final List<String[]> gifs = new ArrayList<>();
    public final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<JsonElement> events = new ArrayList<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public String defaultLaunchPage = "";

    private static final Gson GSON = new Gson();

    private Stickers() {
    }

    static void register(BackendServer s) {
        Stickers st = of(s);
        st.addPackage("cats", "Cats", "Mia", "meow", "purr");
        st.addPackage("dogs", "Dogs", "Leo", "woof", "wag");
        st.gifs.add(new String[] {"g-hello", "hello wave", "200", "100"});
        st.gifs.add(new String[] {"g-dance", "dance party", "160", "160"});
        s.context("/sticker/", st::serve);
    }

    public static Stickers of(BackendServer s) {
        return s.state("stickers", Stickers::new);
    }

    public synchronized Pack addPackage(String guid, String name, String author, String... codes) {
        Pack p = new Pack(guid, name, author);
        for (String code : codes) {
            p.stickers.add(new String[] {code, code});
        }
        catalog.put(guid, p);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/sticker/";
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/sticker/files/")) {
                out = png(path.substring("/sticker/files/".length()));
                type = "image/png";
            } else if (path.startsWith("/sticker/api/v1/")) {
                out = GSON.toJson(store(path.substring("/sticker/api/v1".length()), q, host)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/sticker/private/v2/") && q.containsKey("openid")) {
                out = GSON.toJson(provider(path.substring("/sticker/private/v2".length()), q, body, host)).getBytes(StandardCharsets.UTF_8);
            } else {
                status = path.startsWith("/sticker/private/v2/") ? 403 : 404;
                out = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The store API: a token for the device's open id, then the catalog with that token. */
    private JsonObject store(String path, Map<String, String> q, String host) {
        JsonObject a = new JsonObject();
        String openId = q.getOrDefault("openid", "");
        if (path.equals("/token")) {
            if (openId.isEmpty() || !q.containsKey("appid")) {
                a.addProperty("error_code", 1);
                a.addProperty("message", "appid and openid are required");
                return a;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, openId);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            data.addProperty("expires_in", 7200);
            a.addProperty("error_code", 0);
            a.add("data", data);
            return a;
        }
        if (!openId.equals(tokens.get(q.getOrDefault("access_token", "")))) {
            a.addProperty("status", 401);
            a.addProperty("error_code", 401);
            a.addProperty("msg", "invalid access token");
            return a;
        }
        a.addProperty("status", 0);
        a.addProperty("error_code", 0);
        String[] part = path.substring(1).split("/");
        if (path.equals("/recommend")) {
            JsonObject recommend = new JsonObject();
            recommend.addProperty("type", "recommend");
            JsonArray packages = new JsonArray();
            for (Pack p : catalog.values()) {
                packages.add(pack(p, host, false));
            }
            recommend.add("packages", packages);
            a.add("data_list", GSON.toJsonTree(List.of(recommend)));
            a.addProperty("expires_in", 3600);
        } else if (path.equals("/store/setting")) {
            JsonObject data = new JsonObject();
            String newest = null;
            for (String guid : catalog.keySet()) {
                newest = guid;
            }
            data.addProperty("new_package_guid", newest);
            a.add("data", data);
        } else if (part.length == 2 && part[0].equals("package") && catalog.containsKey(part[1])) {
            a.add("data", pack(catalog.get(part[1]), host, true));
        } else if (part.length == 3 && part[0].equals("author")) {
            JsonArray list = new JsonArray();
            for (Pack p : catalog.values()) {
                if (("a-" + p.guid).equals(part[1])) {
                    list.add(pack(p, host, false));
                }
            }
            a.add("data_list", list);
        } else if (part.length == 2 && (part[0].equals("emoji") || part[0].equals("emojis"))) {
            JsonArray list = new JsonArray();
            for (String code : part[1].split(",")) {
                for (Pack p : catalog.values()) {
                    for (String[] s : p.stickers) {
                        if (s[0].equals(code)) {
                            list.add(sticker(p, s, host));
                        }
                    }
                }
            }
            if (part[0].equals("emoji") && list.size() > 0) {
                a.add("data", list.get(0));
            } else {
                a.add("data_list", list);
            }
        } else {
            a.addProperty("status", 404);
            a.addProperty("msg", "not found: " + path);
        }
        return a;
    }

    private JsonObject pack(Pack p, String host, boolean withStickers) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", p.guid);
        o.addProperty("name", p.name);
        o.addProperty("cover", host + "files/" + p.guid + ".png");
        o.addProperty("intro", p.stickers.size() + " stickers by " + p.author);
        JsonObject author = new JsonObject();
        author.addProperty("guid", "a-" + p.guid);
        author.addProperty("name", p.author);
        author.addProperty("description", p.author + " draws " + p.name);
        o.add("author", author);
        JsonArray emojis = new JsonArray();
        for (String[] s : withStickers ? p.stickers : List.<String[]>of()) {
            emojis.add(sticker(p, s, host));
        }
        o.add("emojis", emojis);
        return o;
    }

    private static JsonObject sticker(Pack p, String[] s, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", p.guid + "-" + s[0]);
        o.addProperty("code", s[0]);
        o.addProperty("text", s[1]);
        o.addProperty("main", host + "files/" + p.guid + "-" + s[0] + ".png");
        o.addProperty("thumb", host + "files/" + p.guid + "-" + s[0] + ".png");
        o.addProperty("package_id", p.guid);
        return o;
    }

    /** The provider API: GIFs, the collection of a third key, promotions, ads and events. */
    private JsonObject provider(String path, Map<String, String> q, String body, String host) {
        JsonObject a = new JsonObject();
        a.addProperty("status", 0);
        JsonArray list = new JsonArray();
        List<JsonObject> collection = collections.computeIfAbsent(q.getOrDefault("third_key", ""), k -> new ArrayList<>());
        switch (path) {
            case "/gifs/search/promotion":
            case "/gifs/trending/promotion": {
                String words = q.getOrDefault("q", "").toLowerCase();
                int size = Integer.parseInt(q.getOrDefault("size", "20"));
                int from = Math.max(Integer.parseInt(q.getOrDefault("p", "1")) - 1, 0) * size;
                List<String[]> found = new ArrayList<>();
                for (String[] g : gifs) {
                    if (g[1].contains(words)) {
                        found.add(g);
                    }
                }
                for (String[] g : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("image_type", 0);
                    o.addProperty("guid", g[0]);
                    o.addProperty("text", g[1]);
                    o.addProperty("main", host + "files/" + g[0] + ".gif.png");
                    o.addProperty("thumb", host + "files/" + g[0] + ".png");
                    o.addProperty("width", Integer.parseInt(g[2]));
                    o.addProperty("height", Integer.parseInt(g[3]));
                    o.addProperty("is_animated", 1);
                    list.add(o);
                }
                a.add("data_list", list);
                return a;
            }
            case "/user/collect/list":
                a.add("data", GSON.toJsonTree(collection));
                return a;
            case "/user/collect/add": {
                for (JsonObject item : collection) {
                    if (item.get("emoji_type").getAsString().equals(q.get("emoji_type"))
                            && item.get("emoji_data").getAsString().equals(q.get("emoji_data"))) {
                        a.addProperty("status", 2);
                        a.addProperty("msg", "already in the collection");
                        return a;
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("guid", UUID.randomUUID().toString());
                item.addProperty("emoji_type", q.getOrDefault("emoji_type", ""));
                item.addProperty("emoji_data", q.getOrDefault("emoji_data", ""));
                collection.add(0, item);
                a.add("data", item);
                return a;
            }
            case "/user/collect/remove":
                if (!collection.removeIf(i -> i.get("emoji_type").getAsString().equals(q.get("emoji_type"))
                        && i.get("emoji_data").getAsString().equals(q.get("emoji_data")))) {
                    a.addProperty("status", 3);
                    a.addProperty("msg", "not in the collection");
                }
                return a;
            case "/promotion/config": {
                Map<String, JsonArray> entrances = new LinkedHashMap<>();
                for (Promotion p : promotions) {
                    if (p.entrance != null) {
                        entrances.computeIfAbsent(p.entrance, k -> new JsonArray()).add(promotion(p, host));
                    }
                }
                JsonArray config = new JsonArray();
                entrances.forEach((name, items) -> {
                    JsonObject e = new JsonObject();
                    e.addProperty("entrance", name);
                    e.add("promotions", items);
                    e.add("promotion_info", items.get(0));
                    config.add(e);
                });
                JsonObject data = new JsonObject();
                data.add("entrance_config", config);
                data.addProperty("default_launch_page", defaultLaunchPage);
                a.add("data", data);
                return a;
            }
            case "/new/promotion/codes":
            case "/emoji/promotion/emo/codes":
                for (JsonElement c : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("codes")) {
                    String code = c.isJsonObject() ? c.getAsJsonObject().get("code").getAsString() : c.getAsString();
                    for (Promotion p : promotions) {
                        if (code.equals(p.code)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("code", code);
                            o.addProperty("type", 3);
                            o.add("promotion_info", promotion(p, host));
                            list.add(o);
                        }
                    }
                }
                a.add("data_list", list);
                return a;
            case "/ad/config":
                a.add("data_list", list);
                return a;
            case "/event/upload":
                JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events").forEach(events::add);
                return a;
            default:
                a.addProperty("status", 404);
                a.addProperty("msg", "not found: " + path);
                return a;
        }
    }

    private static JsonObject promotion(Promotion p, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", p.guid);
        o.addProperty("position", p.position);
        JsonObject open = new JsonObject();
        open.addProperty("promotion_type", "page");
        JsonObject page = new JsonObject();
        page.addProperty("promotion_url", p.url);
        open.add("promotion_page_info", page);
        o.add("promotion", open);
        JsonObject image = new JsonObject();
        image.addProperty("url", host + "files/" + p.guid + ".png");
        image.addProperty("width", 300);
        image.addProperty("height", 150);
        o.add("promotion_image_info", image);
        return o;
    }

    /** A small picture in a colour drawn from the file's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(name.hashCode() & 0xffffff);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
