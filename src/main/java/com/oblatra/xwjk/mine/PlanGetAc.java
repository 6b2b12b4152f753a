/*
 * Shows a free plan fetched from the server, with its cover image and text, and lets the user
 * apply for it with one button. onCreate loads the plan, and the button calls getPlan, which posts
 * the stored recipeFreeId and closes the screen on success. A failure with code 1 sends the user
 * to PurposeAc, and coming back from it with RESULT_OK loads the free plan again. The recipeFreeId
 * field is the only link between the load step and the apply step.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.PurposeAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.FreePlanResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlanGetAc extends BaseActivity {

    private ImageView ivPlan;
    private TextView tvContent;
    private String recipeFreeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_plan_get);
        initView();
        getFreePlan();
    }

    private void initView() {
        setStatusBarHeight();
        ivPlan = (ImageView) findViewById(R.id.iv_plan_get);
        tvContent = (TextView) findViewById(R.id.tv_plan_get);
        // The click reaches onClick below, which passes it to the base class first and then checks
        // for this button.
        findViewById(R.id.btn_plan_get).setOnClickListener(this);
    }

    private void getFreePlan() {
        // No query parameters are sent; the response body is mapped straight to FreePlanResponse.
        AsynHttpRequest.httpGet(false, this, "https://api.app.example/xwjk-member/api/member/user-recipe/free", new HashMap(), FreePlanResponse.class, new JsonHttpRepSuccessListener<FreePlanResponse>() {
            @Override
            public void onRequestSuccess(FreePlanResponse obj, String describe) {
                try {
                    // Passes no_banner as the fallback drawable for the cover image.
                    Utils.showImage(PlanGetAc.this, obj.coverImg, R.drawable.no_banner, ivPlan);
                    tvContent.setText(obj.content);
                    // recipeFreeId is set only here. If the user applies before this response
                    // arrives, the id is null, and the plan is loaded again instead of applying.
                    recipeFreeId = obj.id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(PlanGetAc.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int status, byte[] errorResponse, Map<String, String> headers) {
                // Network-level errors show a fixed toast, while server-side failures above show
                // the server's describe text.
                Utils.showToast(PlanGetAc.this, "网络开小差啦");
            }
        });
    }

    private void getPlan() {
        // With no id there is nothing to apply for, so this retries the load; the user has to
        // press the button again once it succeeds.
        if (recipeFreeId == null) {
            getFreePlan();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body holds only the plan id, under the key recipeFreeId.
            jsonObject.put("recipeFreeId", recipeFreeId);
            AsynHttpRequest.httpPost(true, this, "https://api.app.example/xwjk-member/api/member/user-recipe/free/apply", jsonObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    Utils.showToast(PlanGetAc.this, describe);
                    // On success the server's message is shown and the screen closes.
                    finish();
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    // Code 1 opens PurposeAc with flag plan, and any other code just shows the
                    // message. The 0 passed here matches the request code checked in
                    // onActivityResult.
                    if (code.equals("1")) {
                        mSwipeBackHelper.forward(new Intent(PlanGetAc.this, PurposeAc.class)
                                .putExtra("flag", "plan"), 0);
                    } else {
                        Utils.showToast(PlanGetAc.this, describe);
                    }
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int status, byte[] errorResponse, Map<String, String> headers) {
                    Utils.showToast(PlanGetAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 0 triggers a reload, which also refreshes
        // recipeFreeId.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getFreePlan();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_plan_get:
                getPlan();
                break;
        }
    }
}
