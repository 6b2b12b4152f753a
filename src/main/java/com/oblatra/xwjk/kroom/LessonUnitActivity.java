/*
 * Hosts a single LessonFragment in the layout_unit container under the title "课程".
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;

/**
 * 课程中心
 *
 */
public class LessonUnitActivity extends BaseFragmentActivity {

    private LessonFragment lessonFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_unit);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        setTitles("课程");
        initLessonFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initLessonFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the fragment manager may already hold a LessonFragment in the
        // container; reusing it avoids adding a second one on top.
        if (lessonFragment == null && fm.findFragmentById(R.id.layout_unit) instanceof LessonFragment) {
            lessonFragment = (LessonFragment) fm.findFragmentById(R.id.layout_unit);
        }
        if (lessonFragment == null) {
            lessonFragment = new LessonFragment();
            transaction.add(R.id.layout_unit, lessonFragment);
        }
        // Hide and show run in one transaction, so the committed result leaves the fragment
        // visible whether it was just added or reused.
        hideFragment(transaction);
        transaction.show(lessonFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (lessonFragment != null) {
            transaction.hide(lessonFragment);
        }
    }
}
