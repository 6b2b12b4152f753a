/*
 * Lets the user pick a feedback category and opens FeedBackInputAc with that category as the
 * "type" extra. When that screen returns RESULT_OK for request code 0, this screen passes the same
 * result to its own caller and closes, so the feedback flow ends as one.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

/**
 * 反馈类型
 */
public class FeedBackTypeAc extends BaseActivity {

    /**
     * Each entry view's tag is an index into this array, so tags must stay within 0 to 8 and
     * follow this order.
     */
    private final String[] array = {"界面异常", "如何迁移备份数据", "无法打开", "聊天记录", "黑屏、白屏", "页面加载慢", "闪退", "卡顿", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_feedback_type);
        initView();
    }

    private void initView() {
        setTitles("反馈建议");
    }

    public void goInput(View view) {
        // The tag is turned into a String and parsed, so a text or numeric tag both work; a
        // non-numeric tag throws NumberFormatException.
        int tag = Integer.valueOf(String.valueOf(view.getTag()));
        mSwipeBackHelper.forward(new Intent(this, FeedBackInputAc.class).putExtra("type", array[tag]), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
