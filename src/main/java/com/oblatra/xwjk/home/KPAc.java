/*
 * Hosts the health-article search: it fetches the article categories and builds one radio tab and
 * one KPFragment per category, then pages through them in a ViewPager. Each radio button's id is
 * its index, so a checked id doubles as a page index, and tab checks and page swipes keep each
 * other in step through showSelectStyle. The keyword comes from the intent's key extra and the
 * start page from its index extra. Submitting stores the trimmed input in keyStr and reloads the
 * current page's fragment from page 1. After the first submit, every page change reloads the newly
 * selected fragment as well.
 */
package com.oblatra.xwjk.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterTabFragmentPager;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.TypeDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 健康科普 搜索
 */
public class KPAc extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Built only after the categories arrive; until then the pager has no adapter.
     */
    private AdapterTabFragmentPager adapterTabFragmentPager;
    private RadioGroup rgKp;
    public ViewPager viewPager;
    /**
     * listFragment, rbList and the radio group's children share one order: index i is category i,
     * radio id i and page i.
     */
    public List<Fragment> listFragment;
    private EditText etInput;

    public String keyStr;
    /**
     * Start page from the intent, 0 when absent.
     */
    private int index;
    /**
     * Set by the first submit and never cleared; from then on each page change refetches.
     */
    private boolean isSearchAgain = false;
    private List<RadioButton> rbList;
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy, so it is
     * null when none is alive.
     */
    public static KPAc instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kp);

        // initView must run first, since the fetch callback fills rbList, rgKp and listFragment,
        // which are created there.
        initView();
        getTypeData();
    }

    private void initView() {
        setTitles("健康科普");

        keyStr = getIntent().getStringExtra("key");
        index = getIntent().getIntExtra("index", 0);

        etInput = (EditText) findViewById(R.id.et_kp_input);
        etInput.setText(keyStr);

        rgKp = (RadioGroup) findViewById(R.id.rg_kp);
        rgKp.setOnCheckedChangeListener(this);

        rbList = new ArrayList<>();

        viewPager = (ViewPager) findViewById(R.id.vp_kp);
        viewPager.addOnPageChangeListener(this);
        listFragment = new ArrayList<>();

        findViewById(R.id.tv_kp_submit).setOnClickListener(this);
    }

    private void getTypeData() {
        Map<String, String> map = new HashMap<>();
        map.put("operateSource", "H5");
        AsynHttpRequest.httpGet(false, this, "https://apis.demo-health.example/app-member/api/member/article/category/list",
                map, TypeDataResponse.class, new JsonHttpRepSuccessListener<TypeDataResponse>() {
                    @Override
                    public void onRequestSuccess(TypeDataResponse obj, String describe) {
                        try {
                            TypeDataResponse.TypeData data;
                            int size = obj.data.size();
                            for (int i = 0; i < size; i++) {
                                data = obj.data.get(i);

                                RadioButton rb = (RadioButton) LayoutInflater.from(KPAc.this).inflate(R.layout.view_kp_rb, null);
                                rb.setText(data.categoryName);
                                // The id is the plain index, so onCheckedChanged can use it as a
                                // page number; the third category gets id 2 and page 2.
                                rb.setId(i);
                                rbList.add(rb);

                                rgKp.addView(rb);


                                //增加Fragment管理
                                KPFragment kpFragment = new KPFragment();
                                Bundle bundle = new Bundle();
                                // The category id reaches the fragment as a string under type.
                                bundle.putString("type", String.valueOf(data.categoryId));
                                kpFragment.setArguments(bundle);

                                listFragment.add(kpFragment);
                            }
                            adapterTabFragmentPager = new AdapterTabFragmentPager(getSupportFragmentManager(), listFragment);
                            viewPager.setAdapter(adapterTabFragmentPager);
                            // With no key and no start index, the first tab is selected and styled
                            // here. An empty category list makes rbList.get(0) throw, and the
                            // catch below prints it. In the other branch, the tab of the current
                            // page is styled here too, since no page change fires when it is 0.
                            if (Utils.isEmpty(keyStr) && index <= 0) {
                                viewPager.setCurrentItem(0);
                                showSelectStyle(rbList.get(0));
                            } else {
                                viewPager.setCurrentItem(index);
                                // ViewPager clamps the requested page to its range, so reading it
                                // back styles a valid tab; index 5 with three categories lands on
                                // page 2 and tab 2.
                                showSelectStyle(rbList.get(viewPager.getCurrentItem()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // A server-side failure shows its message and builds no tabs.
                        Utils.showToast(KPAc.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        // Network errors only show a toast; nothing retries the category fetch.
                        Utils.showToast(KPAc.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Checks the one button passed in and sets it to 16sp, every other button to 14sp; a button
     * not in rbList leaves all of them unchecked.
     */
    private void showSelectStyle(RadioButton rb) {
        for (RadioButton button : rbList) {
            button.setChecked(rb == button);
            if (rb == button) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    private void refresh(int index) {
        // Reloads whichever page is current: its list scrolls to the top and page 1 is fetched
        // again. The cast holds because getTypeData adds only KPFragment pages.
        KPFragment mFragment = (KPFragment) listFragment.get(viewPager.getCurrentItem());
        mFragment.xListView.setSelection(0);
        mFragment.page = 1;
        mFragment.getKpData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) findViewById(checkedId);
        showSelectStyle(rb);
        // The checked id is the page index assigned in getTypeData; moving the pager then fires
        // onPageSelected, which styles the tab again.
        viewPager.setCurrentItem(checkedId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_kp_submit:
                isSearchAgain = true;
                BGAKeyboardUtil.hideKeyboard(this);
                // keyStr is replaced before the reload starts, and an empty input becomes an empty
                // keyword.
                keyStr = etInput.getText().toString().trim();
                refresh(viewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position matches both the radio id and the rbList index.
        RadioButton rb = rbList.get(position);
        showSelectStyle(rb);
        // Before any submit, swiping only restyles the tabs and each fragment keeps what it
        // already loaded.
        if (isSearchAgain) {
            KPFragment mFragment = (KPFragment) listFragment.get(position);
            mFragment.page = 1;
            mFragment.getKpData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it does not outlive this activity.
        instance = null;
    }
}
