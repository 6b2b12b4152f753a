// Server stand-in for the app's backend: the user's plan progress, targets, health dimensions and base info.
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Worked out from the user's rows: plans (templates: title, schemeType, weeks, isDigital) and userPlans
 * {id = servId, uid, planId, doctorId, startDate, status "3" when paused}; measurements {uid, weight kg,
 * bmi, fatPercentage, visceralFatPercentage, createTime}; healthRecords {uid, kind, date, ...} with kind
 * girth, urone, sugar {fbs, fbsAfter}, pressure {systolic, diastolic}, water {ml}, sleep {hours},
 * meal {kcal}, steps {steps}; the user's height, weight, targetWeight, sex, birthday.
 */
final class HealthHandlers {
    static final int WATER_TARGET_ML = 2000;

    private HealthHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        Catalog.resolveDays(st, "userPlans", "startDate", false);
        Catalog.resolveDays(st, "measurements", "createTime", true);
        Catalog.resolveDays(st, "healthRecords", "date", false);
        String m = "/member/api/member/", v1 = "/member/api/v1/member/";

        // Home, health record and mine tabs: the current plan (PlanProgressResponse); none → fail.
        s.on(m + "user-recipe/recipe", true, r -> {
            JsonObject p = progress(st, r.user);
            if (p == null)
                throw Api.fail("暂无方案");
            return p;
        });

        // The diet prescription entry: shown (1) while a digital plan is waiting or running.
        s.on(v1 + "digital", false, r -> {
            JsonObject up = r.user == null ? null : currentPlan(st, Store.text(r.user, "uid"));
            JsonObject plan = up == null ? null : st.find("plans", "id", Store.text(up, "planId"));
            String status = up == null ? "" : status(st, up);
            JsonObject o = new JsonObject();
            o.addProperty("serveId", Store.text(up, "id"));
            o.addProperty("recipeId", Store.text(plan, "id"));
            o.addProperty("isDigitalShow", plan != null && Catalog.integer(plan, "isDigital") == 1
                    && (status.equals("0") || status.equals("1")) ? 1 : 0);
            return o;
        });

        // Start (first weighing of the plan, else the first), current (last) and target weight, kg.
        s.on(v1 + "myTarget", true, r -> {
            String uid = r.uid();
            List<JsonObject> ms = measurements(st, uid);
            JsonObject up = currentPlan(st, uid);
            LocalDate since = up == null ? null : Catalog.day(up, "startDate");
            double now = currentWeight(st, r.user), start = ms.isEmpty() ? now : Catalog.num(ms.get(0), "weight", now);
            for (JsonObject x : ms) {
                LocalDate d = Catalog.day(x, "createTime");
                if (since != null && d != null && !d.isBefore(since)) {
                    start = Catalog.num(x, "weight", start);
                    break;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("startWeight", start);
            o.addProperty("weight", now);
            o.addProperty("targetWeight", Catalog.num(r.user, "targetWeight", 0));
            return o;
        });

        // Today's calories left: the daily budget (resting rate x 1.2 - 500, at least 1200) plus
        // steps x 0.04, minus what was eaten today; negative when over.
        s.on(v1 + "myHealthy", true, r -> {
            String uid = r.uid();
            int eaten = 0, steps = 0;
            for (JsonObject rec : records(st, uid, "meal", Catalog.today()))
                eaten += Catalog.integer(rec, "kcal");
            for (JsonObject rec : records(st, uid, "steps", Catalog.today()))
                steps += Catalog.integer(rec, "steps");
            JsonObject o = new JsonObject();
            o.addProperty("steps", String.valueOf(steps));
            o.addProperty("calorie", budget(st, r.user) + (int) Math.round(steps * 0.04) - eaten);
            return o;
        });

        // The six record rows: girth and urine-ketone streaks (days in a row up to today or
        // yesterday), latest blood sugar and pressure, water still to drink today, 7-day sleep average.
        s.on(v1 + "myDimension", true, r -> {
            String uid = r.uid();
            JsonObject o = new JsonObject();
            o.addProperty("dimension", streak(st, uid, "girth"));
            o.addProperty("urone", streak(st, uid, "urone"));
            JsonObject sugar = latest(st, uid, "sugar"), pressure = latest(st, uid, "pressure");
            if (sugar != null)
                o.add("bloodSugar", Catalog.strings(sugar, "fbs", "fbsAfter"));
            if (pressure != null)
                o.add("bloodPressure", Catalog.strings(pressure, "systolic", "diastolic"));
            int drunk = 0;
            for (JsonObject rec : records(st, uid, "water", Catalog.today()))
                drunk += Catalog.integer(rec, "ml");
            o.addProperty("water", Math.max(0, WATER_TARGET_ML - drunk));
            double hours = 0;
            int nights = 0;
            for (JsonObject rec : st.where("healthRecords", rec -> uid.equals(Store.text(rec, "uid"))
                    && "sleep".equals(Store.text(rec, "kind")) && within(rec, 7))) {
                hours += Catalog.num(rec, "hours", 0);
                nights++;
            }
            o.addProperty("sleep", nights == 0 ? 0 : Catalog.round1(hours / nights));
            return o;
        });

        // UserInfoBean of the token's user.
        s.on(m + "user-base/findUserInfo", true, r -> {
            JsonObject u = r.user, o = new JsonObject();
            o.addProperty("userName", Catalog.displayName(u));
            o.addProperty("sex", Store.text(u, "sex"));
            o.addProperty("birthday", Store.text(u, "birthday"));
            o.addProperty("height", Catalog.num(u, "height", 0));
            o.addProperty("weight", currentWeight(st, u));
            o.addProperty("targetWeight", Catalog.num(u, "targetWeight", 0));
            return o;
        });

        // Base info (health record / onboarding): checks and keeps each field sent; a new weight is
        // a weighing of today; the profile counts as finished once sex, birthday, height and weight are known.
        s.on(m + "user-base/setting", true, r -> {
            JsonObject u = r.user;
            if (!r.blank("sex") && !r.str("sex").matches("[12]"))
                throw Api.fail("请选择性别");
            if (!r.blank("birthday")) {
                try {
                    if (!LocalDate.parse(r.str("birthday").trim(), Catalog.DAY).isBefore(Catalog.today()))
                        throw Api.fail("请选择正确的出生日期");
                } catch (java.time.format.DateTimeParseException e) {
                    throw Api.fail("请选择正确的出生日期");
                }
            }
            double height = number(r, "height", 50, 250, "请输入正确的身高");
            double weight = number(r, "weight", 20, 300, "请输入正确的体重");
            double target = number(r, "targetWeight", 20, 300, "请输入正确的目标体重");
            for (String k : new String[]{"sex", "birthday", "occupation", "job", "expect"})
                if (!r.blank(k))
                    u.addProperty(k, r.str(k).trim());
            if (!r.blank("userName"))
                u.addProperty("nickname", r.str("userName").trim());
            String head = r.blank("gyhHeadimg") ? r.str("img") : r.str("gyhHeadimg");
            if (head != null && !head.isBlank())
                u.addProperty("gyhHeadimg", head.trim());
            if (height > 0)
                u.addProperty("height", height);
            if (target > 0)
                u.addProperty("targetWeight", target);
            if (weight > 0) {
                if (weight != currentWeight(st, u)) {
                    JsonObject w = new JsonObject();
                    w.addProperty("uid", Store.text(u, "uid"));
                    w.addProperty("weight", weight);
                    double h = Catalog.num(u, "height", 0) / 100;
                    w.addProperty("bmi", h > 0 ? Catalog.round1(weight / (h * h)) : 0);
                    w.addProperty("createTime", Catalog.now());
                    st.add("measurements", w);
                }
                u.addProperty("weight", weight);
            }
            if (!Store.text(u, "sex").isEmpty() && !Store.text(u, "birthday").isEmpty()
                    && Catalog.num(u, "height", 0) > 0 && currentWeight(st, u) > 0)
                u.addProperty("isfinish", "1");
            return saved("保存成功");
        });

        // Meal photos {uid, serveId, dateTime, type 1 breakfast, 2 lunch, 4 dinner, 3 extra, time, img}:
        // a slot (day and meal) counts as uploaded once it holds one (ImgUploadResponse.isUpload "1").
        s.on(m + "recipe/findIsUploadFoodImg", true, r -> {
            String day = r.str("dateTime", ""), type = r.str("type", "");
            JsonObject o = new JsonObject();
            o.addProperty("isUpload", st.where("foodImgs", f -> r.uid().equals(Store.text(f, "uid"))
                    && day.equals(Store.text(f, "dateTime")) && type.equals(Store.text(f, "type"))).isEmpty() ? "0" : "1");
            return o;
        });
        s.on(m + "recipe/img/upload", true, r -> {
            if (!r.str("type", "").matches("[1-4]"))
                throw Api.fail("请选择餐次");
            if (r.blank("img"))
                throw Api.fail("请上传餐图");
            try {
                LocalDate.parse(r.str("dateTime", ""), Catalog.DAY);
            } catch (java.time.format.DateTimeParseException e) {
                throw Api.fail("日期不正确");
            }
            JsonObject f = new JsonObject();
            for (String k : new String[]{"serveId", "dateTime", "type", "time", "img"})
                f.addProperty(k, r.str(k, ""));
            f.addProperty("uid", r.uid());
            st.add("foodImgs", f);
            return saved("上传成功");
        });

        // JobSetAc: the dictionaries of the profile (DictDataResponse: sexList, userGoalList, userProfession).
        s.on(m + "user-base/setting/prepare", true, r -> st.config("settingDicts"));

        // PlanGetAc: the free plan offered (FreePlanResponse), and the application, kept on the user;
        // code "1" (an unfinished profile) sends the app to fill it in first.
        s.on(m + "user-recipe/free", true, r -> st.config("freePlan"));
        s.on(m + "user-recipe/free/apply", true, r -> {
            JsonObject u = r.user;
            if (!Store.text(st.config("freePlan"), "id").equals(r.str("recipeFreeId", "")))
                throw Api.fail("2", "方案不存在");
            if (!"1".equals(Store.text(u, "isfinish")))
                throw Api.fail("1", "请先完善资料");
            if (!Store.text(u, "recipeFreeId").isEmpty())
                throw Api.fail("2", "您已领取过免费方案");
            u.addProperty("recipeFreeId", r.str("recipeFreeId"));
            u.addProperty("recipeFreeTime", Catalog.now());
            return saved("领取成功");
        });
    }

    /** Success with a message for the app to show. */
    private static Api.Raw saved(String msg) {
        JsonObject o = Api.ok(null);
        o.addProperty("msg", msg);
        return Api.json(o);
    }

    /** A number parameter in [min, max], 0 when not sent. */
    private static double number(Req r, String name, double min, double max, String msg) {
        if (r.blank(name))
            return 0;
        try {
            double v = Double.parseDouble(r.str(name).trim());
            if (v >= min && v <= max)
                return v;
        } catch (NumberFormatException ignored) {
            // falls through to the refusal
        }
        throw Api.fail(msg);
    }

    /** The user's most recently started plan, or null. */
    static JsonObject currentPlan(Store st, String uid) {
        JsonObject best = null;
        for (JsonObject up : st.where("userPlans", Catalog.is("uid", uid)))
            if (best == null || Store.text(up, "startDate").compareTo(Store.text(best, "startDate")) >= 0)
                best = up;
        return best;
    }

    /** Days since the start, 1 on the first day, 0 before it, capped at the plan's length. */
    static int dayOfPlan(Store st, JsonObject up) {
        LocalDate start = Catalog.day(up, "startDate");
        if (start == null || start.isAfter(Catalog.today()))
            return 0;
        return (int) Math.min(ChronoUnit.DAYS.between(start, Catalog.today()) + 1, length(st, up));
    }

    static int length(Store st, JsonObject up) {
        return Math.max(1, Catalog.integer(st.find("plans", "id", Store.text(up, "planId")), "weeks") * 7);
    }

    /** 0 waiting, 1 running, 2 ended, 3 paused. */
    static String status(Store st, JsonObject up) {
        if ("3".equals(Store.text(up, "status")))
            return "3";
        LocalDate start = Catalog.day(up, "startDate");
        if (start == null || start.isAfter(Catalog.today()))
            return "0";
        return ChronoUnit.DAYS.between(start, Catalog.today()) >= length(st, up) ? "2" : "1";
    }

    /** PlanProgressResponse of the user's current plan, or null without one. */
    static JsonObject progress(Store st, JsonObject user) {
        String uid = Store.text(user, "uid");
        JsonObject up = currentPlan(st, uid);
        if (up == null)
            return null;
        JsonObject plan = st.find("plans", "id", Store.text(up, "planId"));
        int day = dayOfPlan(st, up);
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(plan, "id"));
        o.addProperty("title", Store.text(plan, "title"));
        o.addProperty("status", status(st, up));
        o.addProperty("servId", Store.text(up, "id"));
        o.addProperty("schemeType", Catalog.integer(plan, "schemeType"));
        o.addProperty("week", String.valueOf(day == 0 ? 0 : (day - 1) / 7 + 1));
        o.addProperty("day", String.valueOf(day == 0 ? 0 : (day - 1) % 7 + 1));
        o.addProperty("schedule", Catalog.round1(day * 100.0 / length(st, up)) + "%");
        o.add("bodyWeightChanges", changes(st, uid, Catalog.day(up, "startDate")));
        JsonObject doc = st.find("doctors", "doctorId", Store.text(up, "doctorId"));
        if (doc != null) {
            JsonObject d = Catalog.strings(doc, "doctorId", "doctorName", "headImg", "hospitalName", "jobTitle", "department");
            d.addProperty("serveTotal", st.where("userPlans", Catalog.is("doctorId", Store.text(doc, "doctorId"))).size());
            JsonObject chat = MineHandlers.chatBetween(st, uid, Store.text(doc, "uid"));
            d.addProperty("chatId", Store.text(chat, "chatId"));
            d.addProperty("groupId", Store.text(chat, "groupId"));
            o.add("doctorInofVo", d);
        }
        return o;
    }

    /** Per value, first against last weighing since the plan's start that has it: the size, 1 up / 2 down / 0 same. */
    static JsonObject changes(Store st, String uid, LocalDate since) {
        List<JsonObject> ms = measurements(st, uid);
        ms.removeIf(x -> since != null && Catalog.day(x, "createTime") != null && Catalog.day(x, "createTime").isBefore(since));
        JsonObject o = new JsonObject();
        change(o, "weight", "isVarWeight", ms, x -> Catalog.num(x, "weight", 0));
        change(o, "bmi", "isVarBmi", ms, x -> Catalog.num(x, "bmi", 0));
        change(o, "visceralFatPercentage", "isVarFatVisceralFatPercentage", ms, x -> Catalog.num(x, "visceralFatPercentage", 0));
        change(o, "fatWeight", "isVarFatWeight", ms, x -> Catalog.num(x, "weight", 0) * Catalog.num(x, "fatPercentage", 0) / 100);
        return o;
    }

    private static void change(JsonObject o, String field, String flag, List<JsonObject> ms, ToDoubleFunction<JsonObject> value) {
        double first = 0, last = 0;
        for (JsonObject x : ms) {
            double v = value.applyAsDouble(x);
            if (v > 0) {
                if (first == 0)
                    first = v;
                last = v;
            }
        }
        double d = Catalog.round1(last - first);
        o.addProperty(field, Math.abs(d));
        o.addProperty(flag, d > 0 ? 1 : d < 0 ? 2 : 0);
    }

    /** The user's weighings, oldest first. */
    static List<JsonObject> measurements(Store st, String uid) {
        List<JsonObject> ms = st.where("measurements", Catalog.is("uid", uid));
        ms.sort(Catalog.byText("createTime"));
        return ms;
    }

    /** The last weighing, else the weight of the profile (kg). */
    static double currentWeight(Store st, JsonObject user) {
        List<JsonObject> ms = measurements(st, Store.text(user, "uid"));
        return ms.isEmpty() ? Catalog.num(user, "weight", 0) : Catalog.num(ms.get(ms.size() - 1), "weight", 0);
    }

    /** Mifflin-St Jeor resting rate x 1.2, less 500 for losing weight, at least 1200 kcal. */
    static int budget(Store st, JsonObject user) {
        double w = currentWeight(st, user), h = Catalog.num(user, "height", 165);
        int age = 30;
        LocalDate born = Catalog.day(user, "birthday");
        if (born != null)
            age = Math.max(1, Period.between(born, Catalog.today()).getYears());
        double bmr = 10 * w + 6.25 * h - 5 * age + ("2".equals(Store.text(user, "sex")) ? -161 : 5);
        return Math.max(1200, (int) Math.round(bmr * 1.2) - 500);
    }

    static List<JsonObject> records(Store st, String uid, String kind, LocalDate day) {
        return st.where("healthRecords", rec -> uid.equals(Store.text(rec, "uid")) && kind.equals(Store.text(rec, "kind"))
                && day.equals(Catalog.day(rec, "date")));
    }

    static JsonObject latest(Store st, String uid, String kind) {
        JsonObject best = null;
        for (JsonObject rec : st.where("healthRecords", rec -> uid.equals(Store.text(rec, "uid")) && kind.equals(Store.text(rec, "kind"))))
            if (best == null || Store.text(rec, "date").compareTo(Store.text(best, "date")) >= 0)
                best = rec;
        return best;
    }

    private static boolean within(JsonObject rec, int days) {
        LocalDate d = Catalog.day(rec, "date");
        return d != null && !d.isAfter(Catalog.today()) && d.isAfter(Catalog.today().minusDays(days));
    }

    /** Days in a row with a record of the kind, ending today (or yesterday when today has none yet). */
    static int streak(Store st, String uid, String kind) {
        LocalDate d = Catalog.today();
        if (records(st, uid, kind, d).isEmpty())
            d = d.minusDays(1);
        int n = 0;
        while (!records(st, uid, kind, d).isEmpty()) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }
}
