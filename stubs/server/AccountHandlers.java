// Server stand-in for the app's backend: start-up config (splash, version) and the account endpoints.
package server;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

/** Splash/advert rows, the version check, SMS, password, WeChat and one-tap login, password reset, user info,
 *  push binding, WeChat binding, logout and account deletion. */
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

        // LoginCodeAc / LoginCodeInputAc (the input screen takes exactly 4 digits), ThreeLoginActivity, ForgetAc / UpdatePwdAc.
        s.on(m + "passport/login/smscode/send", false, r -> sendCode(st, mobile(r)));
        s.on(m + "passport/register/smscode/send", false, r -> sendCode(st, mobile(r)));
        s.on(m + "passport/find/smscode/send", false, r -> {
            String mobile = mobile(r);
            if (st.find("users", "mobile", mobile) == null)
                throw Api.fail("该手机号未注册");
            return sendCode(st, mobile);
        });

        // ForgetAc / UpdatePwdAc: a new password for the mobile, on its code.
        s.on(m + "passport/find/password", false, r -> {
            String mobile = mobile(r);
            JsonObject user = st.find("users", "mobile", mobile);
            checkCode(st, mobile, r);
            String pwd = r.require("password", "请输入新密码");
            if (user == null)
                throw Api.fail("该手机号未注册");
            if (pwd.length() < 6 || pwd.length() > 16)
                throw Api.fail("请输入6到16位的密码");
            user.addProperty("password", pwd);
            JsonObject all = Api.ok(null);
            all.addProperty("msg", "密码修改成功");
            return Api.json(all);
        });

        s.on(m + "passport/login/smscode", false, r -> {
            String mobile = mobile(r);
            checkCode(st, mobile, r);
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

        // LoginCodeAc / LoginPwdAc / LoginWayAc (WeChat result): a bound WeChat logs in; "-4" asks to bind a phone.
        s.on(m + "passport/wechat/app/login", false, r -> {
            JsonObject user = wechatUser(st, r);
            if (user == null)
                throw Api.fail("-4", "请绑定手机号");
            return login(st, user);
        });

        // ThreeLoginActivity: binds the WeChat to the mobile of the code (made on first use) and logs in.
        s.on(m + "passport/wechat/app/bind/login", false, r -> {
            String mobile = mobile(r);
            checkCode(st, mobile, r);
            JsonObject found = st.find("users", "mobile", mobile);
            if (found == null && wechatUser(st, r) != null)
                throw Api.fail("该微信已绑定其他账号");
            JsonObject user = found != null ? found : newUser(st, mobile);
            bindWechat(st, user, r);
            return login(st, user);
        });

        // AccountSetAc: binds or unbinds the logged-in user's WeChat.
        s.on(m + "passport/wechat/app/bind", true, r -> {
            bindWechat(st, r.user, r);
            return null;
        });
        s.on(m + "passport/wechat/app/unbind", true, r -> {
            if (!"1".equals(Store.text(r.user, "isBind")))
                throw Api.fail("未绑定微信");
            for (String k : new String[]{"openid", "unionid", "wxAccessToken"})
                r.user.remove(k);
            r.user.addProperty("isBind", 0);
            return null;
        });

        // LoginWayAc one-tap: a carrier token names the phone (rows oneTapTokens {loginToken, mobile});
        // the JVerification stand-in issues none, so these answer "failed" here.
        s.on(m + "passport/login/logintoken", false, r -> "+86" + oneTapMobile(st, r));
        s.on(m + "passport/login/mobile", false, r -> {
            String mobile = oneTapMobile(st, r);
            if (!mobile.equals(r.str("mobile", "")))
                throw Api.fail("一键登录认证失败");
            JsonObject user = st.find("users", "mobile", mobile);
            return login(st, user == null ? newUser(st, mobile) : user);
        });

        // AccountDelAc: keeps the request and deletes the user: its tokens answer -2, its password no longer logs in.
        s.on(m + "account-logout/apply", true, r -> {
            JsonObject row = new JsonObject();
            row.addProperty("uid", Store.text(r.user, "uid"));
            row.addProperty("mobile", Store.text(r.user, "mobile"));
            row.addProperty("reason", r.str("reason", ""));
            st.add("accountLogouts", row);
            JsonObject gone = r.user;
            st.remove("users", u -> u == gone);
            return null;
        });
    }

    private static JsonObject sendCode(Store st, String mobile) {
        String code;
        do // a new code never repeats the last one, so the old code is refused
            code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        while (code.equals(st.lastCode(mobile)));
        st.issueCode(mobile, code);
        System.out.println("[server] sms code for " + mobile + ": " + code);
        return null;
    }

    /** A wrong, used or replaced code is refused. */
    private static void checkCode(Store st, String mobile, Req r) {
        if (!st.useCode(mobile, r.require("smscode", "请输入验证码")))
            throw Api.fail("验证码错误");
    }

    /** The user bound to the openid (or the unionid) sent, or null. */
    private static JsonObject wechatUser(Store st, Req r) {
        JsonObject u = st.find("users", "openid", r.require("openid", "微信授权失败"));
        return u != null || r.blank("unionid") ? u : st.find("users", "unionid", r.str("unionid"));
    }

    private static void bindWechat(Store st, JsonObject user, Req r) {
        JsonObject other = wechatUser(st, r);
        if (other != null && other != user)
            throw Api.fail("该微信已绑定其他账号");
        if ("1".equals(Store.text(user, "isBind")) && other == null)
            throw Api.fail("该账号已绑定其他微信");
        user.addProperty("openid", r.str("openid"));
        user.addProperty("unionid", r.str("unionid", ""));
        user.addProperty("wxAccessToken", r.str("accessToken", ""));
        user.addProperty("isBind", 1);
    }

    private static String oneTapMobile(Store st, Req r) {
        JsonObject row = st.find("oneTapTokens", "loginToken", r.require("loginToken", "一键登录认证失败"));
        if (row == null)
            throw Api.fail("一键登录认证失败");
        return Store.text(row, "mobile");
    }

    private static String mobile(Req r) {
        String mobile = r.require("mobile", "请输入手机号码");
        if (!mobile.matches("\\d{11}"))
            throw Api.fail("请输入正确的手机号码");
        return mobile;
    }

    static JsonObject newUser(Store st, String mobile) {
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
