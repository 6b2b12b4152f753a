// Server stand-in for the app's backend: start-up config (splash, version) and the account endpoints.
package server;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

/** Splash/advert rows, the version check, SMS and password login, user info, push binding, logout. */
final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/";

        // WelcomeAc: eventKey=appStart (splash) or advert (launch ad) → bare array.
        s.on(m + "advert/startup", false, r -> {
            String key = r.str("eventKey", "");
            return Api.array(st.where("adverts", a -> key.isEmpty() || key.equals(Store.text(a, "eventKey"))));
        });

        s.on(m + "app-version", false, r -> appVersion(st, r));

        // LoginCodeAc / LoginCodeInputAc: the input screen takes exactly 4 digits.
        s.on(m + "passport/login/smscode/send", false, r -> {
            String mobile = mobile(r);
            String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
            st.issueCode(mobile, code);
            System.out.println("[server] sms code for " + mobile + ": " + code);
            return null;
        });

        s.on(m + "passport/login/smscode", false, r -> {
            String mobile = mobile(r);
            String code = r.require("smscode", "请输入验证码");
            if (!st.useCode(mobile, code))
                throw Api.fail("验证码错误");
            JsonObject user = st.find("users", "mobile", mobile);
            if (user == null)
                user = newUser(st, mobile);
            return login(st, user);
        });

        // LoginPwdAc: mobile + password.
        s.on(m + "passport/login", false, r -> {
            String mobile = mobile(r);
            String pwd = r.require("password", "请输入密码");
            JsonObject user = st.find("users", "mobile", mobile);
            if (user == null || !pwd.equals(Store.text(user, "password")))
                throw Api.fail("手机号或密码错误");
            return login(st, user);
        });

        // HomeFragment2, MineFragment, AccountSetAc, DetailsInfoAc, AddMemberActivity: UserDataResponse.
        s.on(m + "userinfo", true, r -> userData(r.user));

        // After each login and from the push receiver: keeps the push binding on the user.
        s.on(m + "bind-client", true, r -> {
            JsonObject client = new JsonObject();
            for (String k : new String[]{"role", "registerId", "channelId", "deviceType", "messageType", "route", "version"})
                client.addProperty(k, r.str(k, ""));
            r.user.add("client", client);
            return null;
        });

        // SetAc / UpdatePwdAc: ends the token; an unknown or ended one answers -2, which the app expects here.
        s.on(m + "logout", true, r -> {
            st.endToken(r.token);
            return null;
        });
    }

    private static String mobile(Req r) {
        String mobile = r.require("mobile", "请输入手机号码");
        if (!mobile.matches("\\d{11}"))
            throw Api.fail("请输入正确的手机号码");
        return mobile;
    }

    private static JsonObject newUser(Store st, String mobile) {
        JsonObject u = new JsonObject();
        String uid = String.valueOf(st.nextId());
        u.addProperty("uid", uid);
        u.addProperty("ecsUserId", "ecs" + uid);
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("nickname", "用户" + mobile.substring(7));
        u.addProperty("realname", "");
        u.addProperty("gyhHeadimg", "");
        u.addProperty("img", "");
        u.addProperty("sex", "");
        u.addProperty("birthday", "");
        u.addProperty("region", "");
        u.addProperty("expect", "");
        u.addProperty("isfinish", "0");
        u.addProperty("role", "0");
        u.addProperty("loginTimes", 0);
        u.addProperty("isBind", 0);
        return st.add("users", u);
    }

    /** Counts the login, issues a token and answers the LoginResponse fields. */
    private static JsonObject login(Store st, JsonObject user) {
        int times = user.has("loginTimes") ? user.get("loginTimes").getAsInt() + 1 : 1;
        user.addProperty("loginTimes", times);
        JsonObject o = new JsonObject();
        o.addProperty("uid", Store.text(user, "uid"));
        o.addProperty("accessToken", st.login(Store.text(user, "uid")));
        o.addProperty("ecsUserId", Store.text(user, "ecsUserId"));
        o.addProperty("username", Store.text(user, "mobile"));
        o.addProperty("role", Store.text(user, "role"));
        o.addProperty("nickname", Store.text(user, "nickname"));
        o.addProperty("isfinish", "1".equals(Store.text(user, "isfinish")) ? 1 : 0);
        o.addProperty("loginTimes", times);
        return o;
    }

    /** The UserDataResponse fields (isfinish is text here: "0" means the profile is not set). */
    static JsonObject userData(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", Store.text(u, "mobile"));
        for (String k : new String[]{"realname", "nickname", "gyhHeadimg", "img", "sex", "birthday", "region", "expect", "isfinish"})
            o.addProperty(k, Store.text(u, k));
        o.addProperty("isBind", u.has("isBind") ? u.get("isBind").getAsInt() : 0);
        return o;
    }

    /**
     * The envelope with UpdateVersionResponse as data (AboutAc), plus, at the top level, the fields the
     * update library's parser reads (update, new_version, apk_file_url, update_log, constraint,
     * target_size). "Yes" only when the store's version is newer than the one the request names; the
     * data's version is then the store's, otherwise the caller's own (so AboutAc reports "latest").
     */
    private static Api.Raw appVersion(Store st, Req r) {
        JsonObject v = st.config("appVersion");
        String latest = Store.text(v, "version"), mine = r.str("version", "").trim();
        boolean newer = !mine.isEmpty() && !latest.isEmpty() && compare(latest, mine) > 0;
        JsonObject data = v.deepCopy();
        if (!newer)
            data.addProperty("version", mine);
        JsonObject all = Api.ok(data);
        all.addProperty("update", newer ? "Yes" : "No");
        all.addProperty("new_version", latest);
        all.addProperty("apk_file_url", Store.text(v, "url"));
        all.addProperty("update_log", Store.text(v, "updateLog"));
        all.addProperty("constraint", newer && "1".equals(Store.text(v, "mupdate")));
        all.addProperty("target_size", Store.text(v, "apksize"));
        return Api.json(all);
    }

    /** Compares dotted versions ("v1.2.10" > "1.2.9"); non-digits are ignored. */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q)
                return Long.compare(p, q);
        }
        return 0;
    }
}
