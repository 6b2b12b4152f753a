// Server stand-in for the app's backend: the find tab's feed actions (banner, posts, radio, recommended topics).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Retrofit {@code UserService} actions: MyObserver reads the whole envelope, so list beans get
 * {@code data:{list:[...]}} and the rest bare arrays. Tables: findBanners, posts, comments, postLikes
 * {uid, postId, commentId}, postCollects {uid, postId}, follows {uid, followId}, postHides {uid, postId},
 * topics, radios, radioListens. The viewer is the token's user (none: every flag "0").
 */
final class FeedHandlers {
    private FeedHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String front = "/feed/api/v2/front", agyx = "/feed/api/v2/front/agyx?action=";

        // Find tab banner (position 1): data:[{coverImg, url, title}].
        s.on(front + "?action=106", false, r -> Api.array(Catalog.list(st, "findBanners",
                Catalog.param(r, "position", "position"), Catalog.byNum("sort"),
                b -> Catalog.strings(b, "id", "coverImg", "url", "title"))));

        // Posts, paged pageNum/pageSize; filters keyword (content, topic or author), postType (1 nutritionists' posts, 0 all),
        // createUid, topic, isAuthority, isFollow (authors the viewer follows), isCollect (posts the viewer collected), isHot (most liked,
        // commented and collected first); newest first otherwise.
        StubServer.Handler posts = r -> {
            String me = viewer(r);
            Set<String> followed = values(st, "follows", me, "followId"), hidden = values(st, "postHides", me, "postId"),
                    collected = values(st, "postCollects", me, "postId");
            String keyword = r.str("keyword", "").trim();
            Predicate<JsonObject> keep = p -> (!"0".equals(Store.text(p, "isopen")) || me.equals(Store.text(p, "userid")))
                    && !hidden.contains(Store.text(p, "id"))
                    && (keyword.isEmpty() || Store.text(p, "content").contains(keyword) || Store.text(p, "topic").contains(keyword)
                            || author(st, p).contains(keyword))
                    && (!"1".equals(r.str("postType")) || "1".equals(Store.text(p, "postType")))
                    && Catalog.param(r, "createUid", "userid").test(p)
                    && Catalog.param(r, "topic", "topic").test(p)
                    && (!"1".equals(r.str("isAuthority")) || "1".equals(Store.text(p, "isAuthority")))
                    && (!"1".equals(r.str("isFollow")) || followed.contains(Store.text(p, "userid")))
                    && (!"1".equals(r.str("isCollect")) || collected.contains(Store.text(p, "id")));
            Comparator<JsonObject> newest = Catalog.byText("createTime").reversed();
            if ("1".equals(r.str("isHot"))) {
                keep = keep.and(p -> heat(st, p) > 0);
                newest = Comparator.<JsonObject>comparingInt(p -> heat(st, p)).reversed().thenComparing(newest);
            }
            return Api.feedList(Catalog.list(st, "posts", keep, newest, p -> dynamic(st, p, me)), Api.Page.feed(r));
        };
        s.on(agyx + "11001", false, posts);
        s.on("/feed/api/v2/front/feed?action=11001", false, posts); // CollectionDYFragment, isCollect 1

        // Radio episodes, paged; keyword on title/keyword; order by period ascending (default), or
        // isQuestionperiodAsc / isListenTotalAsc "1" ascending, "0" descending. listenTotal: all listens.
        s.on(agyx + "11010", false, r -> {
            String keyword = r.str("keyword", "").trim();
            Comparator<JsonObject> order = Catalog.byNum("questionperiod");
            String byListen = r.str("isListenTotalAsc", ""), byPeriod = r.str("isQuestionperiodAsc", "");
            if (byListen.equals("0") || byListen.equals("1"))
                order = byListen.equals("1") ? Catalog.byNum("listenTotal") : Catalog.byNum("listenTotal").reversed();
            else if (byPeriod.equals("0"))
                order = order.reversed();
            List<JsonElement> all = Catalog.list(st, "radios", p -> radioOn(p) && (keyword.isEmpty()
                    || Store.text(p, "title").contains(keyword) || Store.text(p, "keyword").contains(keyword)), order, FeedHandlers::radio);
            JsonObject o = Api.feedList(all, Api.Page.feed(r));
            int listens = 0;
            for (JsonObject radio : st.where("radios", FeedHandlers::radioOn))
                listens += Catalog.integer(radio, "listenTotal");
            o.addProperty("listenTotal", String.valueOf(listens));
            return o;
        });

        // The latest episode: data:[{title, questionperiod, listenTotal}] (empty when there is none).
        s.on(agyx + "11012", false, r -> {
            List<JsonElement> all = Catalog.list(st, "radios", FeedHandlers::radioOn,
                    Catalog.byNum("questionperiod").reversed(), FeedHandlers::radio);
            return Api.array(all.subList(0, Math.min(1, all.size())));
        });

        // Recommended topics, the busiest first: data:[{id, name, image}].
        s.on(agyx + "11024", false, r -> Api.array(Catalog.list(st, "topics", Catalog.is("isRecommend", "1"),
                Comparator.<JsonObject>comparingInt(t -> st.where("posts", Catalog.is("topic", Store.text(t, "name"))).size()).reversed(),
                t -> Catalog.strings(t, "id", "name", "image"))));
    }

    /** The post author's display name ("" when unknown). */
    static String author(Store st, JsonObject p) {
        JsonObject u = st.find("users", "uid", Store.text(p, "userid"));
        return u == null ? "" : Catalog.displayName(u);
    }

    /** The viewer's uid, or "" without a valid token. */
    static String viewer(Req r) {
        return r.user == null ? "" : Store.text(r.user, "uid");
    }

    /** The {@code field} values of the viewer's rows in a relation table. */
    static Set<String> values(Store st, String table, String uid, String field) {
        Set<String> out = new HashSet<>();
        for (JsonObject row : st.where(table, Catalog.is("uid", uid)))
            out.add(Store.text(row, field));
        return out;
    }

    static int count(Store st, String table, Predicate<JsonObject> test) {
        return st.where(table, test).size();
    }

    /** Likes of the post itself (not of its comments). */
    static Predicate<JsonObject> postLike(String postId) {
        return l -> postId.equals(Store.text(l, "postId")) && Store.text(l, "commentId").isEmpty();
    }

    static int heat(Store st, JsonObject p) {
        String id = Store.text(p, "id");
        return count(st, "postLikes", postLike(id)) + count(st, "comments", Catalog.is("postId", id))
                + count(st, "postCollects", Catalog.is("postId", id));
    }

    /** DynamicBean.Dynamic: the post with its author, totals and the viewer's flags, all as text. */
    static JsonObject dynamic(Store st, JsonObject p, String me) {
        String id = Store.text(p, "id"), author = Store.text(p, "userid");
        JsonObject o = Catalog.strings(p, "id", "userid", "content", "createTime", "topic", "images", "video", "isAuthority");
        JsonObject user = st.find("users", "uid", author);
        o.addProperty("realname", user == null ? "匿名用户" : Catalog.displayName(user));
        o.addProperty("gyhHeadimg", Store.text(user, "gyhHeadimg"));
        o.addProperty("role", Store.text(user, "role"));
        JsonArray imgs = new JsonArray();
        for (String img : Store.text(p, "images").split(","))
            if (!img.isBlank())
                imgs.add(img.trim());
        o.add("imgList", imgs);
        Predicate<JsonObject> mine = Catalog.is("uid", me);
        o.addProperty("commentTotal", String.valueOf(count(st, "comments", Catalog.is("postId", id))));
        o.addProperty("praiseTotal", String.valueOf(count(st, "postLikes", postLike(id))));
        o.addProperty("collectTotal", String.valueOf(count(st, "postCollects", Catalog.is("postId", id))));
        o.addProperty("isComment", flag(count(st, "comments", Catalog.is("postId", id).and(mine))));
        o.addProperty("isPraise", flag(count(st, "postLikes", postLike(id).and(mine))));
        o.addProperty("isCollect", flag(count(st, "postCollects", Catalog.is("postId", id).and(mine))));
        o.addProperty("isFollow", flag(count(st, "follows", Catalog.is("followId", author).and(mine))));
        return o;
    }

    private static String flag(int n) {
        return n > 0 ? "1" : "0";
    }

    /** An episode that is on air (status 1). */
    static boolean radioOn(JsonObject radio) {
        return Catalog.integer(radio, "status") == 1;
    }

    /** RadioListBean.Radio / RadioBean.Radio: all text. */
    static JsonObject radio(JsonObject radio) {
        return Catalog.strings(radio, "id", "title", "content", "audio", "coverimg", "listenTotal", "questionperiod");
    }
}
