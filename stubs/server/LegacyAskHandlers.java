// Server stand-in for the app's backend: the older API's actions for asking doctors (questions, answers, follow-ups, ratings), the older article page and the older chat with a nutritionist.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables: questions {id, uid, doctorId, title, tag (tag values, comma-joined), sex, age, quesWay, images [url],
 * status, score, scoreEvaluate, createTime}; questionReplies {id, questionId, uid, type "0" the doctor / "1" the
 * asker, content, images, voice, voiceLen, createTime, read (the asker has seen a doctor's reply)}; labels (the
 * tags, LegacyStartHandlers'); legacyUploads {id (its url), uid, url, type} (LegacyCircleHandlers' upload); articleReports {uid, commentId, type}; articleRewards {orderNo,
 * uid, articleId, amount, payType, status}. The older articles are the store's articles (with articleComments,
 * articlePraises, articleCollects as MidHandlers keeps them); the older chats are the store's chats and chatMessages.
 * <p>
 * A question's status is the code the question screens read: "2" waiting for the doctor, "0" answered (follow-ups
 * open), "5" answered and waiting for the asker's rating, "6" rated. The lists of my questions speak another code
 * (AdapterMyAsk): "0" waiting, "1" answered, "3" to rate, "4" rated.
 */
final class LegacyAskHandlers {
    private static final Map<String, String> LIST_STATUS = Map.of("2", "0", "0", "1", "5", "3", "6", "4");

    private LegacyAskHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // ---- asking doctors -------------------------------------------------------------------

        // GoodDocAskActivity, RecommendFragment: the doctor of my current plan (HomeDoctorResponse), or data null.
        s.on(a + "1018", false, r -> {
            JsonObject plan = r.user == null ? null : HealthHandlers.currentPlan(st, r.uid());
            JsonObject d = plan == null ? null : st.find("doctors", "doctorId", Store.text(plan, "doctorId"));
            if (d == null)
                return JsonNull.INSTANCE;
            JsonObject o = doctor(d);
            o.addProperty("doctorname", Store.text(d, "doctorName"));
            return o;
        });

        // GoodDocAskActivity, AskSearchActivity: the answered questions, newest first, keyword in the title or a
        // tag's name; a bare array of AskListResponse.
        s.on(a + "4001", false, r -> {
            String key = r.str("keyword", "").trim();
            Predicate<JsonObject> keep = q -> !"2".equals(Store.text(q, "status"));
            if (!key.isEmpty())
                keep = keep.and(q -> Store.text(q, "title").contains(key) || tagNames(st, q).contains(key));
            List<JsonElement> all = Catalog.list(st, "questions", keep, newest(), q -> {
                JsonObject o = question(st, q);
                List<JsonObject> answers = replies(st, q, "0");
                o.addProperty("content", answers.isEmpty() ? "" : Store.text(answers.get(answers.size() - 1), "content"));
                o.addProperty("gyh_uid", Store.text(q, "uid"));
                return o;
            });
            return Api.array(Api.Page.showCount(r).slice(all));
        });

        // GoodDocAskActivity: how many doctors' replies to my questions I have not read yet (UnReadNumResponse.total).
        s.on(a + "4002", true, r -> {
            int total = 0;
            for (JsonObject q : st.where("questions", Catalog.is("uid", r.uid())))
                for (JsonObject h : replies(st, q, "0"))
                    total += Catalog.integer(h, "read") == 0 ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("total", total);
            return o;
        });

        // MyAskActivity: my questions, newest first (a bare array of MyAskListResponse).
        s.on(a + "4003", true, r -> Api.array(Api.Page.showCount(r).slice(mine(st, r.uid()))));

        // SubmitAskActivity: a new question, waiting for the doctor's answer.
        s.on(a + "4005", true, r -> {
            if (r.blank("sex") || r.blank("age") || r.blank("ques_way"))
                throw Api.fail("请选择用户信息");
            String tag = r.require("tag", "请选择问题标签");
            String title = r.require("title", "请输入咨询的问题内容");
            if (title.codePointCount(0, title.length()) < 5)
                throw Api.fail("问题描述不能少于5个字");
            String doctorId = r.str("doctor_id", "");
            if (!doctorId.isEmpty() && st.find("doctors", "doctorId", doctorId) == null)
                throw Api.fail("医生不存在");
            JsonArray images = new JsonArray();
            for (String id : r.str("image", "").split(",")) {
                JsonObject up = id.isBlank() ? null : st.find("legacyUploads", "id", id.trim());
                if (up != null)
                    images.add(Store.text(up, "url"));
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", st.nextId());
            q.addProperty("uid", r.uid());
            q.addProperty("doctorId", doctorId);
            q.addProperty("title", title);
            q.addProperty("tag", tag);
            q.addProperty("sex", r.str("sex"));
            q.addProperty("age", r.str("age"));
            q.addProperty("quesWay", r.str("ques_way"));
            q.add("images", images);
            q.addProperty("status", "2");
            q.addProperty("createTime", Catalog.now());
            st.add("questions", q);
            JsonObject o = new JsonObject();
            o.addProperty("qid", Store.text(q, "id"));
            return message(o, "提交成功");
        });

        // QuestionDetailsActivity(2): the question with its thread (QuestionDetailsResponse) and its status
        // (QuestionStatusResponse); the asker has now read the doctor's replies.
        s.on(a + "4007", true, r -> {
            JsonObject q = ask(st, r.str("questions_id"));
            JsonObject asker = st.find("users", "uid", Store.text(q, "uid"));
            JsonObject o = Catalog.strings(q, "id", "title", "sex", "age", "tag");
            o.addProperty("content", Store.text(q, "title"));
            o.addProperty("create_time", Store.text(q, "createTime"));
            o.addProperty("doctor_id", Store.text(q, "doctorId"));
            o.addProperty("tagname", tagNames(st, q));
            o.addProperty("ques_way", Store.text(q, "quesWay"));
            o.addProperty("headimg", Store.text(asker, "gyhHeadimg"));
            o.addProperty("chatid", "q" + Store.text(q, "id"));
            o.addProperty("status", Store.text(q, "status"));
            o.addProperty("ordertype", Store.text(q, "status"));
            o.addProperty("ordernumber", "Q" + Store.text(q, "id"));
            o.addProperty("status_pay", "0");
            o.addProperty("pay_amount", "0");
            JsonArray images = new JsonArray();
            int n = 0;
            for (String url : urls(q)) {
                JsonObject i = new JsonObject();
                i.addProperty("id", String.valueOf(++n));
                i.addProperty("ipath", url);
                images.add(i);
            }
            o.add("imagelist", images);
            JsonArray hf = new JsonArray();
            boolean asked = r.uid().equals(Store.text(q, "uid"));
            for (JsonObject h : replies(st, q, null)) {
                JsonObject u = st.find("users", "uid", Store.text(h, "uid"));
                JsonObject c = new JsonObject();
                c.addProperty("id", Store.text(h, "id"));
                c.addProperty("type", Store.text(h, "type"));
                c.addProperty("user_id", Store.text(h, "uid"));
                c.addProperty("user_name", u == null ? "" : Catalog.displayName(u));
                c.addProperty("username", u == null ? "" : Catalog.displayName(u));
                c.addProperty("headimg", Store.text(u, "gyhHeadimg"));
                c.addProperty("content", Store.text(h, "content"));
                c.addProperty("imagelist", Store.text(h, "images"));
                c.addProperty("images", Store.text(h, "images"));
                c.addProperty("voice", Store.text(h, "voice"));
                c.addProperty("voice_len", Store.text(h, "voiceLen"));
                c.addProperty("create_time", Store.text(h, "createTime"));
                c.addProperty("isread", Store.text(h, "read"));
                hf.add(c);
                if (asked && "0".equals(Store.text(h, "type")))
                    h.addProperty("read", 1);
            }
            o.add("hflist", hf);
            return o;
        });

        // QuestionDetailsActivity2: the asker follows up an answered question (text, a picture or a voice).
        s.on(a + "4008", true, r -> {
            String chat = r.str("chatid", "");
            JsonObject q = chat.startsWith("q") ? st.find("questions", "id", chat.substring(1)) : null;
            if (q == null || !r.uid().equals(Store.text(q, "uid")))
                throw Api.fail("问题不存在");
            if (!"0".equals(Store.text(q, "status")))
                throw Api.fail("该问题已结束，不能追问");
            String image = "";
            JsonObject up = r.blank("images") ? null : st.find("legacyUploads", "id", r.str("images"));
            if (up != null)
                image = Store.text(up, "url");
            if (r.blank("content") && image.isEmpty() && r.blank("voice"))
                throw Api.fail("请输入内容");
            JsonObject h = new JsonObject();
            h.addProperty("questionId", Catalog.integer(q, "id"));
            h.addProperty("uid", r.uid());
            h.addProperty("type", "1");
            h.addProperty("content", r.str("content", ""));
            h.addProperty("images", image);
            h.addProperty("voice", r.str("voice", ""));
            h.addProperty("voiceLen", r.str("voice_len", ""));
            h.addProperty("createTime", Catalog.now());
            h.addProperty("read", 1);
            st.add("questionReplies", h);
            return null;
        });

        // QuestionDetailsActivity: the question's status (QuestionStatusResponse).
        s.on(a + "4009", true, r -> {
            JsonObject q = ask(st, r.str("questions_id"));
            JsonObject o = new JsonObject();
            o.addProperty("status", Store.text(q, "status"));
            o.addProperty("ordertype", Store.text(q, "status"));
            return o;
        });

        // SubmitEvaluateActivity: the asker rates the doctor's answer, once.
        s.on(a + "4010", true, r -> {
            JsonObject q = ask(st, r.str("questions_id"));
            if (!r.uid().equals(Store.text(q, "uid")))
                throw Api.fail("只能评价自己的提问");
            String status = Store.text(q, "status");
            if ("6".equals(status))
                throw Api.fail("您已评价过该问题");
            if (!"5".equals(status))
                throw Api.fail("医生回复后才能评价");
            int score = r.intParam("score", 0);
            if (score < 1 || score > 5)
                throw Api.fail("请为医生评分");
            q.addProperty("score", score);
            q.addProperty("scoreEvaluate", r.require("score_evaluate", "请输入评价内容"));
            q.addProperty("status", "6");
            return message(null, "评价成功");
        });

        // ExpertAskFragment: my questions to the experts ({list: [ExpertAskListResponse.ServiceAskList]}).
        s.on(a + "8064", true, r -> {
            JsonObject o = new JsonObject();
            o.add("list", Api.array(Api.Page.showCount(r).slice(mine(st, r.uid()))));
            return o;
        });




        // ---- the older article page ------------------------------------------------------------

        // ArticleFragment, SearchArticleFragment: published articles, keyword in the title or subject
        // ({list: [ArticleListResponse.ArticleList]}).
        s.on(a + "2001", false, r -> {
            String key = r.str("keyword", "").trim();
            JsonObject o = new JsonObject();
            o.add("list", Api.array(Api.Page.showCount(r).slice(Catalog.list(st, "articles", x -> Catalog.integer(x, "status") == 1
                    && (key.isEmpty() || Store.text(x, "title").contains(key) || Store.text(x, "subject").contains(key)),
                    Catalog.byNum("orderNum"), x -> articleRow(st, x)))));
            return o;
        });

        // ArticleDetailsActivity: the article with its counters and my praise and collect flags (ArticleDetailsResponse).
        s.on(a + "2002", false, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            x.addProperty("viewNum", Catalog.integer(x, "viewNum") + 1);
            String me = r.user == null ? "" : r.uid(), id = Store.text(x, "id");
            JsonObject d = Catalog.strings(x, "id", "subject", "title", "content", "author", "coverimg", "adverts");
            d.addProperty("share_url", r.base() + "/h5/article?id=" + id);
            d.addProperty("imgs_style", Store.text(x, "imgsStyle"));
            d.addProperty("isreward", "1");
            d.addProperty("create_time", Store.text(x, "createTime"));
            d.addProperty("view_num", Store.text(x, "viewNum"));
            d.addProperty("tags_str", Store.text(x, "tag"));
            d.addProperty("share_total", Catalog.integer(x, "shareTotal"));
            d.addProperty("praise_total", Catalog.integer(x, "praiseTotal"));
            d.addProperty("collect_total", Catalog.integer(x, "collectTotal"));
            d.addProperty("comment_total", Catalog.integer(x, "commentTotal"));
            d.addProperty("is_praise", st.where("articlePraises", p -> me.equals(Store.text(p, "uid"))
                    && id.equals(Store.text(p, "articleId")) && "0".equals(Store.text(p, "commentId"))).isEmpty() ? 0 : 1);
            d.addProperty("is_collect", st.where("articleCollects", p -> me.equals(Store.text(p, "uid"))
                    && id.equals(Store.text(p, "articleId"))).isEmpty() ? 0 : 1);
            MidHandlers.viewed(st, r.user, 1, id, Store.text(x, "title"), Store.text(x, "coverimg"), Store.text(x, "subject"));
            JsonObject o = new JsonObject();
            o.add("article_details", d);
            o.add("advertList", new JsonArray());
            return o;
        });

        // ArticleDetailsActivity (comment_id 0): the article's comments newest first, each with its first two
        // replies (CommentListResponse); AdapterCommentArticle (a comment's id): all its replies (CommentAllListResponse).
        s.on(a + "2003", false, r -> {
            String aid = r.str("article_id", ""), cid = r.str("comment_id", "0"), me = r.user == null ? "" : r.uid();
            if (!"0".equals(cid)) {
                JsonObject o = new JsonObject();
                o.add("list", Api.array(Catalog.list(st, "articleComments", Catalog.is("parent", cid), Catalog.byNum("id"),
                        c -> reply(st, c, me))));
                return o;
            }
            List<JsonElement> all = Catalog.list(st, "articleComments", c -> aid.equals(Store.text(c, "articleId"))
                    && "0".equals(Store.text(c, "parent")), Catalog.byNum("id").reversed(), c -> {
                JsonObject o = comment(st, c, me);
                List<JsonElement> children = Catalog.list(st, "articleComments", Catalog.is("parent", Store.text(c, "id")),
                        Catalog.byNum("id"), x -> reply(st, x, me));
                o.addProperty("comment_total", String.valueOf(children.size()));
                o.add("child_comment", Api.array(children.subList(0, Math.min(2, children.size()))));
                return o;
            });
            JsonObject page = new JsonObject(), o = new JsonObject();
            page.addProperty("totalResult", all.size());
            o.add("page", page);
            o.add("list", Api.array(Api.Page.showCount(r).slice(all)));
            return o;
        });

        // ArticleDetailsActivity: a comment, or a reply (parent: a comment or a reply, kept under its comment).
        s.on(a + "2004", true, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            String content = r.require("content", "请输入评论内容"), parent = r.blank("parent") ? "0" : r.str("parent");
            String replyTo = "";
            if (!"0".equals(parent)) {
                JsonObject p = st.find("articleComments", "id", parent);
                if (p == null || !Store.text(x, "id").equals(Store.text(p, "articleId")))
                    throw Api.fail("评论不存在");
                replyTo = Store.text(p, "userid");
                if (!"0".equals(Store.text(p, "parent")))
                    parent = Store.text(p, "parent");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", st.nextId());
            c.addProperty("articleId", Store.text(x, "id"));
            c.addProperty("parent", parent);
            c.addProperty("replyTo", replyTo);
            c.addProperty("userid", r.uid());
            c.addProperty("content", content);
            c.addProperty("createTime", Catalog.now());
            st.add("articleComments", c);
            x.addProperty("commentTotal", Catalog.integer(x, "commentTotal") + 1);
            return message(null, "0".equals(parent) ? "评论成功" : "回复成功");
        });

        // ArticleDetailsActivity: collect (type 1) or take back (type 0).
        s.on(a + "2006", true, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            String id = Store.text(x, "id");
            Predicate<JsonObject> mine = c -> r.uid().equals(Store.text(c, "uid")) && id.equals(Store.text(c, "articleId"));
            boolean had = !st.where("articleCollects", mine).isEmpty(), on = "1".equals(r.str("type"));
            if (on == had)
                throw Api.fail(on ? "已收藏" : "未收藏");
            if (on) {
                JsonObject c = new JsonObject();
                c.addProperty("uid", r.uid());
                c.addProperty("articleId", id);
                st.add("articleCollects", c);
            } else
                st.remove("articleCollects", mine);
            x.addProperty("collectTotal", Math.max(0, Catalog.integer(x, "collectTotal") + (on ? 1 : -1)));
            return message(null, on ? "收藏成功" : "取消收藏");
        });

        // ArticleDetailsActivity: praise (type 1) or take back (type 0) the article (type2 1) or a comment (type2 2).
        s.on(a + "2007", true, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            String id = Store.text(x, "id"), cid = "2".equals(r.str("type2")) ? r.str("comment_id", "") : "0";
            JsonObject target = "0".equals(cid) ? x : st.find("articleComments", "id", cid);
            if (target == null)
                throw Api.fail("评论不存在");
            Predicate<JsonObject> mine = p -> r.uid().equals(Store.text(p, "uid")) && id.equals(Store.text(p, "articleId"))
                    && cid.equals(Store.text(p, "commentId"));
            boolean had = !st.where("articlePraises", mine).isEmpty(), on = "1".equals(r.str("type"));
            if (on == had)
                throw Api.fail(on ? "已点赞" : "未点赞");
            if (on) {
                JsonObject p = new JsonObject();
                p.addProperty("uid", r.uid());
                p.addProperty("articleId", id);
                p.addProperty("commentId", cid);
                st.add("articlePraises", p);
            } else
                st.remove("articlePraises", mine);
            target.addProperty("praiseTotal", Math.max(0, Catalog.integer(target, "praiseTotal") + (on ? 1 : -1)));
            return message(null, on ? "点赞成功" : "取消点赞");
        });

        // ArticleDetailsActivity, AdapterReplyArticle: report a comment, once (type: the ReportDialog's reason).
        s.on(a + "2009", true, r -> {
            String cid = r.str("comment_id", "");
            if (st.find("articleComments", "id", cid) == null)
                throw Api.fail("评论不存在");
            if (!st.where("articleReports", p -> r.uid().equals(Store.text(p, "uid")) && cid.equals(Store.text(p, "commentId"))).isEmpty())
                throw Api.fail("您已举报过该评论");
            JsonObject p = new JsonObject();
            p.addProperty("uid", r.uid());
            p.addProperty("commentId", cid);
            p.addProperty("type", r.str("type", ""));
            p.addProperty("createTime", Catalog.now());
            st.add("articleReports", p);
            return message(null, "举报成功");
        });

        // ArticleDetailsActivity: other articles of the same category (a bare array of ArticleList).
        s.on(a + "2010", false, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            return Api.array(Catalog.list(st, "articles", y -> Catalog.integer(y, "status") == 1
                    && !Store.text(y, "id").equals(Store.text(x, "id"))
                    && Store.text(y, "articleCategories").equals(Store.text(x, "articleCategories")),
                    Catalog.byNum("orderNum"), y -> articleRow(st, y)));
        });

        // ArticleDetailsActivity: a reward order (PayInfoResponse). It stays unpaid: the pay SDKs here answer
        // unpaid, and the wallet does not pay rewards.
        s.on(a + "2011", true, r -> {
            JsonObject x = ArticleHandlers.published(st, r.str("article_id", ""));
            double amount;
            try {
                amount = Double.parseDouble(r.str("total_fee", "0").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0)
                throw Api.fail("请输入打赏金额");
            String type = r.str("pay_type", "");
            if (!"1".equals(type) && !"2".equals(type))
                throw Api.fail("钱包暂不支持打赏，请选择其他支付方式");
            String no = "R" + st.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", no);
            order.addProperty("uid", r.uid());
            order.addProperty("articleId", Store.text(x, "id"));
            order.addProperty("amount", amount);
            order.addProperty("payType", type);
            order.addProperty("status", "unpaid");
            order.addProperty("createTime", Catalog.now());
            st.add("articleRewards", order);
            JsonObject o = new JsonObject();
            o.addProperty("order_sn", no);
            o.addProperty("orderno", no);
            o.addProperty("alipaypost", "out_trade_no=" + no + "&total_amount=" + amount + "&subject=reward");
            o.addProperty("appid", "");
            o.addProperty("partnerid", "");
            o.addProperty("prepayid", no);
            o.addProperty("noncestr", no);
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", "");
            return o;
        });


        // ---- the older chat with a nutritionist ------------------------------------------------


        // ChartAc: the messages before times (milliseconds), or after endtimes when given, oldest first, at most 20
        // (ChartResponse); I have now read them.
        s.on(a + "8051", true, r -> {
            JsonObject c = chat(st, r);
            long before = longParam(r, "times", Long.MAX_VALUE), after = longParam(r, "endtimes", Long.MIN_VALUE);
            List<JsonObject> ms = new ArrayList<>();
            for (JsonObject m : messages(st, c))
                if (ChatHandlers.millis(m) < before && ChatHandlers.millis(m) > after)
                    ms.add(m);
            ms = ms.subList(Math.max(0, ms.size() - 20), ms.size());
            JsonArray list = new JsonArray();
            for (JsonObject m : ms) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.text(m, "msgId"));
                o.addProperty("sid", Store.text(m, "formUserId"));
                o.addProperty("sname", Store.text(m, "formUserName"));
                o.addProperty("sheadimg", Store.text(m, "formUserHeadImg"));
                o.addProperty("chatid", Store.text(c, "chatId"));
                o.addProperty("cid", Store.text(c, "chatId"));
                o.addProperty("msg", Store.text(m, "content"));
                o.addProperty("image", Store.text(m, "imgContent"));
                o.addProperty("voice", Store.text(m, "voice"));
                o.addProperty("voice_len", Store.text(m, "voiceLen"));
                o.addProperty("video", Store.text(m, "video"));
                o.addProperty("video_thumb", Store.text(m, "videoThumb"));
                o.addProperty("sendtime", Store.text(m, "sendTime"));
                o.addProperty("times", String.valueOf(ChatHandlers.millis(m)));
                list.add(o);
                if (!MineHandlers.readBy(m).contains(r.uid())) {
                    if (!m.has("readBy") || !m.get("readBy").isJsonArray())
                        m.add("readBy", new JsonArray());
                    m.getAsJsonArray("readBy").add(r.uid());
                }
            }
            JsonObject hx = new JsonObject(), o = new JsonObject();
            hx.addProperty("groupid", Store.text(c, "groupId"));
            hx.addProperty("group_id", Store.text(c, "groupId"));
            hx.addProperty("groupname", chatName(st, c));
            o.add("hx_map", hx);
            o.add("list", list);
            return o;
        });

        // ChartAc: a message (text, picture, voice or video) to the chat.
        s.on(a + "8052", true, r -> {
            JsonObject c = chat(st, r);
            JsonObject m = new JsonObject();
            String type = !r.blank("video") ? "video" : !r.blank("voice") ? "voice" : !r.blank("image") ? "image" : "text";
            if ("text".equals(type) && r.blank("content"))
                throw Api.fail("消息内容不能为空");
            if ("image".equals(type)) {
                JsonObject up = st.find("legacyUploads", "id", r.str("image"));
                m.addProperty("imgContent", up == null ? r.str("image") : Store.text(up, "url"));
            }
            long now = System.currentTimeMillis();
            m.addProperty("msgId", String.valueOf(st.nextId()));
            m.addProperty("chatId", Store.text(c, "chatId"));
            m.addProperty("msgType", type);
            m.addProperty("content", r.str("content", ""));
            m.addProperty("voice", r.str("voice", ""));
            m.addProperty("voiceLen", r.str("voice_len", ""));
            m.addProperty("video", r.str("video", ""));
            m.addProperty("videoThumb", r.str("video_thumb", ""));
            m.addProperty("formUserId", r.uid());
            m.addProperty("formUserName", Catalog.displayName(r.user));
            m.addProperty("formUserHeadImg", Store.text(r.user, "gyhHeadimg"));
            m.addProperty("sendTime", Catalog.now());
            m.addProperty("sendMillis", now);
            JsonArray readBy = new JsonArray();
            readBy.add(r.uid());
            m.add("readBy", readBy);
            st.add("chatMessages", m);
            return null;
        });

        // ChartAc: the chat and its members (CircleMsgResponse).
        s.on(a + "8053", true, r -> {
            JsonObject c = chat(st, r);
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.text(c, "chatId"));
            o.addProperty("cid", Store.text(c, "chatId"));
            o.addProperty("groupid", Store.text(c, "groupId"));
            o.addProperty("chat_name", chatName(st, c));
            JsonArray cy = new JsonArray();
            for (String uid : MineHandlers.members(c)) {
                JsonObject u = st.find("users", "uid", uid);
                if (u == null)
                    continue;
                JsonObject d = st.find("doctors", "uid", uid);
                JsonObject m = new JsonObject();
                m.addProperty("userid", uid);
                m.addProperty("realname", Store.text(u, "realname").isEmpty() ? Catalog.displayName(u) : Store.text(u, "realname"));
                m.addProperty("headimg", Store.text(u, "gyhHeadimg"));
                m.addProperty("role", Store.text(u, "role"));
                m.addProperty("mobile", Store.text(u, "mobile"));
                m.addProperty("professional", Store.text(d, "jobTitle"));
                m.addProperty("jobtitle", Store.text(d, "jobTitle"));
                m.addProperty("deptname", Store.text(d, "department"));
                m.addProperty("hospital_name", Store.text(d, "hospitalName"));
                m.addProperty("usummary", Store.text(st.find("doctorProfiles", "doctorId", Store.text(d, "doctorId")), "summary"));
                cy.add(m);
            }
            o.addProperty("cynum", String.valueOf(cy.size()));
            o.add("cylist", cy);
            return o;
        });

        // DoctorListActivity: the chat between me and a doctor or nutritionist (did: their user id), opened if new.
        s.on(a + "8054", true, r -> {
            String did = r.str("did", "");
            JsonObject u = st.find("users", "uid", did);
            if (u == null || "0".equals(Store.text(u, "role")) || did.equals(r.uid()))
                throw Api.fail("医生不存在");
            JsonObject c = MineHandlers.chatBetween(st, r.uid(), did);
            if (c == null) {
                long id = st.nextId();
                c = new JsonObject();
                c.addProperty("chatId", "c" + id);
                c.addProperty("groupId", "g" + id);
                c.addProperty("doctorId", Store.text(st.find("doctors", "uid", did), "doctorId"));
                JsonArray members = new JsonArray();
                members.add(r.uid());
                members.add(did);
                c.add("members", members);
                st.add("chats", c);
            }
            JsonObject o = new JsonObject();
            o.addProperty("chatid", Store.text(c, "chatId"));
            return o;
        });
    }

    // ---- questions ---------------------------------------------------------------------------------

    private static Comparator<JsonObject> newest() {
        return Catalog.byText("createTime").reversed();
    }

    /** A question by id; a missing one fails. */
    private static JsonObject ask(Store st, String id) {
        JsonObject q = id == null ? null : st.find("questions", "id", id);
        if (q == null)
            throw Api.fail("问题不存在");
        return q;
    }

    /** The question's replies in order (type "0" the doctor's, "1" the asker's, null all). */
    private static List<JsonObject> replies(Store st, JsonObject q, String type) {
        String id = Store.text(q, "id");
        List<JsonObject> out = st.where("questionReplies", h -> id.equals(Store.text(h, "questionId"))
                && (type == null || type.equals(Store.text(h, "type"))));
        out.sort(Catalog.byText("createTime").thenComparing(Catalog.byNum("id")));
        return out;
    }

    /** The names of the question's tags, comma-joined. */
    private static String tagNames(Store st, JsonObject q) {
        List<String> names = new ArrayList<>();
        for (String v : Store.text(q, "tag").split(",")) {
            JsonObject t = st.find("labels", "value", v.trim());
            if (t != null)
                names.add(Store.text(t, "name"));
        }
        return String.join(",", names);
    }

    private static List<String> urls(JsonObject q) {
        List<String> out = new ArrayList<>();
        if (q.has("images") && q.get("images").isJsonArray())
            q.getAsJsonArray("images").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** The fields every question list shares (AskListResponse, MyAskListResponse, ExpertAskListResponse). */
    private static JsonObject question(Store st, JsonObject q) {
        JsonObject d = st.find("doctors", "doctorId", Store.text(q, "doctorId"));
        JsonObject o = new JsonObject();
        o.addProperty("qid", Store.text(q, "id"));
        o.addProperty("title", Store.text(q, "title"));
        o.addProperty("doctor_id", Store.text(q, "doctorId"));
        o.addProperty("doctor_name", Store.text(d, "doctorName"));
        o.addProperty("doctor_headimg", Store.text(d, "headImg"));
        o.addProperty("sex", Store.text(q, "sex"));
        o.addProperty("age", Store.text(q, "age"));
        o.addProperty("tags", tagNames(st, q));
        o.addProperty("tag", Store.text(q, "tag"));
        o.addProperty("is_answer", "2".equals(Store.text(q, "status")) ? "0" : "1");
        o.addProperty("score", Store.text(q, "score"));
        o.addProperty("createtime", Store.text(q, "createTime"));
        o.addProperty("createtime_format", Store.text(q, "createTime").length() >= 10 ? Store.text(q, "createTime").substring(0, 10) : "");
        List<JsonObject> answers = replies(st, q, "0");
        o.addProperty("grad_time", answers.isEmpty() ? "" : Store.text(answers.get(0), "createTime"));
        return o;
    }

    /** My questions, newest first, in the lists' shape (MyAskListResponse, ExpertAskListResponse.ServiceAskList). */
    private static List<JsonElement> mine(Store st, String uid) {
        return Catalog.list(st, "questions", Catalog.is("uid", uid), newest(), q -> {
            JsonObject o = question(st, q);
            List<JsonObject> answers = replies(st, q, "0"), follows = replies(st, q, "1");
            JsonObject d = st.find("doctors", "doctorId", Store.text(q, "doctorId"));
            o.addProperty("status", LIST_STATUS.getOrDefault(Store.text(q, "status"), "0"));
            o.addProperty("status2", Store.text(q, "status"));
            o.addProperty("type", Store.text(q, "quesWay"));
            o.addProperty("total", String.valueOf(follows.size()));
            o.addProperty("replycon", answers.isEmpty() ? "" : Store.text(answers.get(answers.size() - 1), "content"));
            o.addProperty("replytime", answers.isEmpty() ? "" : Store.text(answers.get(answers.size() - 1), "createTime"));
            o.addProperty("ordernumber", "Q" + Store.text(q, "id"));
            o.addProperty("order_type", Store.text(q, "status"));
            o.addProperty("job", Store.text(d, "jobTitle"));
            o.addProperty("photo", Store.text(d, "headImg"));
            o.addProperty("issee", answers.stream().anyMatch(h -> Catalog.integer(h, "read") == 0) ? "0" : "1");
            o.addProperty("patient_name", "");
            return o;
        });
    }

    /** A doctor as the older doctor pages read it (DoctorInfoResponse, HomeDoctorResponse). */
    private static JsonObject doctor(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("doctor_id", Store.text(d, "doctorId"));
        o.addProperty("doctor_name", Store.text(d, "doctorName"));
        o.addProperty("jobtitle", Store.text(d, "jobTitle"));
        o.addProperty("professional", Store.text(d, "jobTitle"));
        o.addProperty("hospital_name", Store.text(d, "hospitalName"));
        o.addProperty("imagepath", Store.text(d, "headImg"));
        o.addProperty("deptname", Store.text(d, "department"));
        return o;
    }

    // ---- articles ----------------------------------------------------------------------------------

    private static JsonObject articleRow(Store st, JsonObject x) {
        JsonObject o = Catalog.strings(x, "id", "title", "author");
        o.addProperty("imgs_style", Store.text(x, "imgsStyle"));
        o.addProperty("create_time", Store.text(x, "createTime"));
        o.addProperty("create_time_format", Store.text(x, "createTime").length() >= 10 ? Store.text(x, "createTime").substring(0, 10) : "");
        o.addProperty("comment_total", Catalog.integer(x, "commentTotal"));
        o.addProperty("tags_str", Store.text(x, "tag"));
        JsonArray cover = new JsonArray();
        if (!Store.text(x, "coverimg").isEmpty())
            cover.add(Store.text(x, "coverimg"));
        o.add("coverimg", cover);
        return o;
    }

    /** A comment with its author, my praise and its praise count (CommentListResponse.CommentList). */
    private static JsonObject comment(Store st, JsonObject c, String me) {
        JsonObject u = st.find("users", "uid", Store.text(c, "userid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(c, "id"));
        o.addProperty("userid", Store.text(c, "userid"));
        o.addProperty("realname", u == null ? "" : Catalog.displayName(u));
        o.addProperty("headimg", Store.text(u, "gyhHeadimg"));
        o.addProperty("content", Store.text(c, "content"));
        o.addProperty("create_time", Store.text(c, "createTime"));
        o.addProperty("create_time_str", Store.text(c, "createTime"));
        o.addProperty("praise_total", String.valueOf(Catalog.integer(c, "praiseTotal")));
        o.addProperty("is_praise", st.where("articlePraises", p -> me.equals(Store.text(p, "uid"))
                && Store.text(c, "id").equals(Store.text(p, "commentId"))).isEmpty() ? "0" : "1");
        return o;
    }

    /** A reply under a comment (CommentListResponse.ChildComment). */
    private static JsonObject reply(Store st, JsonObject c, String me) {
        JsonObject o = comment(st, c, me), to = st.find("users", "uid", Store.text(c, "replyTo"));
        o.addProperty("parentid", Store.text(c, "parent"));
        o.addProperty("postid", Store.text(c, "articleId"));
        o.addProperty("r_realname", to == null ? "" : Catalog.displayName(to));
        o.addProperty("r_headimg", Store.text(to, "gyhHeadimg"));
        return o;
    }

    // ---- chats -------------------------------------------------------------------------------------

    /** The chat named by chatid, which I must belong to. */
    private static JsonObject chat(Store st, Req r) {
        JsonObject c = st.find("chats", "chatId", r.str("chatid", ""));
        if (c == null || !MineHandlers.members(c).contains(r.uid()))
            throw Api.fail("会话不存在");
        return c;
    }

    private static List<JsonObject> messages(Store st, JsonObject c) {
        List<JsonObject> ms = st.where("chatMessages", Catalog.is("chatId", Store.text(c, "chatId")));
        ms.sort(Comparator.comparingLong(ChatHandlers::millis));
        return ms;
    }

    private static String chatName(Store st, JsonObject c) {
        JsonObject d = st.find("doctors", "doctorId", Store.text(c, "doctorId"));
        return d == null ? "健康咨询" : Store.text(d, "doctorName");
    }

    private static long longParam(Req r, String name, long def) {
        try {
            return r.blank(name) ? def : Long.parseLong(r.str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The envelope with data and a msg the screen shows. */
    private static Api.Raw message(JsonElement data, String msg) {
        JsonObject o = Api.ok(data);
        o.addProperty("msg", msg);
        return Api.json(o);
    }
}
