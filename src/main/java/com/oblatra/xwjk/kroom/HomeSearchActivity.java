/*
 * Runs the search screen: a text field, a radio group of five result tabs, and a container that
 * shows either the start fragment or one of the result fragments. Pressing the keyboard's search
 * key stores the trimmed text in the start fragment, saves it to history and moves to the video
 * tab. The start fragment must exist before any result fragment, because each result fragment is
 * first built from its keyStr and hotList; later visits refresh a result fragment from the current
 * text instead. Every switch runs in one transaction that hides each created fragment and shows
 * the chosen one.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.tools.Utils;

import java.util.ArrayList;

/**
 * 功能:搜索界面
 */
public class HomeSearchActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static HomeSearchActivity instance;

    /**
     * Video tab button; the search action checks it to bring up the first result view.
     */
    public RadioButton rbVideo;
    public EditText etInput;

    /**
     * Created in initView; holds the query (keyStr) and hot keywords (hotList) that result
     * fragments receive when first created.
     */
    private SearchStartFragment searchStartFragment;
    /**
     * Result fragments are created on first selection and reused afterwards; null means that tab
     * has not been shown yet.
     */
    private SearchShortVideoFragment searchShortVideoFragment;
    private SearchLessonFragment searchLessonFragment;
    private SearchArticleFragment searchArticleFragment;
    private SearchLiveFragment searchLiveFragment;
    private SearchAskFragment searchAskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_home_search);
        initView();
    }

    private void initView() {
        setStatusBarHeight();

        rbVideo = (RadioButton) findViewById(R.id.rb_home_search_video);
        etInput = (EditText) findViewById(R.id.et_home_search_input);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed; other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.dismissInputPad(HomeSearchActivity.this, etInput);//收起软键盘
                    if (searchStartFragment != null) {
                        // The query is trimmed and stored before saveSearchHistory runs, so the
                        // history gets the new text.
                        searchStartFragment.keyStr = etInput.getText().toString().trim();
                        searchStartFragment.saveSearchHistory();
                        // Checking an unchecked button fires onCheckedChanged, which shows the
                        // video results; when it is already checked the group reports no change,
                        // so the video fragment is refreshed directly.
                        if (!rbVideo.isChecked()) {
                            rbVideo.setChecked(true);
                        } else {
                            initSearchShortVideoFragment();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_home_search);
        radioGroup.setOnCheckedChangeListener(this);

        // Shows the start fragment first; every result fragment later reads its keyStr and
        // hotList.
        initSearchStartFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cleared only when it still points here, so destroying an older instance does not wipe
        // the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initSearchStartFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (searchStartFragment == null) {
            // Before a new start fragment is added, any fragment already in the container, such as
            // one the fragment manager restored after recreation while the fields were lost, is
            // removed in the same transaction so fragments do not stack.
            for (Fragment f : fm.getFragments()) {
                if (f.getId() == R.id.layout_home_search) {
                    transaction.remove(f);
                }
            }
            searchStartFragment = new SearchStartFragment();
            transaction.add(R.id.layout_home_search, searchStartFragment);
        }
        hideFragment(transaction);
        transaction.show(searchStartFragment);
        transaction.commit();
    }

    private void initSearchShortVideoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On the first visit the fragment gets the start fragment's stored query and hot keywords
        // as arguments; hotList must be an ArrayList at runtime for this cast to succeed.
        if (searchShortVideoFragment == null) {
            searchShortVideoFragment = new SearchShortVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", searchStartFragment.keyStr);
            bundle.putStringArrayList("list", (ArrayList<String>) searchStartFragment.hotList);
            searchShortVideoFragment.setArguments(bundle);
            transaction.add(R.id.layout_home_search, searchShortVideoFragment);
        } else {
            searchShortVideoFragment.refreshData(etInput.getText().toString().trim()); //重新进行数据刷新，防止数据内容变化
        }
        hideFragment(transaction);
        transaction.show(searchShortVideoFragment);
        transaction.commit();
    }

    /**
     * Same pattern as the video tab: creation takes keyStr and hotList, while later visits refresh
     * from the live input text, which can differ from keyStr if the user edited it without
     * pressing search.
     */
    private void initSearchLessonFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (searchLessonFragment == null) {
            searchLessonFragment = new SearchLessonFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", searchStartFragment.keyStr);
            bundle.putStringArrayList("list", (ArrayList<String>) searchStartFragment.hotList);
            searchLessonFragment.setArguments(bundle);
            transaction.add(R.id.layout_home_search, searchLessonFragment);
        } else {
            searchLessonFragment.refreshData(etInput.getText().toString().trim());
        }
        hideFragment(transaction);
        transaction.show(searchLessonFragment);
        transaction.commit();
    }

    private void initSearchArticleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (searchArticleFragment == null) {
            searchArticleFragment = new SearchArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", searchStartFragment.keyStr);
            bundle.putStringArrayList("list", (ArrayList<String>) searchStartFragment.hotList);
            searchArticleFragment.setArguments(bundle);
            transaction.add(R.id.layout_home_search, searchArticleFragment);
        } else {
            searchArticleFragment.refreshData(etInput.getText().toString().trim());
        }
        hideFragment(transaction);
        transaction.show(searchArticleFragment);
        transaction.commit();
    }

    private void initSearchLiveFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (searchLiveFragment == null) {
            searchLiveFragment = new SearchLiveFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", searchStartFragment.keyStr);
            bundle.putStringArrayList("list", (ArrayList<String>) searchStartFragment.hotList);
            searchLiveFragment.setArguments(bundle);
            transaction.add(R.id.layout_home_search, searchLiveFragment);
        } else {
            searchLiveFragment.refreshData(etInput.getText().toString().trim());
        }
        hideFragment(transaction);
        transaction.show(searchLiveFragment);
        transaction.commit();
    }

    /**
     * Unlike the other result tabs, the ask fragment receives only the query, with no hot keyword
     * list.
     */
    private void initSearchAskFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (searchAskFragment == null) {
            searchAskFragment = new SearchAskFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", searchStartFragment.keyStr);
            searchAskFragment.setArguments(bundle);
            transaction.add(R.id.layout_home_search, searchAskFragment);
        } else {
            searchAskFragment.refreshData(etInput.getText().toString().trim());
        }
        hideFragment(transaction);
        transaction.show(searchAskFragment);
        transaction.commit();
    }

    /**
     * Hides each of the six fragments created so far; callers then show their target in the same
     * transaction, so only the target stays visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (searchStartFragment != null) {
            transaction.hide(searchStartFragment);
        }
        if (searchLiveFragment != null) {
            transaction.hide(searchLiveFragment);
        }
        if (searchShortVideoFragment != null) {
            transaction.hide(searchShortVideoFragment);
        }
        if (searchLessonFragment != null) {
            transaction.hide(searchLessonFragment);
        }
        if (searchArticleFragment != null) {
            transaction.hide(searchArticleFragment);
        }
        if (searchAskFragment != null) {
            transaction.hide(searchAskFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // The keyboard is hidden on every tab change, before the result fragment is shown.
        Utils.dismissInputPad(this, etInput);

        switch (checkedId) {
            case R.id.rb_home_search_video:
                initSearchShortVideoFragment();
                break;
            case R.id.rb_home_search_lesson:
                initSearchLessonFragment();
                break;
            case R.id.rb_home_search_article:
                initSearchArticleFragment();
                break;
            case R.id.rb_home_search_live:
                initSearchLiveFragment();
                break;
            case R.id.rb_home_search_ask:
                initSearchAskFragment();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
