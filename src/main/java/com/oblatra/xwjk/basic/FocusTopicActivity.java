/*
 * Lets the user pick up to three topic labels from a server-supplied list and sends the choice to
 * the server. onCreate reads the preselected labels and the isSetMust flag from the launching
 * intent, then fetches all labels into allList, which lblAll renders. Each check or uncheck is
 * mirrored into valueList. Saving joins valueList into a comma-separated value string for the
 * request and a name string kept in labelStr, which the success callback returns to the caller.
 * With isSetMust true, neither a back press nor an empty save closes the screen.
 */
package com.oblatra.xwjk.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LableListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LineBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusTopicActivity extends BaseActivity {

    private LineBreakLayout lblAll;
    /**
     * Full label list from the last successful load. Click positions index into it, so it must
     * match what lblAll is showing.
     */
    private List<LableListResponse.LabelList> allList;
    /**
     * Labels currently checked, in click order. The click listener keeps it at three entries or
     * fewer.
     */
    private List<LableListResponse.LabelList> valueList;
    /**
     * Comma-joined names of the selected labels. getLabels writes it before the save request, and
     * the success callback returns it to the caller.
     */
    private String labelStr = "";

    /**
     * Value of the intent extra "labels", passed with allList to lblAll.setLabels after each
     * successful load.
     */
    private String labelsInit = "";
    private LoadDataLayout loadDataLayout;

    /**
     * When true, the screen cannot be left by a back action or by saving with nothing selected.
     */
    private boolean isSetMust = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_focus_topic);
        initView();
        getLabelList();
    }

    private void initView() {

        setTitles("话题标签");
        setRightMenu("保存");

        labelsInit = getIntent().getStringExtra("labels");
        isSetMust = getIntent().getBooleanExtra("isSetMust", false);
        valueList = new ArrayList<>();
        lblAll = (LineBreakLayout) findViewById(R.id.lbl_focus_topic);
        lblAll.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean isChecked, CompoundButton btn) {
                if (isChecked) {
                    // Example of a fourth check: with three labels already selected the size is 3,
                    // so the button is unchecked again and a toast is shown instead of adding the
                    // label.
                    if (valueList.size() < 3) {
                        valueList.add(allList.get(position));
                    } else {
                        btn.setChecked(false);
                        Utils.showToast(FocusTopicActivity.this, "最多可选择3个问题标签");
                    }
                } else {
                    // Unchecking removes the label at that position from valueList through
                    // List.remove(Object). Nothing changes if that label is not in the list.
                    valueList.remove(allList.get(position));
                }
            }
        });
        allList = new ArrayList<>();
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The reload action repeats the same fetch, for example after an error or a no-network
        // state.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLabelList();
            }
        });
    }

    /**
     * 请求数据
     */
    public void getLabelList() {
        // The loading state stays until one of the callbacks replaces it with success, error or
        // no-network.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://api.example/app/base/version1.0/app", "4006", param, LableListResponse.class,
                new JsonHttpRepSuccessListener<LableListResponse>() {
                    @Override
                    public void onRequestSuccess(LableListResponse response, String message) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing first makes a reload replace the labels rather than append
                            // to them.
                            allList.clear();
                            allList.addAll(response.allTag);
                            lblAll.setLabels(allList, labelsInit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A server-reported failure shows its message in the error view.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFail, int statusCode, byte[] rawData, Map<String, String> headers) {
                        // Any transport-level failure switches to the no-network view, whatever
                        // the status code.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    public void saveLabels() {
        // With an empty selection the method shows a toast and leaves the screen only when a
        // choice is not required.
        if (valueList.size() == 0) {
            Utils.showToast(FocusTopicActivity.this, "请选择话题标签");
            if (!isSetMust) {
                finish();
            }
            return;
        }
        Map<String, String> param = new HashMap<>();
        // getLabels must run here, before the request, because it also fills labelStr, which the
        // success callback reads.
        param.put("tags", getLabels());
        AsynHttpRequest.httpPost(true, this, "https://api.example/app/base/version1.0/app", "1021", param, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String message) {
                        try {
                            Utils.showToast(FocusTopicActivity.this, message);
                            Intent intent = new Intent();
                            // The caller receives the joined names, not the values sent to the
                            // server.
                            intent.putExtra("labels", labelStr);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(FocusTopicActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean connectFail, int statusCode, byte[] rawData, Map<String, String> headers) {
                        Utils.showToast(FocusTopicActivity.this, "网络开小差啦");
                    }
                });
    }

    // Joins the selected names into labelStr and returns the joined values
    private String getLabels() {
        // Example: selected labels with names A and B and values 3 and 7 give labelStr "A,B" and
        // return "3,7". The separator is skipped after the last item. An empty list gives two
        // empty strings.
        int length = valueList.size();
        StringBuilder labels = new StringBuilder();
        StringBuilder labelValues = new StringBuilder();
        for (int i = 0; i < length; i++) {
            LableListResponse.LabelList bean = valueList.get(i);
            labels.append(bean.name);
            labelValues.append(bean.value);
            if (i != length - 1) {
                labels.append(",");
                labelValues.append(",");
            }
        }
        labelStr = labels.toString();
        return labelValues.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity decides whether to leave. With isSetMust it only
        // shows a toast and stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isSetMust) {
                Utils.showToast(FocusTopicActivity.this, "请选择您感兴趣的话题标签");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(View v) {
        // The title-bar back action follows the same rule as the back key.
        if (isSetMust) {
            Utils.showToast(FocusTopicActivity.this, "请选择您感兴趣的话题标签");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // A click on this view saves the current selection.
            case R.id.flayout_view_title:
                saveLabels();
                break;
        }
    }
}
