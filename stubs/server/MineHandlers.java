// Server stand-in for the app's backend: the mine tab's counts, the daily sign-in, unread badges and opening a chat.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Worked out from the user's rows: points {uid, amount, title, createTime}; notices {uid, type "1"
 * system / "2" interaction, eventType 2 comment, 3 praise, 4 collect, 5 follow, 6 article @, 7 post @,
 * 8 feedback reply, status 0 unread}; mealMessages {uid, read 0/1}; chats {chatId, groupId, doctorId,
 * members [uid...]} and chatMessages {msgId, chatId, formUserId, ..., readBy [uid...]}; doctors
 * {doctorId, uid of the doctor's account, consult 1 = takes new consultations}.
 */
final class MineHandlers {
    static final int SIGN_POINTS = 5;

    private MineHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        Catalog.resolveDays(st, "points", "createTime", true);
        Catalog.resolveDays(st, "chatMessages", "sendTime", true);
        String m = "/member/api/member/";

        // Mine tab: chats sent, plan week/day, weighings, points (StatusDataResponse).
        s.on(m + "my/data", true, r -> {
            String uid = r.uid();
            JsonObject o = new JsonObject(), plan = HealthHandlers.progress(st, r.user);
            o.addProperty("interactive", st.where("chatMessages", Catalog.is("formUserId", uid)).size());
            o.addProperty("week", plan == null ? 0 : Catalog.integer(plan, "week"));
            o.addProperty("day", plan == null ? 0 : Catalog.integer(plan, "day"));
            o.addProperty("status", plan == null ? 0 : Catalog.integer(plan, "status"));
            o.addProperty("measurementNumber", HealthHandlers.measurements(st, uid).size());
            o.addProperty("fileNumber", st.where("healthRecords", Catalog.is("uid", uid)).size());
            o.addProperty("integrationTotal", points(st, uid));
            return o;
        });

        // Daily sign-in: once a day, SIGN_POINTS points; the app toasts msg.
        s.on(m + "get/integral", true, r -> {
            String uid = r.uid(), today = Catalog.today().format(Catalog.DAY);
            if (!st.where("points", p -> uid.equals(Store.text(p, "uid")) && "sign".equals(Store.text(p, "kind"))
                    && Store.text(p, "createTime").startsWith(today)).isEmpty())
                throw Api.fail("今天已经签到过了");
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("kind", "sign");
            p.addProperty("amount", SIGN_POINTS);
            p.addProperty("title", "每日签到");
            p.addProperty("createTime", Catalog.now());
            st.add("points", p);
            JsonObject data = new JsonObject();
            data.addProperty("integral", SIGN_POINTS);
            data.addProperty("integrationTotal", points(st, uid));
            JsonObject all = Api.ok(data);
            all.addProperty("msg", "签到成功，积分+" + SIGN_POINTS);
            return Api.json(all);
        });

        // Unread notices by kind (UnReadNumResponse): total = unread interaction notices.
        s.on(m + "message/notice/unread", true, r -> {
            String uid = r.uid();
            Predicate<JsonObject> unread = n -> uid.equals(Store.text(n, "uid")) && Catalog.integer(n, "status") == 0;
            JsonObject o = new JsonObject();
            String[] kinds = {"postComment", "postPraise", "postCollect", "postFollow", "articleAt", "postAt", "feedback"};
            for (int i = 0; i < kinds.length; i++) {
                int eventType = i + 2;
                o.addProperty(kinds[i], st.where("notices", unread.and(Catalog.is("type", "2"))
                        .and(n -> Catalog.integer(n, "eventType") == eventType)).size());
            }
            o.addProperty("total", st.where("notices", unread.and(Catalog.is("type", "2"))).size());
            JsonObject sys = new JsonObject();
            sys.addProperty("total", st.where("notices", unread.and(Catalog.is("type", "1"))).size());
            o.add("mySystemMsg", sys);
            int meals = st.where("mealMessages", n -> uid.equals(Store.text(n, "uid")) && Catalog.integer(n, "read") == 0).size();
            JsonObject haveMeals = new JsonObject();
            haveMeals.addProperty("myHaveMealsCount", meals);
            o.add("myHaveMeals", haveMeals);
            o.addProperty("myHaveMealsCount", meals);
            return o;
        });

        // Unread chat messages: others' messages in the user's chats that the user has not read.
        s.on(m + "message/chat/unread", true, r -> {
            String uid = r.uid();
            int n = 0;
            for (JsonObject chat : st.where("chats", c -> members(c).contains(uid)))
                n += st.where("chatMessages", x -> Store.text(x, "chatId").equals(Store.text(chat, "chatId"))
                        && !uid.equals(Store.text(x, "formUserId")) && !readBy(x).contains(uid)).size();
            JsonObject o = new JsonObject();
            o.addProperty("total", n);
            return o;
        });

        // Home "咨询": the chat with the user's plan doctor, else with a doctor taking consultations;
        // opened (with the doctor's greeting) when there is none yet (ChatDocResponse).
        s.on("/im/api/im/users/chat", true, r -> {
            String uid = r.uid();
            JsonObject up = HealthHandlers.currentPlan(st, uid);
            JsonObject doc = up == null ? null : st.find("doctors", "doctorId", Store.text(up, "doctorId"));
            if (doc == null)
                doc = st.find("doctors", "consult", "1");
            if (doc == null)
                throw Api.fail("暂无可咨询的营养师");
            String docUid = Store.text(doc, "uid");
            JsonObject chat = chatBetween(st, uid, docUid);
            if (chat == null) {
                chat = new JsonObject();
                long id = st.nextId();
                chat.addProperty("chatId", "c" + id);
                chat.addProperty("groupId", "g" + id);
                chat.addProperty("doctorId", Store.text(doc, "doctorId"));
                JsonArray members = new JsonArray();
                members.add(uid);
                members.add(docUid);
                chat.add("members", members);
                st.add("chats", chat);
                JsonObject hello = new JsonObject();
                hello.addProperty("msgId", String.valueOf(st.nextId()));
                hello.addProperty("chatId", "c" + id);
                hello.addProperty("msgType", "4");
                hello.addProperty("content", "您好，我是" + Store.text(doc, "doctorName") + "，有什么可以帮您？");
                hello.addProperty("formUserId", docUid);
                hello.addProperty("formUserName", Store.text(doc, "doctorName"));
                hello.addProperty("formUserHeadImg", Store.text(doc, "headImg"));
                hello.addProperty("sendTime", Catalog.now());
                hello.add("readBy", new JsonArray());
                st.add("chatMessages", hello);
            }
            JsonObject o = new JsonObject();
            o.addProperty("chatId", Store.text(chat, "chatId"));
            o.addProperty("headImg", Store.text(doc, "headImg"));
            o.addProperty("nickName", Store.text(doc, "doctorName"));
            o.addProperty("doctorId", Store.text(doc, "doctorId"));
            return o;
        });
    }

    static int points(Store st, String uid) {
        int total = 0;
        for (JsonObject p : st.where("points", Catalog.is("uid", uid)))
            total += Catalog.integer(p, "amount");
        return total;
    }

    /** The chat whose members include both users, or null. */
    static JsonObject chatBetween(Store st, String a, String b) {
        for (JsonObject c : st.where("chats", c -> members(c).contains(a) && members(c).contains(b)))
            return c;
        return null;
    }

    static List<String> members(JsonObject chat) {
        return texts(chat, "members");
    }

    static List<String> readBy(JsonObject msg) {
        return texts(msg, "readBy");
    }

    private static List<String> texts(JsonObject row, String field) {
        List<String> out = new ArrayList<>();
        if (row != null && row.has(field) && row.get(field).isJsonArray())
            for (JsonElement e : row.getAsJsonArray(field))
                out.add(e.getAsString());
        return out;
    }
}
