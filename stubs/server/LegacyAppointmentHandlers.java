// Server stand-in for the app's backend: the older API's actions for doctors and appointments (find a doctor, book, pay, my appointments).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Doctors are the store's {@code doctors} (with {@code departmentId}, {@code professional}, {@code registrationFee},
 * {@code dailyQuota}) and {@code doctorProfiles} (summary, followNum, sittime: weekday 1-7 and type 1 morning,
 * 2 afternoon, 3 both); {@code departments} are hospital departments (with their city), {@code cities} the region
 * filter; a doctor's ratings and answered questions are the asking group's {@code questions} (score, scoreEvaluate)
 * and {@code questionReplies}.
 * {@code appointments} are orders {id, orderSn, uid, doctorId, datetime, timeSlot, patient..., totalFee, payType,
 * orderStatus "0" unpaid / "1" paid, status "0" applied, "1" booked, "2" visited, "3" feedback given, "4" cancelled,
 * "5" failed}. Alipay and WeChat orders stay unpaid (their SDK stand-ins never pay); the wallet pays from the user's
 * {@code money}.
 */
final class LegacyAppointmentHandlers {
    private LegacyAppointmentHandlers() {
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        Store st = s.store();
        String a = "/legacy?action=";

        // 7001 AppointmentFragment / AppointmentSearchActivity: doctors filtered by keyword, city (name),
        // department and job title, paged by currentPage/showCount → {list}.
        s.on(a + "7001", false, r -> {
            String keyword = r.str("keyword", "").trim(), region = r.str("region", "").trim();
            String jobtitle = r.str("jobtitle", "").trim(), department = r.str("department", "").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : st.rows("doctors")) {
                JsonObject dept = department(st, d);
                if (!region.isEmpty() && !region.equals(Store.text(dept, "city")))
                    continue;
                if (!jobtitle.isEmpty() && !jobtitle.equals(Store.text(d, "jobTitle")))
                    continue;
                if (!department.isEmpty() && !department.equals(deptName(d, dept)))
                    continue;
                if (!keyword.isEmpty() && !(Store.text(d, "doctorName") + Store.text(d, "hospitalName")
                        + deptName(d, dept) + Store.text(d, "professional")).contains(keyword))
                    continue;
                rows.add(listRow(st, d));
            }
            JsonObject o = new JsonObject();
            o.add("list", Api.array(Api.Page.showCount(r).slice(rows)));
            return o;
        });

        // 7002 AppointmentFragment / CityActivity: the filter lists {region_list, department_list, jobtitle_list}.
        s.on(a + "7002", false, r -> {
            JsonArray regions = new JsonArray();
            for (JsonObject c : st.rows("cities")) {
                JsonObject o = new JsonObject();
                o.addProperty("code", Store.text(c, "code"));
                o.addProperty("name", Store.text(c, "name"));
                o.addProperty("pinyin", Store.text(c, "pinyin"));
                o.addProperty("fname", Store.text(c, "pinyin").isEmpty() ? "" : Store.text(c, "pinyin").substring(0, 1).toUpperCase());
                regions.add(o);
            }
            Set<String> depts = new LinkedHashSet<>(), titles = new LinkedHashSet<>();
            for (JsonObject d : st.rows("departments"))
                depts.add(Store.text(d, "name"));
            for (JsonObject d : st.rows("doctors"))
                titles.add(Store.text(d, "jobTitle"));
            JsonObject o = new JsonObject();
            o.add("region_list", regions);
            o.add("department_list", filters(depts));
            o.add("jobtitle_list", filters(titles));
            return o;
        });

        // 7004 HospitalInfoActivity: a department's details and its doctors.
        s.on(a + "7004", false, r -> {
            JsonObject dept = st.find("departments", "id", r.require("department_id", "科室不存在"));
            if (dept == null)
                throw Api.fail("科室不存在");
            JsonArray doctors = new JsonArray();
            for (JsonObject d : st.rows("doctors"))
                if (Store.text(d, "departmentId").equals(Store.text(dept, "id")))
                    doctors.add(listRow(st, d));
            JsonObject o = new JsonObject();
            JsonObject details = deptJson(dept);
            details.addProperty("doctor_num", doctors.size());
            o.add("department_details", details);
            o.add("doctor_list", doctors);
            return o;
        });

        // 4004 DoctorInfoActivity / SubmitAppointmentActivity (and the question screens): a doctor's details.
        s.on(a + "4004", false, r -> {
            JsonObject d = doctor(st, r.str("doctor_id"));
            JsonObject dept = department(st, d), p = st.find("doctorProfiles", "doctorId", Store.text(d, "doctorId"));
            JsonObject o = new JsonObject();
            o.addProperty("doctor_id", Store.text(d, "doctorId"));
            o.addProperty("doctor_name", Store.text(d, "doctorName"));
            o.addProperty("jobtitle", Store.text(d, "jobTitle"));
            o.addProperty("professional", Store.text(d, "professional"));
            o.addProperty("profile", Store.text(p, "summary"));
            o.addProperty("hospital_name", Store.text(d, "hospitalName"));
            o.addProperty("imagepath", Store.text(d, "headImg"));
            o.addProperty("focustotal", Store.text(p, "followNum"));
            o.addProperty("servicetotal", String.valueOf(booked(st, d).size()));
            o.addProperty("app_total", String.valueOf(booked(st, d).size()));
            o.addProperty("registration_fee", Store.text(d, "registrationFee"));
            o.addProperty("deptname", deptName(d, dept));
            o.add("department", dept == null ? new JsonObject() : deptJson(dept));
            return o;
        });

        // 4011 DoctorInfoActivity / DoctorInfoEvaluateFragment: a doctor's ratings {total, list}: the questions
        // to the doctor that their askers rated (questions.score, scoreEvaluate).
        s.on(a + "4011", false, r -> {
            JsonObject d = doctor(st, r.str("doctor_id"));
            JsonArray list = new JsonArray();
            for (JsonObject q : st.where("questions", q -> Store.text(q, "doctorId").equals(Store.text(d, "doctorId")) && q.has("score"))) {
                JsonObject u = st.find("users", "uid", Store.text(q, "uid")), o = new JsonObject();
                o.addProperty("patient_id", Store.text(q, "uid"));
                o.addProperty("g_date", Store.text(q, "createTime"));
                o.addProperty("g_cons", Store.text(q, "scoreEvaluate"));
                o.addProperty("g_stat", Store.text(q, "score"));
                o.addProperty("title", Store.text(q, "title"));
                o.addProperty("nickname", Store.text(u, "nickname"));
                o.addProperty("headimg", Store.text(u, "img"));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("total", String.valueOf(list.size()));
            o.add("list", list);
            return o;
        });

        // 4012 DoctorInfoActivity / DoctorInfoQuestionFragment: the questions the doctor answered {total, list}:
        // each question (qcontent) with the doctor's first reply (content).
        s.on(a + "4012", false, r -> {
            JsonObject d = doctor(st, r.str("doctor_id"));
            JsonArray list = new JsonArray();
            for (JsonObject q : st.where("questions", q -> Store.text(q, "doctorId").equals(Store.text(d, "doctorId")))) {
                List<JsonObject> replies = st.where("questionReplies", x -> Store.text(x, "questionId").equals(Store.text(q, "id"))
                        && Store.text(x, "uid").equals(Store.text(d, "uid")) && Store.text(x, "type").equals("0"));
                if (replies.isEmpty())
                    continue;
                JsonObject u = st.find("users", "uid", Store.text(q, "uid")), o = new JsonObject();
                o.addProperty("id", Store.text(q, "id"));
                o.addProperty("patient_id", Store.text(q, "uid"));
                o.addProperty("create_time", Store.text(q, "createTime"));
                o.addProperty("qcontent", Store.text(q, "title"));
                o.addProperty("content", Store.text(replies.get(0), "content"));
                o.addProperty("nickname", Store.text(u, "nickname"));
                o.addProperty("headimg", Store.text(u, "img"));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("total", String.valueOf(list.size()));
            o.add("list", list);
            return o;
        });

        // 1020 the older search screens' hot words of a type (1 doctors, 4 questions, 6 home): [{keyword}],
        // from searchWords (type2), most searched first.
        s.on(a + "1020", false, r -> {
            String type = r.str("type", "");
            List<JsonObject> words = st.where("searchWords", w -> Store.text(w, "type2").equals(type));
            words.sort(Comparator.comparingInt((JsonObject w) -> w.has("searchCount") ? w.get("searchCount").getAsInt() : 0).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject w : words) {
                JsonObject o = new JsonObject();
                o.addProperty("keyword", Store.text(w, "keyword"));
                out.add(o);
            }
            return out;
        });

        // 7003 SubmitAppointmentActivity: each day from start_time to end_time {times, full, is_appointment}:
        // is_appointment 0 for a past day or a day the doctor does not sit, else 1 morning, 2 afternoon, 3 both;
        // full 1 once the day holds dailyQuota orders that are not cancelled.
        s.on(a + "7003", false, r -> {
            JsonObject d = doctor(st, r.str("doctor_id"));
            LocalDate from = day(r.require("start_time", "请选择日期")), to = day(r.require("end_time", "请选择日期"));
            JsonArray out = new JsonArray();
            for (LocalDate x = from; !x.isAfter(to) && out.size() < 62; x = x.plusDays(1)) {
                JsonObject o = new JsonObject();
                o.addProperty("times", x.format(DAY));
                o.addProperty("full", full(st, d, x) ? 1 : 0);
                o.addProperty("is_appointment", slots(st, d, x));
                out.add(o);
            }
            return out;
        });

        // 7005 SubmitAppointmentActivity: books a day and half-day and pays: the wallet pays at once from the
        // user's money, a free booking needs no pay, Alipay (1) and WeChat (2) answer their order strings and the
        // order stays unpaid → PayInfoResponse.
        s.on(a + "7005", true, r -> {
            JsonObject d = doctor(st, r.str("doctor_id"));
            LocalDate x = day(r.require("datetime", "请选择预约时间"));
            String slot = r.require("time_slot", "请选择预约时间");
            if (x.isBefore(LocalDate.now()))
                throw Api.fail("该日期已过，不可预约");
            int open = slots(st, d, x);
            if (open == 0 || (open != 3 && !String.valueOf(open).equals(slot)))
                throw Api.fail("该时段不可预约");
            if (full(st, d, x))
                throw Api.fail("该日期已约满");
            double fee = fee(d);
            String payType = fee > 0 ? r.str("pay_type", "2") : "0";
            JsonObject order = new JsonObject();
            order.addProperty("orderSn", "YY" + st.nextId());
            order.addProperty("uid", r.uid());
            order.addProperty("doctorId", Store.text(d, "doctorId"));
            order.addProperty("datetime", x.format(DAY));
            order.addProperty("timeSlot", slot);
            order.addProperty("patientName", r.require("patient_name", "请输入真实姓名"));
            order.addProperty("patientNo", r.require("patient_no", "请输入真实身份证号"));
            order.addProperty("patientPhone", r.require("patient_phone", "请输入电话号码"));
            order.addProperty("totalFee", Store.text(d, "registrationFee").isEmpty() ? "0" : Store.text(d, "registrationFee"));
            order.addProperty("payType", payType);
            order.addProperty("orderStatus", "0");
            order.addProperty("status", "0");
            order.addProperty("createTime", LocalDateTime.now().format(TIME));
            if (fee <= 0)
                order.addProperty("orderStatus", "1");
            else if (payType.equals("0"))
                walletPay(st, r, order, fee);
            st.add("appointments", order);
            return payInfo(order, payType);
        });

        // 7006 the record fragments: my orders, newest first; type 0 all, 1 waiting (unpaid, applied or booked),
        // 2 done (visited or feedback given) → [AppointmentRecordResponse].
        s.on(a + "7006", true, r -> {
            String uid = r.uid(), type = r.str("type", "0");
            List<JsonObject> mine = st.where("appointments", o -> Store.text(o, "uid").equals(uid) && inType(o, type));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = mine.size() - 1; i >= 0; i--)
                rows.add(record(st, mine.get(i)));
            return Api.array(Api.Page.showCount(r).slice(rows));
        });

        // 7007 AppointmentDetailsActivity: one of my orders.
        s.on(a + "7007", true, r -> record(st, mine(st, r, "aid")));

        // 7008 AppointmentFeedbackActivity: after the visit: accompanied or not, the diagnosis, the report photos.
        s.on(a + "7008", true, r -> {
            JsonObject o = mine(st, r, "aid");
            if (!Store.text(o, "status").equals("2") || !Store.text(o, "orderStatus").equals("1"))
                throw Api.fail("就诊后才能反馈");
            o.addProperty("accompany", r.str("accompany", "1"));
            o.addProperty("appraise", r.require("appraise", "请输入病情诊断/就诊反馈"));
            o.addProperty("dreport", r.str("dreport", ""));
            o.addProperty("status", "3");
            return said("反馈成功");
        });

        // 7009 the record screens: pays an unpaid order; the wallet pays at once, Alipay and WeChat leave it unpaid.
        s.on(a + "7009", true, r -> {
            String sn = r.require("order_sn", "订单不存在"), uid = r.uid();
            JsonObject o = st.find("appointments", "orderSn", sn);
            if (o == null || !Store.text(o, "uid").equals(uid))
                throw Api.fail("订单不存在");
            if (!Store.text(o, "orderStatus").equals("0") || Store.text(o, "status").equals("4"))
                throw Api.fail("该订单无需支付");
            String payType = r.str("pay_type", "2");
            o.addProperty("payType", payType);
            if (payType.equals("0")) {
                walletPay(st, r, o, Double.parseDouble(Store.text(o, "totalFee")));
                return said("支付成功");
            }
            return payInfo(o, payType);
        });

        // AppointmentCancelActivity posts its cancel with a blank action (and the reason under a blank key), which
        // routes to /legacy: it cancels one of my orders that is not visited yet; a wallet payment goes back to the
        // wallet. Any other action that no handler answers gets the stand-in's usual empty answer.
        s.on("/legacy", false, r -> {
            if (r.action != null) {
                System.out.println("[server] unhandled /legacy?action=" + r.action);
                return new JsonObject();
            }
            JsonObject o = mine(st, r, "aid");
            String status = Store.text(o, "status");
            if (!status.equals("0") && !status.equals("1"))
                throw Api.fail("该预约不能取消");
            if (Store.text(o, "orderStatus").equals("1") && Store.text(o, "payType").equals("0")) {
                JsonObject u = st.find("users", "uid", r.uid());
                u.addProperty("money", u.get("money").getAsDouble() + Double.parseDouble(Store.text(o, "totalFee")));
            }
            o.addProperty("status", "4");
            o.addProperty("cancelReason", r.str("", ""));
            return said("取消成功");
        });


    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static JsonObject doctor(Store st, String id) {
        JsonObject d = id == null ? null : st.find("doctors", "doctorId", id);
        if (d == null)
            throw Api.fail("医生不存在");
        return d;
    }

    private static JsonObject department(Store st, JsonObject d) {
        return st.find("departments", "id", Store.text(d, "departmentId"));
    }

    private static String deptName(JsonObject d, JsonObject dept) {
        return dept != null ? Store.text(dept, "name") : Store.text(d, "department");
    }

    private static JsonObject deptJson(JsonObject dept) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.text(dept, "id"));
        o.addProperty("name", Store.text(dept, "name"));
        o.addProperty("hospital_name", Store.text(dept, "hospitalName"));
        o.addProperty("hospital_id", Store.text(dept, "hospitalId"));
        o.addProperty("address", Store.text(dept, "address"));
        o.addProperty("phone", Store.text(dept, "phone"));
        o.addProperty("summary", Store.text(dept, "summary"));
        o.addProperty("imagepath", Store.text(dept, "img"));
        o.addProperty("levels_value", Store.text(dept, "level"));
        return o;
    }

    private static JsonArray filters(Set<String> names) {
        JsonArray out = new JsonArray();
        for (String n : names) {
            if (n.isEmpty())
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("code", n);
            o.addProperty("name", n);
            out.add(o);
        }
        return out;
    }

    /** AppointmentListResponse.AppointmentList of a doctor. */
    private static JsonObject listRow(Store st, JsonObject d) {
        JsonObject dept = department(st, d), p = st.find("doctorProfiles", "doctorId", Store.text(d, "doctorId"));
        JsonObject o = new JsonObject();
        o.addProperty("doctor_id", Store.text(d, "doctorId"));
        o.addProperty("username", Store.text(d, "doctorName"));
        o.addProperty("firstname", Store.text(d, "doctorName"));
        o.addProperty("jobtitle", Store.text(d, "jobTitle"));
        o.addProperty("professional", Store.text(d, "professional"));
        o.addProperty("department_name", deptName(d, dept));
        o.addProperty("profile", Store.text(p, "summary"));
        o.addProperty("is_appointment", p != null && p.has("sittime") ? "1" : "0");
        o.addProperty("imagepath", Store.text(d, "headImg"));
        o.addProperty("focustotal", Store.text(p, "followNum"));
        o.addProperty("servicetotal", String.valueOf(booked(st, d).size()));
        o.addProperty("hospital_name", Store.text(d, "hospitalName"));
        return o;
    }

    /** The doctor's orders that are not cancelled or failed. */
    private static List<JsonObject> booked(Store st, JsonObject d) {
        return st.where("appointments", o -> Store.text(o, "doctorId").equals(Store.text(d, "doctorId"))
                && !Store.text(o, "status").equals("4") && !Store.text(o, "status").equals("5"));
    }

    private static boolean full(Store st, JsonObject d, LocalDate x) {
        int quota = d.has("dailyQuota") ? d.get("dailyQuota").getAsInt() : 0;
        long taken = booked(st, d).stream().filter(o -> Store.text(o, "datetime").equals(x.format(DAY))).count();
        return quota > 0 && taken >= quota;
    }

    /** 0 closed (past or not a sitting day), else the sittime type of that weekday: 1 morning, 2 afternoon, 3 both. */
    private static int slots(Store st, JsonObject d, LocalDate x) {
        if (x.isBefore(LocalDate.now()))
            return 0;
        JsonObject p = st.find("doctorProfiles", "doctorId", Store.text(d, "doctorId"));
        if (p == null || !p.has("sittime"))
            return 0;
        for (JsonElement e : p.getAsJsonArray("sittime")) {
            JsonObject t = e.getAsJsonObject();
            if (Store.text(t, "days").equals(String.valueOf(x.getDayOfWeek().getValue())))
                return Integer.parseInt(Store.text(t, "type"));
        }
        return 0;
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw Api.fail("日期格式不正确");
        }
    }

    private static double fee(JsonObject d) {
        try {
            return Double.parseDouble(Store.text(d, "registrationFee"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Pays the order from the user's wallet (the SMS code field must be filled); refuses when the money is short. */
    private static void walletPay(Store st, Req r, JsonObject order, double fee) {
        if (r.blank("phone_code"))
            throw Api.fail("请输入手机验证码");
        JsonObject u = st.find("users", "uid", r.uid());
        double money = u.has("money") ? u.get("money").getAsDouble() : 0;
        if (money < fee)
            throw Api.fail("钱包余额不足");
        u.addProperty("money", money - fee);
        order.addProperty("orderStatus", "1");
        order.addProperty("payType", "0");
        JsonObject log = new JsonObject();
        log.addProperty("uid", r.uid());
        log.addProperty("type", "1");
        log.addProperty("title", "预约挂号");
        log.addProperty("remarks", Store.text(st.find("doctors", "doctorId", Store.text(order, "doctorId")), "doctorName"));
        log.addProperty("money", fee);
        log.addProperty("createTime", Catalog.now());
        st.add("walletLogs", log);
    }

    /** PayInfoResponse: the order number, plus the Alipay order string or the WeChat pay request fields. */
    private static JsonObject payInfo(JsonObject order, String payType) {
        String sn = Store.text(order, "orderSn");
        JsonObject o = new JsonObject();
        o.addProperty("order_sn", sn);
        if (payType.equals("1"))
            o.addProperty("alipaypost", "out_trade_no=" + sn + "&total_amount=" + Store.text(order, "totalFee") + "&subject=预约挂号");
        if (payType.equals("2")) {
            o.addProperty("orderno", sn);
            o.addProperty("appid", "wx-stand-in");
            o.addProperty("partnerid", "stand-in");
            o.addProperty("prepayid", "prepay-" + sn);
            o.addProperty("noncestr", sn);
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", "stand-in");
        }
        return o;
    }

    private static boolean inType(JsonObject o, String type) {
        String pay = Store.text(o, "orderStatus"), status = Store.text(o, "status");
        if (type.equals("1"))
            return !status.equals("4") && !status.equals("5") && (pay.equals("0") || status.equals("0") || status.equals("1"));
        if (type.equals("2"))
            return pay.equals("1") && (status.equals("2") || status.equals("3"));
        return true;
    }

    private static JsonObject mine(Store st, Req r, String key) {
        String uid = r.uid();
        JsonObject o = st.find("appointments", "id", r.str(key));
        if (o == null || !Store.text(o, "uid").equals(uid))
            throw Api.fail("预约不存在");
        return o;
    }

    /** AppointmentRecordResponse / AppointmentDetailsResponse of an order. */
    private static JsonObject record(Store st, JsonObject o) {
        JsonObject d = st.find("doctors", "doctorId", Store.text(o, "doctorId"));
        JsonObject dept = d == null ? null : department(st, d);
        JsonObject x = new JsonObject();
        x.addProperty("id", Store.text(o, "id"));
        x.addProperty("order_sn", Store.text(o, "orderSn"));
        x.addProperty("patient_id", Store.text(o, "uid"));
        x.addProperty("patient_name", Store.text(o, "patientName"));
        x.addProperty("patient_no", Store.text(o, "patientNo"));
        x.addProperty("patient_phone", Store.text(o, "patientPhone"));
        x.addProperty("time_slot", Store.text(o, "timeSlot"));
        x.addProperty("craete_time", Store.text(o, "createTime"));
        x.addProperty("datetime", Store.text(o, "datetime"));
        x.addProperty("total_fee", Store.text(o, "totalFee"));
        x.addProperty("order_status", Store.text(o, "orderStatus"));
        x.addProperty("status", Store.text(o, "status"));
        x.addProperty("doctor_id", Store.text(o, "doctorId"));
        x.addProperty("doctor_name", Store.text(d, "doctorName"));
        x.addProperty("hospital_name", Store.text(d, "hospitalName"));
        x.addProperty("department_name", d == null ? "" : deptName(d, dept));
        x.addProperty("professional", Store.text(d, "professional"));
        x.addProperty("jobtitle", Store.text(d, "jobTitle"));
        x.addProperty("imagepath", Store.text(d, "headImg"));
        x.addProperty("accompany", Store.text(o, "accompany"));
        x.addProperty("appraise", Store.text(o, "appraise"));
        x.addProperty("dreport", Store.text(o, "dreport"));
        return x;
    }

    /** The envelope with a message the screen shows as its toast. */
    private static Api.Raw said(String msg) {
        JsonObject o = Api.ok(new JsonObject());
        o.addProperty("msg", msg);
        return Api.json(o);
    }
}
