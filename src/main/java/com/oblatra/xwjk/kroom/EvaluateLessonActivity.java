/*
 * Collects a star rating and a written review for one lesson and posts them to the server. The
 * lesson id comes from the launching intent's "lessonId" extra. A text watcher keeps a character
 * counter in step with the input, and the submit button runs submitEvaluate, which checks both
 * fields before sending. On success the screen returns RESULT_OK and closes; a failure only shows
 * a toast and leaves the form as it is.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交评价
 */

public class EvaluateLessonActivity extends BaseActivity {
    private RatingBar ratingBar;
    private EditText etInput;
    private TextView tvCount;
    /**
     * Read from the intent in initView and sent as the cid parameter.
     */
    private String lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_evaluate_lesson);
        initView();
    }

    private void initView() {
        setTitles("评价");
        lessonId = getIntent().getStringExtra("lessonId");
        ratingBar = (RatingBar) findViewById(R.id.rb_submit_evaluate);
        etInput = (EditText) findViewById(R.id.et_submit_evaluate_input);
        tvCount = (TextView) findViewById(R.id.tv_submit_evaluate_count);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sStr = s.toString();
                // Shows the current length against 300, e.g. 12 characters gives "12/300"; the
                // watcher only displays the count and does not cut longer text.
                tvCount.setText(sStr.length() + "/300");
            }
        });
        findViewById(R.id.btn_submit_evaluate_submit).setOnClickListener(this);
    }

    /**
     * 提交评价
     */
    private void submitEvaluate() {
        float rating = ratingBar.getRating();
        // A rating of 0 means no star was chosen, so the request is not sent.
        if (rating == 0) {
            Utils.showToast(this, "请为课程评分");
            return;
        }
        String inputStr = etInput.getText().toString();
        // An empty review also stops the request, with its own toast.
        if (Utils.isEmpty(inputStr)) {
            Utils.showToast(this, "请输入评价内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cid", lessonId);
        // The rating is cast to int, so a half-star value such as 3.5 is sent as "3".
        params.put("grade", String.valueOf((int) rating));
        params.put("appraise", inputStr);
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "6008", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object rep, String msg) {
                        try {
                            Utils.showToast(EvaluateLessonActivity.this, msg);
                            // RESULT_OK lets a caller that started this screen for a result tell
                            // that the review was accepted.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String msg) {
                        Utils.showToast(EvaluateLessonActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                        // Network-level errors show a fixed message rather than a server message.
                        Utils.showToast(EvaluateLessonActivity.this, "网络开小差啦");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit_evaluate_submit:
                submitEvaluate();
                break;
        }
    }
}
