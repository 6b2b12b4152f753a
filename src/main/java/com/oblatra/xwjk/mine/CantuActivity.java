/*
 * Shows meal photos passed in by the caller. The intent extra cantu must hold a serializable list
 * of FoodImg entries, shown one row per meal with a label and a three-column grid of that meal's
 * image URLs. Tapping an image copies that meal's URL list into the shared Const.listPics and
 * opens ImageCheckActivity at the tapped index.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.response.ChatHistoryResponse;
import com.oblatra.xwjk.section.base.BaseInitActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 餐图
 */
public class CantuActivity extends BaseInitActivity {

    private RecyclerView recy;
    public List<ChatHistoryResponse.ChatHistory.FoodImg> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cantu;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("餐图");
        recy = (RecyclerView) findViewById(R.id.recy);
        recy.setLayoutManager(new LinearLayoutManager(mContext));

        list.clear();
        // The cast is unchecked. The list is cleared first, so running initView again does not
        // duplicate rows.
        list.addAll((List<ChatHistoryResponse.ChatHistory.FoodImg>) getIntent().getSerializableExtra("cantu"));
        recy.setAdapter(new RecyclerAdapter<ChatHistoryResponse.ChatHistory.FoodImg>(mContext,list,R.layout.item_can) {
            @Override
            public void convert(RecycleHolder holder, final ChatHistoryResponse.ChatHistory.FoodImg foodImg, int position) {
                // Type 1 gives 早餐, 2 gives 中餐, 3 gives 加餐, 4 gives 晚餐 and any other value gives an
                // empty label, then the time is appended; type 3 with time 12:30 shows 加餐12:30.
                holder.setText2(R.id.tv_can_time,(foodImg.type==1?"早餐":(foodImg.type==2?"中餐":(foodImg.type==3?"加餐":(foodImg.type==4?"晚餐":"")))) + foodImg.time);
                RecyclerView recy_can_pic = (RecyclerView) holder.getView(R.id.recy_can_pic);
                recy_can_pic.setLayoutManager(new GridLayoutManager(CantuActivity.this.mContext,3));
                recy_can_pic.setAdapter(new RecyclerAdapter<String>(CantuActivity.this.mContext,foodImg.foodImageList,R.layout.item_can_pic_act) {
                    @Override
                    public void convert(RecycleHolder holder, String path, int position) {
                        holder.imgNet(R.id.iv_can_pic,path);
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        // Const.listPics is replaced rather than appended to, so the viewer gets
                        // only this meal's images, and the index extra points into that same list.
                        Const.listPics.clear();
                        Const.listPics.addAll(foodImg.foodImageList);
                        startActivity(new Intent(CantuActivity.this.mContext, ImageCheckActivity.class)
                                .putExtra("index",position)
                        );
                    }
                }));
            }
        });
    }
}
