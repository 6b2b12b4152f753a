/*
 * Shows the notification categories with their unread badges and hosts the chat list fragment
 * below them. onCreate registers the activity with the application, publishes it through the
 * static instance, builds the views and adds ChatFragment; onResume then reloads the unread counts
 * each time the screen comes back. A tap on a category opens its list screen with the type codes
 * that screen expects. onDestroy clears instance only if it still points at this activity, so a
 * newer copy that has already taken its place stays reachable.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.mine.MsgCommentAtAc;
import com.oblatra.xwjk.mine.MsgFunsAc;
import com.oblatra.xwjk.mine.MsgPraiseRecommendAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UnReadNumResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心：上面是各类通知（系统消息、用餐提醒、评论和@、新粉丝、赞和推荐）及未读数，
 * 下面是咨询会话列表（ChatFragment）。推送到达时 MyReceiver 通过 instance 刷新未读数和会话。
 */
public class MsgAc2 extends BaseFragmentActivity {
    /**
     * Static, so code elsewhere can reach the live screen; it is null whenever no MsgAc2 exists,
     * so callers must check it before use.
     */
    public static MsgAc2 instance;
    public ChatFragment chatFragment;
    private TextView tvSystem, tvDrink, tvPL, tvFS, tvZan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_msg2);
        instance = this;
        initView();
    }

    private void initView() {
        setTitles("消息");
        tvSystem = findViewById(R.id.tv_msg_system_num);
        tvDrink = findViewById(R.id.tv_msg_drink_num);
        tvPL = findViewById(R.id.tv_msg_pl_num);
        tvFS = findViewById(R.id.tv_msg_fs_num);
        tvZan = findViewById(R.id.tv_msg_zan_num);
        findViewById(R.id.layout_msg_system).setOnClickListener(this);
        findViewById(R.id.layout_msg_drink).setOnClickListener(this);
        findViewById(R.id.layout_msg_pl).setOnClickListener(this);
        findViewById(R.id.layout_msg_fs).setOnClickListener(this);
        findViewById(R.id.layout_msg_zan).setOnClickListener(this);

        chatFragment = new ChatFragment();
        // commit does not run the transaction at once, so chatFragment is assigned here but its
        // view exists only after the transaction runs.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_msg_chat, chatFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts that changed in a detail screen are shown
        // again when the user comes back.
        getUnReadNoticeNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_msg_system:
                mSwipeBackHelper.forward(new Intent(this, MsgListActivity.class).putExtra("log", "system"));
                break;
            case R.id.layout_msg_drink:
                mSwipeBackHelper.forward(new Intent(this, MsgListActivity.class).putExtra("log", "drink"));
                break;
            case R.id.layout_msg_pl:
                // The comment-and-mention screen receives three type codes at once, "2,6,7", while
                // the fans and praise screens each receive a single code.
                mSwipeBackHelper.forward(new Intent(this, MsgCommentAtAc.class).putExtra("type", "2,6,7"));
                break;
            case R.id.layout_msg_fs:
                mSwipeBackHelper.forward(new Intent(this, MsgFunsAc.class).putExtra("type", "5"));
                break;
            case R.id.layout_msg_zan:
                mSwipeBackHelper.forward(new Intent(this, MsgPraiseRecommendAc.class).putExtra("type", "3"));
                break;
        }
    }

    /**
     * 各类通知的未读数
     */
    public void getUnReadNoticeNum() {
        // Sends no parameters; both failure handlers are empty, so a failed request or a null body
        // leaves the badges as they were.
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/message/notice/unread", new HashMap<String, String>(), UnReadNumResponse.class,
                new JsonHttpRepSuccessListener<UnReadNumResponse>() {
                    @Override
                    public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                        if (obj == null)
                            return;
                        // The system and meal counts come from nested objects that may be absent;
                        // a missing object counts as 0, which hides its badge.
                        showNum(tvSystem, obj.mySystemMsg == null ? 0 : obj.mySystemMsg.total);
                        showNum(tvDrink, obj.myHaveMeals == null ? 0 : obj.myHaveMeals.myHaveMealsCount);
                        // The comment badge adds up three counters; for example, 2 comments, 1
                        // article mention and 0 post mentions show 3.
                        showNum(tvPL, obj.postComment + obj.articleAt + obj.postAt);
                        showNum(tvFS, obj.postFollow);
                        showNum(tvZan, obj.postPraise);
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {

                    }
                });
    }

    /**
     * 大于 0 时显示数字，否则隐藏
     */
    private void showNum(TextView tv, int num) {
        // Zero and negative counts both hide the badge; for example, 5 shows "5", while 0 or -1
        // gives GONE.
        if (num > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(num));
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
