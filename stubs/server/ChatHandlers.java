// Server stand-in for the app's backend: chat with the nutritionist (messages, read marks, members) and the doctors.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Works on chats {chatId, groupId, doctorId, members [uid...]} and chatMessages {msgId, chatId, msgType,
 * content, imgContent, voice, voiceLen, video, videoThumb, link*, richTextMsg, foodImgVos, citeMsgId,
 * formUserId, formUserName, formUserHeadImg, sendTime, sendMillis, readBy [uid...], heardBy [uid...]}
 * (MineHandlers opens a chat and counts the unread); doctors {doctorId, uid, doctorName, headImg,
 * hospitalName, jobTitle, department} with doctorProfiles {doctorId, summary, followNum, sittime
 * [{days, type}], dietitian {dietitianId, username, realname, professional, summary, gyhHeadimg}, assistant
 * {assistantId, username (the phone the chat calls), realname, ...}}.
 * A message sent is stored and pushed to the chat's other members on the socket; reading the list
 * marks the others' messages read; a message withdrawn by its sender is gone and the others are told.
 */
final class ChatHandlers {
    /** Older rows name the kind by number (ChatHistory's comment): 0 text, 1 image, 2 voice, 3 video, 4 greeting. */
    private static final Map<String, String> TYPES = Map.of("0", "text", "1", "image", "2", "voice", "3", "video", "4", "text");
    private static final String[] FIELDS = {"content", "imgContent", "voice", "voiceLen", "video", "videoThumb", "linkTitle",
            "linkDescription", "linkUrl", "linkCover", "richTextMsg", "backdropUrl", "cornerUrl"};

    private ChatHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String im = "/im/api/im/users/";

        // One page of the chat, newest first (ChatHistoryResponse list.data, hx_map.groupid); the
        // reader has now read the others' messages.
        s.on(im + "userChatRecordsList", true, r -> {
            JsonObject chat = chat(st, r, r.str("chatid"));
            List<JsonObject> all = messages(st, Store.text(chat, "chatId"));
            all.sort(Comparator.comparingLong(ChatHandlers::millis).reversed());
            List<JsonObject> page = Api.Page.member(r).slice(all);
            JsonArray data = new JsonArray();
            for (JsonObject m : page)
                data.add(out(st, m, r.uid()));
            read(page, r.uid());
            JsonObject list = new JsonObject(), hx = new JsonObject(), o = new JsonObject();
            list.add("data", data);
            list.addProperty("total", all.size());
            hx.addProperty("groupid", Store.text(chat, "groupId"));
            o.add("list", list);
            o.add("hx_map", hx);
            return o;
        });

        // The messages after times (the last one the app holds; seconds or milliseconds), oldest first.
        s.on(im + "userChatUnReadList", true, r -> {
            JsonObject chat = chat(st, r, r.str("chatid"));
            long since = r.blank("times") ? 0 : (long) Double.parseDouble(r.str("times").trim());
            long after = since < 100_000_000_000L ? since * 1000 + 999 : since;
            List<JsonObject> news = messages(st, Store.text(chat, "chatId"));
            news.removeIf(m -> millis(m) <= after);
            news.sort(Comparator.comparingLong(ChatHandlers::millis));
            JsonArray a = new JsonArray();
            for (JsonObject m : news)
                a.add(out(st, m, r.uid()));
            read(news, r.uid());
            return a;
        });

        // A message of the user's (text, image, voice or video; the other side also sends link,
        // richText and imageText), pushed to the others; answers its id.
        s.on(im + "saveChatMessage", true, r -> {
            JsonObject chat = chat(st, r, r.str("chatId"));
            String type = r.str("msgType", "").trim();
            String need = switch (type) {
                case "text" -> "content";
                case "image" -> "imgContent";
                case "voice" -> "voice";
                case "video" -> "video";
                case "link" -> "linkUrl";
                case "richText" -> "richTextMsg";
                case "imageText" -> "foodImgVos";
                default -> null;
            };
            if (need == null || r.blank(need))
                throw Api.fail("消息内容不能为空");
            JsonObject m = new JsonObject();
            long now = System.currentTimeMillis();
            m.addProperty("msgId", String.valueOf(st.nextId()));
            m.addProperty("chatId", Store.text(chat, "chatId"));
            m.addProperty("msgType", type);
            for (String f : FIELDS)
                if (!r.blank(f))
                    m.addProperty(f, r.str(f));
            m.addProperty("linkType", r.intParam("linkType", 0));
            if (r.body.has("foodImgVos") && r.body.get("foodImgVos").isJsonArray())
                m.add("foodImgVos", r.body.get("foodImgVos").deepCopy());
            if (!r.blank("citeMsgId") && st.find("chatMessages", "msgId", r.str("citeMsgId")) != null)
                m.addProperty("citeMsgId", r.str("citeMsgId"));
            m.addProperty("formUserId", r.uid());
            m.addProperty("formUserName", r.blank("formUserName") ? Catalog.displayName(r.user) : r.str("formUserName"));
            m.addProperty("formUserHeadImg", r.str("formUserHeadImg", Store.text(r.user, "gyhHeadimg")));
            m.addProperty("sendTime", Catalog.now());
            m.addProperty("sendMillis", now);
            JsonArray readBy = new JsonArray();
            readBy.add(r.uid());
            m.add("readBy", readBy);
            st.add("chatMessages", m);
            tell(r.server, chat, r.uid(), "chat", m);
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.text(m, "msgId"));
            return o;
        });

        // The sender takes a message back (the nutritionist's side; the app only shows it gone).
        s.on(im + "withdrawChatMessage", true, r -> {
            JsonObject m = st.find("chatMessages", "msgId", r.require("msgId", "消息不存在"));
            if (m == null)
                throw Api.fail("消息不存在");
            if (!r.uid().equals(Store.text(m, "formUserId")))
                throw Api.fail("只能撤回自己的消息");
            st.remove("chatMessages", x -> x == m);
            tell(r.server, st.find("chats", "chatId", Store.text(m, "chatId")), r.uid(), "withdraw", m);
            return null;
        });

        // The chat's members (MemberResponse: headImg, realName, isServe, sex, age, userId, role).
        s.on(im + "members", true, r -> {
            JsonArray a = new JsonArray();
            for (String uid : MineHandlers.members(chat(st, r, r.str("chatId")))) {
                JsonObject u = st.find("users", "uid", uid);
                if (u == null)
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("headImg", Store.text(u, "gyhHeadimg"));
                o.addProperty("realName", Store.text(u, "realname").isEmpty() ? Catalog.displayName(u) : Store.text(u, "realname"));
                o.addProperty("isServe", "0".equals(Store.text(u, "role")) ? 0 : 1);
                o.addProperty("sex", Catalog.integer(u, "sex"));
                o.addProperty("age", age(Store.text(u, "birthday")));
                o.addProperty("userId", Catalog.integer(u, "uid"));
                o.addProperty("role", Catalog.integer(u, "role"));
                a.add(o);
            }
            return a;
        });

        // A voice message listened to.
        s.on("/member/api/doctor/mark/read", true, r -> {
            JsonObject m = st.find("chatMessages", "msgId", r.require("msgId", "消息不存在"));
            if (m == null)
                throw Api.fail("消息不存在");
            add(m, "heardBy", r.uid());
            return null;
        });

        // My doctors: the ones I have a chat with (MyDocResponse data.data).
        s.on("/member/api/member/doctor/list", true, r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject d : st.rows("doctors")) {
                JsonObject chat = MineHandlers.chatBetween(st, r.uid(), Store.text(d, "uid"));
                if (chat == null)
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("doctorId", Store.text(d, "doctorId"));
                o.addProperty("realname", Store.text(d, "doctorName"));
                o.addProperty("professional", Store.text(d, "jobTitle"));
                o.addProperty("hospital", Store.text(d, "hospitalName"));
                o.addProperty("department", Store.text(d, "department"));
                o.addProperty("gyhHeadimg", Store.text(d, "headImg"));
                o.addProperty("img", Store.text(d, "headImg"));
                o.addProperty("chatId", Store.text(chat, "chatId"));
                o.addProperty("groupId", Store.text(chat, "groupId"));
                mine.add(o);
            }
            return Api.memberList(mine, Api.Page.member(r));
        });

        // A doctor's profile with the nutritionist and assistant of the team and the service hours (DocInfoResponse).
        s.on("/member/api/member/doctor/info", true, r -> {
            JsonObject d = st.find("doctors", "doctorId", r.require("doctorId", "医生不存在"));
            if (d == null)
                throw Api.fail("医生不存在");
            JsonObject p = st.find("doctorProfiles", "doctorId", Store.text(d, "doctorId"));
            JsonObject o = new JsonObject();
            o.addProperty("doctorId", Catalog.integer(d, "doctorId")); // an int in DocInfoResponse; 0 for ids like "d1"
            o.addProperty("realname", Store.text(d, "doctorName"));
            o.addProperty("gyhHeadimg", Store.text(d, "headImg"));
            o.addProperty("img", Store.text(d, "headImg"));
            o.addProperty("hospital", Store.text(d, "hospitalName"));
            o.addProperty("department", Store.text(d, "department"));
            o.addProperty("professional", Store.text(d, "jobTitle"));
            o.addProperty("summary", Store.text(p, "summary"));
            o.addProperty("followNum", Catalog.integer(p, "followNum"));
            o.addProperty("sittime", p != null && p.has("sittime") ? p.get("sittime").toString() : "");
            JsonElement yys = p == null ? null : p.get("dietitian");
            o.addProperty("dietitian", yys == null ? 0 : 1);
            o.addProperty("dietitianStatus", yys == null ? 0 : 1);
            if (yys != null)
                o.add("dietitianInfo", yys.deepCopy());
            JsonElement zl = p == null ? null : p.get("assistant");
            o.addProperty("assistant", zl == null ? 0 : 1);
            o.addProperty("assistantStatus", zl == null ? 0 : 1);
            if (zl != null)
                o.add("assistantInfo", zl.deepCopy());
            return o;
        });
    }

    /** The chat by id, which the user must belong to. */
    private static JsonObject chat(Store st, Req r, String chatId) {
        JsonObject chat = st.find("chats", "chatId", chatId);
        if (chat == null || !MineHandlers.members(chat).contains(r.uid()))
            throw Api.fail("会话不存在");
        return chat;
    }

    private static List<JsonObject> messages(Store st, String chatId) {
        return st.where("chatMessages", Catalog.is("chatId", chatId));
    }

    /** The send time in milliseconds (sendMillis, else sendTime read in this time zone). */
    static long millis(JsonObject m) {
        if (m.has("sendMillis"))
            return m.get("sendMillis").getAsLong();
        try {
            return LocalDateTime.parse(Store.text(m, "sendTime"), Catalog.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** ChatHistory as the reader sees it. */
    private static JsonObject out(Store st, JsonObject m, String reader) {
        JsonObject o = Catalog.strings(m, "chatId", "msgId", "formUserId", "formUserName", "formUserHeadImg", "sendTime");
        o.addProperty("msgType", TYPES.getOrDefault(Store.text(m, "msgType"), Store.text(m, "msgType")));
        for (String f : FIELDS)
            if (m.has(f))
                o.addProperty(f, Store.text(m, f));
        o.addProperty("linkType", Catalog.integer(m, "linkType"));
        if (m.has("foodImgVos"))
            o.add("foodImgVos", m.get("foodImgVos").deepCopy());
        o.addProperty("sendTimeFormat", Store.text(m, "sendTime"));
        o.addProperty("times", String.valueOf(millis(m)));
        o.addProperty("read", texts(m, "heardBy").contains(reader) ? "1" : "0");
        o.addProperty("isdel", 0);
        o.addProperty("isSend", 0);
        JsonObject cited = m.has("citeMsgId") ? st.find("chatMessages", "msgId", Store.text(m, "citeMsgId")) : null;
        if (cited != null)
            o.add("citeUserChat", out(st, cited, reader));
        return o;
    }

    private static void read(List<JsonObject> ms, String uid) {
        for (JsonObject m : ms)
            add(m, "readBy", uid);
    }

    private static void add(JsonObject m, String field, String uid) {
        if (texts(m, field).contains(uid))
            return;
        if (!m.has(field) || !m.get(field).isJsonArray())
            m.add(field, new JsonArray());
        m.getAsJsonArray(field).add(uid);
    }

    private static List<String> texts(JsonObject m, String field) {
        List<String> out = new ArrayList<>();
        if (m.has(field) && m.get(field).isJsonArray())
            m.getAsJsonArray(field).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** Tells the chat's other members on the socket: {chatType "chat" or "withdraw", chatId, msgId}. */
    private static void tell(StubServer s, JsonObject chat, String from, String chatType, JsonObject m) {
        JsonObject n = new JsonObject();
        n.addProperty("chatType", chatType);
        n.addProperty("chatId", Store.text(m, "chatId"));
        n.addProperty("msgId", Store.text(m, "msgId"));
        for (String uid : MineHandlers.members(chat))
            if (!uid.equals(from))
                s.push(uid, n.toString());
    }

    private static int age(String birthday) {
        try {
            return java.time.Period.between(LocalDate.parse(birthday, Catalog.DAY), Catalog.today()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
