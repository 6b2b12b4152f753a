/*
 * Hosts one ArticleFragment in the layout_unit container under a title. It reuses a fragment the
 * FragmentManager already holds there before creating a new one, then shows it in a single
 * committed transaction.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;

public class ArticleUnitActivity extends BaseFragmentActivity {

    private ArticleFragment articleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_unit);
        initView();
    }

    private void initView() {
        setTitles("\u79d1\u666e\u56fe\u6587");
        initArticleFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initArticleFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment already attached to layout_unit, as after activity recreation, is reused so
        // that a second copy is not added.
        if (articleFragment == null) {
            articleFragment = (ArticleFragment) getSupportFragmentManager().findFragmentById(R.id.layout_unit);
        }
        if (articleFragment == null) {
            articleFragment = new ArticleFragment();
            transaction.add(R.id.layout_unit, articleFragment);
        }
        // Hiding and then showing the same fragment in one transaction leaves articleFragment
        // visible.
        hideFragment(transaction);
        transaction.show(articleFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }
    }

}
