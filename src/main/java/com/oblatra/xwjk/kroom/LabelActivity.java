/*
 * Lets the user choose up to three question labels from two server-supplied groups, their own
 * labels and all labels, and hands the choice back to the calling screen. onCreate sets up the
 * views and then fetches the labels. A successful fetch fills mineList and allList, which two
 * LineBreakLayouts display, marking as checked the labels passed in the "labels" extra. Both click
 * listeners write to one shared valueList, which is capped at three and counts each value once.
 * Confirm returns valueList under "selectLabels" with RESULT_OK, while cancel just finishes.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelActivity extends BaseActivity {
    /**
     * The current selection in pick order, shared by both layouts' listeners. The listeners only
     * add to it while it holds fewer than three entries.
     */
    private List<LableListResponse.LabelList> valueList;
    private LineBreakLayout lblMine, lblAll;
    private List<LableListResponse.LabelList> mineList, allList;
    private LoadDataLayout loadDataLayout;
    /**
     * Comes from the "labels" intent extra and is passed to both setLabels calls to mark the
     * initial checks. getStringExtra gives null when the extra is absent.
     */
    private String labelsInit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_label);
        // initView must run first, because getLabelList uses loadDataLayout and the two lists that
        // it creates.
        initView();
        getLabelList();
    }

    private void initView() {
        setTitles("问题标签");
        labelsInit = getIntent().getStringExtra("labels");
        valueList = new ArrayList<>();
        lblMine = findViewById(R.id.lbl_label_mine);
        lblMine.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean isCheck, CompoundButton button) {
                // A newly checked label is added only when its value is not already selected and
                // fewer than three are held. For example, with three selected, a fourth tap
                // unchecks that button and shows the toast instead.
                if (isCheck) {
                    if (isPicked(mineList.get(position))) {
                        return;
                    }
                    if (valueList.size() < 3) {
                        valueList.add(mineList.get(position));
                    } else {
                        // Reverting the check keeps the button's state in line with valueList.
                        button.setChecked(false);
                        Utils.showToast(LabelActivity.this, "最多可选择3个问题标签");
                    }
                } else {
                    // Removal relies on the element's own equality, not on the value comparison
                    // that isPicked uses.
                    valueList.remove(mineList.get(position));
                }
            }
        });
        lblAll =  findViewById(R.id.lbl_label_all);
        lblAll.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
            @Override
            public void onClick(int position, boolean isCheck, CompoundButton button) {
                // Same rule as the first listener, applied to positions in allList.
                if (isCheck) {
                    if (isPicked(allList.get(position))) {
                        return;
                    }
                    if (valueList.size() < 3) {
                        valueList.add(allList.get(position));
                    } else {
                        button.setChecked(false);
                        Utils.showToast(LabelActivity.this, "最多可选择3个问题标签");
                    }

                } else {
                    valueList.remove(allList.get(position));
                }
            }
        });
        // Created once and refilled in place, so the same instances are handed to setLabels on
        // every load.
        mineList = new ArrayList<>();
        allList = new ArrayList<>();
        findViewById(R.id.btn_label_cancel).setOnClickListener(this);
        findViewById(R.id.btn_label_confirm).setOnClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Retrying from the error or no-network view reruns the whole fetch.
                getLabelList();
            }
        });
    }

    /**
     * A label of the user's own is in both lists, and both show it checked when it was picked
     * before: it counts once.
     */
    private boolean isPicked(LableListResponse.LabelList label) {
        for (LableListResponse.LabelList picked : valueList) {
            if (picked.value.equals(label.value)) {
                return true;
            }
        }
        return false;
    }

    public void getLabelList() {
        // The loading state stays until one of the callbacks below sets another status.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        AsynHttpRequest.httpPost(false, LabelActivity.this, "https://api.example/base/version1.0/app", "4006", new HashMap<String, String>(), LableListResponse.class,
                new JsonHttpRepSuccessListener<LableListResponse>() {
                    @Override
                    public void onRequestSuccess(LableListResponse response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing before addAll makes a reload replace the lists rather than
                            // append to them.
                            mineList.clear();
                            mineList.addAll(response.myTag);
                            // The own-labels section is hidden when the server returns none.
                            findViewById(R.id.layout_label_mine).setVisibility(mineList.size() > 0 ? View.VISIBLE : View.GONE);
                            allList.clear();
                            allList.addAll(response.allTag);
                            lblMine.setLabels(mineList, labelsInit);
                            lblAll.setLabels(allList, labelsInit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        // A failure reported by the server shows its message, while a transport
                        // error below always shows the no-network status, whatever isNoNet holds.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] errorResult, Map<String, String> header) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_label_cancel:
                finish();
                break;
            case R.id.btn_label_confirm:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast holds because valueList is an ArrayList, which is Serializable.
                bundle.putSerializable("selectLabels", (Serializable) valueList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
