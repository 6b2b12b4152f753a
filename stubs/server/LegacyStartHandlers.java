// Server stand-in for the app's backend: the older API's actions of the start, login, password, topics of interest, the basic-info form and the area pickers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;

/**
 * The older start (install report 16), login (SMS code 10, code login 1002, password login 1001, third-party
 * login 1003, device binding 1006), setting a password (1004), topics of interest (4006 labels, 1021 save),
 * the basic-info form (8030 read, 8031 save, 8032 user info, 13 sport labels) and the area pickers (15).
 * Passwords travel RSA-encrypted (RSA/ECB/PKCS1Padding, Base64) with this server's public key, which the app
 * takes as {@code RSATools.publicKey}; the server decrypts them with its private key.
 */
public final class LegacyStartHandlers {
    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KEYS = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private LegacyStartHandlers() {
    }

    /** The server's public key as the app takes it: X.509, Base64. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // WelcomeActivity: the install report, kept.
        s.on(a + "16", false, r -> {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"deviceid", "channel_no", "version"})
                row.addProperty(k, r.str(k, ""));
            row.addProperty("time", Catalog.now());
            st.add("installs", row);
            return null;
        });

        // LoginActivity: an SMS code for the phone (printed on the console).
        s.on(a + "10", false, r -> {
            String phone = phone(r);
            String code;
            do // a new code never repeats the last one, so the old code is refused
                code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
            while (code.equals(st.lastCode(phone)));
            st.issueCode(phone, code);
            System.out.println("[server] sms code for " + phone + ": " + code);
            JsonObject all = Api.ok(null);
            all.addProperty("msg", "验证码已发送");
            return Api.json(all);
        });

        // LoginActivity: code login. A known phone logs in; a new phone is registered and answered with a
        // code other than "0" carrying the login, which sends the app to set a password.
        s.on(a + "1002", false, r -> {
            String phone = phone(r);
            if (!st.useCode(phone, r.require("code", "请输入手机验证码")))
                throw Api.fail("验证码错误");
            JsonObject user = st.find("users", "mobile", phone);
            if (user != null)
                return login(st, user);
            JsonObject all = Api.error("2", "请设置登录密码");
            all.add("data", login(st, AccountHandlers.newUser(st, phone)));
            return Api.json(all);
        });

        // LoginActivity: password login, the password RSA-encrypted.
        s.on(a + "1001", false, r -> {
            String phone = phone(r);
            String pwd = decrypt(r.require("password", "请输入密码"));
            JsonObject user = st.find("users", "mobile", phone);
            if (user == null || pwd == null || Store.text(user, "password").isEmpty()
                    || !pwd.equals(Store.text(user, "password")))
                throw Api.fail("账号或密码错误");
            return login(st, user);
        });

        // LoginActivity: WeChat (threetype 50, the code handed back) or QQ (51, the openid). A bound one logs
        // in; an unbound one answers its id as sns_id to bind a phone.
        s.on(a + "1003", false, r -> {
            String type = r.require("threetype", "登录方式错误"), id = r.require("threeid", "授权失败");
            String field = "50".equals(type) ? "openid" : "51".equals(type) ? "qqOpenid" : null;
            if (field == null)
                throw Api.fail("登录方式错误");
            JsonObject user = st.find("users", field, id);
            if (user != null)
                return login(st, user);
            JsonObject all = Api.error("3", "请绑定手机号");
            JsonObject data = new JsonObject();
            data.addProperty("sns_id", id);
            all.add("data", data);
            return Api.json(all);
        });

        // LoginActivity after each login: the push binding, kept on the user.
        s.on(a + "1006", true, r -> {
            JsonObject client = new JsonObject();
            for (String k : new String[]{"version", "device_type", "role", "channel_id"})
                client.addProperty(k, r.str(k, ""));
            r.user.add("client", client);
            return null;
        });

        // SetNewPwdActivity: the logged-in user's new password, RSA-encrypted.
        s.on(a + "1004", true, r -> {
            String pwd = decrypt(r.require("password", "请输入密码"));
            if (pwd == null)
                throw Api.fail("密码解析失败");
            if (pwd.length() < 6 || pwd.length() > 15)
                throw Api.fail("请输入6-15位密码");
            r.user.addProperty("password", pwd);
            JsonObject all = Api.ok(null);
            all.addProperty("msg", "密码设置成功");
            return Api.json(all);
        });

        // FocusTopicActivity, LabelActivity: every label (allTag) and the user's own (myTag).
        s.on(a + "4006", true, r -> {
            List<String> mine = List.of(Store.text(r.user, "tags").split(","));
            JsonObject o = new JsonObject();
            o.add("allTag", labels(st.rows("labels")));
            o.add("myTag", labels(st.where("labels", l -> mine.contains(Store.text(l, "value")))));
            return o;
        });

        // FocusTopicActivity: saves up to 3 labels (their values, comma-separated) as the user's.
        s.on(a + "1021", true, r -> {
            List<String> names = new ArrayList<>(), values = new ArrayList<>();
            for (String v : r.require("tags", "请选择话题标签").split(",")) {
                JsonObject label = st.find("labels", "value", v.trim());
                if (label == null)
                    throw Api.fail("标签不存在");
                if (!values.contains(v.trim())) {
                    values.add(v.trim());
                    names.add(Store.text(label, "name"));
                }
            }
            if (values.size() > 3)
                throw Api.fail("最多可选择3个话题标签");
            r.user.addProperty("tags", String.join(",", values));
            r.user.addProperty("tags_name", String.join(",", names));
            JsonObject all = Api.ok(null);
            all.addProperty("msg", "保存成功");
            return Api.json(all);
        });

        // BasicInfoActivity, JobActivity, SportActivity, LiveCommentFragment: the user's basic info (all text).
        s.on(a + "8030", true, r -> basicInfo(r.base(), r.user));

        // BasicInfoActivity: saves the form.
        s.on(a + "8031", true, r -> {
            JsonObject u = r.user;
            String name = r.require("username", "请输入姓名");
            if (!r.blank("sex") && !r.str("sex").matches("[12]"))
                throw Api.fail("性别有误");
            u.addProperty("realname", name);
            put(u, "sex", r, "sex");
            put(u, "birthday", r, "birth");
            for (String k : new String[]{"zfg_headimg", "gyh_headimg", "job", "job_type", "sports", "sports_val",
                    "sports_text", "habit", "habit_val", "issmoke", "isdrink", "ismed", "shape", "region", "region_code"})
                put(u, k, r, k);
            for (String k : new String[]{"height", "weight"}) {
                if (r.blank(k))
                    continue;
                double v;
                try {
                    v = Double.parseDouble(r.str(k).trim());
                } catch (NumberFormatException e) {
                    throw Api.fail("height".equals(k) ? "身高有误" : "体重有误");
                }
                if (v <= 0 || v > ("height".equals(k) ? 250 : 300))
                    throw Api.fail("height".equals(k) ? "身高有误" : "体重有误");
                u.addProperty(k, v);
            }
            JsonObject all = Api.ok(null);
            all.addProperty("msg", "保存成功");
            return Api.json(all);
        });

        // SetActivity (PwdResponse), RecommendFragment, LessonFragment (UserInfoResponse): the user's info.
        s.on(a + "8032", true, r -> {
            JsonObject u = r.user, o = new JsonObject();
            o.addProperty("ec_uid", Store.text(u, "ecsUserId"));
            o.addProperty("gyh_uid", Store.text(u, "uid"));
            o.addProperty("username", Store.text(u, "mobile"));
            o.addProperty("realname", Store.text(u, "realname"));
            o.addProperty("sex", Store.text(u, "sex"));
            o.addProperty("img", Store.text(u, "img"));
            o.addProperty("birthday", Store.text(u, "birthday"));
            o.addProperty("height", number(u, "height"));
            o.addProperty("weight", number(u, "weight"));
            o.addProperty("tags", Store.text(u, "tags"));
            o.addProperty("tags_name", Store.text(u, "tags_name"));
            o.addProperty("serve_vip", flag(u, "serve_vip"));
            o.addProperty("course_vip", flag(u, "course_vip"));
            o.addProperty("status", "1");
            o.addProperty("zfg_headimg", Store.text(u, "zfg_headimg"));
            o.addProperty("is_pwd", Store.text(u, "password").isEmpty() ? "0" : "1");
            return o;
        });

        // SportActivity: the labels of a type (2: ways of sport), as DataListResponse.
        s.on(a + "13", false, r -> {
            String type = r.str("type", "");
            JsonArray list = new JsonArray();
            for (JsonObject l : st.where("basicLabels", l -> type.isEmpty() || type.equals(Store.text(l, "type"))))
                list.add(Catalog.strings(l, "value", "name", "des"));
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });


        // SelectAreaActivity (level 1), SelectArea2Activity / SelectArea3Activity (the children of code):
        // GetCityResponse rows; sl "1" marks a row without children.
        s.on(a + "15", false, r -> {
            String parent = r.intParam("level", 1) <= 1 ? "" : r.require("code", "请选择地区");
            JsonArray rows = new JsonArray();
            for (JsonObject area : st.where("areas", x -> parent.equals(Store.text(x, "parent")))) {
                String code = Store.text(area, "code");
                JsonObject o = Catalog.strings(area, "name", "code", "fullname");
                o.addProperty("sl", st.where("areas", x -> code.equals(Store.text(x, "parent"))).isEmpty() ? "1" : "0");
                o.addProperty("seftid", code);
                rows.add(o);
            }
            return rows;
        });
    }

    /** The BasicInfoResponse of the user: every value as text, the names of the chosen codes beside them. */
    private static JsonObject basicInfo(String base, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", Store.text(u, "realname"));
        o.addProperty("mobile", Store.text(u, "mobile"));
        o.addProperty("sex", Store.text(u, "sex"));
        o.addProperty("birth", Store.text(u, "birthday"));
        o.addProperty("height", number(u, "height"));
        o.addProperty("weight", number(u, "weight"));
        for (String k : new String[]{"job", "job_type", "shape", "sports", "sports_val", "sports_text", "habit",
                "habit_val", "issmoke", "isdrink", "ismed", "region", "region_code", "tags", "tags_name",
                "zfg_headimg", "gyh_headimg"})
            o.addProperty(k, Store.text(u, k));
        o.addProperty("job_val", name(JOBS, Store.text(u, "job_type")));
        o.addProperty("shape_val", name(SHAPES, Store.text(u, "shape")));
        o.addProperty("zfg_headimg_url", fileUrl(base, Store.text(u, "zfg_headimg")));
        o.addProperty("gyh_headimg_url", fileUrl(base, Store.text(u, "gyh_headimg")));
        o.addProperty("cs_mobile", "400-000-0000");
        return o;
    }

    /** An uploaded picture's address: a full URL as it is, a stored file's name under /files/. */
    private static String fileUrl(String base, String head) {
        return head.isEmpty() || head.startsWith("http") ? head : base + "/files/" + head;
    }

    /** The names of the codes of SelectJobStatusDialog and SelectHabitusDialog ("1" first). */
    private static final String[] JOBS = {"重体力", "中体力", "轻体力"};
    private static final String[] SHAPES = {"偏瘦", "标准", "偏胖", "肥胖"};

    private static String name(String[] names, String code) {
        try {
            return names[Integer.parseInt(code) - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void put(JsonObject u, String field, Req r, String param) {
        if (r.str(param) != null)
            u.addProperty(field, r.str(param).trim());
    }

    /** A number field as text without a trailing ".0" ("" when missing). */
    private static String number(JsonObject u, String field) {
        String t = Store.text(u, field);
        return t.endsWith(".0") ? t.substring(0, t.length() - 2) : t;
    }

    private static String flag(JsonObject u, String field) {
        return "1".equals(Store.text(u, field)) ? "1" : "0";
    }

    private static JsonArray labels(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject l : rows)
            a.add(Catalog.strings(l, "id", "name", "value"));
        return a;
    }

    /** The RSA-encrypted text as sent, decrypted; null when it is not this server's ciphertext. */
    static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String phone(Req r) {
        String phone = r.require("phone", "请输入手机号码");
        if (!phone.matches("1\\d{10}"))
            throw Api.fail("请输入有效的手机号码");
        return phone;
    }

    /** Counts the login, issues a token and answers the older LoginResponse fields. */
    private static JsonElement login(Store st, JsonObject user) {
        int times = user.has("loginTimes") ? user.get("loginTimes").getAsInt() + 1 : 1;
        user.addProperty("loginTimes", times);
        JsonObject o = new JsonObject();
        o.addProperty("userid", Store.text(user, "uid"));
        o.addProperty("gyh_uid", Store.text(user, "uid"));
        o.addProperty("token", st.login(Store.text(user, "uid")));
        o.addProperty("ec_uid", Store.text(user, "ecsUserId"));
        o.addProperty("role", Store.text(user, "role"));
        return o;
    }
}
