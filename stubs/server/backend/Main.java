package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The endpoints of main screen, discover, match, H5, popups. */
final class Main {
    private Main() {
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
    }
}
