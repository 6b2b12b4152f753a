/*
 * Robolectric tests for asking doctors, run against a stub server: asking a question, browsing,
 * searching, following up, rating an answer, the expert question list and the rules a new question
 * must pass. Each test logs in and grants RECORD_AUDIO first. The static helpers rows, text and
 * clickText are shared with the other room tests; rows counts only a list's data rows. Screens
 * opened for a result are started by hand through AppRun.open from the recorded intent, and their
 * results are delivered back with receiveResult, because Robolectric does not pass results between
 * screens. Polling with AppRun.until and a time limit covers loads that finish later.
 */
package com.oblatra.xwjk.kroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.ExpertAskFragment;
import com.oblatra.xwjk.response.LableListResponse;
import com.oblatra.xwjk.view.LineBreakLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Asking doctors in the older version: ask a question; browse, search, follow up, rate; the expert list. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
    /**
     * Set before each test; its store holds the questions, replies and uploads the assertions
     * read.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.logIn();
        // Granted before each test, so any code that checks this permission finds it already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Counts the wrapped adapter's rows, leaving out header and footer rows; returns -1 when the
     * list has no header-wrapping adapter (null included), so a wait such as rows(list) == 2 keeps
     * polling until data arrives.
     */
    static int rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : -1;
    }

    /**
     * Label text of a view found under the given root, for example one adapter row.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same as the overload above, but looks the view up in an activity's content.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view of the tree that shows this text. */
    static boolean clickText(View v, String text) {
        // contentEquals compares against the CharSequence as it is, so styled text also matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v.performClick();
        // Depth-first: if a matching view's click returns false, the search goes on to later
        // siblings.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        // False when no view in the subtree shows the text, or no matching click returned true;
        // the tests assert this result.
        return false;
    }

    /** The older main screen's 提问 entry: the good-doctor answers screen. */
    private static GoodDocAskActivity goodDocAsk() {
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.idle(1000);
        main.findViewById(R.id.tv_home_ask).performClick();
        return (GoodDocAskActivity) AppRun.next(3000);
    }

    /**
     * Null until a question with this exact title is stored, so a wait can poll on it.
     */
    private static JsonObject question(StubServer server, String title) {
        return server.store().find("questions", "title", title);
    }

    @Test
    public void askADoctorWithPatientInfoTagsAndAPhoto() throws IOException {
        GoodDocAskActivity ask = goodDocAsk();
        ask.findViewById(R.id.tv_view_title_menu).performClick();
        MyAskActivity my = (MyAskActivity) AppRun.next(3000);
        ListView mine = my.findViewById(R.id.xlv_list);
        // The user's own question list already has two questions before this one is asked.
        assertTrue(AppRun.until(() -> rows(mine) == 2, 5000));
        my.findViewById(R.id.flayout_view_title).performClick();
        // The submit screen was started for a result; its intent is kept so the result can later
        // be delivered against it.
        Intent toSubmit = shadowOf(my).getNextStartedActivityForResult().intent;
        SubmitAskActivity submit = AppRun.open(toSubmit);

        submit.findViewById(R.id.tv_submit_ask_info).performClick();
        // Confirms the wheel's preselected values, which give the label 1 岁 ~ 男.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_info_done).performClick();
        assertEquals("1 岁 ~ 男", text(submit, R.id.tv_submit_ask_info));

        submit.findViewById(R.id.tv_submit_ask_labels).performClick();
        Intent toLabels = shadowOf(submit).getNextStartedActivityForResult().intent;
        LabelActivity labels = AppRun.open(toLabels);
        LineBreakLayout all = labels.findViewById(R.id.lbl_label_all);
        // Six labels load; child 1 is 控糖, which is stored as tag 2 below.
        assertTrue(AppRun.until(() -> all.getChildCount() == 6, 5000));
        all.getChildAt(1).performClick();
        labels.findViewById(R.id.btn_label_confirm).performClick();
        shadowOf(submit).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("控糖", text(submit, R.id.tv_submit_ask_labels));
        // Puts the same label among the user's own tags, to check it is not listed twice when the
        // picker reopens.
        server.store().find("users", "uid", "10001").addProperty("tags", "2"); // 控糖 is also one of my own labels
        submit.findViewById(R.id.tv_submit_ask_labels).performClick(); // the label picked before comes back checked and is kept once
        Intent again = shadowOf(submit).getNextStartedActivityForResult().intent;
        LabelActivity unchanged = AppRun.open(again);
        LineBreakLayout allAgain = unchanged.findViewById(R.id.lbl_label_all);
        assertTrue(AppRun.until(() -> allAgain.getChildCount() == 6, 5000));
        // Confirms without touching anything, so the earlier pick must come back unchanged.
        unchanged.findViewById(R.id.btn_label_confirm).performClick();
        shadowOf(submit).receiveResult(again, shadowOf(unchanged).getResultCode(), shadowOf(unchanged).getResultIntent());
        assertEquals("控糖", text(submit, R.id.tv_submit_ask_labels));

        GridView pics = submit.findViewById(R.id.mgv_submit_ask_pic);
        // Cell 0 of the picture grid is the add-picture button.
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.iv_adapter_add_pic).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        Intent gallery = shadowOf(submit).getNextStartedActivityForResult().intent;
        // PictureSelector.putIntentResult builds the result intent the gallery would return with
        // the one picked file.
        shadowOf(submit).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(AppRun.picture("ask.png")))));
        assertTrue(AppRun.until(() -> server.store().rows("legacyUploads").size() == 1
                && !ShadowDialog.getLatestDialog().isShowing(), 5000)); // the upload's loading closes when its id is back

        ((EditText) submit.findViewById(R.id.et_submit_ask_input)).setText("血糖偏高能吃水果吗？");
        submit.findViewById(R.id.btn_submit_ask_submit).performClick();
        assertTrue(AppRun.until(() -> question(server, "血糖偏高能吃水果吗？") != null, 5000));
        JsonObject q = question(server, "血糖偏高能吃水果吗？");
        // The stored question carries the picked label's value, the way it was asked, the uploaded
        // picture and status 2.
        assertEquals("2", q.get("tag").getAsString());
        assertEquals("自己提问", q.get("quesWay").getAsString());
        assertEquals(1, q.getAsJsonArray("images").size());
        assertEquals("2", q.get("status").getAsString());
        // A PayDoneDialog follows a successful submit; confirming it closes the submit screen.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof com.oblatra.xwjk.view.PayDoneDialog, 3000));
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(AppRun.until(submit::isFinishing, 2000));
        // Handing back the submit screen's result makes the list reload, so it grows from 2 to 3.
        shadowOf(my).receiveResult(toSubmit, shadowOf(submit).getResultCode(), null);
        assertTrue(AppRun.until(() -> rows(mine) == 3, 5000));
        // Position 1 is the first row after the header, where the new question appears.
        View first = mine.getAdapter().getView(1, null, mine);
        assertEquals("血糖偏高能吃水果吗？", text(first, R.id.tv_adapter_my_ask_title));
    }

    @Test
    public void browseSearchFollowUpAndRateTheDoctor() {
        GoodDocAskActivity ask = goodDocAsk();
        ListView answered = ask.findViewById(R.id.xlv_good_doc_ask);
        // Three answered questions load on the answers screen.
        assertTrue(AppRun.until(() -> rows(answered) == 3, 5000));
        assertTrue(AppRun.until(() -> "1".equals(text(ask, R.id.tv_good_doc_ask_num)), 3000)); // a reply not read yet

        ask.findViewById(R.id.layout_good_doc_ask_search).performClick();
        AskSearchActivity search = (AskSearchActivity) AppRun.next(3000);
        EditText key = search.findViewById(R.id.et_search_input);
        key.setText("主食");
        // Sends the keyboard's search action, which starts the search as the search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.xlv_search_list);
        // Only one question matches 主食.
        assertTrue(AppRun.until(() -> rows(found) == 1, 5000));

        // my answered question: a follow-up in its thread
        ask.findViewById(R.id.tv_view_title_menu).performClick();
        MyAskActivity my = (MyAskActivity) AppRun.next(3000);
        ListView mine = my.findViewById(R.id.xlv_list);
        assertTrue(AppRun.until(() -> rows(mine) == 2, 5000));
        // Position 0 is the header, so this opens the first of the user's own questions.
        mine.performItemClick(null, 1, 1);
        QuestionDetailsActivity2 thread = (QuestionDetailsActivity2) AppRun.next(3000);
        ListView chat = thread.findViewById(R.id.xlv_chat);
        // The thread loads with two messages; the sent follow-up makes three.
        assertTrue(AppRun.until(() -> rows(chat) == 2, 5000));
        ((EditText) thread.findViewById(R.id.et_chat)).setText("杂粮饭可以换成红薯吗？");
        thread.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(AppRun.until(() -> rows(chat) == 3, 5000));
        // Exactly one stored reply has type 1 after the follow-up.
        assertEquals(1, server.store().where("questionReplies", h -> "1".equals(h.get("type").getAsString())).size());

        // another answered one: rate the doctor
        answered.performItemClick(null, 2, 2);
        QuestionDetailsActivity details = (QuestionDetailsActivity) AppRun.next(3000);
        // The button must both read 立即评价 and be shown, since its text can be set while it is
        // hidden.
        assertTrue(AppRun.until(() -> "立即评价".equals(text(details, R.id.btn_question_details_operation))
                && details.findViewById(R.id.btn_question_details_operation).isShown(), 5000));
        details.findViewById(R.id.btn_question_details_operation).performClick();
        Intent toRate = shadowOf(details).getNextStartedActivityForResult().intent;
        SubmitEvaluateActivity rate = AppRun.open(toRate);
        ((RatingBar) rate.findViewById(R.id.rb_submit_evaluate)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_submit_evaluate_input)).setText("回答很专业");
        rate.findViewById(R.id.btn_submit_evaluate_submit).performClick();
        assertTrue(AppRun.toast("评价成功", 5000));
        // Rating question 2 moves its status to 6 and stores the four stars as score 4.
        JsonObject q = server.store().find("questions", "id", "2");
        assertEquals("6", q.get("status").getAsString());
        assertEquals(4, q.get("score").getAsInt());
        // Returning the rating screen's result makes the details screen show 已评价.
        shadowOf(details).receiveResult(toRate, shadowOf(rate).getResultCode(), null);
        assertTrue(AppRun.until(() -> "已评价".equals(text(details, R.id.tv_question_details_tip)), 5000));
    }

    @Test
    public void theExpertQuestionListOpensAQuestion() {
        MainActivity main = AppRun.open(MainActivity.class);
        ExpertAskFragment expert = new ExpertAskFragment(); // no screen hosts it: shown in the main screen's frame
        // commitNow adds the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.layout_main, expert).commitNow();
        ListView list = expert.getView().findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> rows(list) == 2, 5000));
        list.performItemClick(null, 2, 2); // after the pull header and the list's head
        QuestionDetailsActivity details = (QuestionDetailsActivity) AppRun.next(3000);
        ListView chat = details.findViewById(R.id.xlv_question_details);
        assertTrue(AppRun.until(() -> rows(chat) == 2, 5000));
        // The answering doctor's name is shown once the details load.
        assertTrue(AppRun.until(() -> "李青".equals(text(details, R.id.tv_question_details_name)), 3000));
    }

    /**
     * The checks come in a fixed order, each with its own toast: patient info, then labels, then
     * text, then a minimum length that the server enforces.
     */
    @Test
    public void aQuestionNeedsInfoTagsAndTextAndTheServerRefusesAShortOne() {
        // Opened directly, with nothing filled in.
        SubmitAskActivity submit = AppRun.open(SubmitAskActivity.class);
        View send = submit.findViewById(R.id.btn_submit_ask_submit);
        send.performClick();
        assertTrue(AppRun.toast("请选择用户信息", 1000));
        submit.findViewById(R.id.tv_submit_ask_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_info_done).performClick();
        send.performClick();
        assertTrue(AppRun.toast("请选择问题标签", 1000));

        // LabelList is an inner class, so it needs an outer LableListResponse instance to create
        // it.
        LableListResponse.LabelList tag = new LableListResponse().new LabelList();
        tag.name = "减脂";
        tag.value = "1";
        Bundle picked = new Bundle();
        // The label screen is skipped: the result it would return is built by hand under the key
        // selectLabels.
        picked.putSerializable("selectLabels", new ArrayList<>(List.of(tag)));
        submit.findViewById(R.id.tv_submit_ask_labels).performClick();
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtras(picked));
        send.performClick();
        assertTrue(AppRun.toast("请输入咨询的问题内容", 1000));

        ((EditText) submit.findViewById(R.id.et_submit_ask_input)).setText("太胖");
        send.performClick();
        assertTrue(AppRun.toast("问题描述不能少于5个字", 5000));
        // Still only the three questions that existed before, so the refused one was not stored.
        assertEquals(3, server.store().rows("questions").size());
    }

}
