package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MsgUnreadNumResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心（旧版）：小五广播、评论和赞、服务咨询、服务进度四个标签，标签上显示未读数；
 * 各标签的列表加载后通过 instance 刷新未读数
 */
public class MsgActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    public static MsgActivity instance = null;
    private Fragment[] fragments = new Fragment[4];
    private TextView[] tvCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        setTitles("消息");
        tvCounts = new TextView[]{findViewById(R.id.tv_msg_broadcast_num), findViewById(R.id.tv_msg_comment_num),
                findViewById(R.id.tv_msg_ask_num), findViewById(R.id.tv_msg_progress_num)};
        ((RadioGroup) findViewById(R.id.rg_msg)).setOnCheckedChangeListener(this);
        showTab(0);
        getUnreadNum();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_msg_broadcast)
            showTab(0);
        else if (checkedId == R.id.rb_msg_comment)
            showTab(1);
        else if (checkedId == R.id.rb_msg_ask)
            showTab(2);
        else if (checkedId == R.id.rb_msg_progress)
            showTab(3);
    }

    /**
     * 每个标签的 Fragment 只建一次，切换时隐藏其余的
     */
    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new BroadcastFragment() : index == 1 ? new MsgCommentRightFragment()
                    : index == 2 ? new ServiceAskFragment() : new ServiceProgressFragment();
            ft.add(R.id.layout_msg, fragments[index]);
        }
        for (Fragment f : fragments)
            if (f != null && f != fragments[index])
                ft.hide(f);
        ft.show(fragments[index]);
        ft.commit();
    }

    /**
     * 未读消息数（8060）：广播为系统通知，评论和赞为评论通知，服务咨询、服务进度各自的通知数
     */
    public void getUnreadNum() {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://api.health-app.example/service/xwjk/base/version1.0/app", "8060", params, MsgUnreadNumResponse.class, new JsonHttpRepSuccessListener<MsgUnreadNumResponse>() {
            @Override
            public void onRequestSuccess(MsgUnreadNumResponse response, String infoMessage) {
                int[] counts = {response.system_um_total, response.pc_um_total, response.serve_um_total, response.serveprogress_um_total};
                for (int i = 0; i < counts.length; i++) {
                    tvCounts[i].setVisibility(counts[i] > 0 ? View.VISIBLE : View.GONE);
                    tvCounts[i].setText(String.valueOf(counts[i]));
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
