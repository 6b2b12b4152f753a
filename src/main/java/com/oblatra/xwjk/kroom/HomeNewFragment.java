/*
 * Builds a simpler home page: a header with search and messages, five entry buttons that each open
 * another screen, and a goods grid backed by AdapterGoodsNew. The view is inflated once and
 * cached, and every click is routed through onClick by view id.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterGoodsNew;
import com.oblatra.xwjk.mine.MsgActivity;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;

/**
 * 功能:首页(新)
 */
public class HomeNewFragment extends BaseFragment {

    /**
     * Cached root; onCreateView inflates and wires it only while this is null.
     */
    private View view;

    private MyGridView myGridView;
    private AdapterGoodsNew adapterGoodsNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reapplies the light status bar whenever the fragment is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setLightMode(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kroom_new, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {

        setStatusBarHeight(view);

        view.findViewById(R.id.layout_home_search).setOnClickListener(this);
        view.findViewById(R.id.layout_kroom_msg).setOnClickListener(this);

        view.findViewById(R.id.tv_home_article_new).setOnClickListener(this); //文章
        view.findViewById(R.id.tv_home_lesson_new).setOnClickListener(this); //课堂
        view.findViewById(R.id.tv_home_ask_new).setOnClickListener(this); //提问
        view.findViewById(R.id.tv_home_market_new).setOnClickListener(this); //商城
        view.findViewById(R.id.tv_home_appointment_new).setOnClickListener(this); //预约挂号

        // The adapter is created with the host activity and attached once, when the view is first
        // built; what it shows is decided inside the adapter.
        myGridView = (MyGridView) view.findViewById(R.id.mgv_home_goods_new);
        adapterGoodsNew = new AdapterGoodsNew(activity);
        myGridView.setAdapter(adapterGoodsNew);

    }

    /**
     * Each listed id pushes one screen through the activity's swipe-back helper; ids not listed do
     * nothing here beyond super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_home_search: //搜索
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(HomeSearchActivity.class);
                break;
            case R.id.layout_kroom_msg: //消息
                // An empty stored user id means not logged in, so the login screen opens instead
                // of messages.
                boolean isLogin = !Utils.isEmpty(preferences.getUserId());
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(isLogin ? MsgActivity.class : LoginActivity.class);
                break;
            case R.id.tv_home_article_new: //文章
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(ArticleUnitActivity.class);
                break;
            case R.id.tv_home_lesson_new: //课堂
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LessonUnitActivity.class);
                break;
            case R.id.tv_home_ask_new: //提问
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(GoodDocAskActivity.class);
                break;
            // Opens the in-app web page with a fixed title; the address appends the stored ECUid
            // and user id as query parameters, read at click time so they match the current login.
            case R.id.tv_home_market_new: //商城
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", "商城")
                        .putExtra("url", "http://web.example/healthyMall/mall/index.html?user_id=" +
                                preferences.getECUid() + "&zfg_id=" + preferences.getUserId()));
                break;
            case R.id.tv_home_appointment_new: //预约挂号
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(AppointmentUnitActivity.class);
                break;
        }
    }
}
