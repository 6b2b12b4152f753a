/*
 * Lets the user write feedback for an appointment record passed in as the "appointmentRecord"
 * extra. The screen shows the record's doctor, hospital, time and patient, plus a four-step
 * progress bar derived from its status. Images picked in the picture selector arrive in
 * onActivityResult, are uploaded with a Volley multipart request, and the returned ids and display
 * paths are stored in two parallel lists. The title-bar save action posts the text, the accompany
 * choice and the comma-joined image ids. On success it finishes with RESULT_OK.
 */
package com.oblatra.xwjk.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAddPics;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.AppointmentRecordResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.MyGridView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desp: 预约反馈
 */
public class AppointmentFeedbackActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private CircularImage iv;
    private TextView tvDoctor;
    private TextView tvDepartment;
    private TextView tvHospital;
    private TextView tvDate;
    private TextView tvPerson;
    private TextView tvFour, tvOne, tvTwo, tvThree;
    private View viewOne, viewTwo, viewThree;
    private MyGridView myGridView;
    private EditText etInput;
    private AppointmentRecordResponse appointmentRecord;
    /**
     * Compressed local paths from the latest picker result only. They are cleared on each pick, so
     * an upload sends just the new batch.
     */
    private List<String> list;
    private AdapterAddPics adapterAddPics;
    private LoadingDialog ld;
    /**
     * Sent as "accompany". It stays "1" until the radio group reports the other button.
     */
    private String hasStr = "1";//1 是 0 不是
    /**
     * Parallel lists: index i in both holds the server id and the display path of the same
     * uploaded image. Appends and deletes must touch both at the same index.
     */
    private List<String> imageIdList, imagePathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_appointment_feedback);
        initView();
    }

    private void initView() {

        setTitles("就诊反馈");
        setRightMenu("保存");

        // The extra must be present, because the fields below are read from it without a null
        // check.
        appointmentRecord = (AppointmentRecordResponse) getIntent().getSerializableExtra("appointmentRecord");

        iv = (CircularImage) findViewById(R.id.iv_appointment_feed_back_head);
        tvDoctor = (TextView) findViewById(R.id.tv_appointment_feed_back_doctor);
        tvDepartment = (TextView) findViewById(R.id.tv_appointment_feed_back_department);
        tvHospital = (TextView) findViewById(R.id.tv_appointment_feed_back_hospital);
        tvDate = (TextView) findViewById(R.id.tv_appointment_feed_back_date);
        tvPerson = (TextView) findViewById(R.id.tv_appointment_feed_back_name);

        Utils.showImage(this, appointmentRecord.imagepath, R.drawable.default_head, iv);
        tvDoctor.setText(appointmentRecord.doctor_name);
        tvDepartment.setText(appointmentRecord.department_name);
        tvHospital.setText(appointmentRecord.hospital_name);
        // A time_slot of "1" appends the morning label; any other value appends the afternoon
        // label.
        tvDate.setText("就诊时间：" + appointmentRecord.datetime + "　" + (appointmentRecord.time_slot.equals("1") ? "上午" : "下午"));
        tvPerson.setText("就诊人：" + appointmentRecord.patient_name);

        viewOne = findViewById(R.id.v_appointment_feed_back_one);
        viewTwo = findViewById(R.id.v_appointment_feed_back_two);
        viewThree = findViewById(R.id.v_appointment_feed_back_three);

        tvOne = (TextView) findViewById(R.id.tv_appointment_feed_back_one);
        tvTwo = (TextView) findViewById(R.id.tv_appointment_feed_back_two);
        tvThree = (TextView) findViewById(R.id.tv_appointment_feed_back_three);
        tvFour = (TextView) findViewById(R.id.tv_appointment_feed_back_four);

        showProgress(appointmentRecord.status);

        imageIdList = new ArrayList<>();
        imagePathList = new ArrayList<>();

        myGridView = (MyGridView) findViewById(R.id.mgv_appointment_feedback_pic);
        list = new ArrayList<>();
        // The grid shows the uploaded display paths, not the local paths in list.
        adapterAddPics = new AdapterAddPics(this, imagePathList);
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPics.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                // The same position is removed from both lists, which keeps ids and paths aligned.
                imageIdList.remove(position);
                imagePathList.remove(position);
                adapterAddPics.notifyDataSetChanged();
            }
        });
        myGridView.setAdapter(adapterAddPics);

        etInput = (EditText) findViewById(R.id.et_submit_ask_input);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_appointment_feed_back);
        radioGroup.setOnCheckedChangeListener(this);

    }

    /**
     * Parses status as an integer. Connector i turns theme blue when the value is ≥ i (1–3), and
     * icon k is lit when the value is ≥ k−1. For example, "2" colours connectors one and two and
     * lights icons one to three. A non-numeric status throws inside the try, leaving the layout's
     * default colours and icons.
     */
    private void showProgress(String status) {
        try {
            int size = Integer.valueOf(status);
            viewOne.setBackgroundColor(getResources().getColor(size >= 1 ? R.color.theme_blue : R.color.nine));
            viewTwo.setBackgroundColor(getResources().getColor(size >= 2 ? R.color.theme_blue : R.color.nine));
            viewThree.setBackgroundColor(getResources().getColor(size >= 3 ? R.color.theme_blue : R.color.nine));
            tvOne.setCompoundDrawablesWithIntrinsicBounds(0, size >= 0 ? R.drawable.icon_sqcg_true : R.drawable.icon_sqcg, 0, 0);
            tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, size >= 1 ? R.drawable.icon_yycg_true : R.drawable.icon_yycg, 0, 0);
            tvThree.setCompoundDrawablesWithIntrinsicBounds(0, size >= 2 ? R.drawable.icon_jz_true : R.drawable.icon_jz, 0, 0);
            tvFour.setCompoundDrawablesWithIntrinsicBounds(0, size >= 3 ? R.drawable.icon_scbg_true : R.drawable.icon_scbg, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Only a successful return from the picture selector starts an upload; other results are
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                ld = new LoadingDialog(this);
                // Back is intercepted while the dialog is up; the upload's response and error
                // callbacks close it.
                ld.setInterceptBack(true)
                        .setLoadingText("加载中...")
                        .setLoadStyle(0);
                ld.show();
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    list.clear();
                    for (LocalMedia media : selectList) {
                        // The compressed file path is uploaded, not the original image path.
                        list.add(media.getCompressPath());
                    }
                    doUploadTest();
                }
            }
        }
    }

    private void doUploadTest() {
        // A new queue is made for each upload and stopped in both callbacks, so it serves exactly
        // this one request.
        final RequestQueue mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("postfix", "jpg");
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        params.put("type", "images");

        int size = list.size();
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            fileList.add(new File(list.get(i)));
        }

        // All selected files go in one multipart request under the "files" field, with user id and
        // token from preferences as form fields.
        mSingleQueue.add(new MultipartRequest("https://api.example/app/base/version1.0/app?12", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mSingleQueue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code of "0" means success. Each element of data adds one id and one show
                    // path, which appends to images kept from earlier uploads.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            UploadResponse uploadResponse = new Gson().fromJson(data.getJSONObject(i).toString(), UploadResponse.class);
                            imageIdList.add(uploadResponse.id);
                            imagePathList.add(uploadResponse.showpath);
                        }
                        adapterAddPics.notifyDataSetChanged();
                        ld.close();
                    } else {
                        ld.close();
                        // On a non-zero code the server's msg is shown and neither list changes.
                        Utils.showToast(AppointmentFeedbackActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSingleQueue.stop();
                ld.close();
                Utils.showToast(AppointmentFeedbackActivity.this, volleyError.getMessage());
            }
        }, "files", fileList, params));

    }

    /**
     * Joins the ids with commas and no trailing separator: ids a, b and c give "a,b,c", and no
     * uploads give an empty string.
     */
    private String getImageStr() {
        int size = imageIdList.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(imageIdList.get(i));
            if (i != size - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The text must not be empty. Accompany and image ids are sent as they are, so a submission
     * without images sends an empty dreport.
     */
    private void submitFeedBack() {

        String result = etInput.getText().toString();
        if (Utils.isEmpty(result)) {
            Utils.showToast(this, "请输入病情诊断/就诊反馈");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("aid", appointmentRecord.id);
        params.put("accompany", hasStr);
        params.put("appraise", result);
        params.put("dreport", getImageStr());
        AsynHttpRequest.httpPost(true, this, "https://api.example/app/base/version1.0/app", "7008", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object o, String message) {
                try {
                    Utils.showToast(AppointmentFeedbackActivity.this, message);
                    // RESULT_OK tells the caller that feedback was saved before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(AppointmentFeedbackActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int code, byte[] result, Map<String, String> headers) {
                Utils.showToast(AppointmentFeedbackActivity.this, "网络开小差啦");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every click reaches the base class first; only the title-bar view's id then triggers a
        // submission.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:
                submitFeedBack();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons leave hasStr unchanged.
        switch (checkedId) {
            case R.id.rb_appointment_feed_back_yes:
                hasStr = "1";
                break;
            case R.id.rb_appointment_feed_back_no:
                hasStr = "0";
                break;
        }
    }
}
