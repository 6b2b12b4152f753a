// Server stand-in for the app's backend: the older API's actions (.../base/version1.0/app) for the circle (posts, topics, comments) and the points callback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The circle's posts are the feed's tables (FeedHandlers): posts, comments (parent = the comment replied to),
 * postLikes {uid, postId, commentId}, postCollects, postHides, topics; the older beans also read a post's
 * type (1 topic, 2 check-in), clockType (1-5 breakfast ... sport), videoThumb, link* fields, viewTotal and
 * shareTotal, kept on the same rows. New tables: reports {uid, postId, commentId, type}; pointRules {type,
 * title, gold} for the points callback (8042), whose points go to the points table.
 */
final class LegacyCircleHandlers {
    private LegacyCircleHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // Hot topics, the most posted first (HotTopicListResponse: id, name, image, clock_type, post_type as numbers).
        s.on(a + "9001", false, r -> {
            JsonObject o = new JsonObject();
            o.add("list", Api.array(Catalog.list(st, "topics", t -> true,
                    Comparator.<JsonObject>comparingInt(t -> -st.where("posts", Catalog.is("topic", Store.text(t, "name"))).size())
                            .thenComparing(Catalog.byNum("id")), LegacyCircleHandlers::topic)));
            return o;
        });

        // Discovery: every public post (and my own), newest first; topic filters on the topic's name.
        s.on(a + "9003", false, r -> {
            String me = FeedHandlers.viewer(r);
            java.util.Set<String> hidden = FeedHandlers.values(st, "postHides", me, "postId");
            return list(st, r, p -> (!"0".equals(Store.text(p, "isopen")) || me.equals(Store.text(p, "userid")))
                    && !hidden.contains(Store.text(p, "id")) && Catalog.param(r, "topic", "topic").test(p));
        });

        // Dynamic tab: my own posts, the private ones too (its rows show no author, each offers delete).
        s.on(a + "9010", true, r -> list(st, r, Catalog.is("userid", r.uid())));

        // Publish a topic or a check-in: text, pictures (upload URLs, comma-joined), a video or a shared link.
        s.on(a + "9002", true, r -> {
            String content = r.str("content", "").trim(), images = r.str("images", "").trim(), video = r.str("video", "").trim();
            String topic = r.str("topic", "").trim(), link = r.str("link_title", "").trim();
            if (content.isEmpty() && images.isEmpty() && video.isEmpty() && link.isEmpty())
                throw Api.fail("请输入话题内容");
            if (content.length() > 2000)
                throw Api.fail("内容不能超过2000字");
            if (!images.isEmpty() && images.split(",").length > 9)
                throw Api.fail("最多上传9张图片");
            if (!images.isEmpty() && !video.isEmpty())
                throw Api.fail("图片和视频不能同时发布");
            String type = "2".equals(r.str("type")) ? "2" : "1", clock = r.intParam("clock_type", -1) > 0 ? r.str("clock_type").trim() : "";
            if (!topic.isEmpty() && st.find("topics", "name", topic) == null) {
                JsonObject t = new JsonObject();
                t.addProperty("id", String.valueOf(st.nextId()));
                t.addProperty("name", topic);
                t.addProperty("image", "");
                t.addProperty("isRecommend", "0");
                t.addProperty("postType", type);
                t.addProperty("clockType", clock.isEmpty() ? -1 : Integer.parseInt(clock));
                st.add("topics", t);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(st.nextId()));
            p.addProperty("userid", r.uid());
            p.addProperty("postType", "1".equals(Store.text(r.user, "role")) ? "1" : "0");
            p.addProperty("content", content);
            p.addProperty("topic", topic);
            p.addProperty("images", images);
            p.addProperty("video", video);
            p.addProperty("videoThumb", r.str("video_Thumb", ""));
            p.addProperty("isAuthority", "0");
            p.addProperty("isIndex", "0");
            p.addProperty("isopen", "0".equals(r.str("isopen")) ? "0" : "1");
            p.addProperty("shareCoverimg", "");
            p.addProperty("type", type);
            p.addProperty("clockType", clock);
            for (String f : new String[]{"link_url", "link_title", "link_description", "link_coverimg", "link_type", "link_snsid"})
                p.addProperty(f, r.str(f, ""));
            p.addProperty("createTime", Catalog.now());
            st.add("posts", p);
            return said("发布成功");
        });

        // A post with its author, totals and my flags (TopicDetailsResponse); each opening counts a view.
        s.on(a + "9013", false, r -> {
            JsonObject p = visible(st, r, r.str("post_id"));
            p.addProperty("viewTotal", Catalog.integer(p, "viewTotal") + 1);
            JsonObject o = post(st, r, p);
            o.add("images_list", o.remove("img_list"));
            o.addProperty("isopen", "0".equals(Store.text(p, "isopen")) ? 0 : 1);
            return o;
        });

        // Praise (type 1) or take it back (0): the post (type2 1) or one of its comments (type2 2, comment_id).
        s.on(a + "9004", true, r -> {
            String id = Store.text(visible(st, r, r.str("post_id")), "id");
            String cid = "2".equals(r.str("type2")) ? r.str("comment_id", "") : "";
            if (!cid.isEmpty() && st.where("comments", c -> cid.equals(Store.text(c, "id")) && id.equals(Store.text(c, "postId"))).isEmpty())
                throw Api.fail("评论不存在");
            toggle(st, r, "postLikes", l -> id.equals(Store.text(l, "postId")) && cid.equals(Store.text(l, "commentId")),
                    "postId", id, "commentId", cid);
            return said("1".equals(r.str("type")) ? "点赞成功" : "已取消点赞");
        });

        // Collect (type 1) or un-collect (0) a post.
        s.on(a + "9005", true, r -> {
            String id = Store.text(visible(st, r, r.str("post_id")), "id");
            toggle(st, r, "postCollects", Catalog.is("postId", id), "postId", id);
            return said("1".equals(r.str("type")) ? "收藏成功" : "已取消收藏");
        });

        // Comment on a post (parent "0") or reply to one of its comments.
        s.on(a + "9006", true, r -> {
            String id = Store.text(visible(st, r, r.str("post_id")), "id");
            String content = r.str("content", "").trim(), parent = r.str("parent", "0").trim();
            if (content.isEmpty())
                throw Api.fail("评论内容不能为空");
            if (content.length() > 500)
                throw Api.fail("评论不能超过500字");
            boolean reply = !parent.isEmpty() && !parent.equals("0");
            if (reply && st.where("comments", c -> parent.equals(Store.text(c, "id")) && id.equals(Store.text(c, "postId"))).isEmpty())
                throw Api.fail("评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(st.nextId()));
            c.addProperty("postId", id);
            c.addProperty("uid", r.uid());
            c.addProperty("parent", reply ? parent : "");
            c.addProperty("content", content);
            c.addProperty("createTime", Catalog.now());
            st.add("comments", c);
            return said("评论成功");
        });

        // Report a post (comment_id empty) or one of its comments, once each; type 1-4 is the reason.
        s.on(a + "9007", true, r -> {
            String id = Store.text(visible(st, r, r.str("post_id")), "id"), cid = r.str("comment_id", "").trim();
            String type = r.str("type", "").trim();
            if (!type.matches("[1-4]"))
                throw Api.fail("请选择举报原因");
            if (!cid.isEmpty() && st.find("comments", "id", cid) == null)
                throw Api.fail("评论不存在");
            if (!st.where("reports", x -> r.uid().equals(Store.text(x, "uid")) && id.equals(Store.text(x, "postId"))
                    && cid.equals(Store.text(x, "commentId"))).isEmpty())
                throw Api.fail("您已经举报过了，请等待处理");
            JsonObject x = new JsonObject();
            x.addProperty("uid", r.uid());
            x.addProperty("postId", id);
            x.addProperty("commentId", cid);
            x.addProperty("type", type);
            x.addProperty("createTime", Catalog.now());
            st.add("reports", x);
            return said("举报成功，我们会尽快处理");
        });

        // A post's comments, newest first, each with its first two replies and the count of all (CommentListResponse).
        s.on(a + "9009", false, r -> {
            String id = Store.text(visible(st, r, r.str("post_id")), "id"), me = FeedHandlers.viewer(r);
            List<JsonObject> all = st.where("comments", Catalog.is("postId", id));
            List<JsonObject> tops = new ArrayList<>();
            for (JsonObject c : all)
                if (Store.text(c, "parent").isEmpty() || Store.text(c, "parent").equals("0"))
                    tops.add(c);
            tops.sort(Catalog.byText("createTime").thenComparing(Catalog.byNum("id")).reversed());
            Api.Page page = Api.Page.showCount(r);
            JsonArray list = new JsonArray();
            for (JsonObject c : page.slice(tops)) {
                JsonObject o = comment(st, c, me);
                List<JsonObject> replies = new ArrayList<>();
                for (JsonObject x : all)
                    if (root(st, x) == c && x != c)
                        replies.add(x);
                replies.sort(Catalog.byText("createTime").thenComparing(Catalog.byNum("id")));
                JsonArray child = new JsonArray();
                for (JsonObject x : replies.subList(0, Math.min(2, replies.size()))) {
                    JsonObject y = comment(st, x, me);
                    JsonObject to = st.find("comments", "id", Store.text(x, "parent"));
                    y.addProperty("parentid", Store.text(x, "parent"));
                    y.addProperty("postid", id);
                    y.addProperty("r_realname", name(st, Store.text(to, "uid")));
                    child.add(y);
                }
                o.addProperty("comment_total", String.valueOf(replies.size()));
                o.add("child_comment", child);
                list.add(o);
            }
            JsonObject o = new JsonObject(), p = new JsonObject();
            p.addProperty("totalResult", tops.size());
            o.add("page", p);
            o.add("list", list);
            return o;
        });

        // Delete my own post with its comments, praises, collects, hides and reports.
        s.on(a + "9011", true, r -> {
            JsonObject p = PostHandlers.post(st, r.str("post_id"));
            if (!r.uid().equals(Store.text(p, "userid")))
                throw Api.fail("只能删除自己的动态");
            String id = Store.text(p, "id");
            st.remove("posts", x -> x == p);
            for (String t : new String[]{"comments", "postLikes", "postCollects", "postHides", "reports"})
                st.remove(t, Catalog.is("postId", id));
            return said("删除成功");
        });

        // Points callback of the older screens (type: see pointRules; id: the item; order_sn for a paid reward):
        // each rule pays once a day per item, GetPointResponse {gold} says what this call earned. A share also counts on a post.
        s.on(a + "8042", true, r -> {
            String type = r.str("type", "").trim(), id = r.str("id", "").trim(), uid = r.uid();
            JsonObject rule = st.find("pointRules", "type", type);
            if (rule == null)
                throw Api.fail("未知的积分类型");
            if (type.equals("11") && r.blank("order_sn"))
                throw Api.fail("订单不存在");
            if (type.equals("7")) {
                JsonObject p = PostHandlers.post(st, id);
                p.addProperty("shareTotal", Catalog.integer(p, "shareTotal") + 1);
            }
            String today = Catalog.today().format(Catalog.DAY), kind = "action" + type;
            int gold = Catalog.integer(rule, "gold");
            if (!type.equals("11") && !st.where("points", x -> uid.equals(Store.text(x, "uid")) && kind.equals(Store.text(x, "kind"))
                    && id.equals(Store.text(x, "itemId")) && Store.text(x, "createTime").startsWith(today)).isEmpty())
                gold = 0;
            if (gold > 0) {
                JsonObject x = new JsonObject();
                x.addProperty("uid", uid);
                x.addProperty("kind", kind);
                x.addProperty("itemId", id);
                x.addProperty("amount", gold);
                x.addProperty("title", Store.text(rule, "title"));
                x.addProperty("createTime", Catalog.now());
                st.add("points", x);
                r.user.addProperty("goldTotal", Catalog.num(r.user, "goldTotal", 0) + gold);
            }
            JsonObject o = new JsonObject();
            o.addProperty("gold", String.valueOf(gold));
            return o;
        });

        // The older multipart upload (part(s) "files", type images/video/voice) of every older screen: data
        // [{id, showpath, savePath, showvideo, ...}], or {list: [...]} for source 1 (QuestionDetailsActivity2). id is
        // the kept file's URL, so the ids a screen sends on (comma-joined) are the URLs the posts keep.
        s.on(a + "12", false, r -> {
            if (r.files.isEmpty())
                throw Api.fail("请选择要上传的文件");
            JsonArray out = new JsonArray();
            for (Req.Part part : r.files) {
                String url = FileHandlers.keep(st, r, part), type = r.str("type", "images").toLowerCase();
                boolean video = type.equals("video") || url.endsWith(".mp4");
                String thumb = video ? r.base() + "/files/thumb.png" : "";
                JsonObject up = new JsonObject();
                up.addProperty("id", url);
                up.addProperty("uid", r.user == null ? r.str("userid", "") : r.uid());
                up.addProperty("url", url);
                up.addProperty("type", type);
                st.add("legacyUploads", up);
                JsonObject o = new JsonObject();
                o.addProperty("id", url);
                o.addProperty("url", url);
                o.addProperty("savePath", url);
                o.addProperty("showpath", video ? "" : url);
                o.addProperty("showvideo", video ? url : "");
                o.addProperty("video", video ? url : "");
                o.addProperty("show_video_Thumb", thumb);
                o.addProperty("videoThumb", thumb);
                o.addProperty("video_Thumb_id", thumb);
                o.addProperty("voice", type.equals("voice") ? url : "");
                out.add(o);
            }
            if (!"1".equals(r.str("source")))
                return out;
            JsonObject o = new JsonObject();
            o.add("list", out);
            return o;
        });
    }

    /** Success with the message the older screens toast. */
    static Api.Raw said(String msg) {
        JsonObject all = Api.ok(new JsonObject());
        all.addProperty("msg", msg);
        return Api.json(all);
    }

    /** A post the viewer may see (public, or their own), else "动态不存在". */
    private static JsonObject visible(Store st, Req r, String id) {
        JsonObject p = PostHandlers.post(st, id);
        if ("0".equals(Store.text(p, "isopen")) && !FeedHandlers.viewer(r).equals(Store.text(p, "userid")))
            throw Api.fail("动态不存在");
        return p;
    }

    /** Posts that pass keep, newest first, paged currentPage/showCount: {list:[DiscoveryList]}. */
    private static JsonObject list(Store st, Req r, Predicate<JsonObject> keep) {
        JsonObject o = new JsonObject();
        o.add("list", Api.array(Api.Page.showCount(r).slice(Catalog.list(st, "posts", keep,
                Catalog.byText("createTime").thenComparing(Catalog.byNum("id")).reversed(), p -> post(st, r, p)))));
        return o;
    }

    /** DiscoveryListResponse.DiscoveryList: the post with author, totals and the viewer's flags. */
    private static JsonObject post(Store st, Req r, JsonObject p) {
        String id = Store.text(p, "id"), me = FeedHandlers.viewer(r);
        JsonObject o = Catalog.strings(p, "id", "userid", "topic", "content", "images", "video", "isopen",
                "link_url", "link_title", "link_description", "link_coverimg", "link_type", "link_snsid");
        JsonObject u = st.find("users", "uid", Store.text(p, "userid"));
        o.addProperty("realname", name(st, Store.text(p, "userid")));
        o.addProperty("headimg", Store.text(u, "gyhHeadimg"));
        o.addProperty("type", "2".equals(Store.text(p, "type")) ? 2 : 1);
        o.addProperty("clock_type", Catalog.integer(p, "clockType"));
        o.addProperty("video_id", "");
        o.addProperty("video_Thumb", Store.text(p, "videoThumb"));
        JsonArray imgs = new JsonArray();
        for (String img : Store.text(p, "images").split(","))
            if (!img.isBlank())
                imgs.add(img.trim());
        o.add("img_list", imgs);
        o.addProperty("images_path", Store.text(p, "images"));
        Predicate<JsonObject> mine = Catalog.is("uid", me);
        o.addProperty("praise_total", FeedHandlers.count(st, "postLikes", FeedHandlers.postLike(id)));
        o.addProperty("comment_total", FeedHandlers.count(st, "comments", Catalog.is("postId", id)));
        o.addProperty("collect_total", FeedHandlers.count(st, "postCollects", Catalog.is("postId", id)));
        o.addProperty("view_total", Catalog.integer(p, "viewTotal"));
        o.addProperty("share_total", Catalog.integer(p, "shareTotal"));
        o.addProperty("is_praise", FeedHandlers.count(st, "postLikes", FeedHandlers.postLike(id).and(mine)) > 0 ? 1 : 0);
        o.addProperty("is_collect", FeedHandlers.count(st, "postCollects", Catalog.is("postId", id).and(mine)) > 0 ? 1 : 0);
        o.addProperty("share_url", r.base() + "/share/circle.html?id=" + id);
        o.addProperty("create_time", Store.text(p, "createTime"));
        o.addProperty("create_time_format", ago(Store.text(p, "createTime")));
        return o;
    }

    /** CommentList / ChildComment: the comment with its author and praise (counts and flags as text). */
    private static JsonObject comment(Store st, JsonObject c, String me) {
        String id = Store.text(c, "id"), uid = Store.text(c, "uid");
        JsonObject o = Catalog.strings(c, "id", "content");
        o.addProperty("userid", uid);
        o.addProperty("realname", name(st, uid));
        o.addProperty("headimg", Store.text(st.find("users", "uid", uid), "gyhHeadimg"));
        o.addProperty("create_time", Store.text(c, "createTime"));
        o.addProperty("create_time_str", ago(Store.text(c, "createTime")));
        Predicate<JsonObject> likes = l -> id.equals(Store.text(l, "commentId"));
        o.addProperty("praise_total", String.valueOf(st.where("postLikes", likes).size()));
        o.addProperty("is_praise", st.where("postLikes", likes.and(Catalog.is("uid", me))).isEmpty() ? "0" : "1");
        return o;
    }

    /** The top-level comment a reply belongs to (itself when it is one). */
    private static JsonObject root(Store st, JsonObject c) {
        for (int i = 0; i < 50; i++) {
            String parent = Store.text(c, "parent");
            JsonObject up = parent.isEmpty() || parent.equals("0") ? null : st.find("comments", "id", parent);
            if (up == null)
                return c;
            c = up;
        }
        return c;
    }

    private static String name(Store st, String uid) {
        JsonObject u = st.find("users", "uid", uid);
        return u == null ? "匿名用户" : Catalog.displayName(u);
    }

    /** HotTopicListResponse.HotTopicList. */
    private static JsonObject topic(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Catalog.integer(t, "id"));
        o.addProperty("name", Store.text(t, "name"));
        o.addProperty("image", Store.text(t, "image"));
        o.addProperty("clock_type", Store.text(t, "clockType").isEmpty() ? -1 : Catalog.integer(t, "clockType"));
        o.addProperty("post_type", "2".equals(Store.text(t, "postType")) ? 2 : 1);
        return o;
    }

    /** Remove my matching row, then add it again when type is "1" (praise/collect on), as the feed's toggles do. */
    private static void toggle(Store st, Req r, String table, Predicate<JsonObject> which, String... kv) {
        st.remove(table, Catalog.is("uid", r.uid()).and(which));
        if ("1".equals(r.str("type"))) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", r.uid());
            for (int i = 0; i < kv.length; i += 2)
                o.addProperty(kv[i], kv[i + 1]);
            st.add(table, o);
        }
    }

    /** "刚刚", "N分钟前", "N小时前", else the date and time without seconds. */
    static String ago(String time) {
        try {
            LocalDateTime t = LocalDateTime.parse(time, Catalog.TIME), now = LocalDateTime.now();
            long min = java.time.Duration.between(t, now).toMinutes();
            if (min < 1)
                return "刚刚";
            if (min < 60)
                return min + "分钟前";
            if (min < 24 * 60)
                return (min / 60) + "小时前";
            return time.substring(0, 16);
        } catch (RuntimeException e) {
            return time;
        }
    }
}
