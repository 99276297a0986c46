/*
 * Stand-in for the app's own backend (its real server can't be had here): a small HTTP server on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver, with in-memory state. Each endpoint the app
 * calls is one handler that computes its answer from the request and the state, in the envelope
 * the app reads ({"result":1,"msg":"","data":...}; result 1 = success; the party protocol's paths
 * in codeEnvelope name it "code"). Used by the tests and the
 * start runner only; the app finds it through its "api_base_url" setting.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class BackendServer {
    /** One endpoint: computes the answer from the request and the server's state. */
    public interface Handler {
        Object handle(Request request);
    }

    /** A decoded call: its path, its form or query parameters and the signed-in user, if any. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final User user;
        /** The raw body and its type (uploads: multipart/form-data). */
        public final byte[] body;
        public final String contentType;

        Request(String path, Map<String, String> params, User user, byte[] body, String contentType) {
            this.path = path;
            this.params = params;
            this.user = user;
            this.body = body;
            this.contentType = contentType;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** An account as the server keeps it. */
    public static class User {
        public long uid;
        public String token;
        public String nickname = "";
        public int sex;
        public String appface = "";
        public String birthday = "";
        public String phone = "";
        public String email = "";
        public String password = "";
        public String deviceId = "";
        public String loginType = "";
        public boolean profileDone;
        public final List<Integer> skills = new ArrayList<>();
        /** The user's level (1, 2, 3; 0 = none) and its level_expired flag. */
        public int level;
        public int levelExpired;
        /** The account's type: a caller (1) unless the server's operator makes it a host (2). */
        public int userType = 1;
    }

    /** A handler's answer that is a file (a web page, a gift's animation, a picture) instead of JSON. */
    public static final class File {
        final String type;
        final byte[] body;

        public File(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        /** A plain web page with a title and one paragraph. */
        public static File page(String title, String text) {
            return new File("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }

        /** The plain placeholder picture (one solid shape) for the pictures the server names. */
        public static File picture() {
            try (InputStream in = BackendServer.class.getResourceAsStream("placeholder.png")) {
                return new File("image/png", in.readAllBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Thrown by a handler to answer with another result code. */
    public static class Failure extends RuntimeException {
        final int result;
        /** What the answer's "data" carries with the failure, or null. */
        JsonElement data;

        public Failure(int result, String msg) {
            super(msg);
            this.result = result;
        }

        public Failure(int result, String msg, JsonElement data) {
            this(result, msg);
            this.data = data;
        }
    }

    private static final Gson GSON = new Gson();

    public final Map<Long, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** Verification codes sent, by phone number or email address. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Paths answered in the party protocol's envelope, whose success code is named "code". */
    public final java.util.Set<String> codeEnvelope = ConcurrentHashMap.newKeySet();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Servers of their own under a path prefix (the sticker SDK's servers: Stickers). */
    private final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new HashMap<>();
    private long nextUid = 100001;
    private HttpServer server;

    public BackendServer() {
        Accounts.register(this);
        Im.register(this);
        Calls.register(this);
        Pay.register(this);
        Live.register(this);
        Main.register(this);
        Posts.register(this);
        Profile.register(this);
        Gifts.register(this);
        Stickers.register(this);
    }

    public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        contexts.put(prefix, handler);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** An area's piece of state, made on first use (e.g. the follows, the rooms, the wallets). */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, Supplier<T> create) {
        return (T) state.computeIfAbsent(name, k -> create.get());
    }

    /** Starts on a free loopback port. */
    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        contexts.forEach(server::createContext);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized User newUser() {
        User u = new User();
        u.uid = nextUid++;
        u.token = Long.toHexString(Double.doubleToLongBits(Math.random())) + u.uid;
        users.put(u.uid, u);
        tokens.put(u.token, u);
        return u;
    }

    public User findUser(String field, String value) {
        for (User u : users.values()) {
            String v = "phone".equals(field) ? u.phone : "email".equals(field) ? u.email : u.deviceId;
            if (!value.isEmpty() && value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    private User caller(Map<String, String> params, HttpExchange ex) {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            token = ex.getRequestHeaders().getFirst("token");
        }
        User u = token == null ? null : tokens.get(token);
        return u;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        calls.add(path);
        Handler h = handlers.get(path);
        JsonObject answer = new JsonObject();
        File file = null;
        String code = codeEnvelope.contains(path) ? "code" : "result";
        int status = 200;
        if (h == null) {
            status = 404;
            answer.addProperty(code, 0);
            answer.addProperty("msg", "no such endpoint: " + path);
        } else {
            try {
                Object data = h.handle(new Request(path, params, caller(params, ex), body, type));
                if (data instanceof File) {
                    file = (File) data;
                }
                answer.addProperty(code, 1);
                answer.addProperty("msg", "");
                if (data != null && file == null) {
                    JsonElement json = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
                    answer.add("data", json);
                }
            } catch (Failure f) {
                answer.addProperty(code, f.result);
                answer.addProperty("msg", f.getMessage());
                if (f.data != null) {
                    answer.add("data", f.data);
                }
            }
        }
        byte[] out = file != null ? file.body : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? file.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
