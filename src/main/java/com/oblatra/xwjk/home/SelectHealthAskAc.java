/*
 * Screen showing a grid backed by AdapterPurpose under an empty title. The activity registers
 * itself as the grid's item-click listener, but its own onItemClick and onClick add no action
 * beyond what BaseActivity.onClick does.
 */
package com.oblatra.xwjk.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterPurpose;

/**
 * @ClassName :SelectHealthAskAc
 * @Description 选择咨询目的
 */
public class SelectHealthAskAc extends BaseActivity implements AdapterView.OnItemClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_health_ask_select);
        initView();
    }

    private void initView(){
        setTitles("");
        GridView gv = findViewById(R.id.gv_purpose);
        gv.setAdapter(new AdapterPurpose(this));
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
