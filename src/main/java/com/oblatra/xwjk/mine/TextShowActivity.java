/*
 * Displays the string passed in the "text" intent extra in a TextView under a fixed title; if the
 * extra is missing, text becomes null.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;

public class TextShowActivity extends BaseActivity {

    TextView tv_show;

    String text = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_show);
        setTitles("文本预览");
        tv_show = findViewById(R.id.tv_show);

        text = getIntent().getStringExtra("text");

        tv_show.setText(text);
    }
}
