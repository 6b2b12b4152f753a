/*
 * Shows the followed list in a pull-to-refresh XListView backed by AdapterCare, with load-more
 * turned off. Half a second after setup it triggers a refresh, and half a second after that it
 * passes the list to Utils.onLoad with false and 0.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterCare;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

/**
 * Description : 我的关注
 */
public class CareAc extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView xListView;
	private AdapterCare adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.ac_care);
		initView();
	}

	private void initView() {
		setTitles("我的关注");
		xListView = findViewById(R.id.xlv_care_list);
		adapter = new AdapterCare(this);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);// 不设置加载更多，到底了就到底了
		xListView.setOnItemClickListener(this);
		// The delays are nested, so the refresh comes 500 ms after setup and the Utils.onLoad call
		// comes 1000 ms after setup.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                xListView.autoRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
						Utils.onLoad(false,0,xListView);
                    }
                },500);
            }
        },500);
	}

	@Override
	public void onRefresh() {
		Utils.showToast(this, "aaaaaaaaaaaaaaaaa");
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
