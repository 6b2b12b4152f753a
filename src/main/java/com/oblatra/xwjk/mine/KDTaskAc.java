/*
 * Shows the task reward screen. It has two tabs, each backed by a fragment in layout_kd_task, plus
 * the member's current total, a sign-in button and a task description dialog. Each fragment is
 * created on first use and then hidden or shown rather than replaced, so both stay in the fragment
 * manager once created. onCreate builds the views before getStatusData runs, because its callback
 * writes into tvKDNum. sign only toasts the server's message, and the shown total is not reloaded
 * afterwards.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.StatusDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShowTaskDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务列表
 */
public class KDTaskAc extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The selected tab is set to 16sp and the other to 14sp in onCheckedChanged.
     */
    private RadioButton rbNew, rbDay;

    private TextView tvKDNum;
    /**
     * Created on the first request for the description and reused afterwards.
     */
    private ShowTaskDialog taskDialog;

    //新手任务
    private TaskNewFragment taskNewFragment;
    //每日任务
    private TaskDayFragment taskDayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kd_task);
        initView();
        getStatusData();
    }

    private void initView() {
        setTitles("任务奖励");
        setRightMenu("任务说明");
        tvKDNum = findViewById(R.id.tv_kd_task_amount);
        findViewById(R.id.btn_kd_task_exchange).setOnClickListener(this);
        findViewById(R.id.btn_kd_task_sign).setOnClickListener(this);
        RadioGroup rg = findViewById(R.id.rg_kd_task);
        rg.setOnCheckedChangeListener(this);
        rbNew = findViewById(R.id.rb_kd_task_new);
        rbDay = findViewById(R.id.rb_kd_task_day);
        // Shows the new-task fragment at start without waiting for a checked-change event.
        initTaskNewFragment();
    }

    /**
     * 新手任务
     */
    private void initTaskNewFragment() {
        // The fragment is added only on its first call, and later calls just switch visibility.
        // The same pattern is used by initTaskDayFragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        if (taskNewFragment == null) {
            taskNewFragment = new TaskNewFragment();
            t.add(R.id.layout_kd_task, taskNewFragment);
        }
        // Hides every existing fragment, including the target, then shows the target, so exactly
        // one fragment ends up visible.
        hideFragment(t);
        t.show(taskNewFragment);
        t.commit();
    }

    /**
     * 每日任务
     */
    private void initTaskDayFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        if (taskDayFragment == null) {
            taskDayFragment = new TaskDayFragment();
            t.add(R.id.layout_kd_task, taskDayFragment);
        }
        hideFragment(t);
        t.show(taskDayFragment);
        t.commit();
    }


    /**
     * The null checks are needed because a tab's fragment does not exist until that tab is first
     * opened.
     */
    private void hideFragment(FragmentTransaction t) {
        if (taskNewFragment != null) {
            t.hide(taskNewFragment);
        }
        if (taskDayFragment != null) {
            t.hide(taskDayFragment);
        }
    }


    private void showTaskDialog() {
        if (taskDialog == null) {
            taskDialog = new ShowTaskDialog(this);
        }
        taskDialog.show();
    }

    private void getStatusData() {
        // Sends no query parameters, and the total is read from the member data response.
        AsynHttpRequest.httpGet(false, this, "https://apis.app.example/xwjk-member/api/member/my/data", new HashMap<String, String>(), StatusDataResponse.class,
                new JsonHttpRepSuccessListener<StatusDataResponse>() {
                    @Override
                    public void onRequestSuccess(StatusDataResponse obj, String describe) {
                        try {
                            // String.valueOf turns the total into text before setText, so a
                            // numeric value is shown as text and not taken as a resource id.
                            tvKDNum.setText(String.valueOf(obj.integrationTotal));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(KDTaskAc.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(KDTaskAc.this, "网络开小差啦");
                    }
                });
    }

    //签到
    private void sign() {
        // The body is parsed as a plain Object and ignored, so only the server's describe message
        // reaches the user.
        AsynHttpRequest.httpGet(true, this, "https://apis.app.example/xwjk-member/api/member/get/integral", new HashMap<String, String>(), Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        try {
                            Utils.showToast(KDTaskAc.this, describe);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(KDTaskAc.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(KDTaskAc.this, "网络开小差啦");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title click shows the description that initView advertised with the right menu text.
        switch (v.getId()) {
            case R.id.btn_kd_task_exchange:
                mSwipeBackHelper.forward(KDAc.class);
                break;
            case R.id.btn_kd_task_sign:
                sign();
                break;
            //查看任务说明
            case R.id.flayout_view_title:
                showTaskDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked radio button.
        switch (i) {
            case R.id.rb_kd_task_new:
                rbNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                initTaskNewFragment();
                break;
            case R.id.rb_kd_task_day:
                rbNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                initTaskDayFragment();
                break;
        }
    }
}
