/*
 * Lets the user pick an exercise status and up to three exercise-type labels, plus free-text
 * labels, then returns them to the calling screen. onCreate wires the views in initView and then
 * fetches basic info; only when that request succeeds is the label dictionary requested and
 * rendered. Choices live in shared fields: sportIdStr and the status text, valueList for checked
 * dictionary labels, and inputList for typed labels. On save, these are checked and turned into
 * two comma-joined strings, one full and one limited to two entries, which go back in a result
 * Intent.
 */
package com.oblatra.xwjk.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.BasicInfoResponse;
import com.oblatra.xwjk.response.DataListResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.SelectPhysicalDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动情况
 */

public class SportActivity extends BaseActivity {

    /**
     * Shows the chosen status name; its text is returned as sportNameStr on save.
     */
    private TextView tv_sport_status;
    /**
     * Status id from the server or the dialog; save is refused while it is empty.
     */
    private String sportIdStr = "";
    private SelectPhysicalDialog selectPhysicalDialog;
    /**
     * Label string passed in by the caller, handed to lblLabels so earlier choices can be shown as
     * checked.
     */
    private String sportLabelsStr;
    private LineBreakLayout lblLabels;
    private LineBreakLayout lblLabelsInput;
    /**
     * Every label from the dictionary request, indexed by the positions that lblLabels reports.
     */
    private List<DataListResponse.DataList> allList;
    /**
     * Labels the user has checked, in the order they were checked, capped at three by the click
     * listener.
     */
    private List<DataListResponse.DataList> valueList;
    private LinearLayout layoutLabelInput;
    private LinearLayout layoutInput;
    private EditText etInput;
    /**
     * Typed labels in the order entered, with no duplicates.
     */
    private List<String> inputList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_basic_sport);
        // initView must run before the request, because the request callbacks write to views and
        // lists that initView creates.
        initView();
        getBasicInfoList();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_view_title);
        titleTv.setText("运动情况");
        setRightMenu("保存");
        sportLabelsStr = getIntent().getStringExtra("sportLabelsStr");
        tv_sport_status = (TextView) findViewById(R.id.tv_sport_status);
        findViewById(R.id.layout_sport_status).setOnClickListener(this);
        findViewById(R.id.tv_sport_input).setOnClickListener(this);
        allList = new ArrayList<>();
        valueList = new ArrayList<>();
        lblLabels = (LineBreakLayout) findViewById(R.id.lbl_sport_label);
        lblLabelsInput = (LineBreakLayout) findViewById(R.id.lbl_sport_label_input);
        lblLabels.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean select, CompoundButton checkTextView) {
                if (select) {
                    // Checking a fourth label is undone at once and shows a toast, so valueList
                    // never holds more than three entries.
                    if (valueList.size() < 3) {
                        valueList.add(allList.get(position));
                    } else {
                        checkTextView.setChecked(false);
                        Utils.showToast(SportActivity.this, "最多可选择3个运动方式");
                    }
                } else {
                    // Removes by element rather than index, relying on allList and valueList
                    // sharing the same objects.
                    valueList.remove(allList.get(position));
                }
            }
        });
        lblLabelsInput.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean select, CompoundButton checkTextView) {
                // Any click on a typed label deletes it, and the remaining labels are drawn again.
                // This listener uses inputList and layoutLabelInput, which are assigned further
                // down; that works because clicks can only come after initView has returned.
                inputList.remove(position);
                lblLabelsInput.setSportInputLabels(inputList);
                if (inputList.size() == 0) {
                    //不存在其他标签，隐藏标签区域
                    layoutLabelInput.setVisibility(View.GONE);
                }
            }
        });

        layoutLabelInput = (LinearLayout) findViewById(R.id.layout_sport_label_input);
        layoutInput = (LinearLayout) findViewById(R.id.layout_sport_input);
        etInput = (EditText) findViewById(R.id.et_sport_input);
        inputList = new ArrayList<>();
        findViewById(R.id.tv_sport_input_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sport_input_confirm).setOnClickListener(this);

        //软键盘打开监听
        KeyboardUtil keyboardUtil = new KeyboardUtil(this);
        // The input bar is shown only while the soft keyboard is open, so closing the keyboard
        // also hides it.
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                layoutInput.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                layoutInput.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 8030 其他基本信息信息字典
     */
    public void getBasicInfoList() {
        // Sends request code 8030 with no parameters. Failures are ignored, so on error the status
        // stays empty and no labels are ever loaded.
        AsynHttpRequest.httpPost(false, SportActivity.this, "https://app.example/api/xwjk/base/version1.0/app", "8030", new HashMap<String, String>(), BasicInfoResponse.class,
                new JsonHttpRepSuccessListener<BasicInfoResponse>() {
                    @Override
                    public void onRequestSuccess(BasicInfoResponse baseResponse, String msg) {
                        try {
                            sportIdStr = baseResponse.sports;
                            tv_sport_status.setText(baseResponse.sports_val);
                            // Labels are requested only after basic info succeeds, so the two
                            // requests always run in this order.
                            getSportLabels();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errCode, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatus, byte[] responseBody, Map<String, String> headers) {
                    }
                });
    }

    /**
     * 获取 运动方式 标签
     */
    public void getSportLabels() {
        Map<String, String> params = new HashMap<>();
        // Asks request code 13 for the dictionary of type 2, which is the list of exercise-type
        // labels.
        params.put("type", "2");
        AsynHttpRequest.httpPost(false, SportActivity.this, "https://app.example/api/xwjk/base/version1.0/app", "13", params, DataListResponse.class,
                new JsonHttpRepSuccessListener<DataListResponse>() {
                    @Override
                    public void onRequestSuccess(DataListResponse baseResponse, String msg) {
                        try {
                            // Clears the list before adding, so a repeated response replaces the
                            // labels instead of adding them twice.
                            allList.clear();
                            allList.addAll(baseResponse.list);
                            lblLabels.setSportLabels(allList, sportLabelsStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errCode, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatus, byte[] responseBody, Map<String, String> headers) {
                    }
                });
    }

    /**
     * 选择 运动情况
     */
    private void showPhysicalDialog() {
        // The dialog is created once and reused, so its listener is attached only one time.
        if (selectPhysicalDialog == null) {
            selectPhysicalDialog = new SelectPhysicalDialog(this);
            selectPhysicalDialog.setOnSelectPhysicalListener(new SelectPhysicalDialog.OnSelectPhysicalListener() {
                @Override
                public void onSelectDone(String physicalName, String physicalId) {
                    // Overwrites the id and name that came from the server with the user's pick.
                    sportIdStr = physicalId;
                    tv_sport_status.setText(physicalName);
                }
            });
        }
        selectPhysicalDialog.show();
    }

    /**
     * 新增运动标签
     */
    private void saveInputSportData() {
        // Trims the text so that blank input is ignored.
        String inputSport = etInput.getText().toString().trim();
        if (!Utils.isEmpty(inputSport)) {
            // A duplicate entry is not added again, but the label area is still drawn and the
            // field still cleared.
            if (!inputList.contains(inputSport)) {
                inputList.add(inputSport);
            }
            //有其他标签，显示标签区域
            if (layoutLabelInput.getVisibility() == View.GONE) {
                layoutLabelInput.setVisibility(View.VISIBLE);
            }
            lblLabelsInput.setSportInputLabels(inputList);
            etInput.setText("");
        }
    }

    /**
     * 获取选中标签
     */
    private String getSelectedLabels() {
        // Joins checked names and then typed labels with commas. For example, [A,B] and [x] give
        // "A,B,x", and [] with [x,y] gives "x,y". The check on sb length stops a leading comma
        // when nothing is checked.
        int labelSize = valueList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labelSize; i++) {
            sb.append(valueList.get(i).name);
            if (i != labelSize - 1) {
                sb.append(",");
            }
        }

        //其他运动
        int inputSize = inputList.size();
        if (inputSize == 0) {
            return sb.toString();
        }
        StringBuilder inputBuilder = new StringBuilder();
        for (int i = 0; i < inputSize; i++) {
            inputBuilder.append(inputList.get(i));
            if (i != inputSize - 1) {
                inputBuilder.append(",");
            }
        }
        if (sb.length() == 0) {
            return inputBuilder.toString();
        }
        return sb.toString() + "," + inputBuilder.toString();
    }

    /**
     * 获取最多展示两个运动方式
     */
    private String getSelectedLabelsShow() {
        // Takes at most two names in total, and checked labels come first. For example, [A,B,C]
        // gives "A,B", [A] with [x,y] gives "A,x", and [] with [x,y,z] gives "x,y".
        int labelSize = valueList.size();
        if (labelSize > 2) {
            labelSize = 2;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labelSize; i++) {
            sb.append(valueList.get(i).name);
            if (i != labelSize - 1) {
                sb.append(",");
            }
        }

        //其他运动
        int inputSize = inputList.size();
        // When two checked labels already fill both places, the typed labels are skipped.
        if (inputSize == 0 || labelSize == 2) {
            return sb.toString();
        }
        StringBuilder inputBuilder = new StringBuilder();
        // Typed labels may fill only the places left, which is 2 minus labelSize.
        inputSize = inputSize <= 2 - labelSize ? inputSize : 2 - labelSize;
        for (int i = 0; i < inputSize; i++) {
            inputBuilder.append(inputList.get(i));
            if (i != inputSize - 1) {
                inputBuilder.append(",");
            }
        }
        if (sb.length() == 0) {
            return inputBuilder.toString();
        }
        return sb.toString() + "," + inputBuilder.toString();
    }

    /**
     * 保存用户选择，并返回上个页面
     */
    private void saveSportValueBack() {
        // The status is checked first, then that at least one label exists from either list.
        // Either failure shows a toast and keeps the screen open.
        if (Utils.isEmpty(sportIdStr)) {
            Utils.showToast(this, "请选择运动情况");
            return;
        }
        if (valueList.size() == 0 && inputList.size() == 0) {
            Utils.showToast(this, "请选择运动方式");
            return;
        }
        //传参返回
        Intent intent = new Intent();
        //运动情况
        intent.putExtra("sportIdStr", sportIdStr);
        // Returns the displayed status name, which comes from the server or the dialog.
        intent.putExtra("sportNameStr", tv_sport_status.getText().toString());
        //运动标签
        intent.putExtra("sportLabelStr", getSelectedLabels());
        //首页只展示两个
        intent.putExtra("sportLabelStrShow", getSelectedLabelsShow());
        // Setting the result before finish() is what delivers these extras to the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Lets the base class handle its own views first. The cases below cover only this screen's
        // ids.
        super.onClick(view);
        switch (view.getId()) {
            // A click on the title-bar view saves the data and closes the screen.
            case R.id.flayout_view_title:
                //保存并返回
                saveSportValueBack();
                break;
            case R.id.layout_sport_status:
                //运动状态
                showPhysicalDialog();
                break;
            case R.id.tv_sport_input:
                //打开输入框
                Utils.showInputPad(SportActivity.this, etInput);
                break;
            case R.id.tv_sport_input_cancel:
                //关闭输入框
                Utils.dismissInputPad(SportActivity.this, etInput);
                break;
            case R.id.tv_sport_input_confirm:
                //保存输入框数据
                saveInputSportData();
                break;
        }
    }

}
