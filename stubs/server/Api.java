// Server stand-in for the app's backend: the {code, msg, data} envelope, errors and paging helpers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The app's answer shapes. Every answer is HTTP 200; {@code code} "0" is success. */
public final class Api {
    private Api() {
    }

    /** Thrown by a handler to answer {code, msg}; msg is the Chinese text the app shows. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    public static Fail fail(String code, String msg) {
        return new Fail(code, msg);
    }

    /** Unknown or ended token: the app logs the user out on this code. */
    public static Fail notLoggedIn() {
        return new Fail("-2", "登录已失效");
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "");
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    public static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** A reply that is not wrapped in the envelope: status, content type and bytes. */
    public record Raw(int status, String contentType, byte[] body) {
    }

    /** A whole JSON answer sent as it is (e.g. the envelope with extra top-level fields). */
    public static Raw json(JsonElement whole) {
        return new Raw(200, "application/json;charset=utf-8", StubServer.toJson(whole).getBytes(StandardCharsets.UTF_8));
    }

    public static Raw html(String html) {
        return new Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A page request (1-based page, page size) in one of the three paging dialects:
     * member {@code currentPage/pageSize}, {@code currentPage/showCount}, feed {@code pageNum/pageSize}.
     */
    public record Page(int page, int size) {
        public static Page member(Req r) {
            return of(r, "currentPage", "pageSize");
        }

        public static Page showCount(Req r) {
            return of(r, "currentPage", "showCount");
        }

        public static Page feed(Req r) {
            return of(r, "pageNum", "pageSize");
        }

        static Page of(Req r, String pageKey, String sizeKey) {
            return new Page(Math.max(1, r.intParam(pageKey, 1)), Math.max(1, r.intParam(sizeKey, 10)));
        }

        public <T> List<T> slice(List<T> all) {
            int from = (int) Math.min((long) (page - 1) * size, all.size());
            return all.subList(from, Math.min(all.size(), from + size));
        }
    }

    /** Member list shape: {@code data:{data:[...], total, currentPage, pageSize}}. */
    public static JsonObject memberList(List<? extends JsonElement> all, Page p) {
        JsonObject o = new JsonObject();
        o.add("data", array(p.slice(all)));
        o.addProperty("total", all.size());
        o.addProperty("currentPage", p.page());
        o.addProperty("pageSize", p.size());
        o.addProperty("totalPage", (all.size() + p.size() - 1) / p.size());
        return o;
    }

    /** Feed list shape: {@code data:{list:[...], total, pageNum, pageSize, hasNextPage}}. */
    public static JsonObject feedList(List<? extends JsonElement> all, Page p) {
        JsonObject o = new JsonObject();
        o.add("list", array(p.slice(all)));
        o.addProperty("total", all.size());
        o.addProperty("pageNum", p.page());
        o.addProperty("pageSize", p.size());
        o.addProperty("hasNextPage", (long) p.page() * p.size() < all.size());
        return o;
    }

    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items)
            a.add(e.deepCopy());
        return a;
    }
}
