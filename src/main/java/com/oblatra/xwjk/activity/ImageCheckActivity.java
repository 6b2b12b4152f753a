/*
 * A full-screen image viewer. initView takes the list once from getPics, clamps the start index,
 * fills a ViewPager with one Glide-loaded ImageView per address, and keeps a position/total title
 * in sync. Subclasses change only getPics, and tapping any image finishes the screen.
 */
package com.oblatra.xwjk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动查看 Const.listPics 里的图片，从 extra "index" 那张开始；点图片关闭。
 * 调用方在打开前把图片地址放进 Const.listPics。
 */
public class ImageCheckActivity extends BaseActivity {
    private List<String> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_image_check);
        initView();
    }

    /**
     * 要看的图片地址
     */
    protected List<String> getPics() {
        // Copying the list means later changes to Const.listPics do not change the pager's count
        // while the screen is open.
        return new ArrayList<>(Const.listPics);
    }

    private void initView() {
        pics = getPics();
        int index = getIntent().getIntExtra("index", 0);
        // An out-of-range index falls back to the first image; for example, index 5 with 3 images
        // shows 1/3.
        if (index < 0 || index >= pics.size())
            index = 0;
        // An empty list gives an empty title and no pages.
        setTitles(pics.isEmpty() ? "" : (index + 1) + "/" + pics.size());

        ViewPager viewPager = findViewById(R.id.vp_image_check);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageCheckActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(ImageCheckActivity.this).load(Const.url(pics.get(position))).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title is 1-based, so position 2 of 5 shows 3/5; it relies on titleTv being
                // set by setTitles.
                titleTv.setText((position + 1) + "/" + pics.size());
            }
        });
        // The title already shows index+1, so it is correct whether or not this jump notifies the
        // listener.
        viewPager.setCurrentItem(index);
    }
}
