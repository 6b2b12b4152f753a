/*
 * Lets the user rate and review a doctor for the question whose id arrives as the "questionId"
 * extra, then posts the rating. submitEvaluate needs a non-zero star rating and non-empty text;
 * the rating is cut to a whole number before it is sent. On success it shows the server message,
 * sets RESULT_OK and finishes, so the caller can react to the new review.
 */
package com.oblatra.xwjk.kroom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class SubmitEvaluateActivity extends BaseActivity {

    private RatingBar ratingBar;
    private EditText etInput;
    /**
     * Question being reviewed, taken from the intent and sent as questions_id.
     */
    private String questionId;
    private TextView tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_submit_evaluate);
        initView();
    }

    private void initView() {
        setTitles("评价");
        questionId = getIntent().getStringExtra("questionId");
        ratingBar = findViewById(R.id.rb_submit_evaluate);

        // The default star drawable is decoded only to measure it.
        Bitmap bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape_n);
        // The rating bar's height is set to that drawable's pixel height, so the bar matches the
        // star image.
        ratingBar.getLayoutParams().height = bitmapDefault.getHeight();

        etInput = findViewById(R.id.et_submit_evaluate_input);
        tvCount = findViewById(R.id.tv_submit_evaluate_count);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Shows the typed length over 300, e.g. "45/300"; the limit itself is not enforced
                // here.
                tvCount.setText(s.length() + "/300");
            }
        });

        findViewById(R.id.btn_submit_evaluate_submit).setOnClickListener(this);
    }

    private void submitEvaluate() {
        float score = ratingBar.getRating();
        // A rating of zero means no star was chosen, so the request is blocked.
        if (0f == score) {
            Utils.showToast(this, "请为医生评分");
            return;
        }

        String input = etInput.getText().toString();
        if (Utils.isEmpty(input)) {
            Utils.showToast(this, "请输入评价内容");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("questions_id", questionId);
        // The float rating is cut to an int, e.g. 3.5 is sent as "3".
        map.put("score", String.valueOf((int) score));
        map.put("score_evaluate", input);
        AsynHttpRequest.httpPost(true, this, "https://server.example/app/base/version1.0/app",
                "4010", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String msg) {
                        try {
                            Utils.showToast(SubmitEvaluateActivity.this, msg);
                            // RESULT_OK is set before finishing so the caller learns the review
                            // was saved.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(SubmitEvaluateActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Every transport-level error gets the same generic message, whatever the
                        // status code.
                        Utils.showToast(SubmitEvaluateActivity.this, "网络开小差啦");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit_evaluate_submit:
                submitEvaluate();
                break;
        }
    }
}
