// Server stand-in for the app's backend: the body-fat scale's family members and their measurements.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * scaleMembers {id, uid, name, img, sex "1" male / "2" female, age, height cm, birth, createTime,
 * isdelete, isdefault "0" for the user's own member}; scaleData {id, uid, cid, createTime, and the
 * values of FatCountResponse}, one row a weighing.
 */
final class ScaleHandlers {
    /** The values a weighing keeps, as FatCountResponse names them. */
    static final String[] VALUES = {"weight", "bmi", "fatPercentage", "fatWeight", "muscleWeight", "waterPercentage",
            "waterWeight", "boneWeight", "proteinWeight", "visceralFatPercentage", "bmr", "bodyAge", "boneMuscleWeight",
            "fatFreeBodyWeight", "lbm", "sw", "score", "m_smm", "muscleControl", "fatControl", "weightControl", "goalWeight"};

    private ScaleHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        Catalog.resolveDays(st, "scaleData", "createTime", true);
        String m = "/member/api/member/scale/";

        // The user's members, the own one first (MemberManageListResponse data.data).
        s.on(m + "memberList", true, r -> Api.memberList(Catalog.list(st, "scaleMembers", mine(r),
                Catalog.byText("isdefault").thenComparing(Catalog.byNum("id")), x -> Catalog.strings(x, "id", "img", "name",
                        "age", "uid", "sex", "height", "birth", "createTime", "isdelete", "isdefault")), Api.Page.showCount(r)));

        // A new member; the user's first member is the own one (isdefault "0").
        s.on(m + "saveMember", true, r -> {
            JsonObject x = new JsonObject();
            x.addProperty("uid", r.uid());
            x.addProperty("isdelete", "0");
            x.addProperty("isdefault", st.where("scaleMembers", mine(r)).isEmpty() ? "0" : "1");
            x.addProperty("createTime", Catalog.now());
            fill(r, x);
            st.add("scaleMembers", x);
            return done("添加成功");
        });

        s.on(m + "updateMember", true, r -> {
            fill(r, member(st, r, r.str("cid")));
            return done("修改成功");
        });

        // The own member stays.
        s.on(m + "deleteMember", true, r -> {
            JsonObject x = member(st, r, r.str("cid"));
            if ("0".equals(Store.text(x, "isdefault")))
                throw Api.fail("不能删除本人");
            x.addProperty("isdelete", "1");
            return done("删除成功");
        });

        // A weighing worked out on the scale: its values (cid), or the VTrump scale's details as
        // URL-encoded JSON under TZCJSON (CID), or as JSON under datajson (cid).
        s.on(m + "saveZxw", true, r -> {
            String json = r.blank("TZCJSON") ? r.str("datajson") : URLDecoder.decode(r.str("TZCJSON"), StandardCharsets.UTF_8);
            boolean details = json != null && !json.isBlank();
            JsonObject in = details ? JsonParser.parseString(json).getAsJsonObject() : null;
            JsonObject row = weighing(st, r, r.blank("CID") ? r.str("cid") : r.str("CID"));
            for (String k : VALUES) {
                String v = details ? Store.text(in, k) : r.str(k, "");
                if (!v.isEmpty())
                    row.addProperty(k, Catalog.round1(Double.parseDouble(v)));
            }
            return save(st, row);
        });

        // The LifeSense scale sends weight (kg) and impedance (ohm): the composition is worked out here.
        s.on(m + "saveLx", true, r -> {
            JsonObject row = weighing(st, r, r.str("CID"));
            double kg = Double.parseDouble(r.str("WEIGHT", "0")), ohm = Double.parseDouble(r.str("RESISTANCE", "0"));
            double cm = Double.parseDouble(r.str("HEIGHT", "0")) * 100;
            boolean male = "1".equals(r.str("SEX"));
            int age = r.intParam("AGE", 30);
            if (kg > 0 && ohm > 0 && cm > 0) {
                double ffm = 0.36 * cm * cm / ohm + 0.162 * cm + 0.289 * kg - 0.134 * age + (male ? 4.83 : 0) - 6.83;
                ffm = Math.max(kg * 0.4, Math.min(kg * 0.97, ffm));
                double fat = kg - ffm, m2 = cm * cm / 10000;
                put(row, "weight", kg, "bmi", kg / m2, "fatPercentage", fat / kg * 100, "fatWeight", fat,
                        "fatFreeBodyWeight", ffm, "lbm", ffm, "waterWeight", ffm * 0.73, "waterPercentage", ffm * 0.73 / kg * 100,
                        "boneWeight", ffm * 0.05, "muscleWeight", ffm * 0.95, "boneMuscleWeight", ffm * 0.55,
                        "proteinWeight", ffm * 0.19, "bmr", 10 * kg + 6.25 * cm - 5 * age + (male ? 5 : -161),
                        "sw", 22 * m2, "visceralFatPercentage", Math.max(1, fat / kg * 100 / 2.5 - 2));
            } else if (kg > 0) {
                put(row, "weight", kg);
            }
            return save(st, row);
        });

        // The member's latest weighing with the ranges for its height and sex; none: no values.
        s.on(m + "findDzcData", true, r -> {
            JsonObject x = member(st, r, r.str("cid"));
            List<JsonObject> all = weighings(st, x);
            if (all.isEmpty())
                return new JsonObject();
            JsonObject last = all.get(all.size() - 1), o = Catalog.strings(last, "id", "createTime", "uid", "cid");
            for (String k : VALUES)
                if (last.has(k))
                    o.addProperty(k, String.valueOf(Catalog.round1(Catalog.num(last, k, 0))));
            boolean male = !"2".equals(Store.text(x, "sex"));
            double m2 = Math.pow(Catalog.num(x, "height", 170) / 100, 2), kg = Catalog.num(last, "weight", 0);
            o.addProperty("sw", String.valueOf(Catalog.round1(22 * m2)));
            double fatMin = male ? 10 : 20, fatMax = male ? 20 : 30;
            range(o, "bmi", 18.5, 24);
            range(o, "fatPercentage", fatMin, fatMax);
            range(o, "fatWeight", kg * fatMin / 100, kg * fatMax / 100);
            range(o, "muscleWeight", 18.5 * m2 * (male ? 0.75 : 0.65), 24 * m2 * (male ? 0.85 : 0.75));
            range(o, "boneMuscleWeight", 18.5 * m2 * (male ? 0.42 : 0.36), 24 * m2 * (male ? 0.5 : 0.42));
            range(o, "waterWeight", kg * (male ? 0.55 : 0.45), kg * (male ? 0.65 : 0.6));
            if (last.has("fatPercentage")) {
                double fat = Catalog.num(last, "fatPercentage", 0);
                o.addProperty("fatlevel2", fat < fatMin ? "较轻" : fat <= fatMax ? "正常" : fat <= fatMax + 5 ? "偏胖" : "肥胖");
            }
            return o;
        });

        // The member's last weighings (up to 7), oldest first: weightMap {xAxis yyyyMMdd..., series kg}.
        s.on(m + "findHistoryDzcData", true, r -> {
            List<JsonObject> all = weighings(st, member(st, r, r.str("cid")));
            JsonArray x = new JsonArray(), y = new JsonArray();
            for (JsonObject w : all.subList(Math.max(0, all.size() - 7), all.size())) {
                x.add(Store.text(w, "createTime").replaceAll("[^0-9]", ""));
                y.add(Catalog.num(w, "weight", 0));
            }
            JsonObject map = new JsonObject(), o = new JsonObject();
            map.add("xAxis", x);
            map.add("series", y);
            o.add("weightMap", map);
            return o;
        });
    }

    private static java.util.function.Predicate<JsonObject> mine(Req r) {
        return x -> r.uid().equals(Store.text(x, "uid")) && !"1".equals(Store.text(x, "isdelete"));
    }

    /** The user's member {@code cid}; another user's or a deleted one fails. */
    private static JsonObject member(Store st, Req r, String cid) {
        JsonObject x = cid == null ? null : st.find("scaleMembers", "id", cid);
        if (x == null || !mine(r).test(x))
            throw Api.fail("成员不存在");
        return x;
    }

    /** Name, sex, height and birth are checked; the age follows the birth date when it is sent. */
    private static void fill(Req r, JsonObject x) {
        String name = r.require("name", "请输入成员昵称");
        if (!r.str("sex", "").matches("[12]"))
            throw Api.fail("请选择性别");
        int height = r.intParam("height", 0), age = r.intParam("age", -1);
        if (height < 50 || height > 250)
            throw Api.fail("请选择50-250cm之间的身高");
        if (age < 1 || age > 120)
            throw Api.fail("请选择出生日期");
        x.addProperty("name", name);
        x.addProperty("sex", r.str("sex"));
        x.addProperty("height", String.valueOf(height));
        x.addProperty("age", String.valueOf(age));
        x.addProperty("birth", r.str("birth", ""));
        x.addProperty("img", r.str("img", Store.text(x, "img")));
    }

    /** Success with the message the member screens show. */
    private static Api.Raw done(String msg) {
        JsonObject o = Api.ok(null);
        o.addProperty("msg", msg);
        return Api.json(o);
    }

    private static JsonObject weighing(Store st, Req r, String cid) {
        JsonObject x = member(st, r, cid), row = new JsonObject();
        row.addProperty("uid", r.uid());
        row.addProperty("cid", Store.text(x, "id"));
        row.addProperty("createTime", Catalog.now());
        return row;
    }

    private static Object save(Store st, JsonObject row) {
        if (Catalog.num(row, "weight", 0) <= 0)
            throw Api.fail("测量失败，请重新上秤");
        st.add("scaleData", row);
        JsonObject o = Api.ok(null);
        o.addProperty("msg", "测量成功");
        return Api.json(o);
    }

    private static List<JsonObject> weighings(Store st, JsonObject member) {
        List<JsonObject> all = st.where("scaleData", Catalog.is("cid", Store.text(member, "id")));
        all.sort(Catalog.byText("createTime").thenComparing(Catalog.byNum("id")));
        return all;
    }

    private static void put(JsonObject row, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            row.addProperty((String) kv[i], Catalog.round1((Double) kv[i + 1]));
    }

    private static void range(JsonObject o, String k, double min, double max) {
        o.addProperty(k + "Min", String.valueOf(Catalog.round1(min)));
        o.addProperty(k + (k.equals("bmi") ? "max" : "Max"), String.valueOf(Catalog.round1(max)));
    }
}
