/*
 * Hosts a two-page tab screen: a ViewPager of two child fragments kept in step with a two-button
 * RadioGroup, plus a search link and a post button. onCreateView inflates the layout once and
 * caches it in view, so initView and its listeners run only the first time. Checking a radio
 * button moves the pager, and selecting a page restyles the buttons and asks that page's fragment
 * to load its data. rbList and listFragment share one index order, page 0 then page 1, which both
 * directions of this sync depend on.
 */
package com.oblatra.xwjk.find;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterTabFragmentPager;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment {

    public ViewPager viewPager;
    public List<Fragment> listFragment;
    private AdapterTabFragmentPager adapterTabFragmentPager;
    private RadioGroup radioGroup;
    private ImageView iv_find_edit;

    /**
     * Cached root view, kept across onCreateView calls so the layout and its listeners are built
     * only once per fragment instance.
     */
    public View view;

    private List<RadioButton> rbList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls return the cached view
        // unchanged.
        if (null == view) {
            this.view = inflater.inflate(R.layout.fragment_find, null);

            initView(view);
        }
        return view;
    }


    private void initView(View view) {
        setBackHidden(view);

        setTitles(view, "发现");

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_find);

        // Order matters: indexes 0 and 1 here must match pager pages 0 and 1, because
        // onPageSelected looks the button up by page position.
        rbList = new ArrayList<>();

        rbList.add((RadioButton) view.findViewById(R.id.rb_jingxuan));
        rbList.add((RadioButton) view.findViewById(R.id.rb_yingyangshuo));

        viewPager = (ViewPager) view.findViewById(R.id.vp_find);
        iv_find_edit = (ImageView) view.findViewById(R.id.iv_find_edit);

        view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindSearchActivity.actionStart(getActivity());
            }
        });

        iv_find_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPostActivity.actionStart(activity);
            }
        });

        //填充ViewPager的数据适配器
        listFragment = new ArrayList();
        FindJxFragment mFindJxFragment = new FindJxFragment();
        FindYysFragment mFindYysFragment = new FindYysFragment();
        // After a restore the child fragment manager already holds the pages, so reuse those.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof FindJxFragment) {
                mFindJxFragment = (FindJxFragment) restored;
            } else if (restored instanceof FindYysFragment) {
                mFindYysFragment = (FindYysFragment) restored;
            }
        }
        // Page order is fixed here, with the jx page at 0 and the yys page at 1, matching the
        // casts in onPageSelected.
        listFragment.add(mFindJxFragment);
        listFragment.add(mFindYysFragment);
        // The child fragment manager nests the pages under this fragment, and it is also where the
        // restore loop above finds them.
        adapterTabFragmentPager = new AdapterTabFragmentPager(getChildFragmentManager(), listFragment);
        viewPager.setAdapter(adapterTabFragmentPager);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //选择显示效果
                showSelectStyle((RadioButton) view.findViewById(checkedId));

                //显示指定的页面
                if (checkedId == R.id.rb_jingxuan) {
                    // When the page actually changes, setCurrentItem fires onPageSelected below,
                    // which restyles the buttons again and loads that page's data.
                    viewPager.setCurrentItem(0);
                }else if (checkedId == R.id.rb_yingyangshuo) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {//viewpager切换
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //状态效果
                RadioButton radioButton = rbList.get(position);
                // Keeps the radio buttons in step when the user swipes instead of tapping.
                showSelectStyle(radioButton);
                //加载数据
                if (position == 0) {
                    ((FindJxFragment) listFragment.get(0)).getData();
                } else if (position == 1) {
                    ((FindYysFragment) listFragment.get(1)).getData();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 根据选择的RadioButton显示指定类型的风格
     */
    private void showSelectStyle(RadioButton selectRadioButton) {
        // Walks every button so that only the passed one ends up checked and at 18sp while the
        // rest are unchecked at 15sp. A button that is not in rbList leaves all of them unchecked
        // and small.
        for (RadioButton radioButton :
                rbList) {
            //状态
            radioButton.setChecked(selectRadioButton == radioButton);
            if (selectRadioButton == radioButton) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);//sp为单位
            } else {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);//sp为单位
            }

        }
    }
}
