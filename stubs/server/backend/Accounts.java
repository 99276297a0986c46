package backend;

import com.google.gson.JsonObject;

import java.util.Random;

/** The endpoints of sign-in, registration and the start: accounts, sessions and codes. */
final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(final BackendServer s) {
        s.on("/passport/isFbLogin", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("isOpen", "1");
            data.addProperty("isPhoneFirst", "0");
            return data;
        });
        s.on("/passport/phone_code", r -> sendCode(s, required(r, "phone")));
        s.on("/passport/email_code_v2", r -> sendCode(s, required(r, "email")));
        s.on("/passport/area_code_list", r -> new int[] {1, 44, 62, 63, 66, 84, 86, 852, 886});
        s.on("/passport/login", r -> {
            BackendServer.User u = s.findUser("phone", required(r, "phone"));
            if (u == null || !u.password.equals(r.get("password"))) {
                throw new BackendServer.Failure(0, "wrong phone number or password");
            }
            return login(u, "phone");
        });
        s.on("/passport/phone_login", r -> {
            String phone = required(r, "phone");
            checkCode(s, phone, r.get("code"));
            BackendServer.User u = s.findUser("phone", phone);
            if (u == null) {
                u = s.newUser();
                u.phone = phone;
            }
            return login(u, "phone");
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
            return login(u, "phone");
        });
        s.on("/passport/email_login", r -> {
            BackendServer.User u = s.findUser("email", required(r, "email"));
            if (u == null || !u.password.equals(r.get("password"))) {
                throw new BackendServer.Failure(0, "wrong email or password");
            }
            return login(u, "email");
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
            return login(u, "email");
        });
        s.on("/passport/quick_reg", r -> {
            String device = required(r, "device_id");
            BackendServer.User u = s.findUser("device", device);
            if (u == null) {
                u = s.newUser();
                u.deviceId = device;
            }
            return login(u, "quick");
        });
        s.on("/passport/update", r -> {
            BackendServer.User u = signedIn(r);
            u.nickname = required(r, "nickname");
            u.sex = Integer.parseInt(required(r, "sex"));
            u.birthday = r.get("birthday");
            u.profileDone = true;
            return login(u, u.loginType);
        });
        s.on("/passport/updateV2", r -> {
            BackendServer.User u = signedIn(r);
            u.sex = Integer.parseInt(required(r, "sex"));
            u.profileDone = true;
            return login(u, u.loginType);
        });
        s.on("/check/finsih_userinfo", r -> {
            BackendServer.User u = signedIn(r);
            JsonObject data = new JsonObject();
            data.addProperty("unfinish", !u.profileDone ? 1 : u.skills.isEmpty() ? 2 : 0);
            data.addProperty("appface", u.appface);
            data.addProperty("nickname", u.nickname);
            return data;
        });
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

    private static JsonObject login(BackendServer.User u, String type) {
        u.loginType = type;
        JsonObject data = new JsonObject();
        data.addProperty("uid", u.uid);
        data.addProperty("token", u.token);
        data.addProperty("nickname", u.nickname);
        data.addProperty("appface", u.appface);
        data.addProperty("sex", u.sex);
        data.addProperty("user_type", 0);
        data.addProperty("appuser", u.phone.isEmpty() ? u.email : u.phone);
        data.addProperty("email", u.email);
        data.addProperty("bindphone", u.phone.isEmpty() ? 0 : 1);
        data.addProperty("unfinish", u.profileDone ? 0 : 1);
        return data;
    }
}
