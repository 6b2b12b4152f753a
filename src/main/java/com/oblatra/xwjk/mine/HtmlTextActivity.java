/*
 * Renders rich text passed in the "html" intent extra inside an AreTextView under a fixed title.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chinalwb.are.render.AreTextView;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

public class HtmlTextActivity extends BaseActivity {
    AreTextView areTextView;
    String html = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_text);
        setTitles("富文本");
        initView();
    }

    private void initView() {
        areTextView = findViewById(R.id.areTextView);
        html = getIntent().getStringExtra("html");
        Log.e("=====", "=======++++" + html);
        // A missing or empty extra leaves the view blank, since TextUtils.isEmpty treats null and
        // the empty string alike.
        if (!TextUtils.isEmpty(html)) {
            areTextView.fromHtml(html);
        }
    }
}
