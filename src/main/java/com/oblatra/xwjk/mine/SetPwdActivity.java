/*
 * Password settings screen: it finds the phone, password and ID card labels and wires their three
 * edit buttons, and each click only shows a toast naming the button tapped. Like other screens, it
 * registers itself with the application instance on creation.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;

/**
 * 密码设置
 */
public class SetPwdActivity extends BaseActivity {
    private TextView tvPhone;
    private TextView tvPwd;
    private TextView tvCard;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_password);
        setTitles("密码设置");
        initView();
    }


    /**
     * onResume and onPause only pass through to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        tvPhone= (TextView) findViewById(R.id.tv_phone);
        tvPwd= (TextView) findViewById(R.id.tv_pwd);
        tvCard= (TextView) findViewById(R.id.tv_card);

        findViewById(R.id.tv_phone_gai).setOnClickListener(this);
        findViewById(R.id.tv_pwd_gai).setOnClickListener(this);
        findViewById(R.id.tv_card_gai).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // The base onClick is not called here; only the three edit buttons are matched, and each
        // just shows a toast.
        switch (v.getId()) {

            case R.id.tv_phone_gai:
                Utils.showToast(this, "你点击了修改账号按钮");
                break;
            case R.id.tv_pwd_gai:
                Utils.showToast(this, "你点击了修改密码按钮");
                break;
            case R.id.tv_card_gai:
                Utils.showToast(this, "你点击了修改身份证按钮");
                break;

        }
    }

}
