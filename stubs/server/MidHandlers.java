// Server stand-in for the app's backend: the endpoints of the in-between main screen (MainAc's home tab, article pages, recommend tab).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

/**
 * articleComments {id, articleId, parent "0" or a comment id, userid, content, createTime};
 * articlePraises {uid, articleId, commentId "0" for the article}; articleCollects {uid, articleId};
 * views {uid, type 1 article / 2 course, targetId, createTime}; planMeals {planId, type 1-4, time, name,
 * weight, remark} (the same menu every day of the plan).
 */
final class MidHandlers {
    private MidHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/";

        // The doctor of my current plan (DoctorDataResponse); none: fail.
        s.on(m + "doctor/ask/last", true, r -> {
            JsonObject up = HealthHandlers.currentPlan(st, r.uid());
            JsonObject d = up == null ? null : st.find("doctors", "doctorId", Store.text(up, "doctorId"));
            if (d == null)
                throw Api.fail("暂无医生");
            JsonObject o = new JsonObject();
            o.addProperty("doctorId", Store.text(d, "doctorId"));
            o.addProperty("realname", Store.text(d, "doctorName"));
            o.addProperty("img", Store.text(d, "headImg"));
            o.addProperty("gyhHeadimg", Store.text(d, "headImg"));
            o.addProperty("hospital", Store.text(d, "hospitalName"));
            o.addProperty("org", Store.text(d, "hospitalName"));
            o.addProperty("professional", Store.text(d, "jobTitle"));
            o.addProperty("department", Store.text(d, "department"));
            return o;
        });

        // "营养师说" paged (TeacherSayResponse), and the science articles of the home tab (ServiceExamResponse).
        s.on(m + "post/list/index", false, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "posts", Catalog.is("isIndex", "1"), Catalog.byText("createTime").reversed(),
                        p -> Catalog.strings(p, "id", "content", "shareCoverimg", "createTime", "postType", "isIndex", "isAuthority"))))));
        s.on(m + "recipe/index", false, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "articles", a -> Catalog.integer(a, "status") == 1 && "1".equals(Store.text(a, "isIndex")),
                        Catalog.byNum("orderNum"), a -> {
                            JsonObject o = Catalog.strings(a, "tag", "title");
                            o.addProperty("scienceId", Store.text(a, "id"));
                            o.addProperty("summary", Store.text(a, "subject"));
                            o.addProperty("faceimg", Store.text(a, "coverimg"));
                            o.addProperty("viewTotal", Store.text(a, "viewNum"));
                            return o;
                        })))));

        // My plan (the same as the current one) and my weighings: last week against now, and since the plan began.
        s.on(m + "user-recipe/list", true, r -> {
            JsonObject p = HealthHandlers.progress(st, r.user);
            if (p == null)
                throw Api.fail("暂无方案");
            return p;
        });
        s.on(m + "user-recipe/last_week", true, r -> {
            List<JsonObject> ms = HealthHandlers.measurements(st, r.uid());
            if (ms.isEmpty())
                throw Api.fail("暂无数据");
            LocalDate weekAgo = Catalog.today().minusDays(7);
            JsonObject before = ms.get(0), after = ms.get(ms.size() - 1);
            for (JsonObject x : ms)
                if (!Catalog.day(x, "createTime").isAfter(weekAgo))
                    before = x;
            JsonObject o = new JsonObject();
            o.addProperty("uid", Catalog.integer(r.user, "uid"));
            o.addProperty("prvWeight", Store.text(before, "weight"));
            o.addProperty("prvBmi", Store.text(before, "bmi"));
            o.addProperty("prvStandardfatpercentage", Store.text(before, "fatPercentage"));
            o.addProperty("afterWeight", Store.text(after, "weight"));
            o.addProperty("afterBmi", Store.text(after, "bmi"));
            o.addProperty("afterStandardfatpercentage", Store.text(after, "fatPercentage"));
            return o;
        });
        s.on(m + "user-recipe/userWeightChange", true, r -> {
            JsonObject up = HealthHandlers.currentPlan(st, r.uid());
            LocalDate since = up == null ? null : Catalog.day(up, "startDate");
            JsonArray x = new JsonArray(), y = new JsonArray();
            double min = Double.MAX_VALUE, max = 0;
            for (JsonObject w : HealthHandlers.measurements(st, r.uid())) {
                LocalDate d = Catalog.day(w, "createTime");
                if (since != null && d.isBefore(since))
                    continue;
                double kg = Catalog.num(w, "weight", 0);
                x.add(d.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")));
                y.add(kg);
                min = Math.min(min, kg);
                max = Math.max(max, kg);
            }
            JsonObject o = new JsonObject();
            o.add("xAxis", x);
            o.add("series", y);
            o.addProperty("min", y.size() == 0 ? 0 : Math.floor(min) - 1);
            o.addProperty("max", y.size() == 0 ? 0 : Math.ceil(max) + 1);
            return o;
        });

        // Today's menu of my plan (HomeFoodResponse): the plan's meals, with the plan's day.
        s.on(m + "user-recipe/today", true, r -> {
            JsonObject up = HealthHandlers.currentPlan(st, r.uid());
            if (up == null)
                throw Api.fail("暂无方案");
            JsonObject o = new JsonObject();
            o.addProperty("rid", Store.text(up, "planId"));
            o.addProperty("findDate", r.str("dateTime", Catalog.today().format(Catalog.DAY)));
            o.addProperty("startDay", HealthHandlers.dayOfPlan(st, up));
            o.add("zfgRecipeCycleItems", Api.array(Catalog.list(st, "planMeals", Catalog.is("planId", Store.text(up, "planId")),
                    Catalog.byNum("type"), f -> {
                        JsonObject i = Catalog.strings(f, "name", "time", "weight", "remark");
                        Catalog.ints(i, f, "type");
                        return i;
                    })));
            return o;
        });

        // Articles and courses of the recommend tab (KpDataResponse, KcDataResponse), keyword in the title.
        s.on(m + "article/list/index", false, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "articles", a -> Catalog.integer(a, "status") == 1 && Store.text(a, "title").contains(r.str("keyword", "").trim()),
                        Catalog.byNum("orderNum"), a -> HomeHandlers.article(st, a))))));
        s.on(m + "classroom/list/index", false, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "courses", k -> Store.text(k, "title").contains(r.str("keyword", "").trim()),
                        Catalog.byNum("orderNum"), k -> CourseHandlers.row(st, r.user, k))))));

        // What I opened lately, newest first (RecentDataResponse): the article pages and course pages.
        s.on(m + "user/view/list", true, r -> ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(
                Catalog.list(st, "views", Catalog.is("uid", r.uid()).and(v -> Store.text(v, "title").contains(r.str("keyword", "").trim())),
                        Catalog.byNum("id").reversed(), v -> {
                            JsonObject o = Catalog.strings(v, "targetId", "title", "coverimg", "createTime", "intro");
                            Catalog.ints(o, v, "id", "uid", "type");
                            return o;
                        })))));

        // Collect (type 1) or drop an article.
        s.on(m + "article/collect", true, r -> {
            JsonObject a = ArticleHandlers.published(st, r.str("articleId"));
            Predicate<JsonObject> mine = c -> r.uid().equals(Store.text(c, "uid")) && Store.text(a, "id").equals(Store.text(c, "articleId"));
            boolean had = !st.where("articleCollects", mine).isEmpty(), on = "1".equals(r.str("type"));
            if (on && !had) {
                JsonObject c = new JsonObject();
                c.addProperty("uid", r.uid());
                c.addProperty("articleId", Store.text(a, "id"));
                st.add("articleCollects", c);
            } else if (!on && had)
                st.remove("articleCollects", mine);
            else
                throw Api.fail(on ? "已收藏" : "未收藏");
            a.addProperty("collectTotal", Math.max(0, Catalog.integer(a, "collectTotal") + (on ? 1 : -1)));
            return message(on ? "收藏成功" : "取消收藏");
        });

        // Praise (type 1) or take back the praise of the article (commentId 0) or of a comment.
        s.on(m + "article/praise", true, r -> {
            JsonObject a = ArticleHandlers.published(st, r.str("articleId"));
            String cid = r.str("commentId", "0");
            JsonObject target = "0".equals(cid) ? a : st.find("articleComments", "id", cid);
            if (target == null)
                throw Api.fail("评论不存在");
            Predicate<JsonObject> mine = p -> r.uid().equals(Store.text(p, "uid")) && Store.text(a, "id").equals(Store.text(p, "articleId"))
                    && cid.equals(Store.text(p, "commentId"));
            boolean had = !st.where("articlePraises", mine).isEmpty(), on = "1".equals(r.str("type"));
            if (on && !had) {
                JsonObject p = new JsonObject();
                p.addProperty("uid", r.uid());
                p.addProperty("articleId", Store.text(a, "id"));
                p.addProperty("commentId", cid);
                st.add("articlePraises", p);
            } else if (!on && had)
                st.remove("articlePraises", mine);
            else
                throw Api.fail(on ? "已点赞" : "未点赞");
            target.addProperty("praiseTotal", Math.max(0, Catalog.integer(target, "praiseTotal") + (on ? 1 : -1)));
            return message(on ? "点赞成功" : "取消点赞");
        });

        // A comment on an article, or a reply under one (parent); text required.
        s.on(m + "article/comment/save", true, r -> {
            JsonObject a = ArticleHandlers.published(st, r.str("articleId"));
            String parent = r.blank("parent") ? "0" : r.str("parent");
            if (!"0".equals(parent) && st.find("articleComments", "id", parent) == null)
                throw Api.fail("评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("articleId", Store.text(a, "id"));
            c.addProperty("parent", parent);
            c.addProperty("userid", r.uid());
            c.addProperty("content", r.require("content", "请输入评论内容"));
            c.addProperty("createTime", Catalog.now());
            st.add("articleComments", c);
            a.addProperty("commentTotal", Catalog.integer(a, "commentTotal") + 1);
            return message("0".equals(parent) ? "评论成功" : "回复成功");
        });

        // An article's comments, newest first, each with its replies and my praise (KpCommentResponse).
        s.on(m + "article/comment/list", false, r -> {
            String aid = r.str("articleId", ""), me = r.user == null ? "" : r.uid();
            List<JsonElement> all = Catalog.list(st, "articleComments", c -> aid.equals(Store.text(c, "articleId"))
                    && "0".equals(Store.text(c, "parent")), Catalog.byNum("id").reversed(), c -> {
                JsonObject o = comment(st, c, "contentText", "date");
                List<JsonElement> replies = Catalog.list(st, "articleComments", Catalog.is("parent", Store.text(c, "id")),
                        Catalog.byNum("id"), x -> comment(st, x, "contentStr", "createTime"));
                o.add("replyList", Api.array(replies));
                o.addProperty("allReply", replies.size());
                o.addProperty("praiseTotal", Catalog.integer(c, "praiseTotal"));
                o.addProperty("isPraise", st.where("articlePraises", p -> me.equals(Store.text(p, "uid"))
                        && Store.text(c, "id").equals(Store.text(p, "commentId"))).isEmpty() ? 0 : 1);
                return o;
            });
            return ArticleHandlers.wrap(Api.array(Api.Page.member(r).slice(all)));
        });
    }

    /** A comment or a reply: its id, author, text and time under the names the list uses. */
    private static JsonObject comment(Store st, JsonObject c, String textField, String timeField) {
        JsonObject o = new JsonObject(), u = st.find("users", "uid", Store.text(c, "userid"));
        o.addProperty("id", Catalog.integer(c, "id"));
        o.addProperty("userid", Store.text(c, "userid"));
        o.addProperty(textField, Store.text(c, "content"));
        o.addProperty(timeField, Store.text(c, "createTime"));
        o.addProperty("name", u == null ? "" : Catalog.displayName(u));
        o.addProperty("url", Store.text(u, "gyhHeadimg"));
        o.add("userList", new JsonArray());
        return o;
    }

    /** A record of a page opened (RecentData), kept newest last; one row a page. */
    static void viewed(Store st, JsonObject user, int type, String targetId, String title, String coverimg, String intro) {
        if (user == null)
            return;
        String uid = Store.text(user, "uid");
        st.remove("views", v -> uid.equals(Store.text(v, "uid")) && targetId.equals(Store.text(v, "targetId"))
                && Catalog.integer(v, "type") == type);
        JsonObject v = new JsonObject();
        v.addProperty("uid", uid);
        v.addProperty("type", type);
        v.addProperty("targetId", targetId);
        v.addProperty("title", title);
        v.addProperty("coverimg", coverimg);
        v.addProperty("intro", intro);
        v.addProperty("createTime", Catalog.now());
        st.add("views", v);
    }

    private static Api.Raw message(String msg) {
        JsonObject o = Api.ok(null);
        o.addProperty("msg", msg);
        return Api.json(o);
    }
}
