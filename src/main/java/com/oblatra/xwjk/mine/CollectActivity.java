/*
 * Shows four collection tabs (course, article, video and dynamic), switched by a radio group and
 * placed in the same layout_collect container. Each fragment is created and added the first time
 * its tab is chosen, then kept in a field, so later switches only hide and show it instead of
 * rebuilding it. Every switch is one transaction: hide all existing fragments, show the chosen
 * one, commit. The course tab is shown at start without waiting for a radio event.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.mine.Fragment.ArticleFragment;
import com.oblatra.xwjk.mine.Fragment.CourseFragment;
import com.oblatra.xwjk.mine.Fragment.DynamicFragment;
import com.oblatra.xwjk.mine.Fragment.VideoFragment;

/**
 * Describe : 我的收藏
 */

public class CollectActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each fragment field stays null until its tab is first opened, and hideFragment skips null
     * fields.
     */
    private CourseFragment courseFragment;//课程
    private ArticleFragment articleFragment;//文章
    private VideoFragment videoFragment;//视频
    private DynamicFragment dynamicFragment;//动态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_collect);

        initView();
    }

    private void initView() {
        setTitles("我的收藏");
        RadioGroup rgCollect = (RadioGroup) findViewById(R.id.rg_collect);
        rgCollect.setOnCheckedChangeListener(this);
        // Shows the course tab directly; the radio group's checked state is not changed here.
        initCourseFragment();
    }

    /**
     * Only calls super, so none of the fragment fields are saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化课程
     */
    private void initCourseFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // On the first visit only, the fragment is created and added. Later visits reuse the same
        // instance and keep its state.
        if (courseFragment == null) {
            courseFragment = new CourseFragment();
            transaction.add(R.id.layout_collect, courseFragment);
        }
        // Hides every existing fragment, the chosen one included, before showing it. Within one
        // transaction the later show wins. Example: switching from course to video hides course
        // and video, then shows video.
        hideFragment(transaction);
        transaction.show(courseFragment);
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }

    /**
     * 初始化文章
     */
    private void initArticleFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (articleFragment == null) {
            articleFragment = new ArticleFragment();
            transaction.add(R.id.layout_collect, articleFragment);
        }
        hideFragment(transaction);
        transaction.show(articleFragment);
        transaction.commit();
    }

    /**
     * 初始化视频
     */
    private void initVideoFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            transaction.add(R.id.layout_collect, videoFragment);
        }
        hideFragment(transaction);
        transaction.show(videoFragment);
        transaction.commit();
    }

    /**
     * 初始化动态
     */
    private void initDynamicFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (dynamicFragment == null) {
            dynamicFragment = new DynamicFragment();
            transaction.add(R.id.layout_collect, dynamicFragment);
        }
        hideFragment(transaction);
        transaction.show(dynamicFragment);
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Only non-null fields are hidden, so fragments not yet created are skipped.
        if (courseFragment != null)
            transaction.hide(courseFragment);
        if (articleFragment != null)
            transaction.hide(articleFragment);
        if (videoFragment != null)
            transaction.hide(videoFragment);
        if (dynamicFragment != null)
            transaction.hide(dynamicFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to one tab; any other id does nothing.
        switch (checkedId) {
            case R.id.rg_collect_course:
                initCourseFragment();
                break;
            case R.id.rg_collect_article:
                initArticleFragment();
                break;
            case R.id.rg_collect_video:
                initVideoFragment();
                break;
            case R.id.rg_collect_dynamic:
                initDynamicFragment();
                break;
        }
    }
}
