// Server stand-in for the app's backend: science articles (categories, lists, detail page), filter dictionaries and search words.
package server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** KPAc/KPFragment, KPDetailsAc2, SearchAc. Tables: articleCategories, articles, dicts, searchWords, articleCollects. */
final class ArticleHandlers {
    private ArticleHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/";

        // TypeDataResponse: {data:[{categoryId, categoryName}]} in seed order.
        s.on(m + "article/category/list", false, r -> wrap(Api.array(Catalog.list(st, "articleCategories", null, null, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("categoryId", Catalog.integer(c, "id"));
            o.addProperty("categoryName", Store.text(c, "name"));
            return o;
        }))));

        // KpDataResponse: {data:[...]}, one page of a category's published articles; keyword in title or
        // subject; tags (labels, comma-joined) each in the article's tag list.
        s.on(m + "article/list", false, r -> {
            Predicate<JsonObject> keep = a -> Catalog.integer(a, "status") == 1;
            keep = keep.and(Catalog.param(r, "articleCategoriesId", "articleCategories"));
            String key = r.str("keyword", "").trim();
            if (!key.isEmpty())
                keep = keep.and(a -> Store.text(a, "title").contains(key) || Store.text(a, "subject").contains(key));
            for (String t : r.str("tags", "").split(","))
                if (!t.isBlank())
                    keep = keep.and(a -> Arrays.asList(Store.text(a, "tag").split(",")).contains(t.trim()));
            List<com.google.gson.JsonElement> all = Catalog.list(st, "articles", keep, Catalog.byNum("orderNum"),
                    a -> HomeHandlers.article(st, a));
            return wrap(Api.array(Api.Page.member(r).slice(all)));
        });

        // KPDetailsResponse: the article, its counters, the reader's collect flag and the page sharUrl names.
        s.on(m + "article/info", false, r -> {
            JsonObject a = published(st, r.require("articleId", "文章不存在"));
            a.addProperty("viewNum", Catalog.integer(a, "viewNum") + 1);
            JsonObject o = HomeHandlers.article(st, a);
            o.addProperty("id", Catalog.integer(a, "id"));
            for (String f : new String[]{"content", "updateTime", "adverts"})
                o.addProperty(f, Store.text(a, f));
            Catalog.ints(o, a, "orderNum", "isHot");
            o.addProperty("isCollect", r.user != null && st.where("articleCollects", c -> Store.text(c, "articleId").equals(Store.text(a, "id"))
                    && Store.text(c, "uid").equals(Store.text(r.user, "uid"))).size() > 0 ? 1 : 0);
            o.addProperty("isPraise", r.user != null && st.where("articlePraises", c -> Store.text(c, "articleId").equals(Store.text(a, "id"))
                    && "0".equals(Store.text(c, "commentId")) && Store.text(c, "uid").equals(Store.text(r.user, "uid"))).size() > 0 ? 1 : 0);
            MidHandlers.viewed(st, r.user, 1, Store.text(a, "id"), Store.text(a, "title"), Store.text(a, "coverimg"), Store.text(a, "subject"));
            o.addProperty("realName", Store.text(a, "author"));
            o.addProperty("sharUrl", r.base() + "/h5/article?id=" + Store.text(a, "id"));
            return o;
        });

        // The article page that sharUrl names.
        s.on("/h5/article", false, r -> {
            JsonObject a = published(st, r.str("id", ""));
            return Api.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.text(a, "title")
                    + "</title></head><body><h2>" + Store.text(a, "title") + "</h2><p>" + Store.text(a, "author") + " "
                    + Store.text(a, "createTime") + "</p>" + Store.text(a, "content") + "</body></html>");
        });

        // SearchHealthResponse: {data:[...]}, the hot articles.
        s.on(m + "article/list/roll", false, r -> wrap(Api.array(Catalog.list(st, "articles",
                a -> Catalog.integer(a, "status") == 1 && "1".equals(Store.text(a, "isHot")), Catalog.byNum("orderNum"), a -> {
                    JsonObject o = Catalog.strings(a, "id", "title", "subject");
                    Catalog.ints(o, a, "viewNum", "isHot", "orderNum");
                    return o;
                }))));

        // Dictionary entries of one type (DictDataResponse.DictData, all text), in dictSort order.
        s.on(m + "dict/data/type", false, r -> Api.array(Catalog.list(st, "dicts", Catalog.param(r, "type", "dictType"),
                Catalog.byNum("dictSort"), d -> Catalog.strings(d, "dictCode", "dictLabel", "dictType", "dictValue", "dictSort", "isDefault"))));

        // SearchHotResponse list: the most searched words of a kind (type2), most first.
        s.on(m + "search/data/list/used", false, r -> Api.array(Catalog.list(st, "searchWords", Catalog.param(r, "type2", "type2"),
                Catalog.byNum("searchCount").reversed(), w -> {
                    JsonObject o = Catalog.strings(w, "keyword");
                    Catalog.ints(o, w, "searchCount");
                    return o;
                })));
    }

    static JsonObject wrap(com.google.gson.JsonElement list) {
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o;
    }

    static JsonObject published(Store st, String id) {
        JsonObject a = st.find("articles", "id", id);
        if (a == null || Catalog.integer(a, "status") != 1)
            throw Api.fail("文章不存在");
        return a;
    }
}
