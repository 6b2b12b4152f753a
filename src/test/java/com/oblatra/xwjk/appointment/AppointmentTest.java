/*
 * Exercises the appointment tab of the older MainActivity against the stub store: finding doctors
 * by filter and search, booking a day and half-day, paying by wallet or the other way, and
 * handling my appointments. setUp logs in the seeded user 10001, whose wallet holds 50 and who has
 * one seeded order, id 1. Helpers unwrap the lists' header adapters, open the booking screen of
 * the first doctor, scan the date dialog across two months and fill the booking form. Assertions
 * read the appointments and users rows, so amounts trace as 50 minus the 20 fee.
 */
package com.oblatra.xwjk.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.WalletActivity;
import com.oblatra.xwjk.response.AppointmentRecordResponse;
import com.oblatra.xwjk.response.DateResponse;
import com.oblatra.xwjk.response.WalletListResponse;
import com.oblatra.xwjk.view.AppointmentDateDialog;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.PayAppointmentDialog;
import com.oblatra.xwjk.view.PayDoneDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.function.Predicate;

import server.StubServer;

/** The older doctors and appointments: find a doctor, book and pay, my appointments. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
    }

    /** The rows of a list (an XListView's own adapter inside its header wrapper). */
    private static ListAdapter rows(ListView lv) {
        // XListView wraps its adapter in a HeaderViewListAdapter; the wrapped one counts only the
        // data rows.
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static void tapRow(ListView lv, int i) {
        // The list's positions include header rows, so the data index is shifted by the header
        // count; the id passed is the data index.
        lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private JsonObject user() {
        return server.store().find("users", "uid", "10001");
    }

    private static AppointmentFragment appointmentTab() {
        MainActivity main = AppRun.open(MainActivity.class);
        main.findViewById(R.id.rb_main_expert_appointment).performClick();
        // Waits 500 ms so the tab's fragment is added before the fragment manager is searched.
        AppRun.idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AppointmentFragment)
                return (AppointmentFragment) f;
        throw new AssertionError("no appointment tab");
    }

    /** The booking screen of doctor d1, as the doctor list's 预约 button opens it. */
    private static SubmitAppointmentActivity bookD1() {
        AppointmentFragment tab = appointmentTab();
        ListView lv = tab.getView().findViewById(R.id.xlv_appointment_list);
        assertTrue(AppRun.until(() -> rows(lv).getCount() == 2, 5000));
        // The row view is built straight from the adapter, so clicking its button runs the
        // adapter's own listener without the list being laid out.
        View row = rows(lv).getView(0, null, lv);
        assertEquals("李青", text(row, R.id.tv_adapter_appointment_name));
        row.findViewById(R.id.btn_adapter_appointment_submit).performClick();
        SubmitAppointmentActivity book = (SubmitAppointmentActivity) AppRun.next(3000);
        // The fee label loads from the server; waiting for it means the booking screen has its
        // doctor's data.
        assertTrue(AppRun.until(() -> "￥20".equals(text(book, R.id.tv_submit_appointment_amount)), 5000));
        return book;
    }

    /** Opens the date dialog and returns it once its days are there. */
    private static AppointmentDateDialog dates(SubmitAppointmentActivity book) {
        book.findViewById(R.id.tv_submit_appointment_date).performClick();
        // Waits until the latest dialog is the date dialog, which appears once its days have
        // loaded.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AppointmentDateDialog, 5000));
        return (AppointmentDateDialog) ShadowDialog.getLatestDialog();
    }

    /** The first day of the dialog's month (or, when none, of the next month) that passes the test. */
    private static int day(AppointmentDateDialog d, Predicate<DateResponse> test) {
        // Two rounds: the current month, then the next. When no day matches, the first cell's
        // times value is kept, next is tapped, and the wait lasts until that cell changes, which
        // shows the next month has loaded. The returned index is in whichever month is then
        // showing.
        for (int round = 0; round < 2; round++) {
            AdapterView<?> grid = d.findViewById(R.id.mgv_appointment_date_month);
            for (int i = 0; i < grid.getCount(); i++)
                if (test.test((DateResponse) grid.getItemAtPosition(i)))
                    return i;
            String first = ((DateResponse) grid.getItemAtPosition(0)).times;
            d.findViewById(R.id.iv_appointment_date_next).performClick();
            AppRun.until(() -> !((DateResponse) grid.getItemAtPosition(0)).times.equals(first), 5000);
            d = (AppointmentDateDialog) ShadowDialog.getLatestDialog();
        }
        throw new AssertionError("no such day");
    }

    private static void tapDay(AppointmentDateDialog d, int i) {
        AdapterView<?> grid = d.findViewById(R.id.mgv_appointment_date_month);
        grid.performItemClick(null, i, i);
    }

    /** Picks the first bookable day and its half-day, fills the patient and chooses the pay way. */
    private static void fill(SubmitAppointmentActivity book, int payWay) {
        AppointmentDateDialog d = dates(book);
        // A bookable day that is not full; tapping it replaces the date dialog with the half-day
        // picker.
        tapDay(d, day(d, x -> x.is_appointment != 0 && x.full == 0));
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != d, 3000));
        Dialog apm = ShadowDialog.getLatestDialog();
        View am = apm.findViewById(R.id.rb_appointment_apm_am);
        (am.getVisibility() == View.VISIBLE ? am : apm.findViewById(R.id.rb_appointment_apm_pm)).performClick();
        apm.findViewById(R.id.tv_appointment_apm_confirm).performClick();
        // The chosen date reads as year-month-day, a full-width space, then the half-day.
        assertTrue(text(book, R.id.tv_submit_appointment_date).matches("\\d{4}-\\d\\d-\\d\\d　(上午|下午)"));
        ((EditText) book.findViewById(R.id.et_submit_appointment_name)).setText("张健");
        ((EditText) book.findViewById(R.id.et_submit_appointment_card)).setText("110101199001011234");
        ((EditText) book.findViewById(R.id.et_submit_appointment_phone)).setText("13800000000");
        book.findViewById(payWay).performClick();
    }

    private static void walletCode(String code) {
        // The latest dialog counts as the wallet pay dialog once it has the code field; the code
        // is typed and submitted.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_wallet_pay_code) != null, 3000));
        Dialog w = ShadowDialog.getLatestDialog();
        ((EditText) w.findViewById(R.id.et_wallet_pay_code)).setText(code);
        w.findViewById(R.id.btn_view_wallet_pay_submit).performClick();
    }

    private JsonObject newestOrder() {
        // The newest order is the last row, so rows added to the store are taken to be appended at
        // the end.
        java.util.List<JsonObject> all = server.store().rows("appointments");
        return all.get(all.size() - 1);
    }

    @Test
    public void findADoctorByCityDepartmentTitleAndSearchThenTheHospital() {
        AppointmentFragment tab = appointmentTab();
        View v = tab.getView();
        ListView lv = v.findViewById(R.id.xlv_appointment_list);
        assertTrue(AppRun.until(() -> rows(lv).getCount() == 2, 5000));

        // city: CityActivity answers the picked city to MainActivity, which filters the list
        v.findViewById(R.id.layout_appointment_area).performClick();
        CityActivity city = (CityActivity) AppRun.next(3000);
        RecyclerView rv = city.findViewById(R.id.rv_main);
        assertTrue(AppRun.until(() -> rv.getAdapter().getItemCount() == 3, 5000));
        // Measuring and laying out by hand gives the list view holders; without a layout
        // findViewHolderForAdapterPosition finds none.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View shanghai = null;
        for (int i = 0; i < 3; i++) {
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(item, R.id.tv_name).equals("上海"))
                shanghai = item.findViewById(R.id.tv_name);
        }
        shanghai.performClick();
        assertTrue(city.isFinishing());
        // The city screen's result intent is handed to the tab's activity, which passes the picked
        // city to the list filter; one doctor remains.
        shadowOf(tab.getActivity()).receiveResult(city.getIntent(), Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertTrue(AppRun.until(() -> rows(lv).getCount() == 1, 5000));
        assertEquals("上海", text(v, R.id.tv_appointment_area));
        assertEquals("王晨", ((com.oblatra.xwjk.response.AppointmentListResponse.AppointmentList) rows(lv).getItem(0)).username);

        // department and title: chips in popups under the filter bar
        v.findViewById(R.id.layout_appointment_department).performClick();
        PopupWindow dept = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LineBreakLayout) dept.getContentView().findViewById(R.id.lbl_department_filter_other)).getChildAt(1).performClick();
        assertTrue(AppRun.until(() -> "健康管理科".equals(text(v, R.id.tv_appointment_department)) && rows(lv).getCount() == 1, 5000));
        v.findViewById(R.id.layout_appointment_position).performClick();
        PopupWindow title = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LineBreakLayout) title.getContentView().findViewById(R.id.lbl_position_filter_other)).getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> "注册营养师".equals(text(v, R.id.tv_appointment_position)) && rows(lv).getCount() == 0, 5000));

        // search: hot words, then a keyword
        v.findViewById(R.id.tv_appointment_search).performClick();
        AppointmentSearchActivity search = (AppointmentSearchActivity) AppRun.next(3000);
        AdapterView<?> hot = search.findViewById(R.id.mgv_search_hot);
        assertTrue(AppRun.until(() -> hot.getCount() == 2 && "营养科".equals(hot.getItemAtPosition(0)), 5000));
        EditText input = search.findViewById(R.id.et_search_input);
        input.setText("李青");
        // The search runs from the keyboard's search action, not from a button.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.xlv_search_list);
        assertTrue(AppRun.until(() -> rows(found).getCount() == 1, 5000));
        tapRow(found, 0); // the list's item click opens the doctor's page too
        assertTrue(AppRun.next(3000) instanceof DoctorInfoActivity);

        // the doctor's page with its ratings and answers, then the department
        rows(found).getView(0, null, found).performClick();
        DoctorInfoActivity doctor = (DoctorInfoActivity) AppRun.next(3000);
        assertTrue(AppRun.until(() -> "李青".equals(text(doctor, R.id.tv_doctor_info_name))
                && "评价(1)".equals(text(doctor, R.id.rb_doctor_info_evaluate))
                && "问答(3)".equals(text(doctor, R.id.rb_doctor_info_question)), 5000));
        doctor.findViewById(R.id.rb_doctor_info_question).performClick();
        AppRun.idle(500);
        doctor.findViewById(R.id.btn_doctor_info_hospital_info).performClick();
        HospitalInfoActivity hospital = (HospitalInfoActivity) AppRun.next(3000);
        ListView docs = hospital.findViewById(R.id.lv_hospital_info_doctor_list);
        assertTrue(AppRun.until(() -> rows(docs).getCount() == 1, 5000));
        // The hospital name and phone are in the list's header, so they are read from the root
        // view.
        View head = hospital.findViewById(R.id.tv_hospital_info_head_name).getRootView();
        assertEquals("北京健康医院　临床营养科", text(head, R.id.tv_hospital_info_head_name));
        assertEquals("010-12345678", text(head, R.id.tv_hospital_info_head_phone));
    }

    @Test
    public void bookADayAndHalfDayAndPayFromTheWallet() {
        SubmitAppointmentActivity book = bookD1();
        // The wallet option's label shows the balance, 50.0.
        assertTrue(AppRun.until(() -> text(book, R.id.rb_submit_appointment_wallet).contains("50.0"), 5000));
        fill(book, R.id.rb_submit_appointment_wallet);
        book.findViewById(R.id.btn_submit_appointment_submit).performClick();
        walletCode("1234");
        assertTrue(AppRun.until(() -> server.store().rows("appointments").size() == 2, 5000));
        JsonObject order = newestOrder();
        assertEquals("1", order.get("orderStatus").getAsString());
        assertEquals("张健", order.get("patientName").getAsString());
        // One seeded order plus this one makes two, and 50 minus the fee of 20 leaves 30.
        assertEquals(30.0, user().get("money").getAsDouble(), 0.001);
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof PayDoneDialog, 3000));
        ShadowDialog.getLatestDialog().dismiss(); // 申请成功 closed: on to my appointments
        assertTrue(AppRun.next(3000) instanceof AppointmentRecordActivity);

        Activity wallet = AppRun.open(WalletActivity.class); // the payment among the month's spending
        ListView logs = wallet.findViewById(R.id.xlv_wallet_list);
        // The month's spending lists two entries; the booking one shows -20.00.
        assertTrue(AppRun.until(() -> logs.getAdapter() != null && rows(logs).getCount() == 2, 3000));
        String paid = null;
        for (int i = 0; i < 2; i++)
            if ("预约挂号".equals(((WalletListResponse.WalletList) rows(logs).getItem(i)).title))
                paid = ((WalletListResponse.WalletList) rows(logs).getItem(i)).money;
        assertEquals("-20.00", paid);
    }

    @Test
    public void myAppointmentsPayAPendingOneSeeDetailsCancelAndGiveFeedback() throws IOException {
        // A copy of the seeded order becomes order 2, a week ahead, unpaid and pending, so the
        // list shows two rows with the pending one at row 0.
        JsonObject pending = server.store().add("appointments", newestOrder().deepCopy());
        pending.addProperty("id", 2);
        pending.addProperty("orderSn", "YY2");
        pending.addProperty("datetime", LocalDate.now().plusDays(7).toString());
        pending.addProperty("orderStatus", "0");
        pending.addProperty("status", "0");

        AppointmentFragment tab = appointmentTab();
        tab.getView().findViewById(R.id.flayout_view_title).performClick(); // 我的预约
        AppointmentRecordActivity records = (AppointmentRecordActivity) AppRun.next(3000);
        ListView lv = records.findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> rows(lv).getCount() == 2, 5000));
        assertEquals("待支付", text(rows(lv).getView(0, null, lv), R.id.tv_adapter_appointment_record_status));

        // details of the pending one, paid from the wallet
        tapRow(lv, 0);
        AppointmentDetailsActivity details = (AppointmentDetailsActivity) AppRun.next(3000);
        assertTrue(AppRun.until(() -> "待支付".equals(text(details, R.id.tv_appointment_details_status)), 5000));
        details.findViewById(R.id.btn_appointment_details_pay).performClick();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rb_view_pay_appointment_wallet) != null, 3000));
        Dialog way = ShadowDialog.getLatestDialog();
        way.findViewById(R.id.rb_view_pay_appointment_wallet).performClick();
        way.findViewById(R.id.btn_pay_appointment_submit).performClick();
        walletCode("1234");
        assertTrue(AppRun.toast("支付成功", 5000));
        assertTrue(AppRun.until(() -> "申请成功".equals(text(details, R.id.tv_appointment_details_status)), 5000));
        assertEquals("1", pending.get("orderStatus").getAsString());
        // Paying from the wallet takes the 20 fee: 50 becomes 30, and the order status becomes
        // "1".
        assertEquals(30.0, user().get("money").getAsDouble(), 0.001);

        // cancel it (the cancel screen has no starter: opened by its intent with the record)
        AppointmentRecordResponse rec = new AppointmentRecordResponse();
        rec.id = "2";
        rec.doctor_name = "李青";
        rec.datetime = pending.get("datetime").getAsString();
        rec.time_slot = "1";
        Intent cancelIntent = new Intent(RuntimeEnvironment.getApplication(), AppointmentCancelActivity.class).putExtra("appointmentRecord", rec);
        AppointmentCancelActivity cancel = AppRun.open(cancelIntent);
        cancel.findViewById(R.id.btn_appointment_cancel_submit).performClick();
        assertTrue(AppRun.toast("请输入取消理由", 1000));
        ((EditText) cancel.findViewById(R.id.et_appointment_cancel_input)).setText("临时有事");
        cancel.findViewById(R.id.btn_appointment_cancel_submit).performClick();
        assertTrue(AppRun.toast("取消成功", 5000));
        // Cancelling sets status "4" and returns the 20 to the wallet, back to 50.
        assertEquals("4", pending.get("status").getAsString());
        assertEquals(50.0, user().get("money").getAsDouble(), 0.001);

        // feedback on the visited one, with a report photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        // Row 1 is the seeded visited order, which offers feedback.
        View visited = rows(lv).getView(1, null, lv);
        assertEquals("去反馈", text(visited, R.id.btn_adapter_appointment_record_feedback));
        visited.findViewById(R.id.btn_adapter_appointment_record_feedback).performClick();
        AppointmentFeedbackActivity feedback = (AppointmentFeedbackActivity) AppRun.next(3000);
        AdapterView<?> pics = feedback.findViewById(R.id.mgv_appointment_feedback_pic);
        ((android.widget.BaseAdapter) pics.getAdapter()).getView(0, null, pics).findViewById(R.id.iv_adapter_add_pic).performClick();
        AppRun.idle(200);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(picker);
        // The picked picture comes back as the picker's activity result; the grid then holds the
        // picture plus the add cell, two items.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(AppRun.picture("report.png")))));
        assertTrue(AppRun.until(() -> pics.getAdapter().getCount() == 2, 5000));
        ((EditText) feedback.findViewById(R.id.et_submit_ask_input)).setText("轻度脂肪肝，控制饮食");
        feedback.findViewById(R.id.flayout_view_title).performClick(); // 保存
        assertTrue(AppRun.toast("反馈成功", 5000));
        JsonObject visit = server.store().find("appointments", "id", "1");
        // Saving feedback sets status "3", stores the text and an uploaded report URL under the
        // server's files path.
        assertEquals("3", visit.get("status").getAsString());
        assertEquals("轻度脂肪肝，控制饮食", visit.get("appraise").getAsString());
        assertTrue(visit.get("dreport").getAsString().startsWith(server.base() + "/files/"));
    }

    @Test
    public void aFullOrPastDayCannotBeBookedAndTheFormIsChecked() {
        // every day from today on holds d1's two orders of the day
        JsonObject taken = newestOrder();
        // Seventy days from today, two orders each, so every day checked by day() in this month
        // and the next is full: 140 rows plus the seeded one make 141.
        for (int i = 0; i < 70; i++)
            for (int k = 0; k < 2; k++) {
                JsonObject o = taken.deepCopy();
                o.remove("id");
                o.addProperty("uid", "10003");
                o.addProperty("status", "1");
                o.addProperty("datetime", LocalDate.now().plusDays(i).toString());
                server.store().add("appointments", o);
            }
        SubmitAppointmentActivity book = bookD1();
        book.findViewById(R.id.btn_submit_appointment_submit).performClick();
        assertTrue(AppRun.toast("请选择预约时间", 1000));
        AppointmentDateDialog d = dates(book);
        if (LocalDate.now().getDayOfMonth() > 1) { // the 1st of this month is past
            tapDay(d, 0);
            assertTrue(AppRun.toast("该日期不可预约或已约满", 1000));
        }
        // The next toast has the same text as the one above, so earlier toasts are cleared first;
        // otherwise the old toast would pass the check.
        org.robolectric.shadows.ShadowToast.reset();
        tapDay(d, day(d, x -> x.is_appointment != 0 && x.full != 0));
        assertTrue(AppRun.toast("该日期不可预约或已约满", 1000));
        AppRun.idle(700);
        // A full day keeps the date dialog and opens no half-day picker, so no date is filled in.
        assertTrue(d.isShowing() || ShadowDialog.getLatestDialog() instanceof AppointmentDateDialog); // no half-day picker
        assertTrue(text(book, R.id.tv_submit_appointment_date).isEmpty());
        // No order was added: still the seeded one plus the 140 filler rows.
        assertEquals(141, server.store().rows("appointments").size());
    }

    @Test
    public void anOrderNotPaidByAlipayStaysPendingAndTheWalletRefusalIsShown() {
        SubmitAppointmentActivity book = bookD1();
        fill(book, R.id.rb_submit_appointment_alipay);
        book.findViewById(R.id.btn_submit_appointment_submit).performClick();
        assertTrue(AppRun.toast("支付失败", 5000)); // the Alipay stand-in never pays
        JsonObject order = newestOrder();
        // The order is created but stays unpaid, and the wallet is untouched.
        assertEquals("0", order.get("orderStatus").getAsString());
        assertEquals(50.0, user().get("money").getAsDouble(), 0.001);

        // the money is short: the server's refusal is shown and nothing is paid
        user().addProperty("money", 5.0);
        book.findViewById(R.id.rb_submit_appointment_wallet).performClick();
        book.findViewById(R.id.btn_submit_appointment_submit).performClick();
        walletCode("1234");
        assertTrue(AppRun.toast("钱包余额不足", 5000));
        assertEquals(2, server.store().rows("appointments").size());

        // the pending order waits on the 待就诊 tab with its amount due
        AppointmentRecordActivity records = AppRun.open(AppointmentRecordActivity.class);
        records.findViewById(R.id.rb_appointment_record_wait).performClick();
        AppRun.idle(300);
        ListView wait = null;
        for (Fragment f : records.getSupportFragmentManager().getFragments())
            if (f instanceof AppointmentWaitFragment)
                wait = f.getView().findViewById(R.id.lv_list);
        ListView lv = wait;
        assertTrue(AppRun.until(() -> rows(lv).getCount() == 1, 5000));
        // The unpaid order from above is the only one on the waiting tab, showing the amount due.
        assertEquals("待支付 ￥20", text(rows(lv).getView(0, null, lv), R.id.tv_adapter_appointment_record_pay_status));
        rows(lv).getView(0, null, lv).findViewById(R.id.btn_adapter_appointment_record_pay).performClick();
        assertTrue("its pay button asks how to pay", AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof PayAppointmentDialog, 5000));
    }

    private static void clickText(View root, String text) {
        // Clicks the first view showing the text; get(0) throws when no view shows it.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

}
