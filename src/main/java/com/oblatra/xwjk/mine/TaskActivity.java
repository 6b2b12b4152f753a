/*
 * Task-center screen that reloads its content from the server each time it resumes. It rebuilds a
 * daily-task list and a VIP-task list for two list views. It mixes rows built here with task
 * objects taken from the response, and sets a title and a drawable id on each. The response's
 * serve_status decides which VIP tasks are shown. A LoadDataLayout shows the loading, success,
 * error and no-network states, and its reload button runs the same fetch again. The most recent
 * instance and the last response's service fields are held in public fields.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterDailyTask;
import com.oblatra.xwjk.adapter.AdapterVipTask;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MyTaskResponse;
import com.oblatra.xwjk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskActivity extends BaseActivity {

    /**
     * 任务中心列表
     */

    private MyListView xListView, xListView_vip;
    /**
     * Backing list for adapterTask. It is cleared and refilled in place on each successful fetch,
     * so the adapter keeps the same reference.
     */
    private List<MyTaskResponse.DAILYTASK.SLEEP> list;
    /**
     * Backing list for adapterVipTask, refilled in place the same way. It stays empty when
     * serve_status matches none of the handled values.
     */
    private List<MyTaskResponse.VIPTASK.SERVE413> list_vip;
    private AdapterDailyTask adapterTask;
    private AdapterVipTask adapterVipTask;
    private LoadDataLayout loadDataLayout;
    /**
     * While true, each fetch first switches the layout to its loading state. Nothing shown here
     * sets it to false.
     */
    private boolean showLoadDataLayout = true;
    private TextView tvVIplog;
    private View vTaskVip;
    /**
     * Copied from the latest successful response. They stay at 0 until the first response arrives.
     */
    public int serve_status, serve_id, rid;
    /**
     * Null until the first successful response sets it.
     */
    public String isshop;
    /**
     * Points at the live activity from onCreate until it is destroyed.
     */
    public static TaskActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static reference is available as soon as the screen is
        // being built.
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_task);
        // Must run before onResume, because the fetch uses the lists, adapters and loadDataLayout
        // that initView creates.
        initView();
    }

    /**
     * onResume更新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume after onCreate, so this is the only place the first load
        // starts.
        getMyTaskList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the field if it still points here. An older instance destroyed after a newer
        // one was created then cannot null the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 初始化控件
     */

    private void initView() {
        setTitles("任务中心");
        xListView = (MyListView) findViewById(R.id.xlv_task_list);
        xListView_vip = (MyListView) findViewById(R.id.xlv_vip_task_list);
        // Both lists are created before the adapters, which are given these same references.
        list = new ArrayList<MyTaskResponse.DAILYTASK.SLEEP>();
        list_vip = new ArrayList<MyTaskResponse.VIPTASK.SERVE413>();
        adapterTask = new AdapterDailyTask(this, list);
        adapterVipTask = new AdapterVipTask(this, list_vip);
        xListView.setAdapter(adapterTask);
        xListView_vip.setAdapter(adapterVipTask);
        tvVIplog = (TextView) findViewById(R.id.tv_task_vip_logo);
        vTaskVip = findViewById(R.id.v_task_vip);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Starts in the success state so the layout shows its content. The first fetch from
        // onResume then switches it to loading.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Retry after an error or no-network state repeats the same request.
                getMyTaskList();
            }
        });
    }

    /**
     * 获取任务中心列表数据
     */

    public void getMyTaskList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Posts to one fixed endpoint with operation code "8034" and an empty parameter map. The
        // response is parsed into MyTaskResponse.
        String url = "https://api.example/base/version1.0/app";
        final HashMap<String, String> map = new HashMap<String, String>();
        AsynHttpRequest.httpPost(false, this, url, "8034", map, MyTaskResponse.class, new JsonHttpRepSuccessListener<MyTaskResponse>() {
            @Override
            public void onRequestSuccess(MyTaskResponse response, String msg) {
                try {
                    // Set before parsing, so an exception below still leaves the layout in the
                    // success state.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    serve_status = response.serve_status;
                    serve_id = response.serve_id;
                    rid = response.rid;
                    isshop = response.isshop;
                    // A serve_vip of "0" hides the VIP header and its divider. Nothing here makes
                    // them visible again, so they stay hidden for the life of this activity.
                    if (response.serve_vip.equals("0")) {
                        tvVIplog.setVisibility(View.GONE);
                        vTaskVip.setVisibility(View.GONE);
                    }
                    // Both lists are cleared before rebuilding, so repeated resumes do not add
                    // duplicate rows.
                    list.clear();
                    list_vip.clear();
                    //邀请好友
                    MyTaskResponse.DAILYTASK.SLEEP yqhy = new MyTaskResponse.DAILYTASK.SLEEP();
                    yqhy.title = "邀请好友";
                    yqhy.pic = R.drawable.yqhy;
                    yqhy.content = "邀请好友可得健康豆";
                    list.add(yqhy);
                    //去商场逛逛
                    MyTaskResponse.DAILYTASK.SLEEP qscgg = new MyTaskResponse.DAILYTASK.SLEEP();
                    qscgg.title = "去商场逛逛";
                    qscgg.pic = R.drawable.qscgg;
                    qscgg.content = "购买商品可得健康豆";
                    list.add(qscgg);
                    //赞赏
                    MyTaskResponse.DAILYTASK.SLEEP zans = new MyTaskResponse.DAILYTASK.SLEEP();
                    zans.title = "赞赏";
                    zans.pic = R.drawable.zans;
                    zans.content = "赞赏可得健康豆";
                    list.add(zans);
                    //填写邀请码
                    response.daily_task.invited_no.title = "填写邀请码";
                    response.daily_task.invited_no.pic = R.drawable.txyqm;
                    list.add(response.daily_task.invited_no);
                    //打卡/发布话题
                    response.daily_task.post_clockIn.title = "打卡、发布话题";
                    response.daily_task.post_clockIn.pic = R.drawable.dk;
                    // The clock-in row also carries the post-topic counters in its finished_total2
                    // and max_total2 fields, so one row can show two progress counts.
                    response.daily_task.post_clockIn.finished_total2 = response.daily_task.post_topic.finished_total;
                    response.daily_task.post_clockIn.max_total2 = response.daily_task.post_topic.max_total;
                    list.add(response.daily_task.post_clockIn);
                    //浏览文章/观看短视频
                    response.daily_task.read_task.title = "浏览文章/观看短视频";
                    response.daily_task.read_task.pic = R.drawable.liulan;
                    list.add(response.daily_task.read_task);
                    //观看直播/回播
                    response.daily_task.live_task.title = "观看直播/回播";
                    response.daily_task.live_task.pic = R.drawable.zb;
                    list.add(response.daily_task.live_task);
                    //分享/转发.
                    response.daily_task.share_task.title = "分享、转发";
                    response.daily_task.share_task.pic = R.drawable.fx;
                    // The share row holds both the share and the forward counts, so the adapter
                    // can show both on one row.
                    response.daily_task.share_task.share_finished = response.daily_task.share_task.finished_total;
                    response.daily_task.share_task.share_max = response.daily_task.share_task.max_total;
                    response.daily_task.share_task.zhuanfa_finished = response.daily_task.forward_task.finished_total;
                    response.daily_task.share_task.zhuanfa_max = response.daily_task.forward_task.max_total;
                    list.add(response.daily_task.share_task);
                    //收藏/点赞/评论
                    response.daily_task.ccp_task.title = "收藏/点赞/评论";
                    response.daily_task.ccp_task.pic = R.drawable.dianzang;
                    // Copies the row's own finished_total into ccp_finished.
                    response.daily_task.ccp_task.ccp_finished = response.daily_task.ccp_task.finished_total;
                    list.add(response.daily_task.ccp_task);
                    //走路赚健康豆
                    response.daily_task.sport_task.title = "走路赚健康豆";
                    response.daily_task.sport_task.pic = R.drawable.zlzjkd;
                    list.add(response.daily_task.sport_task);
                    //每日签到
                    response.daily_task.signin_task.title = "每日签到";
                    response.daily_task.signin_task.pic = R.drawable.mrqd;
                    list.add(response.daily_task.signin_task);
                    // The daily list is refreshed before the VIP list is built, so it updates even
                    // if a VIP task object is missing and throws.
                    adapterTask.notifyDataSetChanged();
                    // serve_status 2 shows rating plus weekly and monthly sections. 0 shows four
                    // first-time tasks. 1 or 3 shows daily and weekly sections. Any other value
                    // leaves the VIP list empty.
                    if (response.serve_status == 2) {
                        //对营养师服务评分
                        response.vip_task.serve_task_413.title = "对营养师服务评分";
                        response.vip_task.serve_task_413.pic = R.drawable.yysof;
                        // For example, gold 5 gives the text "健康豆+5".
                        response.vip_task.serve_task_413.content = "健康豆+" + response.vip_task.serve_task_413.gold;
                        list_vip.add(response.vip_task.serve_task_413);
                        //  每周任务
                        MyTaskResponse.VIPTASK.SERVE413 vip_widen_task = new MyTaskResponse.VIPTASK.SERVE413();
                        vip_widen_task.title = "  每周任务";
                        list_vip.add(vip_widen_task);
                        //体脂测量
                        response.vip_task.serve_task_414.title = "体脂测量";
                        response.vip_task.serve_task_414.pic = R.drawable.cksp;
                        // For example, gold 10, finished_total 1 and max_total 3 give "健康豆+10
                        // 完成（1/3）".
                        response.vip_task.serve_task_414.content = "健康豆+" + response.vip_task.serve_task_414.gold + "    完成（" + response.vip_task.serve_task_414.finished_total + "/" + response.vip_task.serve_task_414.max_total + "）";
                        list_vip.add(response.vip_task.serve_task_414);
                        //每月任务
                        MyTaskResponse.VIPTASK.SERVE413 serve_task_415 = new MyTaskResponse.VIPTASK.SERVE413();
                        serve_task_415.title = "  每月任务";
                        list_vip.add(serve_task_415);
                        //填写腰臀围/血糖血压
                        response.vip_task.serve_task_418.title = "填写腰臀围/血糖血压";
                        response.vip_task.serve_task_418.pic = R.drawable.txytw;
                        response.vip_task.serve_task_418.content = "健康豆+" + response.vip_task.serve_task_418.gold;
                        list_vip.add(response.vip_task.serve_task_418);
                        //上传体检报告
                        response.vip_task.serve_task_417.title = "上传体检报告";
                        response.vip_task.serve_task_417.pic = R.drawable.sc;
                        response.vip_task.serve_task_417.content = "结束后一个月内首次上传报告";
                        list_vip.add(response.vip_task.serve_task_417);
                    } else if (response.serve_status == 0) {
                        //首次提交健康档案
                        response.vip_task.serve_task_404.title = "首次提交健康档案";
                        response.vip_task.serve_task_404.pic = R.drawable.tj;
                        response.vip_task.serve_task_404.content = "健康豆+" + response.vip_task.serve_task_404.gold;
                        list_vip.add(response.vip_task.serve_task_404);
                        //首次上传检查报告
                        response.vip_task.serve_task_405.title = "首次上传检查报告";
                        response.vip_task.serve_task_405.pic = R.drawable.sc;
                        response.vip_task.serve_task_405.content = "健康豆+" + response.vip_task.serve_task_405.gold;
                        list_vip.add(response.vip_task.serve_task_405);
                        //首次提交方案执行时间
                        response.vip_task.serve_task_402.title = "首次提交方案执行时间";
                        response.vip_task.serve_task_402.pic = R.drawable.tj;
                        response.vip_task.serve_task_402.content = "健康豆+" + response.vip_task.serve_task_402.gold;
                        list_vip.add(response.vip_task.serve_task_402);
                        //提交执行前资料
                        response.vip_task.serve_task_403.title = "提交执行前资料";
                        response.vip_task.serve_task_403.pic = R.drawable.tj;
                        response.vip_task.serve_task_403.content = "健康豆+" + response.vip_task.serve_task_403.gold;
                        list_vip.add(response.vip_task.serve_task_403);
                    } else if (response.serve_status == 1 || response.serve_status == 3) {
                        //  每日任务
                        MyTaskResponse.VIPTASK.SERVE413 serve_task_404 = new MyTaskResponse.VIPTASK.SERVE413();
                        serve_task_404.title = "  每日任务";
                        list_vip.add(serve_task_404);
                        //体脂测量
                        response.vip_task.serve_task_406.title = "体脂测量";
                        response.vip_task.serve_task_406.pic = R.drawable.tzcl;
                        response.vip_task.serve_task_406.content = "健康豆+" + response.vip_task.serve_task_406.gold + "    完成（" + response.vip_task.serve_task_406.finished_total + "/" + response.vip_task.serve_task_406.max_total + "）";
                        list_vip.add(response.vip_task.serve_task_406);
                        //上传餐图
                        response.vip_task.serve_task_407.title = "上传餐图";
                        response.vip_task.serve_task_407.pic = R.drawable.sc;
                        response.vip_task.serve_task_407.content = "健康豆+" + response.vip_task.serve_task_407.gold + "    完成（" + response.vip_task.serve_task_407.finished_total + "/" + response.vip_task.serve_task_407.max_total + "）";
                        list_vip.add(response.vip_task.serve_task_407);
                        //查看食谱
                        response.vip_task.serve_task_408.title = "查看食谱";
                        response.vip_task.serve_task_408.pic = R.drawable.cksp;
                        response.vip_task.serve_task_408.content = "健康豆+" + response.vip_task.serve_task_408.gold + "    完成（" + response.vip_task.serve_task_408.finished_total + "/" + response.vip_task.serve_task_408.max_total + "）";
                        list_vip.add(response.vip_task.serve_task_408);
                        //每周任务
                        MyTaskResponse.VIPTASK.SERVE413 serve_task_410 = new MyTaskResponse.VIPTASK.SERVE413();
                        serve_task_410.title = "  每周任务";
                        list_vip.add(serve_task_410);
                        //填写腰臀围/血糖血压
                        response.vip_task.serve_task_409.title = "填写腰臀围/血糖血压";
                        response.vip_task.serve_task_409.pic = R.drawable.txytw;
                        response.vip_task.serve_task_409.content = "健康豆+" + response.vip_task.serve_task_409.gold;
                        list_vip.add(response.vip_task.serve_task_409);
                    }
                    // Refreshes the VIP list after whichever branch ran, including when no branch
                    // matched.
                    adapterVipTask.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any exception, such as a null task object or a null serve_vip, ends up here.
                    // Both adapters are then refreshed with whatever rows had been added so far.
                    e.printStackTrace();
                    adapterTask.notifyDataSetChanged();
                    adapterVipTask.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFail(String json, String errorMsg) {
                // A failure reported by the server shows the error state with the server's message
                // as its text.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(errorMsg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorNo, byte[] rawData, Map<String, String> headers) {
                // Every transport error shows the no-network state, whatever isNoNet or errorNo
                // hold.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }
}
