/*
 * Shows a full-screen dialog with the "上秤测量" title, an animated tip image and an underlined link.
 * The title bar is padded by the status bar height, the back button dismisses the dialog, and the
 * link opens FatCountQuestionAc through the host activity's swipe-back helper, so the context
 * passed in must be a BaseActivity.
 */
package com.oblatra.xwjk.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.StatusBarUtil;

/**
 * 上秤测量提示对话框
 */

public class FatCountTipAc extends Dialog implements View.OnClickListener {
    /**
     * Host context, used for the status bar height, Glide loading and navigation.
     */
    private final Context context;

    public FatCountTipAc(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fat_count_tip);
        // Set after setContentView so the window fills the screen instead of wrapping the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();

    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_view_title)).setText("上秤测量");
        // From API 19 the title bar is pushed down by the status bar height; the null check skips
        // layouts without a title bar.
        if (Build.VERSION.SDK_INT >= 19) {
            if (findViewById(R.id.layout_view_title) != null) {
                findViewById(R.id.layout_view_title).setPadding(0,
                        StatusBarUtil.getStatusBarHeight(context), 0, 0);
            }
        }


        ImageView ivGifClick = findViewById(R.id.iv_fat_count_tip_gif);
        TextView tvClick = findViewById(R.id.tv_fat_count_tip);
        // setFlags replaces the paint's flags with the underline flag, so anti-aliasing is
        // switched back on after it.
        tvClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvClick.getPaint().setAntiAlias(true);// 抗锯齿
        tvClick.setOnClickListener(this);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(android.R.drawable.stat_notify_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // Both listener callbacks return false, so Glide still puts the image, or the error
        // drawable on failure, into the view itself.
        Glide.with(context).load(R.drawable.fat_count_tip).listener(
                new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {

                        return false;
                    }
                }).apply(options).into(ivGifClick);


        findViewById(R.id.tv_view_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fat_count_tip:
                ((BaseActivity) context).mSwipeBackHelper.forward(FatCountQuestionAc.class);
                break;
        }
    }

}
