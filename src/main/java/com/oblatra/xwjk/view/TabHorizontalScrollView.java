/*
 * Lays out home menu entries as tiles, each a quarter of the screen wide, inside a horizontal
 * scroll. setListData picks the shape: up to 4 entries go in one row, 5 to 8 go four on top with
 * the rest below, and more than 8 split into two rows with the top one taking any extra.
 * measureLayout builds the two-row form, and addChildView builds each tile, an icon over a title,
 * which hands its entry to the CallBack when tapped.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.FastClickUtil;
import com.aliyun.svideo.common.utils.ScreenUtils;
import com.oblatra.xwjk.response.HomeMenuResponse;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class TabHorizontalScrollView extends HorizontalScrollView {

    //1页显示4个
    private float oneWidth = 0;
    /**
     * 10dp of padding above and below every tile.
     */
    private final int paddingT;

    public TabHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paddingT = Utils.dp2px(getContext(), 10);
        init();
    }

    /**
     * Screen width divided by four, computed once at construction; each tile uses it truncated to
     * whole pixels, so on a 1080-pixel-wide screen a tile is 270 wide.
     */
    public void init() {
        oneWidth = (float) ScreenUtils.getWidth(getContext()) / 4;
    }

    public void setListData(List<HomeMenuResponse> listData, CallBack callBack) {
        // A HorizontalScrollView holds only one direct child, so the old layout is removed before
        // the new one is added; calling this again replaces all tiles. listData must not be null.
        removeAllViews();
        int size = listData.size();
        if (size <= 0) {
            return;
        }
        if (size > 8) {
            // The top row gets the larger half: 11 entries give 6 on top and 5 below, 12 give 6
            // and 6. Rows wider than four tiles scroll sideways.
            int firstRow = size / 2 + size % 2;
            measureLayout(listData, size, firstRow, callBack);
        } else if (size > 4) {
            // With 5 to 8 entries, four go on top and the remaining 1 to 4 below, so 6 entries
            // give rows of 4 and 2.
            measureLayout(listData, size, 4, callBack);
        } else {
            LinearLayout stringLayout = new LinearLayout(getContext());
            stringLayout.setOrientation(LinearLayout.HORIZONTAL);//水平排列
            addView(stringLayout);
            for (int i = 0; i < size; i++) {
                View itemLayout = addChildView(listData.get(i), callBack);
                stringLayout.addView(itemLayout);
            }
        }
    }

    /**
     * itemCount must not exceed listData.size(). The first firstRow items go
     * on top and the rest below.
     */
    public void measureLayout(List<HomeMenuResponse> listData, int itemCount, int firstRow, CallBack callBack) {
        // A vertical container holding the two horizontal rows; it is the scroll view's single
        // child.
        LinearLayout fatherLayout = new LinearLayout(getContext());
        fatherLayout.setOrientation(LinearLayout.VERTICAL);
        addView(fatherLayout);

        LinearLayout topLayout = new LinearLayout(getContext());
        topLayout.setOrientation(LinearLayout.HORIZONTAL);//水平排列
        fatherLayout.addView(topLayout);

        LinearLayout bottomLayout = new LinearLayout(getContext());
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);//水平排列
        fatherLayout.addView(bottomLayout);

        for (int i = 0; i < itemCount; i++) {
            View itemLayout = addChildView(listData.get(i), callBack);
            if (i < firstRow) {
                topLayout.addView(itemLayout);
            } else {
                bottomLayout.addView(itemLayout);
            }
        }
    }

    private LinearLayout addChildView(final HomeMenuResponse bean, final CallBack callBack) {
        LinearLayout itemLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) oneWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayout.setLayoutParams(lp1);
        itemLayout.setOrientation(LinearLayout.VERTICAL);//垂直排列
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        itemLayout.setPadding(0, paddingT, 0, paddingT);

        int imgLen = Utils.dp2px(getContext(), 47);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgLen, imgLen);
        imageView.setLayoutParams(imgParams);
        GlideUtils.loadImage(bean.coverimg, imageView);
        itemLayout.addView(imageView);

        TextView tvTitle = new TextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.dp2px(getContext(), 9);
        tvTitle.setLayoutParams(titleParams);
        tvTitle.setTextSize(12);
        tvTitle.setTextColor(Color.parseColor("#181818"));
        tvTitle.setText(bean.title);
        itemLayout.addView(tvTitle);

        itemLayout.setOnClickListener(v -> {
            // Taps that FastClickUtil reports as too quick a repeat are dropped.
            if(FastClickUtil.isFastClick()){
                return;
            }
            if (callBack != null) {
                callBack.clickBack(bean);
            }
        });

        return itemLayout;
    }

    public interface CallBack {
        //点击事件回调
        void clickBack(HomeMenuResponse bean);
    }

}
