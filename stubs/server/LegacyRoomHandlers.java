// Server stand-in for the app's backend: the older API's actions (.../base/version1.0/app) of the knowledge room (recommend page, live, replays, short videos, lessons, search).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tables: liveShows, liveMakes (reservations), liveComments, liveChats (the picture-and-text live), replays,
 * replayChats, shortVideos, videoComments, videoPraises, videoCollects, videoReports, rewardOrders (rewards,
 * created unpaid), lessonEvaluates, homeServices, homeAds; lessons are the store's courses (field lessonKind:
 * vip, amazing or fiver) with courseOrders (created unpaid), courseCollects and coursePlays.
 */
final class LegacyRoomHandlers {
    private LegacyRoomHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // ---- the recommend page (RecommendFragment) ----

        // 1011 the home banners (BannerResponse): the store's banners of type 3 that are on.
        s.on(a + "1011", false, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : st.where("banners", x -> Store.text(x, "type").equals("3") && Store.text(x, "status").equals("1"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.text(b, "id"));
                o.addProperty("title", Store.text(b, "title"));
                o.addProperty("img", Store.text(b, "img"));
                o.addProperty("event_type", Store.text(b, "eventType"));
                o.addProperty("event_key", Store.text(b, "eventKey"));
                o.addProperty("event_value", Store.text(b, "eventValue"));
                o.addProperty("islogin", Store.text(b, "isLogin"));
                o.addProperty("url", Store.text(b, "url"));
                out.add(o);
            }
            return out;
        });

        // 1012 my service and my weight: the user's plan in progress and the scale readings (first and latest).
        s.on(a + "1012", true, r -> {
            String uid = r.uid();
            JsonObject o = new JsonObject(), serve = new JsonObject(), scale = new JsonObject();
            List<JsonObject> plans = st.where("userPlans", p -> Store.text(p, "uid").equals(uid));
            if (!plans.isEmpty()) {
                JsonObject p = plans.get(0), plan = st.find("plans", "id", Store.text(p, "planId"));
                serve.addProperty("id", Store.text(p, "id"));
                serve.addProperty("title", Store.text(plan, "title"));
                serve.addProperty("rStatus", "4"); // a plan in the user's hands is being carried out (执行中)
                serve.addProperty("status", 1);
            }
            List<JsonObject> data = st.where("scaleData", d -> Store.text(d, "uid").equals(uid));
            data.sort(Comparator.comparingInt((JsonObject d) -> Catalog.integer(d, "daysAgo")).reversed());
            if (!data.isEmpty()) {
                JsonObject first = data.get(0), last = data.get(data.size() - 1);
                scale.addProperty("weight", Store.text(last, "weight"));
                scale.addProperty("bmi", Store.text(last, "bmi"));
                scale.addProperty("fatPercentage", Store.text(last, "fatPercentage"));
                scale.addProperty("initial_weight", Store.text(first, "weight"));
                scale.addProperty("standard_weight", Store.text(last, "sw"));
            }
            o.add("serveData", serve);
            o.add("scaleData", scale);
            return o;
        });

        // 1013 today's picks: the latest short videos (HomeTodayResponse).
        s.on(a + "1013", false, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject v : newest(st.rows("shortVideos"), 4))
                out.add(video(st, v, r));
            return out;
        });

        // 1015 this week's lessons, 1016 the latest lessons (HomeLessonResponse).
        s.on(a + "1015", false, r -> homeLessons(st, 3));
        s.on(a + "1016", false, r -> homeLessons(st, 4));

        // 1017 services (HomeServiceResponse) and 1019 adverts (HomeADResponse): rows as stored.
        s.on(a + "1017", false, r -> Api.array(st.rows("homeServices")));
        s.on(a + "1019", false, r -> Api.array(st.rows("homeAds")));

        // ---- live and replays ----

        // 5001 the lives on now or to come (LiveListResponse), with the user's reservations.
        s.on(a + "5001", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject l : st.rows("liveShows"))
                list.add(live(st, l, r));
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });

        // 5002 replays, paged, optionally by keyword in the title (ReplayListResponse).
        s.on(a + "5002", false, r -> {
            String key = r.str("keyword", "").trim();
            List<JsonObject> all = st.where("replays", x -> Store.text(x, "title").contains(key));
            return list(all, Api.Page.showCount(r));
        });

        // 5003 a live's details (LiveDetailsResponse).
        s.on(a + "5003", false, r -> {
            JsonObject o = new JsonObject();
            o.add("live_details", live(st, liveShow(st, r.str("live_id")), r));
            return o;
        });

        // 5004 the picture-and-text live (ReplayChatListResponse), paged.
        s.on(a + "5004", false, r -> {
            JsonObject l = liveShow(st, r.str("live_id"));
            JsonObject o = list(st.where("liveChats", c -> Store.text(c, "liveId").equals(Store.text(l, "id"))),
                    Api.Page.showCount(r));
            JsonObject page = new JsonObject(), pd = new JsonObject();
            pd.addProperty("return_time", Catalog.now());
            page.add("pd", pd);
            o.add("page", page);
            return o;
        });

        // 5005 the live room's comments, newest page first, each page oldest first (LiveCommentResponse).
        s.on(a + "5005", false, r -> {
            JsonObject l = liveShow(st, r.str("live_id"));
            List<JsonObject> all = st.where("liveComments", c -> Store.text(c, "live_id").equals(Store.text(l, "id")));
            java.util.Collections.reverse(all);
            List<JsonObject> page = Api.Page.showCount(r).slice(all);
            java.util.Collections.reverse(page);
            JsonObject o = new JsonObject();
            o.add("list", Api.array(page));
            return o;
        });

        // 5010 a comment said in the live room.
        s.on(a + "5010", true, r -> {
            JsonObject l = liveShow(st, r.str("live_id"));
            String content = r.require("content", "请输入评论内容");
            JsonObject c = new JsonObject();
            c.addProperty("live_id", Store.text(l, "id"));
            c.addProperty("userid", r.uid());
            c.addProperty("content", content);
            c.addProperty("create_time", Catalog.now());
            c.addProperty("headimg", Store.text(r.user, "img"));
            c.addProperty("realname", Catalog.displayName(r.user));
            st.add("liveComments", c);
            return null;
        });

        // 5006 a reward in the live room, 3011 to a short video: an order stored unpaid (see reward()).
        s.on(a + "5006", true, r -> reward(st, r, "live", Store.text(liveShow(st, r.str("live_id")), "id")));
        s.on(a + "3011", true, r -> reward(st, r, "shortvideo", Store.text(shortVideo(st, r.str("video_id")), "id")));

        // 5007 reserve (type 1) or cancel (type 0) a seat for a live to come.
        s.on(a + "5007", true, r -> {
            JsonObject l = liveShow(st, r.str("live_id"));
            if (Catalog.integer(l, "status") != 0)
                throw Api.fail("直播已开始，无需预约");
            String uid = r.uid(), id = Store.text(l, "id");
            Predicate<JsonObject> mine = m -> Store.text(m, "uid").equals(uid) && Store.text(m, "liveId").equals(id);
            boolean on = "1".equals(r.str("type"));
            if (on == !st.where("liveMakes", mine).isEmpty())
                throw Api.fail(on ? "您已预约" : "您尚未预约");
            if (on) {
                JsonObject m = new JsonObject();
                m.addProperty("uid", uid);
                m.addProperty("liveId", id);
                m.addProperty("createTime", Catalog.now());
                st.add("liveMakes", m);
            } else
                st.remove("liveMakes", mine);
            return null;
        });

        // 5012 the user enters the live room, 5011 leaves it: the room's viewers.
        s.on(a + "5012", true, r -> viewers(st, r, true));
        s.on(a + "5011", true, r -> viewers(st, r, false));

        // 5008 a replay's details (ReplayDetailsResponse); watching counts a view.
        s.on(a + "5008", false, r -> {
            JsonObject v = replay(st, r.str("review_id"));
            v.addProperty("view_total", Catalog.integer(v, "view_total") + 1);
            JsonObject o = new JsonObject();
            o.add("review_details", v.deepCopy());
            return o;
        });

        // 5013 a replay's index: the replays of the same live (ReplayIndexResponse).
        s.on(a + "5013", false, r -> {
            JsonObject v = replay(st, r.str("review_id"));
            JsonObject o = new JsonObject();
            o.add("list", Api.array(st.where("replays", x -> Store.text(x, "live_id").equals(Store.text(v, "live_id")))));
            return o;
        });

        // 5009 the picture-and-text record of a replay's live (ReplayChatListResponse), paged.
        s.on(a + "5009", false, r -> {
            JsonObject v = replay(st, r.str("review_id"));
            return list(st.where("liveChats", c -> Store.text(c, "liveId").equals(Store.text(v, "live_id"))),
                    Api.Page.showCount(r));
        });



        // ---- short videos ----

        // 3001 short videos, newest first, paged, optionally by keyword (ShortVideoListResponse).
        s.on(a + "3001", false, r -> {
            String key = r.str("keyword", "").trim();
            List<JsonObject> all = newest(st.where("shortVideos", v -> Store.text(v, "title").contains(key)
                    || Store.text(v, "tags_str").contains(key)), Integer.MAX_VALUE);
            JsonArray list = new JsonArray();
            for (JsonObject v : Api.Page.showCount(r).slice(all))
                list.add(video(st, v, r));
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });

        // 3002 a short video's details (ShortVideoDetailsResponse); watching counts a view.
        s.on(a + "3002", false, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            v.addProperty("view_num", Catalog.integer(v, "view_num") + 1);
            JsonObject o = new JsonObject();
            o.add("shortvideo_details", video(st, v, r));
            o.add("advertList", new JsonArray());
            return o;
        });

        // 3003 a short video's comments, newest first, with their replies (CommentListResponse).
        s.on(a + "3003", false, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            String vid = Store.text(v, "id"), parent = r.str("comment_id", "0");
            List<JsonObject> all = st.where("videoComments", c -> Store.text(c, "videoId").equals(vid)
                    && Store.text(c, "parent").equals(parent));
            java.util.Collections.reverse(all);
            JsonArray list = new JsonArray();
            for (JsonObject c : Api.Page.showCount(r).slice(all)) {
                JsonObject o = comment(st, c, r);
                JsonArray children = new JsonArray();
                for (JsonObject ch : st.where("videoComments", x -> Store.text(x, "parent").equals(Store.text(c, "id"))))
                    children.add(comment(st, ch, r));
                o.addProperty("comment_total", String.valueOf(children.size()));
                o.add("child_comment", children);
                list.add(o);
            }
            JsonObject o = new JsonObject(), page = new JsonObject();
            page.addProperty("totalResult", all.size());
            o.add("page", page);
            o.add("list", list);
            return o;
        });

        // 3004 a comment on a short video, or a reply (parent: the comment's id).
        s.on(a + "3004", true, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            String content = r.require("content", "请输入评论内容");
            String parent = r.blank("parent") ? "0" : r.str("parent");
            if (!parent.equals("0") && st.find("videoComments", "id", parent) == null)
                throw Api.fail("评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("videoId", Store.text(v, "id"));
            c.addProperty("uid", r.uid());
            c.addProperty("parent", parent);
            c.addProperty("content", content);
            c.addProperty("create_time", Catalog.now());
            st.add("videoComments", c);
            v.addProperty("comment_total", Catalog.integer(v, "comment_total") + 1);
            return withMsg(null, "评论成功");
        });

        // 3006 collect (type 1) or un-collect (type 0) a short video.
        s.on(a + "3006", true, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            toggle(st, "videoCollects", r.uid(), Store.text(v, "id"), "", "1".equals(r.str("type")), "收藏");
            v.addProperty("collect_total", st.where("videoCollects", x -> Store.text(x, "videoId").equals(Store.text(v, "id"))).size());
            return null;
        });

        // 3007 praise (type 1) or un-praise (type 0) a short video (type2 1) or one of its comments (type2 2).
        s.on(a + "3007", true, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            String cid = "2".equals(r.str("type2")) ? r.str("comment_id", "") : "";
            if (!cid.isEmpty() && st.find("videoComments", "id", cid) == null)
                throw Api.fail("评论不存在");
            toggle(st, "videoPraises", r.uid(), Store.text(v, "id"), cid, "1".equals(r.str("type")), "点赞");
            if (cid.isEmpty())
                v.addProperty("praise_total", praises(st, Store.text(v, "id"), ""));
            return null;
        });

        // 3009 report a short video's comment (type: the reason).
        s.on(a + "3009", true, r -> {
            String cid = r.require("comment_id", "评论不存在");
            if (st.find("videoComments", "id", cid) == null)
                throw Api.fail("评论不存在");
            String uid = r.uid();
            if (!st.where("videoReports", x -> Store.text(x, "uid").equals(uid) && Store.text(x, "commentId").equals(cid)).isEmpty())
                throw Api.fail("您已举报过该评论");
            JsonObject rep = new JsonObject();
            rep.addProperty("uid", uid);
            rep.addProperty("commentId", cid);
            rep.addProperty("type", r.str("type", ""));
            rep.addProperty("createTime", Catalog.now());
            st.add("videoReports", rep);
            return withMsg(null, "举报成功");
        });

        // 3010 other short videos to watch next (VideoRecommendListResponse).
        s.on(a + "3010", false, r -> {
            JsonObject v = shortVideo(st, r.str("video_id"));
            JsonArray out = new JsonArray();
            for (JsonObject x : newest(st.where("shortVideos", y -> y != v), 6))
                out.add(video(st, x, r));
            return out;
        });

        // 3012 the user's collected short videos.
        s.on(a + "3012", true, r -> {
            String uid = r.uid();
            JsonArray list = new JsonArray();
            for (JsonObject c : Api.Page.showCount(r).slice(st.where("videoCollects", x -> Store.text(x, "uid").equals(uid)))) {
                JsonObject v = st.find("shortVideos", "id", Store.text(c, "videoId"));
                if (v != null)
                    list.add(video(st, v, r));
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });

        // ---- lessons (the store's courses) ----

        // 6018 the live lesson (a lesson with cstatus set), or none.
        s.on(a + "6018", false, r -> {
            List<JsonObject> live = st.where("courses", k -> !Store.text(k, "cstatus").isEmpty());
            return live.isEmpty() ? JsonNull.INSTANCE : lesson(st, live.get(0), r);
        });

        // 6001 VIP and 6002 amazing lessons for the lessons tab (arrays), 6003/6004/6005 their paged lists.
        s.on(a + "6001", false, r -> lessons(st, r, "vip", null));
        s.on(a + "6002", false, r -> lessons(st, r, "amazing", null));
        s.on(a + "6003", false, r -> pagedLessons(st, r, k -> "fiver".equals(Store.text(k, "lessonKind"))));
        s.on(a + "6004", false, r -> pagedLessons(st, r, k -> "vip".equals(Store.text(k, "lessonKind"))));
        s.on(a + "6005", false, r -> pagedLessons(st, r, k -> "amazing".equals(Store.text(k, "lessonKind"))));

        // 6016 lessons whose title, speaker or tag holds the keyword.
        s.on(a + "6016", false, r -> {
            String key = r.str("keyword", "").trim();
            return pagedLessons(st, r, k -> Store.text(k, "title").contains(key) || Store.text(k, "speaker").contains(key)
                    || Store.text(k, "tag").contains(key));
        });

        // 6006 a lesson's details with its videos (LessonDetailsResponse); opening counts a view.
        s.on(a + "6006", false, r -> {
            JsonObject k = CourseHandlers.course(st, r.str("cid"));
            k.addProperty("viewNum", Catalog.integer(k, "viewNum") + 1);
            boolean paid = CourseHandlers.paid(st, r.user, k);
            JsonObject d = lesson(st, k, r);
            d.addProperty("content", Store.text(k, "content"));
            d.addProperty("gold_price", Catalog.num(k, "goldPrice", 0));
            d.addProperty("type", Catalog.integer(k, "type"));
            d.addProperty("is_pay", paid ? "1" : "0");
            d.addProperty("is_collect", CourseHandlers.collect(st, r.user, k) == null ? 0 : 1);
            JsonArray videos = new JsonArray();
            for (JsonElement e : k.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("id", Store.text(v, "id"));
                o.addProperty("cid", Store.text(k, "id"));
                o.addProperty("title", Store.text(v, "title"));
                o.addProperty("video", Store.text(v, "video"));
                o.addProperty("coverimg", Store.text(v, "coverimg"));
                o.addProperty("duration", Store.text(v, "duration"));
                o.addProperty("free_times", Catalog.integer(v, "freeTimes"));
                o.addProperty("is_free", Catalog.integer(k, "isFree") == 1 ? 0 : 1);
                o.addProperty("is_pay", paid ? "1" : "0");
                o.addProperty("speaker", Store.text(k, "speaker"));
                o.addProperty("jobtitle", Store.text(k, "jobtitle"));
                o.addProperty("duration_format", clock(Catalog.integer(v, "duration")));
                int rate = 0, seen = 0, done = 0;
                if (r.user != null)
                    for (JsonObject p : st.where("coursePlays", x -> Store.text(x, "uid").equals(Store.text(r.user, "uid"))
                            && Store.text(x, "vid").equals(Store.text(v, "id")))) {
                        rate = Catalog.integer(p, "rateTimes");
                        seen = 1;
                        done = Catalog.integer(p, "status");
                    }
                o.addProperty("is_view_rate", rate);
                o.addProperty("is_view_rate_format", clock(rate));
                o.addProperty("is_view", seen);
                o.addProperty("is_view_finish", done);
                videos.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("classroom_detatils", d);
            o.add("classroom_video_list", videos);
            o.add("advertList", new JsonArray());
            o.addProperty("share_url", r.base() + "/h5/lesson.html?id=" + Store.text(k, "id"));
            return o;
        });

        // 6007 other lessons to learn next (array).
        s.on(a + "6007", false, r -> {
            String cid = r.str("cid", "");
            return lessons(st, r, null, k -> !Store.text(k, "id").equals(cid));
        });

        // 6008 rate a lesson: a grade of 1 to 5 and words, once a user.
        s.on(a + "6008", true, r -> {
            JsonObject k = CourseHandlers.course(st, r.str("cid"));
            int grade = r.intParam("grade", 0);
            if (grade < 1 || grade > 5)
                throw Api.fail("请为课程评分");
            String words = r.require("appraise", "请输入评价内容"), uid = r.uid();
            if (!st.where("lessonEvaluates", e -> Store.text(e, "uid").equals(uid) && Store.text(e, "cid").equals(Store.text(k, "id"))).isEmpty())
                throw Api.fail("您已评价过该课程");
            JsonObject e = new JsonObject();
            e.addProperty("uid", uid);
            e.addProperty("cid", Store.text(k, "id"));
            e.addProperty("grade", grade);
            e.addProperty("appraise", words);
            e.addProperty("createTime", Catalog.now());
            st.add("lessonEvaluates", e);
            return withMsg(null, "评价成功");
        });

        // 6009 buy a lesson: an order stored unpaid (courseOrders); health beans lower the fee; the pay SDKs
        // answer unpaid, and the wallet (pay_type 0) is refused here, so no lesson is bought.
        s.on(a + "6009", true, r -> {
            JsonObject k = CourseHandlers.course(st, r.str("cid"));
            if (CourseHandlers.paid(st, r.user, k))
                throw Api.fail(Catalog.integer(k, "isFree") == 1 ? "免费课程无需购买" : "您已购买该课程");
            int gold = Math.max(0, r.intParam("gold_total", 0));
            if (gold > Catalog.integer(r.user, "goldTotal"))
                throw Api.fail("健康豆不足");
            String pay = r.str("pay_type", "");
            if (!pay.equals("1") && !pay.equals("2"))
                throw Api.fail("余额支付暂不可用，请选择其他支付方式");
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(st.nextId()));
            o.addProperty("userid", Catalog.integer(r.user, "uid"));
            o.addProperty("orderSn", "KC" + System.currentTimeMillis() + o.get("id").getAsString());
            o.addProperty("totalMoney", Catalog.num(k, "coursePrice", 0));
            o.addProperty("totalFee", Math.max(0, Catalog.round1(Catalog.num(k, "coursePrice", 0) * 100 - gold) / 100));
            o.addProperty("totalGold", gold);
            o.addProperty("payType", Integer.parseInt(pay));
            o.addProperty("orderStatus", 0);
            o.addProperty("orderType", r.intParam("type", 1));
            o.addProperty("tid", Catalog.integer(k, "id"));
            o.addProperty("addtime", Catalog.now());
            o.addProperty("cid", Store.text(k, "id"));
            o.addProperty("vid", r.str("vid", "0"));
            st.add("courseOrders", o);
            return payInfo(Store.text(o, "orderSn"), Catalog.num(o, "totalFee", 0));
        });

        // 6010 collect (type 1) or un-collect (type 0) a lesson.
        s.on(a + "6010", true, r -> {
            JsonObject k = CourseHandlers.course(st, r.str("cid")), had = CourseHandlers.collect(st, r.user, k);
            boolean on = "1".equals(r.str("type"));
            if (on && had == null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", r.uid());
                row.addProperty("cid", Store.text(k, "id"));
                row.addProperty("createTime", Catalog.now());
                st.add("courseCollects", row);
            } else if (!on && had != null)
                st.remove("courseCollects", x -> x == had);
            else
                throw Api.fail(on ? "您已收藏" : "您尚未收藏");
            k.addProperty("collectTotal", Math.max(0, Catalog.integer(k, "collectTotal") + (on ? 1 : -1)));
            return withMsg(null, on ? "收藏成功" : "已取消收藏");
        });


        // 6011 where the user stopped in a lesson's video (seconds) and whether it was watched to the end.
        s.on(a + "6011", true, r -> {
            CourseHandlers.savePlay(st, r, r.intParam("rate_times", 0));
            return null;
        });
    }

    // ---- helpers ----

    private static Api.Raw withMsg(JsonElement data, String msg) {
        JsonObject o = Api.ok(data);
        o.addProperty("msg", msg);
        return Api.json(o);
    }

    /** Seconds as mm:ss. */
    private static String clock(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static JsonObject list(List<JsonObject> all, Api.Page p) {
        JsonObject o = new JsonObject();
        o.add("list", Api.array(p.slice(all)));
        return o;
    }

    private static List<JsonObject> newest(List<JsonObject> rows, int max) {
        List<JsonObject> out = new java.util.ArrayList<>(rows);
        out.sort(Comparator.comparing((JsonObject v) -> Store.text(v, "create_time")).reversed());
        return out.subList(0, Math.min(max, out.size()));
    }

    private static JsonObject liveShow(Store st, String id) {
        JsonObject l = id == null ? null : st.find("liveShows", "id", id);
        if (l == null)
            throw Api.fail("直播不存在");
        return l;
    }

    private static JsonObject replay(Store st, String id) {
        JsonObject v = id == null ? null : st.find("replays", "id", id);
        if (v == null)
            throw Api.fail("回放不存在");
        return v;
    }

    private static JsonObject shortVideo(Store st, String id) {
        JsonObject v = id == null ? null : st.find("shortVideos", "id", id);
        if (v == null)
            throw Api.fail("视频不存在");
        return v;
    }

    /** A live as the app reads it: its row with the reservations and the user's own. */
    private static JsonObject live(Store st, JsonObject l, Req r) {
        JsonObject o = l.deepCopy();
        String id = Store.text(l, "id");
        o.addProperty("make_total", st.where("liveMakes", m -> Store.text(m, "liveId").equals(id)).size());
        o.addProperty("ismake", r.user != null && !st.where("liveMakes", m -> Store.text(m, "liveId").equals(id)
                && Store.text(m, "uid").equals(Store.text(r.user, "uid"))).isEmpty() ? 1 : 0);
        o.addProperty("share_url", r.base() + "/h5/live.html?id=" + id);
        return o;
    }

    private static JsonElement viewers(Store st, Req r, boolean in) {
        JsonObject l = liveShow(st, r.str("live_id"));
        JsonArray who = l.has("viewers") ? l.getAsJsonArray("viewers") : new JsonArray();
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(r.uid());
        who.remove(me);
        if (in) {
            who.add(me);
            l.addProperty("view_num", Catalog.integer(l, "view_num") + 1);
        }
        l.add("viewers", who);
        l.addProperty("online", who.size());
        return null;
    }

    /** A short video as the app reads it, with its counts and the user's praise and collect. */
    private static JsonObject video(Store st, JsonObject v, Req r) {
        JsonObject o = v.deepCopy();
        String id = Store.text(v, "id"), uid = r.user == null ? "" : Store.text(r.user, "uid");
        o.addProperty("praise_total", praises(st, id, ""));
        o.addProperty("collect_total", st.where("videoCollects", x -> Store.text(x, "videoId").equals(id)).size());
        o.addProperty("comment_total", st.where("videoComments", x -> Store.text(x, "videoId").equals(id)).size());
        o.addProperty("is_praise", st.where("videoPraises", x -> Store.text(x, "videoId").equals(id)
                && Store.text(x, "commentId").isEmpty() && Store.text(x, "uid").equals(uid)).isEmpty() ? 0 : 1);
        o.addProperty("is_collect", st.where("videoCollects", x -> Store.text(x, "videoId").equals(id)
                && Store.text(x, "uid").equals(uid)).isEmpty() ? 0 : 1);
        o.addProperty("share_url", r.base() + "/h5/video.html?id=" + id);
        return o;
    }

    private static int praises(Store st, String videoId, String commentId) {
        return st.where("videoPraises", x -> Store.text(x, "videoId").equals(videoId)
                && Store.text(x, "commentId").equals(commentId)).size();
    }

    private static JsonObject comment(Store st, JsonObject c, Req r) {
        JsonObject u = st.find("users", "uid", Store.text(c, "uid")), o = new JsonObject();
        String id = Store.text(c, "id"), uid = r.user == null ? "" : Store.text(r.user, "uid");
        o.addProperty("id", id);
        o.addProperty("userid", Store.text(c, "uid"));
        o.addProperty("realname", Catalog.displayName(u));
        o.addProperty("headimg", Store.text(u, "img"));
        o.addProperty("content", Store.text(c, "content"));
        o.addProperty("create_time", Store.text(c, "create_time"));
        o.addProperty("create_time_str", Store.text(c, "create_time"));
        o.addProperty("parentid", Store.text(c, "parent"));
        o.addProperty("praise_total", String.valueOf(praises(st, Store.text(c, "videoId"), id)));
        o.addProperty("is_praise", st.where("videoPraises", x -> Store.text(x, "commentId").equals(id)
                && Store.text(x, "uid").equals(uid)).isEmpty() ? "0" : "1");
        return o;
    }

    private static void toggle(Store st, String table, String uid, String videoId, String commentId, boolean on, String what) {
        Predicate<JsonObject> mine = x -> Store.text(x, "uid").equals(uid) && Store.text(x, "videoId").equals(videoId)
                && Store.text(x, "commentId").equals(commentId);
        boolean had = !st.where(table, mine).isEmpty();
        if (on == had)
            throw Api.fail(on ? "您已" + what : "您尚未" + what);
        if (on) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("videoId", videoId);
            row.addProperty("commentId", commentId);
            st.add(table, row);
        } else
            st.remove(table, mine);
    }

    /**
     * A reward (打赏): Alipay (pay_type 1) or WeChat (2) get an order stored unpaid and the plugin's parameters;
     * the wallet (0) is refused here, so no reward is paid.
     */
    private static JsonElement reward(Store st, Req r, String kind, String target) {
        double fee;
        try {
            fee = Double.parseDouble(r.require("total_fee", "请选择打赏金额"));
        } catch (NumberFormatException e) {
            throw Api.fail("请选择打赏金额");
        }
        if (fee <= 0)
            throw Api.fail("请选择打赏金额");
        String pay = r.str("pay_type", "");
        if (!pay.equals("1") && !pay.equals("2"))
            throw Api.fail("余额支付暂不可用，请选择其他支付方式");
        JsonObject o = new JsonObject();
        o.addProperty("orderSn", "DS" + System.currentTimeMillis() + st.nextId());
        o.addProperty("uid", r.uid());
        o.addProperty("kind", kind);
        o.addProperty("targetId", target);
        o.addProperty("totalFee", fee);
        o.addProperty("payType", pay);
        o.addProperty("orderStatus", 0);
        o.addProperty("addtime", Catalog.now());
        st.add("rewardOrders", o);
        return payInfo(Store.text(o, "orderSn"), fee);
    }

    /** PayInfoResponse for an unpaid order: the Alipay order text and the WeChat parameters. */
    private static JsonObject payInfo(String sn, double fee) {
        JsonObject p = new JsonObject();
        p.addProperty("order_sn", sn);
        p.addProperty("orderno", sn);
        p.addProperty("alipaypost", "out_trade_no=" + sn + "&total_amount=" + fee);
        p.addProperty("appid", "wx-stand-in");
        p.addProperty("partnerid", "stand-in");
        p.addProperty("prepayid", sn);
        p.addProperty("noncestr", sn);
        p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.addProperty("sign", "stand-in");
        return p;
    }

    /** A lesson (course) as the lists read it (LessonAmazingResponse, HomeLessonResponse). */
    private static JsonObject lesson(Store st, JsonObject k, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(k, "id"));
        o.addProperty("title", Store.text(k, "title"));
        o.addProperty("coverimg", Store.text(k, "coverimg"));
        o.addProperty("speaker", Store.text(k, "speaker"));
        o.addProperty("jobtitle", Store.text(k, "jobtitle"));
        o.addProperty("author", Store.text(k, "speaker"));
        o.addProperty("tags_str", Store.text(k, "tag"));
        o.addProperty("create_time", Store.text(k, "createTime"));
        o.addProperty("create_time_format", Store.text(k, "createTime"));
        o.addProperty("type", Catalog.integer(k, "type"));
        o.addProperty("type2", Catalog.integer(k, "type2"));
        o.addProperty("cstatus", Store.text(k, "cstatus").isEmpty() ? "1" : Store.text(k, "cstatus"));
        o.addProperty("course_price", Catalog.num(k, "coursePrice", 0));
        o.addProperty("is_free", Catalog.integer(k, "isFree"));
        o.addProperty("view_num", Catalog.integer(k, "viewNum"));
        o.addProperty("collect_total", Catalog.integer(k, "collectTotal"));
        JsonArray videos = k.getAsJsonArray("videos");
        if (videos != null && videos.size() > 0) {
            o.addProperty("duration", Store.text(videos.get(0).getAsJsonObject(), "duration"));
            o.addProperty("free_times", Catalog.integer(videos.get(0).getAsJsonObject(), "freeTimes"));
        }
        return o;
    }

    private static JsonArray lessons(Store st, Req r, String kind, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject k : st.rows("courses"))
            if ((kind == null || kind.equals(Store.text(k, "lessonKind"))) && (keep == null || keep.test(k)))
                out.add(lesson(st, k, r));
        return out;
    }

    private static JsonObject pagedLessons(Store st, Req r, Predicate<JsonObject> keep, String... idAs) {
        JsonArray list = new JsonArray();
        for (JsonObject k : Api.Page.showCount(r).slice(st.where("courses", keep))) {
            JsonObject o = lesson(st, k, r);
            for (String f : idAs)
                o.addProperty(f, Store.text(k, "id"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonArray homeLessons(Store st, int max) {
        JsonArray out = new JsonArray();
        List<JsonObject> all = new java.util.ArrayList<>(st.rows("courses"));
        all.sort(Comparator.comparing((JsonObject k) -> Store.text(k, "createTime")).reversed());
        for (JsonObject k : all.subList(0, Math.min(max, all.size())))
            out.add(lesson(st, k, null));
        return out;
    }
}
