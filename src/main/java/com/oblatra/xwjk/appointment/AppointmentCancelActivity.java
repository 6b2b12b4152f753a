/*
 * Shows a cancel form for one appointment record passed in the launching Intent, keeps a live
 * character count of the typed reason, and posts the cancellation. initView fills the header views
 * from the record and wires the submit button to this activity, and onClick routes it to
 * submitCancel. An empty reason is rejected before any request is made. On success the activity
 * returns RESULT_OK and finishes; both failure callbacks only show a toast and leave the screen
 * open.
 */
package com.oblatra.xwjk.appointment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AppointmentRecordResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

public class AppointmentCancelActivity extends BaseActivity {

    /**
     * Read from the extra "appointmentRecord"; initView and submitCancel use its fields directly,
     * so the caller must put the record there.
     */
    private AppointmentRecordResponse appointmentRecord;
    private TextView tvCount;
    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_appointment_cancel);
        initView();
    }

    private void initView() {
        setTitles("取消预约");
        appointmentRecord = (AppointmentRecordResponse) getIntent().getSerializableExtra("appointmentRecord");
        CircularImage ivHead = (CircularImage) findViewById(R.id.iv_appointment_cancel_head);
        TextView tvDoctor = (TextView) findViewById(R.id.tv_appointment_cancel_doctor);
        TextView tvDepartment = (TextView) findViewById(R.id.tv_appointment_cancel_department);
        TextView tvHospital = (TextView) findViewById(R.id.tv_appointment_cancel_hospital);
        TextView tvDate = (TextView) findViewById(R.id.tv_appointment_cancel_date);

        Utils.showImage(this, appointmentRecord.imagepath, R.drawable.default_head, ivHead);
        tvDoctor.setText(appointmentRecord.doctor_name);
        tvDepartment.setText(appointmentRecord.department_name);
        tvHospital.setText(appointmentRecord.hospital_name);
        // A time_slot of "1" selects the morning label and any other value the afternoon label;
        // equals is called on time_slot, so it must be non-null.
        tvDate.setText("就诊时间：" + appointmentRecord.datetime + "　" + (appointmentRecord.time_slot.equals("1") ? "上午" : "下午"));

        // Kept as a field because the TextWatcher below updates it on every edit.
        tvCount = (TextView) findViewById(R.id.tv_appointment_cancel_count);
        etInput = (EditText) findViewById(R.id.et_appointment_cancel_input);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Shows the current length against 300, e.g. 12 characters give "12/300"; this
                // listener only displays the count and does not trim the text.
                tvCount.setText(content.length() + "/300");
            }
        });

        // The activity itself is the listener; onClick dispatches on the view id.
        findViewById(R.id.btn_appointment_cancel_submit).setOnClickListener(this);
    }

    private void submitCancel() {
        String content = etInput.getText().toString();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入取消理由");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("aid", appointmentRecord.id);
        map.put("", content);
        // The response body is ignored (Object.class); only the server message is shown.
        AsynHttpRequest.httpPost(true, AppointmentCancelActivity.this, "https://server.example/api/base/version1.0/app", "", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object info, final String msg) {
                try {
                    Utils.showToast(AppointmentCancelActivity.this, msg);
                    // RESULT_OK tells the starting screen the cancellation went through before
                    // this one closes.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(AppointmentCancelActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(AppointmentCancelActivity.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own clicks first; only the submit id is matched here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_appointment_cancel_submit:
                submitCancel();
                break;
        }
    }
}
