// Server stand-in for the app's backend: the home tab's catalogue (menus, banners, recommend blocks, articles, posts, radio).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * HomeFragment2 and HealthRecordFragment2: each answers a bare array (the callers pass JSONArray.class)
 * listed from a seeded table. Tables: appMenus, banners, appRecommends + recommendItems, articles +
 * articleCategories, posts (shared with the feed), radios.
 */
final class HomeHandlers {
    /** Items a recommend block shows on the home tab; more raise its isMore. */
    static final int BLOCK_ITEMS = 4;

    private HomeHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String v1 = "/member/api/v1/member/";

        // Icon menus: isPosition 0 home strip, 1 health record; deleted ones (isdel 1) left out.
        s.on(v1 + "appMenu", false, r -> Api.array(Catalog.list(st, "appMenus",
                Catalog.param(r, "isPosition", "isPosition").and(m -> Catalog.integer(m, "isdel") == 0),
                Catalog.byNum("sort"), null)));

        // Banners of one type (3 home, 4 prescription entry, 5 health record), enabled ones (status 1) in order.
        StubServer.Handler banners = r -> Api.array(Catalog.list(st, "banners",
                Catalog.param(r, "type", "type").and(Catalog.is("status", "1")), Catalog.byNum("order"), null));
        s.on(v1 + "banner", false, banners);
        s.on("/member/api/member/banner", false, banners); // the in-between home tab and recommend tab

        // Recommend blocks, each with its first items; isMore when the block holds more.
        s.on(v1 + "appRecommend", false, r -> Api.array(Catalog.list(st, "appRecommends", null, Catalog.byNum("sort"), b -> {
            List<JsonElement> items = Catalog.list(st, "recommendItems", Catalog.is("recommendId", Store.text(b, "id")),
                    Catalog.byNum("sort"), i -> Catalog.pick(i, "coverImg", "isOutside", "ancestors", "appId", "pagePath", "eventKey", "eventValue"));
            JsonObject o = Catalog.strings(b, "id", "title");
            o.addProperty("isMore", items.size() > BLOCK_ITEMS ? 1 : 0);
            o.add("xwjkAppRecommendList", Api.array(items.subList(0, Math.min(BLOCK_ITEMS, items.size()))));
            return o;
        })));

        // Home article block: published articles marked for the home tab (ServiceExamResponse2).
        s.on(v1 + "article", false, r -> Api.array(Catalog.list(st, "articles",
                a -> Catalog.integer(a, "status") == 1 && "1".equals(Store.text(a, "isIndex")),
                Catalog.byNum("orderNum"), a -> article(st, a))));

        // Search-box marquee: the hot articles' titles (SearchResponse).
        s.on(v1 + "articleSearch", false, r -> Api.array(Catalog.list(st, "articles",
                a -> Catalog.integer(a, "status") == 1 && "1".equals(Store.text(a, "isHot")), Catalog.byNum("orderNum"), a -> {
                    JsonObject o = Catalog.strings(a, "id", "title", "subject");
                    Catalog.ints(o, a, "viewNum", "isHot", "orderNum");
                    return o;
                })));

        // "营养师说": feed posts chosen for the home tab, newest first (TeacherSayResponse2, all text).
        s.on(v1 + "post", false, r -> Api.array(Catalog.list(st, "posts", Catalog.is("isIndex", "1"),
                Catalog.byText("createTime").reversed(),
                p -> Catalog.strings(p, "id", "content", "shareCoverimg", "createTime", "postType", "isIndex", "isAuthority"))));

        // Home radio block: the episodes before the latest one, newest first. HomeFragment2 opens item
        // pos at index size - pos - 2 of the ascending list from feed action 11010, which is this episode.
        s.on(v1 + "radioStation", false, r -> {
            List<JsonElement> all = Catalog.list(st, "radios", FeedHandlers::radioOn,
                    Catalog.byNum("questionperiod").reversed(), HomeHandlers::radioStation);
            return Api.array(all.isEmpty() ? all : all.subList(1, all.size()));
        });

        // A listen of an episode (rid): raises its listen count and keeps who listened when.
        s.on(v1 + "updateRadioStationCount", false, r -> {
            JsonObject radio = st.find("radios", "id", r.require("rid", "电台不存在"));
            if (radio == null || !FeedHandlers.radioOn(radio))
                throw Api.fail("电台不存在");
            radio.addProperty("listenTotal", Catalog.integer(radio, "listenTotal") + 1);
            JsonObject listen = new JsonObject();
            listen.addProperty("rid", Store.text(radio, "id"));
            listen.addProperty("uid", r.user == null ? "" : Store.text(r.user, "uid"));
            listen.addProperty("createTime", Catalog.now());
            st.add("radioListens", listen);
            return null;
        });
    }

    /** ServiceExamResponse2: ids and text as text, counters and codes as numbers, the category's name. */
    static JsonObject article(Store st, JsonObject a) {
        JsonObject o = Catalog.strings(a, "id", "tag", "coverimg", "title", "subject", "createTime", "author", "uid");
        Catalog.ints(o, a, "articleCategories", "status", "imgsStyle", "commentTotal", "shareTotal", "collectTotal",
                "viewNum", "actualViewNum", "praiseTotal");
        JsonObject cat = st.find("articleCategories", "id", Store.text(a, "articleCategories"));
        o.addProperty("categoryName", Store.text(cat, "name"));
        return o;
    }

    /** RadioStationResponse: counters as numbers, the rest as text. */
    static JsonObject radioStation(JsonObject radio) {
        JsonObject o = Catalog.strings(radio, "id", "title", "content", "coverimg", "img", "audio", "createBy",
                "createTime", "updateBy", "keyword", "updateTime");
        Catalog.ints(o, radio, "order", "listenTotal", "status", "questionperiod");
        o.addProperty("duration", (long) Catalog.num(radio, "duration", 0));
        return o;
    }
}
