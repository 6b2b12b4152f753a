package com.oblatra.xwjk.activity;

/**
 * 放 Fragment 的页面的基类（BaseFragment 的宿主）
 */
public class BaseFragmentActivity extends BaseActivity {
}
