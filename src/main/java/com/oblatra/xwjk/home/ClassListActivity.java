/*
 * Shows a course catalogue as a ViewPager of KCFragment pages, one per category, kept in step with
 * a RadioGroup of tab buttons, plus a keyword search. initView builds the fixed first tab and page
 * with an empty type. getTypeData then fetches the categories and appends one radio button and one
 * fragment per category before creating the pager adapter. Checking a tab moves the pager, and
 * swiping a page restyles the tabs through showSelectStyle, so rbList and listFragment must stay
 * aligned by index. The search keyword is kept in the static keyStr, which onDestroy clears.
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

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.AdapterTabFragmentPager;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.TypeDataResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程
 */
public class ClassListActivity extends BaseInitActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    public static String keyStr; //搜索的关键字
    public ViewPager viewPager;
    /**
     * Index i holds the page for tab i. Index 0 is the all-categories page built in initView.
     */
    public List<Fragment> listFragment;
    private AdapterTabFragmentPager adapterTabFragmentPager;
    private RadioGroup rgKp;
    /**
     * Parallel to listFragment: entry 0 is rb_all, and entry i+1 is the button for category i.
     */
    private List<RadioButton> rbList;
    private EditText etInput;
    /**
     * Set to true by the first search and never reset in this class, so from then on
     * onPageSelected reloads every page that is shown.
     */
    private boolean isSearchAgain = false; //是否内搜索字拥有刷新功能

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("课程");
        etInput = findViewById(R.id.et_input);
        rgKp = findViewById(R.id.rg_class);
        rgKp.setOnCheckedChangeListener(this);
        rbList = new ArrayList<>();
        rbList.add((RadioButton) findViewById(R.id.rb_all));
        viewPager = findViewById(R.id.vp_class);
        viewPager.addOnPageChangeListener(this);
        listFragment = new ArrayList<>();
        KCFragment kcFragment = new KCFragment();
        Bundle bundle1 = new Bundle();
        // An empty type marks the page that is not limited to one category.
        bundle1.putString("type", "");
        kcFragment.setArguments(bundle1);
        listFragment.add(kcFragment);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        // The pager gets its adapter only once categories arrive. If this request fails, the pager
        // stays without pages.
        getTypeData();
    }

    private void getTypeData() {
        AsynHttpRequest.httpGet(false, this, "https://api.health.example/xwjk-member/api/member/new/classroom/category", new HashMap<String, String>(), TypeDataResponse.class, new JsonHttpRepSuccessListener<TypeDataResponse>() {
            @Override
            public void onRequestSuccess(TypeDataResponse obj, String describe) {
                try {
                    // List.remove(null) drops only the first null entry, if there is one. A null
                    // data field throws here, and the catch below only prints it.
                    obj.data.remove(null);
                    for (int i = 0; i < obj.data.size(); i++) {
                        TypeDataResponse.TypeData typeData = obj.data.get(i);
                        RadioButton radioButton = (RadioButton) LayoutInflater.from(ClassListActivity.this).inflate(R.layout.view_kp_rb, null);
                        radioButton.setText(typeData.categoryName);
                        // The button id doubles as the page index
                        radioButton.setId(i + 1);
                        rbList.add(radioButton);
                        rgKp.addView(radioButton);
                        // Each category's page receives its categoryId as the type argument, in
                        // the same order as its button.
                        KCFragment kcFragment = new KCFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", String.valueOf(typeData.categoryId));
                        kcFragment.setArguments(bundle1);
                        listFragment.add(kcFragment);
                    }
                    // Built after the loop so it sees the complete list; for example, 3 categories
                    // give 4 pages.
                    adapterTabFragmentPager = new AdapterTabFragmentPager(getSupportFragmentManager(), listFragment);
                    viewPager.setAdapter(adapterTabFragmentPager);
                    viewPager.setCurrentItem(0);
                    // Highlights the all-categories tab as the selected one.
                    showSelectStyle(rbList.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(ClassListActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(ClassListActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Checks the given button and sets it to 16sp, and unchecks every other button and sets it to
     * 14sp. A null argument unchecks and shrinks all of them.
     */
    private void showSelectStyle(RadioButton radioButton) {
        for (RadioButton rb : rbList) {
            rb.setChecked(radioButton == rb);
            if (radioButton == rb) {
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    private void refresh() {
        if (!listFragment.isEmpty()) {
            // Only the visible page reloads here. Other pages reload when selected, because
            // isSearchAgain is now true.
            KCFragment fragment = (KCFragment) listFragment.get(viewPager.getCurrentItem());
            fragment.xListView.setSelection(0);
            fragment.page = 1;
            fragment.getKcData();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is either rb_all or a category button id; for example, the second category's
        // button has id 2 and selects page 2.
        RadioButton rb = findViewById(checkedId);
        showSelectStyle(rb);
        if (checkedId == R.id.rb_all) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(checkedId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_submit) {
            isSearchAgain = true;
            BGAKeyboardUtil.hideKeyboard(this);
            // An empty input gives an empty keyword, not null.
            keyStr = etInput.getText().toString().trim();
            refresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // rbList.get(position) relies on rbList and listFragment having the same order and size.
        showSelectStyle(rbList.get(position));
        if (isSearchAgain) {
            KCFragment fragment1 = (KCFragment) listFragment.get(position);
            fragment1.page = 1;
            fragment1.getKcData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // keyStr is static, so it is cleared here so that the keyword does not carry over into the
        // next opening of this screen.
        keyStr = null;
        super.onDestroy();
    }
}
