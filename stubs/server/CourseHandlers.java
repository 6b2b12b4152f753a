// Server stand-in for the app's backend: courses (categories, lists, a course's videos, collect, play progress, orders, pay) and recommend lists.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * ClassListActivity/KCFragment, KCDetailsAc and RecommendListAct. Tables: courseCategories, courses (each with its
 * videos), courseCollects, coursePlays, courseOrders (created unpaid; no payment is made here), goldLogs; the
 * user's money and goldTotal on the users row.
 */
final class CourseHandlers {
    private CourseHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/", c = m + "classroom/";

        s.on(m + "new/classroom/category", false, r -> {
            JsonObject o = new JsonObject();
            o.add("data", Api.array(Catalog.list(st, "courseCategories", null, Catalog.byNum("id"), k -> {
                JsonObject t = new JsonObject();
                t.addProperty("categoryId", Catalog.integer(k, "id"));
                t.addProperty("categoryName", Store.text(k, "name"));
                return t;
            })));
            return o;
        });

        // Published courses by category and keyword (title or speaker), in order, paged (KcDataResponse).
        s.on(m + "new/classroom/list", false, r -> {
            String kw = r.blank("keyword") ? "" : r.str("keyword").trim();
            List<JsonElement> all = Catalog.list(st, "courses", Catalog.param(r, "categoryId", "categoryId")
                            .and(k -> Store.text(k, "title").contains(kw) || Store.text(k, "speaker").contains(kw)),
                    Catalog.byNum("orderNum"), k -> row(st, r.user, k));
            return Api.memberList(all, Api.Page.member(r));
        });

        // A course with its videos for this user (LessonDetailsResponse); each open counts a view.
        s.on(c + "classroom-detail", false, r -> {
            JsonObject k = course(st, r.str("cid"));
            k.addProperty("viewNum", Catalog.integer(k, "viewNum") + 1);
            String pay = paid(st, r.user, k) ? "1" : "0";
            JsonObject d = Catalog.strings(k, "id", "title", "content", "speaker", "jobtitle", "coverimg", "createTime");
            Catalog.ints(d, k, "type", "type2", "collectTotal");
            d.addProperty("course_price", Catalog.num(k, "coursePrice", 0));
            d.addProperty("gold_price", Catalog.num(k, "goldPrice", 0));
            d.addProperty("is_free", Catalog.integer(k, "isFree"));
            d.addProperty("view_num", Catalog.integer(k, "viewNum"));
            d.addProperty("collect_total", Catalog.integer(k, "collectTotal"));
            d.addProperty("is_collect", collect(st, r.user, k) == null ? 0 : 1);
            d.addProperty("is_pay", pay);
            MidHandlers.viewed(st, r.user, 2, Store.text(k, "id"), Store.text(k, "title"), Store.text(k, "coverimg"), Store.text(k, "speaker"));
            JsonArray videos = new JsonArray();
            for (JsonElement e : k.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject(), o = Catalog.strings(v, "id", "title", "video", "coverimg", "duration");
                o.addProperty("cid", Store.text(k, "id"));
                o.addProperty("is_free", Catalog.integer(v, "freeTimes") > 0 ? 1 : 0);
                o.addProperty("free_times", Catalog.integer(v, "freeTimes"));
                o.addProperty("is_pay", pay);
                o.addProperty("course_price", Catalog.num(k, "coursePrice", 0));
                o.addProperty("gold_price", Catalog.num(k, "goldPrice", 0));
                videos.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("share_url", s.base() + "/h5/course?id=" + Store.text(k, "id"));
            o.add("advertList", new JsonArray());
            o.add("classroom_detatils", d);
            o.add("classroom_video_list", videos);
            return o;
        });

        // Collect (type 1) or un-collect (type 0) a course: a stored row and the course's count.
        s.on(c + "collect", true, r -> {
            JsonObject k = course(st, r.str("cid")), had = collect(st, r.user, k);
            boolean on = "1".equals(r.str("type"));
            if (on && had == null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", Store.text(r.user, "uid"));
                row.addProperty("cid", Store.text(k, "id"));
                row.addProperty("createTime", Catalog.now());
                st.add("courseCollects", row);
            } else if (!on && had != null)
                st.remove("courseCollects", x -> x == had);
            else
                return null;
            k.addProperty("collectTotal", Math.max(0, Catalog.integer(k, "collectTotal") + (on ? 1 : -1)));
            return null;
        });

        // Where the user stopped in a video (seconds) and whether it was watched to the end.
        s.on(c + "classroom-play/status", true, r -> {
            savePlay(st, r, r.intParam("rateTimes", 0));
            return null;
        });

        // An order for a paid course not yet bought, stored unpaid; health beans (goldTotal, 100 a yuan) lower the fee.
        s.on(c + "classroom/create-order", true, r -> {
            JsonObject k = course(st, r.str("cid"));
            if (Catalog.integer(k, "isFree") == 1)
                throw Api.fail("免费课程无需购买");
            if (paid(st, r.user, k))
                throw Api.fail("您已购买该课程");
            int gold = Math.max(0, r.intParam("goldTotal", 0));
            if (gold > Catalog.integer(r.user, "goldTotal"))
                throw Api.fail("健康豆不足");
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(st.nextId()));
            o.addProperty("userid", Catalog.integer(r.user, "uid"));
            o.addProperty("orderSn", "KC" + System.currentTimeMillis() + o.get("id").getAsString());
            o.addProperty("totalMoney", Catalog.num(k, "coursePrice", 0));
            o.addProperty("totalFee", Math.max(0, Catalog.round1(Catalog.num(k, "coursePrice", 0) * 100 - gold) / 100));
            o.addProperty("totalGold", gold);
            o.addProperty("payType", r.intParam("payType", 0));
            o.addProperty("orderStatus", 0);
            o.addProperty("orderType", r.intParam("type", 1));
            o.addProperty("tid", Catalog.integer(k, "id"));
            o.addProperty("addtime", Catalog.now());
            o.addProperty("cid", Store.text(k, "id"));
            o.addProperty("vid", r.str("vid", "0"));
            st.add("courseOrders", o);
            return o;
        });

        // Pay an unpaid order of the user: the plugin's parameters; the order stays unpaid until a payment is confirmed.
        s.on("/pay/api/classroom/trade/*", true, r -> {
            String sn = r.require("sn", "订单不存在");
            JsonObject order = st.find("courseOrders", "orderSn", sn);
            if (order == null || !Store.text(order, "userid").equals(Store.text(r.user, "uid")))
                throw Api.fail("订单不存在");
            if (Catalog.integer(order, "orderStatus") != 0)
                throw Api.fail("订单已支付");
            String plugin = r.str("paymentPluginId", "");
            order.addProperty("paymentPluginId", plugin);
            return tradeParams(sn, plugin, Store.text(order, "totalFee"));
        });

        s.on(m + "money", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("money", Catalog.num(r.user, "money", 0));
            o.addProperty("gold_total", Catalog.num(r.user, "goldTotal", 0));
            o.add("reward_rule", new JsonArray());
            return o;
        });

        // Health beans earned for an action (type) on an item: none are given for courses, the call is kept.
        s.on(m + "gold/logs", true, r -> {
            JsonObject row = Catalog.strings(r.user, "uid");
            row.addProperty("type", r.str("type", ""));
            row.addProperty("id", r.str("id", ""));
            row.addProperty("createTime", Catalog.now());
            st.add("goldLogs", row);
            JsonObject o = new JsonObject();
            o.addProperty("gold", "0");
            return o;
        });

        // All items of one recommend block (id), in order, paged (RecommendListParentResponse).
        s.on("/member/api/v1/member/appRecommendList", false, r -> {
            if (st.find("appRecommends", "id", r.require("id", "推荐不存在")) == null)
                throw Api.fail("推荐不存在");
            return Api.memberList(Catalog.list(st, "recommendItems", Catalog.is("recommendId", r.str("id")), Catalog.byNum("sort"),
                    i -> Catalog.pick(i, "coverImg", "isOutside", "ancestors", "appId", "pagePath", "eventKey", "eventValue")), Api.Page.member(r));
        });
    }

    /** The pay plugin's parameters for an order: Alipay's order string, else WeChat Pay's request. */
    static JsonObject tradeParams(String sn, String plugin, String amount) {
        JsonObject o = new JsonObject();
        o.addProperty("order_sn", sn);
        if (plugin.equals("alipayPlugin"))
            o.addProperty("gateway_url", "app_id=demo&biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\"" + amount + "\"}");
        else {
            o.addProperty("appid", "YOUR_WECHAT_APP_ID");
            o.addProperty("partnerid", "demo");
            o.addProperty("prepayid", "wx" + sn);
            o.addProperty("noncestr", Long.toHexString(sn.hashCode()));
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", "demo");
        }
        return o;
    }

    /** A course of a list (KcDataResponse.KcData) for this user. */
    static JsonObject row(Store st, JsonObject user, JsonObject k) {
        JsonObject o = Catalog.strings(k, "id", "speaker", "jobtitle", "tag", "coverimg", "title", "content", "createTime");
        Catalog.ints(o, k, "orderNum", "goldPrice", "viewNum", "collectTotal", "isFree", "type", "type2");
        o.addProperty("coursePrice", Catalog.num(k, "coursePrice", 0));
        o.addProperty("isBuy", paid(st, user, k) ? 1 : 0);
        return o;
    }

    static JsonObject course(Store st, String cid) {
        JsonObject k = cid == null ? null : st.find("courses", "id", cid);
        if (k == null)
            throw Api.fail("课程不存在");
        return k;
    }

    /** Free courses count as bought; else a paid order of the user. */
    static boolean paid(Store st, JsonObject user, JsonObject k) {
        if (Catalog.integer(k, "isFree") == 1)
            return true;
        return user != null && !st.where("courseOrders", o -> Store.text(o, "cid").equals(Store.text(k, "id"))
                && Store.text(o, "userid").equals(Store.text(user, "uid")) && Catalog.integer(o, "orderStatus") == 1).isEmpty();
    }

    static JsonObject collect(Store st, JsonObject user, JsonObject k) {
        if (user == null)
            return null;
        List<JsonObject> rows = st.where("courseCollects", x -> Store.text(x, "cid").equals(Store.text(k, "id"))
                && Store.text(x, "uid").equals(Store.text(user, "uid")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Keeps where the user stopped in a course's video (cid, vid, status) in coursePlays. */
    static void savePlay(Store st, Req r, int rateTimes) {
        JsonObject k = course(st, r.str("cid"));
        String uid = Store.text(r.user, "uid"), vid = r.require("vid", "视频不存在");
        st.remove("coursePlays", x -> Store.text(x, "uid").equals(uid) && Store.text(x, "vid").equals(vid));
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("cid", Store.text(k, "id"));
        row.addProperty("vid", vid);
        row.addProperty("rateTimes", rateTimes);
        row.addProperty("status", r.str("status", "0"));
        st.add("coursePlays", row);
    }
}
