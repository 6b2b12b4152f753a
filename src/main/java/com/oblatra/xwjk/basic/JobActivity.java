/*
 * Edits the user's occupation text and a job-type selection and returns both to the caller. On
 * create it fetches existing basic info to prefill the text field, the type label and
 * jobTypeIdStr; the reload action repeats that fetch. Tapping the strength row opens a selection
 * dialog that updates both the id and the label. Save checks that both are present and passes the
 * text, label and id back through setResult.
 */
package com.oblatra.xwjk.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.BasicInfoResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.SelectJobStatusDialog;

import java.util.HashMap;
import java.util.Map;

public class JobActivity extends BaseActivity {

    private EditText et_job;
    private TextView tv_strength;
    /**
     * Id of the chosen job type, set by the server load or by the dialog. Saving requires it to be
     * non-empty.
     */
    private String jobTypeIdStr = "";

    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_basic_job);
        initView();
        getBasicInfoList();
    }

    private void initView() {
        setTitles("职业");
        setRightMenu("保存");

        et_job = (EditText) findViewById(R.id.et_job);
        tv_strength = (TextView) findViewById(R.id.tv_strength);

        findViewById(R.id.layout_basic_job_strength).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getBasicInfoList();
            }
        });
    }

    public void getBasicInfoList() {
        // The loading state stays until one of the callbacks replaces it with success, error or
        // no-network.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "8030", param, BasicInfoResponse.class,
                new JsonHttpRepSuccessListener<BasicInfoResponse>() {
                    @Override
                    public void onRequestSuccess(BasicInfoResponse response, String message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            et_job.setText(response.job);
                            // Keeping the id from the server lets an unchanged record be saved
                            // without reopening the dialog.
                            jobTypeIdStr = response.job_type;
                            tv_strength.setText(response.job_val);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A server-reported failure shows its message in the error view, and the
                        // reload action can retry.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFail, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Any transport-level failure switches to the no-network view.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Created on first use and then reused, so its listener is registered only once.
     */
    private SelectJobStatusDialog selectJobStatusDialog;

    private void showJobStatusDialog() {
        if (selectJobStatusDialog == null) {
            selectJobStatusDialog = new SelectJobStatusDialog(JobActivity.this);
            selectJobStatusDialog.setOnSelectJobStatusListener(new SelectJobStatusDialog.OnSelectJobStatusListener() {
                @Override
                public void onSelectDone(String jobTypeStr, String jobTypeIdStr) {
                    // The qualified this is needed because the parameter has the same name as the
                    // field.
                    JobActivity.this.jobTypeIdStr = jobTypeIdStr;
                    tv_strength.setText(jobTypeStr);
                }
            });
        }
        selectJobStatusDialog.show();
    }

    private void saveDataBack() {
        // The input is trimmed, so whitespace-only text counts as empty and is rejected.
        String jobStr = et_job.getText().toString().trim();
        if (Utils.isEmpty(jobStr)) {
            Utils.showToast(JobActivity.this, "请输入您的职业");
            return;
        }
        if (Utils.isEmpty(jobTypeIdStr)) {
            Utils.showToast(JobActivity.this, "请选择体力");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("jobStr", jobStr);//职业
        // The label is read back from the TextView, so it is whichever text the load or the dialog
        // set last.
        intent.putExtra("jobTypeStr", tv_strength.getText().toString());//体力
        intent.putExtra("jobTypeIdStr", jobTypeIdStr);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The title view saves the form, and the strength row opens the picker.
        switch (view.getId()) {
            case R.id.flayout_view_title:
                saveDataBack();
                break;
            case R.id.layout_basic_job_strength:
                showJobStatusDialog();
                break;
        }
    }
}
