/*
 * Screen for composing a question: the user picks type, age and sex in a dialog, picks labels in
 * LabelActivity, attaches images and writes the text, then submits. Picked images are uploaded at
 * once. Their server ids go into imageIdList and their local paths into imgShowList, which the
 * grid adapter displays. A label result with request code 0 rebuilds comma-joined name and value
 * strings from the returned labels. submitAsk checks info, labels and text in that order, then
 * posts them with the comma-joined image ids. Closing the success dialog sets RESULT_OK and
 * finishes the activity.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAddPics3;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.LableListResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.IpUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.PayDoneDialog;
import com.oblatra.xwjk.view.SelectInfoDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitAskActivity extends BaseActivity {

    private TextView tvInfo;
    private TextView tvLabels;
    private TextView tvCount;
    private EditText etInput;
    private SelectInfoDialog selectInfoDialog;
    private MyGridView myGridView;
    private String typeStr;
    private String ageStr;
    private String sexStr;

    /**
     * Paths of the latest picker batch only; cleared on each pick and read by doUpload to build
     * the upload.
     */
    private List<String> list;
    private AdapterAddPics3 adapterAddPics;
    /**
     * Server ids of uploaded images, in the same order as imgShowList; getImageStr joins them for
     * the submit request.
     */
    private List<String> imageIdList;
    /**
     * Local paths shown by the grid adapter, which holds this same list; removals and additions
     * here change what the grid shows.
     */
    private List<String> imgShowList;
    private List<LableListResponse.LabelList> labelsList;
    // 标签名字
    private StringBuilder sbLabelName;
    // 标签标识
    private StringBuilder sbLabelValue;
    /**
     * Loading dialog for the current upload, or null when none is open; closeLoading relies on
     * this null to skip a second close.
     */
    private LoadingDialog ld;
    /**
     * Optional target doctor; stays empty or null when the caller sends no doctor, and is then
     * left out of the request.
     */
    private String doctorId = "";
    private String doctorName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_submit_ask);
        initView();
    }

    private void initView() {
        setTitles("提问");

        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        doctorId = getIntent().getStringExtra("doctorId");
        doctorName = getIntent().getStringExtra("doctorName");
        tvInfo = findViewById(R.id.tv_submit_ask_info);
        tvLabels = findViewById(R.id.tv_submit_ask_labels);
        tvCount = findViewById(R.id.tv_submit_ask_count);

        sbLabelName = new StringBuilder();

        imageIdList = new ArrayList<>();
        imgShowList = new ArrayList<>();
        // 文件上传
        myGridView = findViewById(R.id.mgv_submit_ask_pic);
        list = new ArrayList<>();

        adapterAddPics = new AdapterAddPics3(this, imgShowList);
        // The adapter reports -1 to drop all images, otherwise one index; the same index is
        // removed from both lists, which keeps ids and paths matched.
        adapterAddPics.setOnDeleteDoneListener(position -> {
            if (position != -1) {
                imageIdList.remove(position);
                imgShowList.remove(position);
            } else {
                imageIdList.clear();
                imgShowList.clear();
            }
            adapterAddPics.notifyDataSetChanged();
        });
        myGridView.setAdapter(adapterAddPics);

        etInput = findViewById(R.id.et_submit_ask_input);

        tvInfo.setOnClickListener(this);
        tvLabels.setOnClickListener(this);
        findViewById(R.id.btn_submit_ask_submit).setOnClickListener(this);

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
                // Shows the typed length over 300, e.g. "12/300"; the limit itself is not enforced
                // here.
                tvCount.setText(s.length() + "/300");
            }
        });

        labelsList = new ArrayList<>();
        sbLabelName = new StringBuilder();
        sbLabelValue = new StringBuilder();
    }

    private void showInfoDialog() {
        // Dialog is created once and reused, so its listener is set only on the first call.
        if (null == selectInfoDialog) {
            selectInfoDialog = new SelectInfoDialog(this);
            selectInfoDialog.setOnInfoListener(new SelectInfoDialog.OnInfoListener() {
                @Override
                public void onGet(String type, String age, String sex) {
                    typeStr = type;
                    ageStr = age;
                    sexStr = sex;
                    // All three values are stored, but only age and sex are shown; type is sent
                    // later as ques_way.
                    tvInfo.setText(age + " 岁 ~ " + sex);
                }
            });
        }
        selectInfoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 拍照选择回调
                    ld = new LoadingDialog(SubmitAskActivity.this);
                    // Back is intercepted so the user cannot leave the screen while the upload
                    // runs.
                    ld.setInterceptBack(true)
                            .setLoadingText("加载中...")
                            .setLoadStyle(0);
                    ld.show();
                    // Cleared so this upload sends only the new batch; earlier images stay in
                    // imageIdList and imgShowList.
                    list.clear();
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (null != selectList && selectList.size() > 0) {
                        for (LocalMedia l : selectList) {
                            // The compressed copy's path is what gets uploaded and then displayed.
                            list.add(l.getCompressPath());
                        }
                        doUpload();
                    }
                    break;

                // Request code 0 is the one used when opening LabelActivity from onClick.
                case 0:
                    // 设置标签结果
                    labelsList.clear();
                    // Unchecked cast: the result must carry a serializable collection of LabelList
                    // under "selectLabels".
                    labelsList.addAll((Collection<? extends LableListResponse.LabelList>) data.getSerializableExtra("selectLabels"));

                    int count = labelsList.size();
                    // Both builders are rebuilt from scratch so earlier picks do not pile up;
                    // names and values are joined in the same order, e.g. labels (A,1) and (B,2)
                    // give "A,B" and "1,2".
                    sbLabelName = new StringBuilder();
                    sbLabelValue = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        LableListResponse.LabelList labelList = labelsList.get(i);
                        sbLabelName.append(labelList.name);
                        sbLabelValue.append(labelList.value);

                        if (i != count - 1) {
                            sbLabelName.append(",");
                            sbLabelValue.append(",");
                        }
                    }
                    tvLabels.setText(sbLabelName.toString());
                    break;
            }
        }
    }

    // 上传照片
    private void doUpload() {
        //取得请求队列
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        //设置请求参数
        Map<String, String> params = new HashMap<>();
        // Form fields sent with every upload: file suffix, the user id and token from preferences,
        // and the upload type.
        params.put("postfix", "jpg");
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        params.put("type", "images");
        int count = list.size();
        List<File> fileList = new ArrayList<>();
        // Each picked path becomes a File; all are sent under the "files" part with the params
        // above.
        for (int i = 0; i < count; i++) {
            fileList.add(new File(list.get(i)));
        }

        //添加上传请求，包括url地址，成功的监听，失败的监听，请求的参数
        requestQueue.add(new MultipartRequest(
                "https://server.example/app/base/version1.0/app?12",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A new queue is made for each upload, so it is stopped as soon as either
                        // callback runs.
                        requestQueue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A code of "0" means success; data holds one object per uploaded
                            // file, each parsed into UploadResponse for its id.
                            if (jsonObject.getString("code").equals("0")) {
                                // 请求成功
                                JSONArray array = jsonObject.getJSONArray("data");
                                int count = array.length();
                                for (int i = 0; i < count; i++) {
                                    UploadResponse uploadResponse = new Gson().fromJson(array.getJSONObject(i).toString(), UploadResponse.class);
                                    imageIdList.add(uploadResponse.id);
                                }
                                // Paths are appended after the ids of the same batch, so a delete
                                // index from the grid points to the same image in both lists.
                                imgShowList.addAll(list);
                                adapterAddPics.notifyDataSetChanged();

                                // ld was set before doUpload was called, so it is closed directly
                                // here.
                                ld.close();
                                ld = null;
                            } else {
                                // 请求失败
                                closeLoading();
                                Utils.showToast(SubmitAskActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Bad or unexpected JSON only closes the loading dialog; no message is
                            // shown.
                            closeLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                closeLoading();
                Utils.showToast(SubmitAskActivity.this, volleyError.getMessage());
            }
        }, "files", fileList, params));
    }

    // 关闭加载弹窗
    private void closeLoading() {
        // Safe to call when no dialog is open or it was already closed.
        if (ld != null) {
            ld.close();
            ld = null;
        }
    }

    /**
     * Joins ids with commas and no trailing comma, e.g. ids a and b give "a,b"; no images give an
     * empty string, which is still sent as image.
     */
    private String getImageStr() {
        int count = imageIdList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(imageIdList.get(i));
            if (i != count - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void submitAsk() {
        // Type, age and sex are all set only by the info dialog, so this checks that the dialog
        // was completed.
        if (Utils.isEmpty(typeStr) || Utils.isEmpty(ageStr) || Utils.isEmpty(sexStr)) {
            Utils.showToast(this, "请选择用户信息");
            return;
        }

        // The label values are sent, not the display names.
        String labels = sbLabelValue.toString();
        if (Utils.isEmpty(labels)) {
            Utils.showToast(this, "请选择问题标签");
            return;
        }

        String input = etInput.getText().toString();
        if (Utils.isEmpty(input)) {
            Utils.showToast(this, "请输入咨询的问题内容");
            return;
        }

        Map<String, String> map = new HashMap<>();
        // Doctor fields are only added when present, so a question without a chosen doctor omits
        // them.
        if (!Utils.isEmpty(doctorId)) {
            map.put("doctor_id", doctorId);
        }
        if (!Utils.isEmpty(doctorName)) {
            map.put("doctor_name", doctorName);
        }
        map.put("sex", sexStr);
        map.put("title", input);
        map.put("tag", labels);
        map.put("ques_way", typeStr);
        map.put("image", getImageStr());
        map.put("age", ageStr);
        // The device IP address is sent with the question.
        map.put("ip", IpUtils.getIPAddress(this));
        AsynHttpRequest.httpPost(true, this, "https://server.example/app/base/version1.0/app",
                "4005", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String msg) {
                        try {
                            // The response body is not read; success only opens the confirmation
                            // dialog.
                            showSubmitDoneDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(SubmitAskActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] rawData, Map<String, String> headers) {
                        Utils.showToast(SubmitAskActivity.this, "网络开小差啦");
                    }
                });
    }

    // 提交成功弹窗
    private void showSubmitDoneDialog() {
        PayDoneDialog payDoneDialog = new PayDoneDialog(this, "提交成功");
        payDoneDialog.setOnCancelListener(new PayDoneDialog.OnCancelListener() {
            @Override
            public void onCancelDone() {
                // RESULT_OK tells the caller the question was submitted before this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        payDoneDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit_ask_submit:
                submitAsk();
                break;

            case R.id.tv_submit_ask_info:
                showInfoDialog();
                break;

            case R.id.tv_submit_ask_labels:
                // Passes the current comma-joined names as "labels"; the result comes back to
                // onActivityResult with request code 0.
                mSwipeBackHelper.forward(new Intent(this, LabelActivity.class)
                        .putExtra("labels", sbLabelName.toString()), 0);
                break;
        }
    }
}
