package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The endpoints of sign-in, registration and the start: accounts, sessions and codes. State:
 * "accounts.google" / "accounts.facebook" (the provider's account id -> uid), "accounts.skills"
 * (skill id -> name, the labels /u/skill/cfg lists), "follows" (uid -> the uids that user follows).
 */
final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(final BackendServer s) {
        // The pages the login screen links to.
        s.on("/h5/guide/privacy", r -> BackendServer.File.page("Privacy Policy", "We keep the account you sign in"
                + " with (phone number or email, nickname, photo, sex, birthday), the people you follow and block,"
                + " and your settings, to run the service. In the settings you can hide your online state,"
                + " footprints and location, and delete your account."));
        s.on("/h5/guide/license", r -> BackendServer.File.page("User Agreement", "By signing in you agree to use"
                + " the service lawfully, to respect other users, and to post nothing that is illegal, abusive or"
                + " not yours to share. Accounts that break these terms may be suspended."));
        s.on("/passport/isFbLogin", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("isOpen", "1");
            data.addProperty("isPhoneFirst", "0");
            return data;
        });
        // Without a phone (account deletion) the code goes to the signed-in account's phone.
        s.on("/passport/phone_code", r -> sendCode(s,
                r.get("phone").isEmpty() && r.user != null ? r.user.phone : required(r, "phone")));
        s.on("/passport/email_code_v2", r -> sendCode(s, required(r, "email")));
        s.on("/passport/area_code_list", r -> new int[] {1, 44, 62, 63, 66, 84, 86, 852, 886});
        s.on("/passport/login", r -> {
            BackendServer.User u = s.findUser("phone", required(r, "phone"));
            if (u == null || !u.password.equals(r.get("password"))) {
                throw new BackendServer.Failure(0, "wrong phone number or password");
            }
            return login(s, u, "phone");
        });
        s.on("/passport/phone_login", r -> {
            String phone = required(r, "phone");
            checkCode(s, phone, r.get("code"));
            BackendServer.User u = s.findUser("phone", phone);
            if (u == null) {
                u = s.newUser();
                u.phone = phone;
            }
            return login(s, u, "phone");
        });
        s.on("/passport/reg", r -> {
            String phone = required(r, "phone");
            checkCode(s, phone, r.get("code"));
            if (s.findUser("phone", phone) != null) {
                throw new BackendServer.Failure(0, "this phone number is already registered");
            }
            BackendServer.User u = s.newUser();
            u.phone = phone;
            u.password = required(r, "password");
            return login(s, u, "phone");
        });
        s.on("/passport/email_login", r -> {
            BackendServer.User u = s.findUser("email", required(r, "email"));
            if (u == null || !u.password.equals(r.get("password"))) {
                throw new BackendServer.Failure(0, "wrong email or password");
            }
            return login(s, u, "email");
        });
        s.on("/passport/email_reg", r -> {
            String email = required(r, "email");
            checkCode(s, email, r.get("code"));
            if (s.findUser("email", email) != null) {
                throw new BackendServer.Failure(0, "this email is already registered");
            }
            BackendServer.User u = s.newUser();
            u.email = email;
            u.password = required(r, "password");
            return login(s, u, "email");
        });
        s.on("/passport/quick_reg", r -> {
            String device = required(r, "device_id");
            BackendServer.User u = s.findUser("device", device);
            if (u == null) {
                u = s.newUser();
                u.deviceId = device;
            }
            return login(s, u, "quick");
        });
        s.on("/passport/update", r -> {
            BackendServer.User u = signedIn(r);
            u.nickname = required(r, "nickname");
            u.sex = Integer.parseInt(required(r, "sex"));
            u.birthday = r.get("birthday");
            u.profileDone = true;
            return login(s, u, u.loginType);
        });
        s.on("/passport/updateV2", r -> {
            BackendServer.User u = signedIn(r);
            u.sex = Integer.parseInt(required(r, "sex"));
            u.profileDone = true;
            return login(s, u, u.loginType);
        });
        s.on("/check/finsih_userinfo", r -> {
            BackendServer.User u = signedIn(r);
            JsonObject data = new JsonObject();
            data.addProperty("unfinish", !u.profileDone ? 1 : u.skills.isEmpty() ? 2 : 0);
            data.addProperty("appface", u.appface);
            data.addProperty("nickname", u.nickname);
            return data;
        });
        s.on("/passport/google_login", r -> {
            BackendServer.User u = external(s, "accounts.google", required(r, "google_id"));
            if (u.email.isEmpty()) {
                u.email = r.get("email");
            }
            if (u.nickname.isEmpty()) {
                u.nickname = r.get("nickname");
            }
            if (u.appface.isEmpty()) {
                u.appface = r.get("appface");
            }
            return login(s, u, "google");
        });
        s.on("/passport/fb_login", r -> {
            required(r, "access_token");
            return login(s, external(s, "accounts.facebook", required(r, "fb_id")), "facebook");
        });
        s.on("/passport/reset_password", r -> {
            String phone = required(r, "phone");
            BackendServer.User u = s.findUser("phone", phone);
            if (u == null) {
                throw new BackendServer.Failure(0, "no account with this phone number");
            }
            checkCode(s, phone, r.get("code"));
            u.password = required(r, "password");
            return null;
        });
        s.on("/passport/reset_email_password", r -> {
            String email = required(r, "email");
            BackendServer.User u = s.findUser("email", email);
            if (u == null) {
                throw new BackendServer.Failure(0, "no account with this email");
            }
            checkCode(s, email, r.get("code"));
            u.password = required(r, "password");
            return null;
        });
        s.on("/passport/bind_phone", r -> {
            BackendServer.User u = signedIn(r);
            String phone = required(r, "phone");
            BackendServer.User owner = s.findUser("phone", phone);
            if (owner != null && owner != u) {
                throw new BackendServer.Failure(0, "this phone number is already registered");
            }
            checkCode(s, phone, r.get("code"));
            u.phone = phone;
            u.password = required(r, "password");
            return null;
        });
        s.on("/passport/bindEmail", r -> {
            BackendServer.User u = signedIn(r);
            String email = required(r, "email");
            BackendServer.User owner = s.findUser("email", email);
            if (owner != null && owner != u) {
                throw new BackendServer.Failure(0, "this email is already registered");
            }
            checkCode(s, email, r.get("code"));
            u.email = email;
            u.password = required(r, "password");
            return null;
        });
        s.on("/account/edit_password", r -> {
            BackendServer.User u = signedIn(r);
            if (!u.password.equals(r.get("old_password"))) {
                throw new BackendServer.Failure(0, "the old password is wrong");
            }
            String password = required(r, "new_password1");
            if (!password.equals(r.get("new_password2"))) {
                throw new BackendServer.Failure(0, "the new passwords differ");
            }
            u.password = password;
            return null;
        });
        s.on("/u/skill/cfg", r -> {
            signedIn(r);
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, String> e : skills(s).entrySet()) {
                JsonObject skill = new JsonObject();
                skill.addProperty("id", e.getKey());
                skill.addProperty("name", e.getValue());
                skill.addProperty("girl_name", e.getValue());
                list.add(skill);
            }
            return list;
        });
        s.on("/u/skill/set", r -> {
            BackendServer.User u = signedIn(r);
            List<Integer> chosen = new ArrayList<>();
            for (String id : required(r, "skills").split(",")) {
                int skill;
                try {
                    skill = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    skill = -1;
                }
                if (!skills(s).containsKey(skill)) {
                    throw new BackendServer.Failure(0, "unknown skill " + id);
                }
                chosen.add(skill);
            }
            synchronized (u.skills) {
                u.skills.clear();
                u.skills.addAll(chosen);
            }
            return null;
        });
        s.on("/v1-1/match/skill", r -> {
            BackendServer.User me = signedIn(r);
            List<BackendServer.User> matches = new ArrayList<>();
            for (BackendServer.User u : s.users.values()) {
                if (u != me && u.profileDone && u.sex != me.sex && shared(u, me) > 0) {
                    matches.add(u);
                }
            }
            // Most skills in common first.
            matches.sort(Comparator.comparingInt((BackendServer.User u) -> -shared(u, me))
                    .thenComparingLong(u -> u.uid));
            JsonArray list = new JsonArray();
            for (BackendServer.User u : matches) {
                JsonObject bean = new JsonObject();
                bean.addProperty("uid", u.uid);
                bean.addProperty("nickname", u.nickname);
                bean.addProperty("appface", u.appface);
                bean.addProperty("age", age(u.birthday));
                list.add(bean);
            }
            return list;
        });
        s.on("/live/fans/batchFollow", r -> {
            BackendServer.User me = signedIn(r);
            Map<Long, Set<Long>> follows = s.state("follows", HashMap::new);
            synchronized (follows) {
                Set<Long> mine = follows.computeIfAbsent(me.uid, k -> new LinkedHashSet<>());
                for (String id : required(r, "uids").split(",")) {
                    long uid;
                    try {
                        uid = Long.parseLong(id.trim());
                    } catch (NumberFormatException e) {
                        uid = 0;
                    }
                    if (uid == me.uid || !s.users.containsKey(uid)) {
                        throw new BackendServer.Failure(0, "no such user: " + id);
                    }
                    mine.add(uid);
                }
            }
            return null;
        });
    }

    /** The account linked to a provider's account id; a first sign-in creates it. */
    private static synchronized BackendServer.User external(BackendServer s, String provider, String id) {
        Map<String, Long> links = s.state(provider, HashMap::new);
        BackendServer.User u = links.containsKey(id) ? s.users.get(links.get(id)) : null;
        if (u == null) {
            u = s.newUser();
            links.put(id, u.uid);
        }
        return u;
    }

    /** The skill labels users pick from: id -> name. */
    static Map<Integer, String> skills(BackendServer s) {
        return s.state("accounts.skills", () -> {
            Map<Integer, String> m = new LinkedHashMap<>();
            m.put(1, "Chat");
            m.put(2, "Singing");
            m.put(3, "Gaming");
            m.put(4, "Dancing");
            m.put(5, "Travel");
            m.put(6, "Movies");
            return m;
        });
    }

    private static int shared(BackendServer.User a, BackendServer.User b) {
        int n = 0;
        for (Integer skill : a.skills) {
            if (b.skills.contains(skill)) {
                n++;
            }
        }
        return n;
    }

    /** Whole years since a "yyyy-MM-dd" birthday; 0 when there is none. */
    static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    static BackendServer.User signedIn(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure(-1, "please sign in");
        }
        return r.user;
    }

    static String required(BackendServer.Request r, String name) {
        String v = r.get(name).trim();
        if (v.isEmpty()) {
            throw new BackendServer.Failure(0, name + " is required");
        }
        return v;
    }

    private static Object sendCode(BackendServer s, String to) {
        s.codes.put(to, String.format("%06d", RANDOM.nextInt(1000000)));
        return null;
    }

    private static void checkCode(BackendServer s, String to, String code) {
        String sent = s.codes.get(to);
        if (sent == null || !sent.equals(code.trim())) {
            throw new BackendServer.Failure(0, "wrong verification code");
        }
        s.codes.remove(to);
    }

    private static JsonObject login(BackendServer s, BackendServer.User u, String type) {
        u.loginType = type;
        JsonObject data = new JsonObject();
        data.addProperty("uid", u.uid);
        data.addProperty("token", u.token);
        data.addProperty("nickname", u.nickname);
        data.addProperty("appface", u.appface);
        data.addProperty("sex", u.sex);
        data.addProperty("user_type", u.userType);
        data.addProperty("appuser", u.phone.isEmpty() ? u.email : u.phone);
        data.addProperty("email", u.email);
        data.addProperty("bindphone", u.phone.isEmpty() ? 0 : 1);
        data.addProperty("unfinish", u.profileDone ? 0 : 1);
        data.addProperty("level", u.level);
        data.addProperty("level_expired", u.levelExpired);
        // The VIP line the me tab shows; empty for a user who is not a VIP.
        data.addProperty("vip_show", Pay.vipShow(s, u.uid));
        data.addProperty("is_slide", 1);
        return data;
    }
}
