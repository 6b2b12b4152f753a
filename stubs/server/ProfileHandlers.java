// Server stand-in for the app's backend: the mine tab's profile, collections, courses, feedback, points, tasks and recharges.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's profile fields on the user row; articleCollects {uid, articleId}, courseCollects {uid, cid},
 * coursePlays and courseOrders (CourseHandlers); feedbacks {uid, type, content, images, mobile};
 * points {uid, kind, amount, title, createTime}; tasks {id, type 1 new / 2 daily, rwtype, title, descRule,
 * gold, coverimg}; recharges {rechargeSn, userId, rechargeMoney, payStatus, paymentPluginId}.
 */
final class ProfileHandlers {
    /** Points a yuan of a recharge. */
    static final int POINTS_A_YUAN = 10;

    private ProfileHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/";

        // MineEditActivity: the profile as its form shows it.
        s.on(m + "userDetails", true, r -> {
            JsonObject u = r.user, o = new JsonObject();
            o.addProperty("headImg", Store.text(u, "gyhHeadimg"));
            o.addProperty("userName", Catalog.displayName(u));
            o.addProperty("birth", Store.text(u, "birthday"));
            o.addProperty("mobile", Store.text(u, "mobile"));
            o.addProperty("city", Store.text(u, "region"));
            for (String k : new String[]{"sex", "education", "job", "sign"})
                o.addProperty(k, Store.text(u, k));
            for (String k : new String[]{"height", "weight", "yaowei", "tunwei", "heartRate", "systolic", "diastolic", "bmi"})
                o.addProperty(k, u.has(k) ? Store.text(u, k) : "0");
            JsonArray covers = new JsonArray();
            for (String c : Store.text(u, "coverImg").split(","))
                if (!c.isBlank())
                    covers.add(c);
            o.add("coverImgList", covers);
            return o;
        });

        // MineEditActivity saves the whole form: a name and a sex are required.
        s.on(m + "update", true, r -> {
            JsonObject u = r.user;
            String name = r.require("userName", "请输入昵称");
            if (!r.str("sex", "").matches("[12]"))
                throw Api.fail("请选择性别");
            u.addProperty("nickname", name);
            u.addProperty("sex", r.str("sex"));
            u.addProperty("birthday", r.str("birth", ""));
            u.addProperty("region", r.str("city", ""));
            u.addProperty("sign", r.str("signText", ""));
            if (!r.blank("headImg"))
                u.addProperty("gyhHeadimg", r.str("headImg"));
            for (String k : new String[]{"education", "job", "coverImg", "height", "weight", "yaowei", "tunwei", "heartRate",
                    "systolic", "diastolic", "bmi"})
                u.addProperty(k, r.str(k, ""));
            return null;
        });

        // My collected articles and courses, newest first ({data:[...]}).
        s.on(m + "collect/list/article", true, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "articleCollects", Catalog.is("uid", r.uid()), Catalog.byNum("id").reversed(),
                        c -> HomeHandlers.article(st, ArticleHandlers.published(st, Store.text(c, "articleId"))))))));
        s.on(m + "collect/list/classroom", true, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "courseCollects", Catalog.is("uid", r.uid()), Catalog.byNum("id").reversed(),
                        c -> CourseHandlers.row(st, r.user, CourseHandlers.course(st, Store.text(c, "cid"))))))));

        // My courses: the ones bought and the free ones I have played (MyLessonListResponse).
        s.on(m + "classroom/class-list/mine", true, r -> {
            List<JsonElement> all = Catalog.list(st, "courses", k -> CourseHandlers.paid(st, r.user, k)
                    && (Catalog.integer(k, "isFree") == 0 || !st.where("coursePlays", p -> r.uid().equals(Store.text(p, "uid"))
                    && Store.text(k, "id").equals(Store.text(p, "cid"))).isEmpty()), Catalog.byNum("orderNum"), k -> {
                JsonObject o = Catalog.strings(k, "speaker", "jobtitle", "coverimg", "title");
                o.addProperty("id", Catalog.integer(k, "id"));
                o.addProperty("course_price", (int) Catalog.num(k, "coursePrice", 0));
                o.addProperty("is_free", Catalog.integer(k, "isFree"));
                o.addProperty("view_num", Catalog.integer(k, "viewNum"));
                o.addProperty("collect_total", Catalog.integer(k, "collectTotal"));
                o.addProperty("create_time", Store.text(k, "createTime"));
                o.addProperty("tags_str", Store.text(k, "tag"));
                return o;
            });
            return ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(all)));
        });

        // Feedback with its type, text (the app asks for at least 10 characters), contact and picture URLs.
        s.on(m + "feedback/save", true, r -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid());
            f.addProperty("type", r.require("type", "请选择反馈类型"));
            f.addProperty("content", r.require("content", "请输入反馈意见"));
            f.addProperty("images", r.str("images", ""));
            f.addProperty("mobile", r.str("mobile", ""));
            f.addProperty("createTime", Catalog.now());
            st.add("feedbacks", f);
            return null;
        });

        // My points log, newest first (KdDataResponse).
        s.on(m + "integral/list", true, r -> ArticleHandlers.wrap(Api.array(Api.Page.showCount(r).slice(
                Catalog.list(st, "points", Catalog.is("uid", r.uid()), Catalog.byText("createTime").reversed(), p -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", Catalog.integer(p, "uid"));
                    o.addProperty("type", "sign".equals(Store.text(p, "kind")) ? 1 : 2);
                    o.addProperty("remark", Store.text(p, "title"));
                    o.addProperty("integralTotal", Catalog.integer(p, "amount"));
                    o.addProperty("addTime", Store.text(p, "createTime"));
                    return o;
                })))));

        // Tasks of a type (1 new, 2 daily) the user has not done yet (TaskDataResponse); taking one gives its points.
        s.on(m + "task/list", true, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "tasks", Catalog.param(r, "type", "type").and(t -> !done(st, r.uid(), t)), Catalog.byNum("id"), t -> {
                    JsonObject o = Catalog.strings(t, "gold", "coverimg", "title", "descRule");
                    Catalog.ints(o, t, "id", "type", "rwtype");
                    return o;
                })))));
        s.on(m + "receive/task", true, r -> {
            JsonObject t = st.find("tasks", "id", r.str("taskId", ""));
            if (t == null)
                throw Api.fail("任务不存在");
            if (done(st, r.uid(), t))
                throw Api.fail("任务已完成");
            JsonObject p = new JsonObject();
            p.addProperty("uid", r.uid());
            p.addProperty("kind", "task");
            p.addProperty("taskId", Store.text(t, "id"));
            p.addProperty("amount", Catalog.integer(t, "gold"));
            p.addProperty("title", Store.text(t, "title"));
            p.addProperty("createTime", Catalog.now());
            st.add("points", p);
            return null;
        });

        // Buying points: an unpaid recharge order, then the pay plugin's parameters; points come only with a payment.
        s.on("/pay/api/recharge", true, r -> {
            double price = Double.parseDouble(r.str("price", "0"));
            if (price <= 0)
                throw Api.fail("请选择充值金额");
            JsonObject o = new JsonObject();
            o.addProperty("id", st.nextId());
            o.addProperty("rechargeSn", "CZ" + System.currentTimeMillis() + o.get("id").getAsString());
            o.addProperty("rechargeMoney", (int) price);
            o.addProperty("rechargeRate", POINTS_A_YUAN);
            o.addProperty("payStatus", "0");
            o.addProperty("userId", Catalog.integer(r.user, "uid"));
            o.addProperty("userName", Catalog.displayName(r.user));
            o.addProperty("rechargeTime", System.currentTimeMillis());
            st.add("recharges", o);
            return o;
        });
        s.on("/pay/api/recharge/trade/*", true, r -> {
            JsonObject o = st.find("recharges", "rechargeSn", r.require("sn", "订单不存在"));
            if (o == null || Catalog.integer(o, "userId") != Catalog.integer(r.user, "uid"))
                throw Api.fail("订单不存在");
            if (!"0".equals(Store.text(o, "payStatus")))
                throw Api.fail("订单已支付");
            o.addProperty("paymentPluginId", r.str("paymentPluginId", ""));
            return CourseHandlers.tradeParams(Store.text(o, "rechargeSn"), r.str("paymentPluginId", ""),
                    String.valueOf(Catalog.integer(o, "rechargeMoney")));
        });
    }

    /** A task is done once it gave points; a daily one only for today. */
    private static boolean done(Store st, String uid, JsonObject t) {
        String today = Catalog.today().format(Catalog.DAY);
        return !st.where("points", p -> uid.equals(Store.text(p, "uid")) && Store.text(t, "id").equals(Store.text(p, "taskId"))
                && (Catalog.integer(t, "type") != 2 || Store.text(p, "createTime").startsWith(today))).isEmpty();
    }
}
