/*
 * Shows the intro texts as centered TextViews in a ViewPager and makes the start button visible
 * only on the last page. Tapping the button saves the guide-seen flag in preferences and moves to
 * MainActivity, finishing this screen. The screen registers with DemoApplication so exit can close
 * it.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;

/**
 * 引导页：首次启动时翻看几页介绍，最后一页“立即体验”记下看过引导并进入首页
 */
public class ApagerActivity extends BaseActivity {
    /**
     * Each string becomes one page, and the line break splits heading from subtitle. Adding an
     * entry adds a page and moves the button to the new last page.
     */
    private final String[] pages = {"知识课堂\n名医好课，随时学习", "小五圈\n和大家一起分享健康生活", "预约挂号\n在线预约专家"};
    private View btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_apager);
        btnStart = findViewById(R.id.btn_apager_start);
        // The activity is the listener through BaseActivity, and onClick below tells the button
        // apart by id.
        btnStart.setOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.vp_apager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The key returned by instantiateItem is the page view itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(ApagerActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows only at position 2. Before any page is
                // selected, its visibility comes from the layout.
                btnStart.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apager_start) {
            preferences.setGuide(true);
            mSwipeBackHelper.forwardAndFinish(MainActivity.class);
        }
    }
}
