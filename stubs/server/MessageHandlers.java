// Server stand-in for the app's backend: the message centre's lists (notices, meal reminders) and the conversation list.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Tables as {@link MineHandlers} describes them (notices, mealMessages, chats, chatMessages, doctors);
 * a chat's {@code topBy} holds the users who pinned it. A list read marks the rows it hands out read,
 * so the unread counts of {@code message/notice/unread} fall.
 */
final class MessageHandlers {
    private MessageHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String m = "/member/api/member/";

        // Notices of one type ("1" system, "2" interaction), of the listed eventTypes ("2,6,7") when
        // given, newest first (SysMsgResponse); format is the time the rows show.
        s.on(m + "message/notice/list", true, r -> {
            String uid = r.uid(), type = r.str("type", "");
            List<String> events = r.blank("eventTypes") ? null : Arrays.asList(r.str("eventTypes").replace(" ", "").split(","));
            List<JsonObject> rows = st.where("notices", n -> uid.equals(Store.text(n, "uid"))
                    && (type.isEmpty() || type.equals(Store.text(n, "type")))
                    && (events == null || events.contains(String.valueOf(Catalog.integer(n, "eventType")))));
            rows.sort(Catalog.byText("createTime").reversed());
            Api.Page p = Api.Page.member(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : p.slice(rows)) {
                JsonObject o = Catalog.strings(n, "title", "content", "type", "headImg", "nickName", "eventKey", "linkUrl");
                Catalog.ints(o, n, "id", "status", "eventType", "needId", "sentUser");
                if (!n.has("linkUrl"))
                    o.remove("linkUrl");
                o.addProperty("format", minutes(Store.text(n, "createTime")));
                out.add(o);
                n.addProperty("status", 1);
            }
            return page(out, rows.size(), p);
        });

        // 用餐提醒: the user's meal messages, newest first (MsgListResponse); read once listed.
        s.on("/member/api/v1/member/myHaveMeals", true, r -> {
            String uid = r.uid();
            List<JsonObject> rows = st.where("mealMessages", Catalog.is("uid", uid));
            rows.sort(Catalog.byText("sendTime").reversed());
            Api.Page p = Api.Page.member(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : p.slice(rows)) {
                JsonObject o = Catalog.strings(n, "type", "title", "content", "cover", "recipeId", "sendTime", "redicturl");
                if (!n.has("redicturl"))
                    o.remove("redicturl");
                out.add(o);
                n.addProperty("read", 1);
            }
            return page(out, rows.size(), p);
        });

        // The user's conversations (ChatMsgResponse): pinned first, then the latest message first.
        s.on("/im/api/im/users/userChatList", true, r -> {
            String uid = r.uid();
            List<JsonObject> chats = new ArrayList<>();
            for (JsonObject c : st.where("chats", c -> MineHandlers.members(c).contains(uid)))
                chats.add(chatRow(st, c, uid));
            chats.sort(Comparator.<JsonObject>comparingInt(c -> -Catalog.integer(c, "isTop"))
                    .thenComparing(c -> -Catalog.num(c, "lasttimes", 0)));
            Api.Page p = Api.Page.member(r);
            return page(p.slice(chats), chats.size(), p);
        });

        // Pins (isTop 1) or unpins (0) one of the user's conversations for the user.
        s.on("/im/api/im/users/updateUserChat", true, r -> {
            String uid = r.uid(), chatId = r.require("chatid", "会话不存在");
            JsonObject chat = st.find("chats", "chatId", chatId);
            if (chat == null || !MineHandlers.members(chat).contains(uid))
                throw Api.fail("会话不存在");
            JsonArray top = new JsonArray();
            for (JsonElement e : chat.has("topBy") ? chat.getAsJsonArray("topBy") : new JsonArray())
                if (!uid.equals(e.getAsString()))
                    top.add(e);
            if (r.intParam("isTop", 0) == 1)
                top.add(uid);
            chat.add("topBy", top);
            return null;
        });
    }

    /** One conversation as the user sees it; the doctor (role 3) is named by doctorId, as DocAc names doctors. */
    private static JsonObject chatRow(Store st, JsonObject chat, String uid) {
        String chatId = Store.text(chat, "chatId");
        JsonObject doc = st.find("doctors", "doctorId", Store.text(chat, "doctorId"));
        List<JsonObject> msgs = st.where("chatMessages", Catalog.is("chatId", chatId));
        msgs.sort(Catalog.byText("sendTime"));
        JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("chatId", chatId);
        o.addProperty("groupId", Store.text(chat, "groupId"));
        String name = Store.text(chat, "groupName");
        o.addProperty("groupName", name.isEmpty() && doc != null ? Store.text(doc, "doctorName") : name);
        o.addProperty("lastContent", last == null ? "" : preview(last));
        o.addProperty("lasttimes", last == null ? "" : String.valueOf(seconds(Store.text(last, "sendTime"))));
        o.addProperty("unRead", msgs.stream().filter(x -> !uid.equals(Store.text(x, "formUserId"))
                && !MineHandlers.readBy(x).contains(uid)).count());
        boolean top = false;
        for (JsonElement e : chat.has("topBy") ? chat.getAsJsonArray("topBy") : new JsonArray())
            top |= uid.equals(e.getAsString());
        o.addProperty("isTop", top ? 1 : 0);
        o.addProperty("isServe", 0);
        JsonArray members = new JsonArray();
        for (String member : MineHandlers.members(chat)) {
            JsonObject user = st.find("users", "uid", member), mo = new JsonObject();
            boolean isDoc = doc != null && member.equals(Store.text(doc, "uid"));
            mo.addProperty("userId", isDoc ? Store.text(doc, "doctorId") : member);
            mo.addProperty("realName", isDoc ? Store.text(doc, "doctorName") : Store.text(user, "realname"));
            mo.addProperty("headImg", isDoc ? Store.text(doc, "headImg") : Store.text(user, "gyhHeadimg"));
            mo.addProperty("role", isDoc ? 3 : 0);
            mo.addProperty("sex", Catalog.integer(user, "sex"));
            mo.addProperty("isServe", 0);
            members.add(mo);
        }
        o.add("memberList", members);
        return o;
    }

    private static String preview(JsonObject msg) {
        String text = Store.text(msg, "content");
        if (!text.isEmpty())
            return text;
        if (!Store.text(msg, "video").isEmpty())
            return "[视频]";
        if (!Store.text(msg, "voice").isEmpty())
            return "[语音]";
        return Store.text(msg, "imgContent").isEmpty() ? "" : "[图片]";
    }

    /** Member list shape for an already sliced page. */
    private static JsonObject page(List<JsonObject> rows, int total, Api.Page p) {
        JsonObject o = new JsonObject();
        o.add("data", Api.array(rows));
        o.addProperty("total", total);
        o.addProperty("currentPage", p.page());
        o.addProperty("pageSize", p.size());
        return o;
    }

    private static String minutes(String time) {
        return time.length() >= 16 ? time.substring(0, 16) : time;
    }

    private static long seconds(String time) {
        try {
            return LocalDateTime.parse(time, Catalog.TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
