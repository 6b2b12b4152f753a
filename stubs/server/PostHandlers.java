// Server stand-in for the app's backend: a post's own actions (comments, like, collect, follow, hide, delete).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/** Feed actions 11003, 11005-11007, 11013, 11015-11017, 11009, 11018, 11020, 11021, 11023 on the tables FeedHandlers reads (+ topicTypes, topicFollows {uid, topicId}). */
final class PostHandlers {
    private PostHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String agyx = "/feed/api/v2/front/agyx?action=";

        // Publish: text required; images comma-joined URLs from action 103, or one video; isopen "1" public.
        s.on(agyx + "11003", true, r -> {
            String content = r.str("content", "").trim(), images = r.str("images", ""), topic = r.str("topic", "");
            if (content.isEmpty())
                throw Api.fail("请输入内容");
            if (images.split(",").length > 6)
                throw Api.fail("最多上传6张图片");
            if (!topic.isEmpty() && st.find("topics", "name", topic) == null)
                throw Api.fail("话题不存在");
            st.add("posts", row("", "userid", r.uid(), "postType", "1".equals(Store.text(r.user, "role")) ? "1" : "0",
                    "content", content, "topic", topic, "images", images,
                    "video", r.str("video", ""), "isAuthority", "0", "isopen", "0".equals(r.str("isopen")) ? "0" : "1",
                    "shareCoverimg", "", "createTime", Catalog.now())).remove("uid");
            return null;
        });

        // Topic categories, each with its topics and whether I follow them: TalkTypeBean.
        s.on(agyx + "11007", false, r -> {
            java.util.Set<String> mine = FeedHandlers.values(st, "topicFollows", FeedHandlers.viewer(r), "topicId");
            return Api.array(Catalog.list(st, "topicTypes", t -> true, Catalog.byNum("id"), t -> {
                JsonObject o = Catalog.strings(t, "id", "name");
                JsonArray list = new JsonArray();
                for (JsonObject k : st.where("topics", Catalog.is("typeId", Store.text(t, "id")))) {
                    JsonObject x = Catalog.strings(k, "id", "name");
                    x.addProperty("icon", Store.text(k, "image"));
                    x.addProperty("categoryid", Store.text(t, "id"));
                    x.addProperty("is_follow", mine.contains(Store.text(k, "id")) ? "1" : "0");
                    list.add(x);
                }
                o.add("topicList", list);
                return o;
            }));
        });

        // Topics I follow, paged: TalkCareBean data.list [{id, name, image}].
        s.on(agyx + "11020", false, r -> {
            java.util.Set<String> mine = FeedHandlers.values(st, "topicFollows", FeedHandlers.viewer(r), "topicId");
            return Api.feedList(Catalog.list(st, "topics", t -> mine.contains(Store.text(t, "id")), Catalog.byNum("id"),
                    t -> Catalog.strings(t, "id", "name", "image")), Api.Page.feed(r));
        });

        // Follow (type 1) or unfollow a topic.
        s.on(agyx + "11021", true, r -> {
            String id = r.str("topicId", "");
            if (st.find("topics", "id", id) == null)
                throw Api.fail("话题不存在");
            toggle(st, "topicFollows", r, Catalog.is("topicId", id), "topicId", id);
            return null;
        });

        // Search page keywords (type2 3: the feed's), most searched first: data:[{keyword}].
        s.on(agyx + "11018", false, r -> Api.array(Catalog.list(st, "searchWords", Catalog.param(r, "type2", "type2"),
                Catalog.byNum("searchCount").reversed(), w -> Catalog.strings(w, "keyword"))));

        // A user's home header: totals, whether I follow them, name and role.
        s.on(agyx + "11009", false, r -> {
            String to = r.str("toUserId", "");
            JsonObject u = st.find("users", "uid", to), o = new JsonObject();
            if (u == null)
                throw Api.fail("用户不存在");
            o.addProperty("userName", Catalog.displayName(u));
            o.addProperty("headImg", Store.text(u, "gyhHeadimg"));
            o.addProperty("role", Store.text(u, "role"));
            if (!Store.text(u, "sign").isEmpty())
                o.addProperty("sign", Store.text(u, "sign"));
            o.addProperty("isFollow", st.where("follows", Catalog.is("uid", FeedHandlers.viewer(r)).and(Catalog.is("followId", to))).isEmpty() ? "0" : "1");
            o.addProperty("fansTotal", String.valueOf(st.where("follows", Catalog.is("followId", to)).size()));
            o.addProperty("followTotal", String.valueOf(st.where("follows", Catalog.is("uid", to)).size()));
            java.util.Set<String> theirs = new java.util.HashSet<>();
            for (JsonObject p : st.where("posts", Catalog.is("userid", to)))
                theirs.add(Store.text(p, "id"));
            o.addProperty("praiseTotal", String.valueOf(st.where("postLikes", l -> theirs.contains(Store.text(l, "postId"))).size()));
            JsonArray covers = new JsonArray();
            for (String c : Store.text(u, "coverImg").split(","))
                if (!c.isBlank())
                    covers.add(c.trim());
            o.add("coverImgs", covers);
            return o;
        });

        // Delete my own post with its comments, likes and collects.
        s.on(agyx + "11005", true, r -> {
            JsonObject p = post(st, r.str("id"));
            if (!r.uid().equals(Store.text(p, "userid")))
                throw Api.fail("只能删除自己的动态");
            String id = Store.text(p, "id");
            st.remove("posts", x -> x == p);
            for (String t : new String[]{"comments", "postLikes", "postCollects", "postHides"})
                st.remove(t, Catalog.is("postId", id));
            return null;
        });

        // Comments of a post, newest first, each with its replies (oldest first): CommentBean.
        s.on(agyx + "11006", false, r -> {
            String id = Store.text(post(st, r.str("id")), "id");
            return Api.feedList(Catalog.list(st, "comments", c -> id.equals(Store.text(c, "postId"))
                    && parentless(c), Catalog.byText("createTime").reversed().thenComparing(Catalog.byNum("id").reversed()), c -> {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.text(c, "id"));
                JsonObject u = st.find("users", "uid", Store.text(c, "uid"));
                o.addProperty("name", u == null ? "匿名用户" : Catalog.displayName(u));
                o.addProperty("url", Store.text(u, "gyhHeadimg"));
                o.addProperty("contentText", Store.text(c, "content"));
                o.addProperty("date", Store.text(c, "createTime"));
                JsonArray replies = new JsonArray();
                for (JsonObject x : st.where("comments", Catalog.is("parent", Store.text(c, "id")))) {
                    JsonObject rep = new JsonObject();
                    JsonObject ru = st.find("users", "uid", Store.text(x, "uid"));
                    rep.addProperty("name", ru == null ? "匿名用户" : Catalog.displayName(ru));
                    rep.addProperty("contentStr", Store.text(x, "content"));
                    replies.add(rep);
                }
                o.add("replyList", replies);
                return o;
            }), Api.Page.feed(r));
        });

        // Comment on a post (parent "0") or reply to one of its comments.
        s.on(agyx + "11013", true, r -> {
            JsonObject p = post(st, r.str("id"));
            String content = r.str("content", "").trim(), parent = r.str("parent", "0");
            if (content.isEmpty())
                throw Api.fail("评论内容不能为空");
            if (!parent.equals("0") && !parent.isEmpty() && st.find("comments", "id", parent) == null)
                throw Api.fail("评论不存在");
            st.add("comments", row(r.uid(), "postId", Store.text(p, "id"), "parent", parent.equals("0") ? "" : parent,
                    "content", content, "createTime", Catalog.now()));
            return null;
        });

        // Like (type 1) or unlike a post, or with commentId one of its comments.
        s.on(agyx + "11015", true, r -> {
            String id = Store.text(post(st, r.str("id")), "id"), cid = r.str("commentId", "0");
            String comment = cid.equals("0") ? "" : cid;
            toggle(st, "postLikes", r, l -> id.equals(Store.text(l, "postId")) && comment.equals(Store.text(l, "commentId")),
                    "postId", id, "commentId", comment);
            return null;
        });

        // Collect (type 1) or un-collect a post.
        s.on(agyx + "11016", true, r -> {
            String id = Store.text(post(st, r.str("id")), "id");
            toggle(st, "postCollects", r, Catalog.is("postId", id), "postId", id);
            return null;
        });

        // Follow (type 1) or unfollow a user.
        s.on(agyx + "11017", true, r -> {
            String to = r.str("followId", "");
            if (st.find("users", "uid", to) == null)
                throw Api.fail("用户不存在");
            if (to.equals(r.uid()))
                throw Api.fail("不能关注自己");
            toggle(st, "follows", r, Catalog.is("followId", to), "followId", to);
            return null;
        });

        // Not interested: isInterest 1 (what the app sends) hides the post from my feeds, 0 shows it again.
        s.on(agyx + "11023", true, r -> {
            String id = Store.text(post(st, r.str("postId")), "id");
            Predicate<JsonObject> mine = Catalog.is("uid", r.uid()).and(Catalog.is("postId", id));
            st.remove("postHides", mine);
            if ("1".equals(r.str("isInterest")))
                st.add("postHides", row(r.uid(), "postId", id));
            return null;
        });
    }

    private static boolean parentless(JsonObject c) {
        String p = Store.text(c, "parent");
        return p.isEmpty() || p.equals("0");
    }

    static JsonObject post(Store st, String id) {
        JsonObject p = id == null ? null : st.find("posts", "id", id);
        if (p == null)
            throw Api.fail("动态不存在");
        return p;
    }

    private static void toggle(Store st, String table, Req r, Predicate<JsonObject> which, String... kv) {
        Predicate<JsonObject> mine = Catalog.is("uid", r.uid()).and(which);
        st.remove(table, mine);
        if ("1".equals(r.str("type")))
            st.add(table, row(r.uid(), kv));
    }

    static JsonObject row(String uid, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        for (int i = 0; i < kv.length; i += 2)
            o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
