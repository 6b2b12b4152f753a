// Server stand-in for the app's backend: the older API's actions of the message centre, settings, password change, about, collections, feedback, tasks, wallet and daily sign-in.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


/**
 * Tables: broadcasts (for every user), msgReads {uid, kind, id} (broadcasts "b" and comment messages "c" read),
 * serveProgress {uid, msgtype, title, content, url, read}, walletLogs {uid, type 1 out / 2 in, title, remarks, money},
 * signIns {uid, day}, feedbacks; and the store's users (password, money, goldTotal), posts and comments (comment
 * messages), chats and chatMessages (service consultations), articleCollects, courseCollects, postCollects,
 * courseOrders and coursePlays (my lessons), points (the sign-in's health beans).
 */
public final class LegacyMineHandlers {
    private static final int SIGN_GOLD = 5;

    private LegacyMineHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";
        Catalog.resolveDays(st, "broadcasts", "createTime", true);
        Catalog.resolveDays(st, "serveProgress", "createTime", true);
        Catalog.resolveDays(st, "walletLogs", "createTime", true);
        for (JsonObject w : st.rows("walletLogs")) // a row of an earlier month: its first day
            if (w.has("monthsAgo"))
                w.addProperty("createTime", Catalog.today().minusMonths(w.remove("monthsAgo").getAsLong()).withDayOfMonth(1).format(Catalog.DAY) + " 09:00:00");
        Catalog.resolveDays(st, "signIns", "day", false);

        // ---- message centre ----

        // 8060 unread counts of the message centre's tabs and their sum (MsgUnreadNumResponse).
        s.on(a + "8060", true, r -> {
            String uid = r.uid();
            int system = unread(st, uid, "b", st.rows("broadcasts")), comments = unread(st, uid, "c", commentMessages(st, uid));
            int serve = 0;
            for (JsonObject c : chats(st, uid))
                serve += unreadChat(st, c, uid);
            int progress = st.where("serveProgress", p -> uid.equals(Store.text(p, "uid")) && Catalog.integer(p, "read") == 0).size();
            JsonObject o = new JsonObject();
            o.addProperty("system_um_total", system);
            o.addProperty("pc_um_total", comments);
            o.addProperty("serve_um_total", serve);
            o.addProperty("serveprogress_um_total", progress);
            o.addProperty("qt_um_total", 0);
            o.addProperty("count_um_total", system + comments + serve + progress);
            return o;
        });

        // 8065 broadcasts, newest first, paged; the page shown is read (a bare array of BroadcastListResponse).
        s.on(a + "8065", true, r -> {
            List<JsonObject> all = st.where("broadcasts", b -> true);
            all.sort(Comparator.comparing((JsonObject b) -> Store.text(b, "createTime")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject b : Api.Page.showCount(r).slice(all)) {
                JsonObject o = Catalog.strings(b, "id", "title", "img", "type", "url", "subject", "content");
                o.addProperty("isread", read(st, r.uid(), "b", b) ? "1" : "0");
                o.addProperty("create_time", Store.text(b, "createTime"));
                o.addProperty("create_time_format", Store.text(b, "createTime").substring(0, 16));
                out.add(o);
                markRead(st, r.uid(), "b", b);
            }
            return out;
        });

        // 8063 comments on my posts by others (type "3", a topic), newest first, paged; the page shown is read.
        s.on(a + "8063", true, r -> {
            String uid = r.uid();
            List<JsonObject> all = commentMessages(st, uid);
            all.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : Api.Page.showCount(r).slice(all)) {
                JsonObject post = st.find("posts", "id", Store.text(c, "postId")), who = st.find("users", "uid", Store.text(c, "uid"));
                JsonObject o = new JsonObject();
                o.addProperty("type", "3");
                o.addProperty("comment_id", Store.text(c, "id"));
                o.addProperty("main_id", Store.text(c, "postId"));
                o.addProperty("title", Store.text(post, "content"));
                o.addProperty("comment_content", Store.text(c, "content"));
                o.addProperty("comment_userid", Store.text(c, "uid"));
                o.addProperty("realname", Catalog.displayName(who));
                o.addProperty("headimg", Store.text(who, "gyhHeadimg"));
                o.addProperty("create_time", Store.text(c, "createTime"));
                o.addProperty("create_time_format", Store.text(c, "createTime").substring(0, 16));
                o.addProperty("topic", Store.text(post, "topic"));
                o.addProperty("images", Store.text(post, "images"));
                JsonArray imgs = new JsonArray();
                for (String img : Store.text(post, "images").split(","))
                    if (!img.isBlank())
                        imgs.add(img);
                o.add("img_list", imgs);
                o.addProperty("video", Store.text(post, "video"));
                JsonObject parent = Store.text(c, "parent").isEmpty() ? null : st.find("comments", "id", Store.text(c, "parent"));
                o.addProperty("reply_comment_id", Store.text(parent, "id"));
                o.addProperty("reply_comment_content", Store.text(parent, "content"));
                list.add(o);
                markRead(st, uid, "c", c);
            }
            return listOf(list);
        });

        // 8061 service consultations: my chats with their doctor, last message and my unread count.
        s.on(a + "8061", true, r -> {
            String uid = r.uid();
            JsonArray list = new JsonArray();
            for (JsonObject c : Api.Page.showCount(r).slice(chats(st, uid))) {
                JsonObject doc = st.find("doctors", "doctorId", Store.text(c, "doctorId"));
                List<JsonObject> msgs = messages(st, c);
                JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.text(c, "chatId"));
                o.addProperty("chat_name", Store.text(doc, "doctorName"));
                o.addProperty("img", Store.text(doc, "headImg"));
                o.addProperty("content", Store.text(last, "content"));
                o.addProperty("hdtime", Store.text(last, "sendTime"));
                o.addProperty("lastmsg_time", Store.text(last, "sendTime"));
                o.addProperty("wdcount", String.valueOf(unreadChat(st, c, uid)));
                o.addProperty("groupid", Store.text(c, "groupId"));
                o.addProperty("serve_id", Store.text(c, "doctorId"));
                list.add(o);
            }
            return listOf(list);
        });

        // 8062 service progress notices, newest first, paged; the page shown is read.
        s.on(a + "8062", true, r -> {
            String uid = r.uid();
            List<JsonObject> all = st.where("serveProgress", p -> uid.equals(Store.text(p, "uid")));
            all.sort(Comparator.comparing((JsonObject p) -> Store.text(p, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject p : Api.Page.showCount(r).slice(all)) {
                JsonObject o = Catalog.strings(p, "id", "status", "title", "content", "msgtype", "url");
                o.addProperty("serve_id", Store.text(p, "serveId"));
                o.addProperty("addtime", Store.text(p, "createTime"));
                o.addProperty("addtime_format", Store.text(p, "createTime").substring(0, 16));
                o.addProperty("msg_id", Store.text(p, "id"));
                o.addProperty("msg_title", Store.text(p, "title"));
                // the plan's week and day on the row's date, counted from the plan's start as its progress is
                JsonObject up = st.find("userPlans", "id", Store.text(p, "serveId"));
                LocalDate start = up == null ? null : Catalog.day(up, "startDate"), at = Catalog.day(p, "createTime");
                int day = start == null || at.isBefore(start) ? 0 : (int) ChronoUnit.DAYS.between(start, at) + 1;
                o.addProperty("ex_week", String.valueOf(day == 0 ? 0 : (day - 1) / 7 + 1));
                o.addProperty("ex_day", String.valueOf(day == 0 ? 0 : (day - 1) % 7 + 1));
                list.add(o);
                p.addProperty("read", 1);
            }
            return listOf(list);
        });

        // ---- settings ----


        // 1008 ChangePwdActivity: the old password must match; both come RSA-encrypted.
        s.on(a + "1008", true, r -> {
            String old = LegacyStartHandlers.decrypt(r.require("oldPassword", "请输入原密码")), pwd = LegacyStartHandlers.decrypt(r.require("newPassword", "请输入新密码"));
            if (old == null || pwd == null)
                throw Api.fail("密码格式不正确");
            if (!old.equals(Store.text(r.user, "password")))
                throw Api.fail("原密码错误");
            if (pwd.length() < 6 || pwd.length() > 15)
                throw Api.fail("请输入6-15位密码");
            r.user.addProperty("password", pwd);
            st.endToken(r.token);
            return said("密码修改成功，请重新登录");
        });

        // shared action 17 (owner: the older start's group, MainActivity's update check): SetAboutActivity posts
        // {channel_no, version} (VersionResponse isUpdate, version); the update library asks "?17&version=" and
        // reads update/new_version at the top. A newer version is the seed's appVersion.
        s.on(a + "17", false, r -> {
            JsonObject v = st.config("appVersion");
            String latest = Store.text(v, "version"), mine = r.str("version", "").trim();
            boolean newer = !mine.isEmpty() && !latest.isEmpty() && AccountHandlers.compare(latest, mine) > 0;
            JsonObject data = new JsonObject();
            data.addProperty("isUpdate", newer ? 1 : 0);
            data.addProperty("version", newer ? latest : mine);
            data.addProperty("url", Store.text(v, "url"));
            data.addProperty("mupdate", Store.text(v, "mupdate"));
            data.addProperty("channel_no", Store.text(v, "channelNo"));
            data.addProperty("apksize", Store.text(v, "apksize"));
            data.addProperty("update_log", Store.text(v, "updateLog"));
            JsonObject all = Api.ok(data);
            all.addProperty("update", newer ? "Yes" : "No");
            all.addProperty("new_version", latest);
            all.addProperty("apk_file_url", Store.text(v, "url"));
            all.addProperty("update_log", Store.text(v, "updateLog"));
            all.addProperty("constraint", newer && "1".equals(Store.text(v, "mupdate")));
            all.addProperty("target_size", Store.text(v, "apksize"));
            return Api.json(all);
        });


        // 8038 FreeBackAc: the feedback text and its pictures (the upload ids, comma-joined).
        s.on(a + "8038", true, r -> {
            String content = r.require("content", "请输入意见反馈内容");
            if (content.length() > 300)
                throw Api.fail("反馈内容不能超过300字");
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid());
            f.addProperty("content", content);
            f.addProperty("images", r.str("images", ""));
            f.addProperty("createTime", Catalog.now());
            st.add("feedbacks", f);
            return said("提交成功，感谢您的反馈");
        });

        // ---- collections and lessons ----

        // 2012 my collected articles (CollectArticleResponse).
        s.on(a + "2012", true, r -> listOf(collected(st, r, "articleCollects", "articleId", "articles", x -> {
            JsonObject o = Catalog.strings(x, "id", "title", "author");
            o.addProperty("collect_id", Store.text(x, "id"));
            o.addProperty("imgs_style", Store.text(x, "imgsStyle"));
            o.addProperty("tags_str", Store.text(x, "tag"));
            o.addProperty("comment_total", Catalog.integer(x, "commentTotal"));
            o.addProperty("create_time", Store.text(x, "createTime"));
            o.addProperty("create_time_format", Store.text(x, "createTime").substring(0, 10));
            JsonArray cover = new JsonArray();
            cover.add(Store.text(x, "coverimg"));
            o.add("coverimg", cover);
            return o;
        })));

        // 6015 my collected courses (CollectCourseResponse).
        s.on(a + "6015", true, r -> listOf(collected(st, r, "courseCollects", "cid", "courses", LegacyMineHandlers::course)));

        // 9014 my collected posts (CollectDynamicResponse).
        s.on(a + "9014", true, r -> listOf(collected(st, r, "postCollects", "postId", "posts", x -> {
            JsonObject who = st.find("users", "uid", Store.text(x, "userid"));
            JsonObject o = Catalog.strings(x, "id", "topic", "content", "images", "video", "userid");
            o.addProperty("realname", Catalog.displayName(who));
            o.addProperty("headimg", Store.text(who, "gyhHeadimg"));
            o.addProperty("create_time", Store.text(x, "createTime"));
            o.addProperty("create_time_format", Store.text(x, "createTime").substring(0, 10));
            o.addProperty("type", Catalog.integer(x, "postType"));
            o.addProperty("clock_type", 0);
            o.addProperty("praise_total", st.where("postLikes", l -> Store.text(l, "postId").equals(Store.text(x, "id"))
                    && Store.text(l, "commentId").isEmpty()).size());
            o.addProperty("comment_total", st.where("comments", c -> Store.text(c, "postId").equals(Store.text(x, "id"))).size());
            o.addProperty("collect_total", st.where("postCollects", c -> Store.text(c, "postId").equals(Store.text(x, "id"))).size());
            o.addProperty("is_collect", 1);
            o.addProperty("is_praise", st.where("postLikes", l -> Store.text(l, "postId").equals(Store.text(x, "id"))
                    && Store.text(l, "uid").equals(r.uid()) && Store.text(l, "commentId").isEmpty()).isEmpty() ? 0 : 1);
            JsonArray imgs = new JsonArray();
            for (String img : Store.text(x, "images").split(","))
                if (!img.isBlank())
                    imgs.add(img);
            o.add("img_list", imgs);
            o.addProperty("images_path", Store.text(x, "images"));
            return o;
        })));

        // 6017 my lessons: the courses I paid for, then the free ones I played (MyLessonListResponse list).
        s.on(a + "6017", true, r -> {
            String uid = r.uid();
            List<String> ids = new ArrayList<>();
            for (JsonObject o : st.where("courseOrders", o -> uid.equals(Store.text(o, "userid")) && Catalog.integer(o, "orderStatus") != 0))
                if (!ids.contains(Store.text(o, "cid")))
                    ids.add(Store.text(o, "cid"));
            for (JsonObject p : st.where("coursePlays", p -> uid.equals(Store.text(p, "uid")))) {
                JsonObject k = st.find("courses", "id", Store.text(p, "cid"));
                if (k != null && Catalog.integer(k, "isFree") == 1 && !ids.contains(Store.text(k, "id")))
                    ids.add(Store.text(k, "id"));
            }
            List<JsonElement> all = new ArrayList<>();
            for (String id : ids) {
                JsonObject k = st.find("courses", "id", id), o = course(k);
                for (String f : new String[]{"id", "course_price", "is_free", "view_num", "share_total", "praise_total",
                        "collect_total", "type", "type2"})
                    o.addProperty(f, (int) Catalog.num(o, f, 0));
                all.add(o);
            }
            return listOf(Api.array(Api.Page.showCount(r).slice(all)));
        });

        // ---- tasks, sign-in, wallet ----

        // 8033 MainActivity's daily sign-in: once a day, health beans added; the days signed in a row (SignDayResponse).
        s.on(a + "8033", true, r -> {
            String uid = r.uid(), today = Catalog.today().format(Catalog.DAY);
            if (signed(st, uid, today))
                throw Api.fail("今天已经签到过了");
            JsonObject sign = new JsonObject();
            sign.addProperty("uid", uid);
            sign.addProperty("day", today);
            st.add("signIns", sign);
            r.user.addProperty("goldTotal", Catalog.num(r.user, "goldTotal", 0) + SIGN_GOLD);
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("kind", "task");
            p.addProperty("amount", SIGN_GOLD);
            p.addProperty("title", "每日签到");
            p.addProperty("createTime", Catalog.now());
            st.add("points", p);
            int days = 0;
            for (LocalDate d = Catalog.today(); signed(st, uid, d.format(Catalog.DAY)); d = d.minusDays(1))
                days++;
            JsonObject o = new JsonObject();
            o.addProperty("continuous_total", days);
            o.addProperty("sign_gold", String.valueOf(SIGN_GOLD));
            o.addProperty("eb_gold", String.valueOf((int) Catalog.num(r.user, "goldTotal", 0)));
            return o;
        });

        // 8034 TaskActivity: today's tasks with what is done (MyTaskResponse); service tasks while a plan runs.
        s.on(a + "8034", true, r -> {
            String uid = r.uid(), today = Catalog.today().format(Catalog.DAY);
            boolean inService = !st.where("userPlans", p -> uid.equals(Store.text(p, "uid"))).isEmpty();
            int topics = 0, clockIns = 0;
            for (JsonObject p : st.where("posts", p -> uid.equals(Store.text(p, "userid")) && today.equals(String.valueOf(Catalog.day(p, "createTime")))))
                if ("2".equals(Store.text(p, "type")))
                    clockIns++;
                else
                    topics++;
            // the points callbacks (8042) of today, by their kind; invitations, likes, steps and sleep are not kept
            java.util.Map<String, Integer> points = new java.util.HashMap<>();
            for (JsonObject x : st.where("points", x -> uid.equals(Store.text(x, "uid")) && Store.text(x, "createTime").startsWith(today)))
                points.merge(Store.text(x, "kind"), 1, Integer::sum);
            JsonObject daily = new JsonObject();
            daily.add("invited_no", task(0, 1, 10, null));
            daily.add("post_clockIn", task(clockIns, 1, 5, null));
            daily.add("post_topic", task(topics, 1, 5, null));
            daily.add("read_task", task(count(points, "1", "2"), 5, 1, null));
            daily.add("live_task", task(count(points, "14"), 1, 2, null));
            daily.add("share_task", task(count(points, "3", "4", "5", "6", "7"), 3, 2, null));
            daily.add("forward_task", task(count(points, "9", "10"), 3, 2, null));
            daily.add("ccp_task", task(0, 5, 1, null));
            daily.add("sport_task", task(0, 1, 5, null));
            daily.add("signin_task", task(signed(st, uid, today) ? 1 : 0, 1, SIGN_GOLD, null));
            daily.add("sleep_task", task(0, 1, 1, null));
            JsonObject vip = new JsonObject();
            for (String n : new String[]{"402", "403", "404", "405", "406", "407", "408", "409", "413", "414", "417", "418"})
                vip.add("serve_task_" + n, task(0, 1, 10, null));
            JsonObject o = new JsonObject();
            o.addProperty("rid", 0);
            o.addProperty("serve_id", 0);
            o.addProperty("serve_status", inService ? 1 : 0);
            o.addProperty("isshop", "0");
            o.addProperty("serve_vip", inService ? "1" : "0");
            o.add("daily_task", daily);
            o.add("vip_task", vip);
            return o;
        });

        // 11 the wallet: balance, health beans and the reward amounts (AmountInfoResponse).
        s.on(a + "11", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("money", Catalog.num(r.user, "money", 0));
            o.addProperty("gold_total", Catalog.num(r.user, "goldTotal", 0));
            JsonArray rules = new JsonArray();
            for (String v : new String[]{"1", "2", "5", "10", "20", "50"}) {
                JsonObject rule = new JsonObject();
                rule.addProperty("name", v + "元");
                rule.addProperty("value", v);
                rules.add(rule);
            }
            o.add("reward_rule", rules);
            return o;
        });

        // 8020 the wallet's transactions of one month ("yyyy-MM") and type (1 out, 2 in), newest first (WalletListResponse).
        s.on(a + "8020", true, r -> {
            String uid = r.uid(), type = r.str("type", "1"), month = r.str("datetime", "");
            List<JsonObject> rows = st.where("walletLogs", w -> uid.equals(Store.text(w, "uid")) && type.equals(Store.text(w, "type"))
                    && Store.text(w, "createTime").startsWith(month));
            rows.sort(Comparator.comparing((JsonObject w) -> Store.text(w, "createTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject w : rows) {
                JsonObject o = Catalog.strings(w, "title", "remarks", "type");
                o.addProperty("id", Catalog.integer(w, "id"));
                o.addProperty("money", (type.equals("1") ? "-" : "+") + String.format("%.2f", Catalog.num(w, "money", 0)));
                o.addProperty("create_time", Store.text(w, "createTime"));
                o.addProperty("code", 0);
                list.add(o);
            }
            return listOf(list);
        });

    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** How many of the points rows are of these callback types. */
    private static int count(java.util.Map<String, Integer> points, String... types) {
        int n = 0;
        for (String t : types)
            n += points.getOrDefault("action" + t, 0);
        return n;
    }

    private static JsonObject task(int done, int max, int gold, String content) {
        JsonObject t = new JsonObject();
        t.addProperty("finished_total", String.valueOf(Math.min(done, max)));
        t.addProperty("max_total", String.valueOf(max));
        t.addProperty("gold", String.valueOf(gold));
        t.addProperty("max_gold", String.valueOf(gold * max));
        if (content != null)
            t.addProperty("content", content);
        return t;
    }

    private static boolean signed(Store st, String uid, String day) {
        return !st.where("signIns", x -> uid.equals(Store.text(x, "uid")) && day.equals(Store.text(x, "day"))).isEmpty();
    }

    private static JsonObject course(JsonObject k) {
        JsonObject o = Catalog.strings(k, "id", "title", "speaker", "jobtitle", "coverimg", "type", "type2", "cstatus");
        o.addProperty("collect_id", Store.text(k, "id"));
        o.addProperty("course_price", Store.text(k, "coursePrice"));
        o.addProperty("is_free", Store.text(k, "isFree"));
        o.addProperty("tags_str", Store.text(k, "tag"));
        o.addProperty("view_num", Store.text(k, "viewNum"));
        o.addProperty("share_total", "0");
        o.addProperty("praise_total", "0");
        o.addProperty("collect_total", Store.text(k, "collectTotal"));
        o.addProperty("start_time", Store.text(k, "createTime"));
        o.addProperty("end_time", "");
        o.addProperty("create_time", Store.text(k, "createTime"));
        o.addProperty("create_time_format", Store.text(k, "createTime").length() >= 10 ? Store.text(k, "createTime").substring(0, 10) : "");
        return o;
    }

    /** My rows of a collect table, newest first, paged, each joined to its item and shaped. */
    private static JsonArray collected(Store st, Req r, String table, String key, String items,
                                       java.util.function.Function<JsonObject, JsonObject> shape) {
        String uid = r.uid();
        List<JsonObject> mine = st.where(table, c -> uid.equals(Store.text(c, "uid")));
        java.util.Collections.reverse(mine);
        JsonArray out = new JsonArray();
        for (JsonObject c : Api.Page.showCount(r).slice(mine)) {
            JsonObject item = st.find(items, "id", Store.text(c, key));
            if (item != null)
                out.add(shape.apply(item));
        }
        return out;
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /** Comments by others on my posts. */
    private static List<JsonObject> commentMessages(Store st, String uid) {
        return st.where("comments", c -> !uid.equals(Store.text(c, "uid"))
                && uid.equals(Store.text(st.find("posts", "id", Store.text(c, "postId")), "userid")));
    }

    private static List<JsonObject> chats(Store st, String uid) {
        return st.where("chats", c -> c.has("members") && c.getAsJsonArray("members").toString().contains("\"" + uid + "\""));
    }

    private static List<JsonObject> messages(Store st, JsonObject chat) {
        List<JsonObject> msgs = st.where("chatMessages", m -> Store.text(m, "chatId").equals(Store.text(chat, "chatId")));
        msgs.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "sendTime")));
        return msgs;
    }

    private static int unreadChat(Store st, JsonObject chat, String uid) {
        int n = 0;
        for (JsonObject m : messages(st, chat))
            if (!uid.equals(Store.text(m, "formUserId"))
                    && !(m.has("readBy") && m.getAsJsonArray("readBy").toString().contains("\"" + uid + "\"")))
                n++;
        return n;
    }

    private static boolean read(Store st, String uid, String kind, JsonObject row) {
        String id = Store.text(row, "id");
        return !st.where("msgReads", x -> uid.equals(Store.text(x, "uid")) && kind.equals(Store.text(x, "kind"))
                && id.equals(Store.text(x, "id"))).isEmpty();
    }

    private static int unread(Store st, String uid, String kind, List<JsonObject> rows) {
        int n = 0;
        for (JsonObject row : rows)
            if (!read(st, uid, kind, row))
                n++;
        return n;
    }

    private static void markRead(Store st, String uid, String kind, JsonObject row) {
        if (read(st, uid, kind, row))
            return;
        JsonObject x = new JsonObject();
        x.addProperty("uid", uid);
        x.addProperty("kind", kind);
        x.addProperty("id", Store.text(row, "id"));
        st.rows("msgReads").add(x);
    }

    /** Success with the message the older screens show. */
    private static Api.Raw said(String msg) {
        JsonObject all = Api.ok(new JsonObject());
        all.addProperty("msg", msg);
        return Api.json(all);
    }
}
