/*
 * Hosts a single FilesFragment in the layout_files_manage container under a title bar. getLayoutId
 * and initView(Bundle) override BaseInitActivity hooks. initView sets the title and then runs one
 * fragment transaction that reuses or adds the fragment and shows it.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.section.base.BaseInitActivity;

/**
 * 档案管理
 */
public class FilesManageAc extends BaseInitActivity {

    private FilesFragment filesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_files_manage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initView();
    }

    private void initView() {
        setTitlesNoBar("档案管理");
        initFilesFragment();
    }

    private void initFilesFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment restored into the container is reused; otherwise one is created and added.
        if (filesFragment == null && fragmentManager.findFragmentById(R.id.layout_files_manage) instanceof FilesFragment) {
            filesFragment = (FilesFragment) fragmentManager.findFragmentById(R.id.layout_files_manage);
        }
        if (filesFragment == null) {
            filesFragment = new FilesFragment();
            transaction.add(R.id.layout_files_manage, filesFragment);
        }
        // hideFragment hides the fragment, and show then reveals it in the same transaction, so it
        // ends up visible. Both calls must stay in this order before commit.
        hideFragment(transaction);
        transaction.show(filesFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (filesFragment != null) {
            transaction.hide(filesFragment);
        }
    }

}
