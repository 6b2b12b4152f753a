/*
 * Final step of the profile setup: fetches the profession list from a dictionary endpoint, turns
 * each entry into a radio button, and saves the whole collected profile as soon as one is checked.
 * Button ids are list indexes, which lets onCheckedChanged map the checked id straight back to
 * jobSetList. saveInfo reads every field from the static PurposeAc.saveInfoResponse, filled partly
 * by earlier screens such as HeadNameAc, and posts it in one request. On success the screen either
 * returns RESULT_OK to its caller or moves on to SetDoneAc, depending on the shared flag; on
 * failure the check is cleared so the same choice can be tried again.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DictDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobSetAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rgJobSet;
    /**
     * Holds the entries in the same order as the radio buttons: index i belongs to the button with
     * id i.
     */
    private List<DictDataResponse.DictData> jobSetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_job_set);
        initView();
        // The list is fetched after initView, which has already created the jobSetList that the
        // success callback appends to.
        getDictData();
    }

    /**
     * 初始化 视图
     */
    private void initView() {
        setTitles("");
        rgJobSet = findViewById(R.id.rg_job_set);
        rgJobSet.setOnCheckedChangeListener(this);
        jobSetList = new ArrayList<>();
    }

    /**
     * 获取数据字典
     */
    private void getDictData() {
        AsynHttpRequest.httpGet(false, JobSetAc.this, "https://api.app.example/xwjk-member/api/member/user-base/setting/prepare", new HashMap<>(), DictDataResponse.class, new JsonHttpRepSuccessListener<DictDataResponse>() {
            @Override
            public void onRequestSuccess(DictDataResponse obj, String Describe) {
                try {
                    // Entries are appended, not replaced; a null userProfession makes addAll
                    // throw, which is only printed and leaves the group with no buttons.
                    jobSetList.addAll(obj.userProfession);
                    showJobSetData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String Code, String Describe) {
                Utils.showToast(JobSetAc.this, Describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(JobSetAc.this, "网络开小差啦");
            }
        });
    }

    /**
     * 显示字典数据
     */
    private void showJobSetData() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by every button, giving each a 15 dp top margin
        // converted to pixels.
        params.topMargin = Utils.dp2px(JobSetAc.this, 15);
        int length = jobSetList.size();
        for (int i = 0; i < length; i++) {
            DictDataResponse.DictData dictData = jobSetList.get(i);
            // Inflated without a parent, so the layout params are set on the button explicitly on
            // the next line.
            RadioButton rb = (RadioButton) LayoutInflater.from(JobSetAc.this).inflate(R.layout.view_job_set, null);
            rb.setLayoutParams(params);
            rb.setText(dictData.dictLabel);
            // The id is the list index: the third entry gets id 2, and checking it makes
            // onCheckedChanged read jobSetList.get(2).
            rb.setId(i);
            rgJobSet.addView(rb);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck in the failure handlers fires this listener with -1; returning here avoids
        // indexing the list with it and sending another save.
        if (checkedId == -1) {
            return;
        }
        PurposeAc.saveInfoResponse.job = jobSetList.get(checkedId).dictValue;
        PurposeAc.saveInfoResponse.jobName = jobSetList.get(checkedId).dictLabel;
        // Every check change saves at once; there is no separate confirm step.
        saveInfo();
    }

    /**
     * 保存信息
     */
    private void saveInfo() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("sex", PurposeAc.saveInfoResponse.sex);
            requestJson.put("birthday", PurposeAc.saveInfoResponse.birthday);
            // The same avatar URL is sent under both the img and gyhHeadimg keys.
            requestJson.put("img", PurposeAc.saveInfoResponse.headimg);
            requestJson.put("height", PurposeAc.saveInfoResponse.height);
            requestJson.put("weight", PurposeAc.saveInfoResponse.weight);
            requestJson.put("occupation", PurposeAc.saveInfoResponse.job);
            requestJson.put("job", PurposeAc.saveInfoResponse.jobName);
            requestJson.put("gyhHeadimg", PurposeAc.saveInfoResponse.headimg);
            requestJson.put("expect", PurposeAc.saveInfoResponse.purpose);
            requestJson.put("userName", PurposeAc.saveInfoResponse.name);
            requestJson.put("targetWeight", PurposeAc.saveInfoResponse.purposeWeight);
            AsynHttpRequest.httpPost(true, JobSetAc.this, "https://api.app.example/xwjk-member/api/member/user-base/setting", requestJson, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String Describe) {
                    Utils.showToast(JobSetAc.this, Describe);
                    // Only the flag value "plan" takes the return path; an empty or any other flag
                    // continues to SetDoneAc.
                    if (!Utils.isEmpty(PurposeAc.saveInfoResponse.flag) && PurposeAc.saveInfoResponse.flag.equals("plan")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        mSwipeBackHelper.forward(SetDoneAc.class);
                    }
                }

                @Override
                public void onRequestFail(String Code, String Describe) {
                    Utils.showToast(JobSetAc.this, Describe);
                    // Clearing the selection lets the user tap the same job again to retry, since
                    // tapping an already checked radio button does not fire onCheckedChanged.
                    rgJobSet.clearCheck();
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(JobSetAc.this, "网络开小差啦");
                    rgJobSet.clearCheck();
                }
            });
        } catch (Exception e) {
            // A JSONObject.put failure is only printed; no request is sent and nothing is shown.
            e.printStackTrace();
        }
    }
}
